/*
 * Shows an explanatory note for a card's issuance type. createContentView inflates the layout and
 * binds the toolbar, text view and WebView through onViewReady. It sets a bold toolbar title,
 * reads CARD_ISSUANCE_TYPE from the arguments, and picks the institution-issued or self-issued
 * note. The same note string goes into the TextView and is loaded as HTML into the WebView. On
 * Android 10 and later, the WebView's dark rendering follows the saved dark-mode prefs.
 */
package app.ui

import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.prefs.EncryptedPrefs

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import com.dorbedex.dorbedex.BaseDashboardActivity
import com.utilities.Utils

import timber.log.Timber

class LearnMoreFragment : BaseFragment() {

    companion object {
        @JvmField
        var learnMore = "LearnMore"
    }

    private var descriptionText: TextView? = null
    private var cardIssuanceType: String? = null
    private var webView: WebView? = null
    /**
     * Set in onViewReady, which must run before setToolbarTitle reads it.
     */
    private lateinit var toolbar: Toolbar
    private fun getPassedData() {
        if (arguments != null) {
            cardIssuanceType =
                requireArguments().getString("CARD_ISSUANCE_TYPE")
        }
    }

    private fun updateDetailsText() {
        var tempHtml = ""
        // If Utils.isNull reports the type as missing, neither the text nor the WebView is filled.
        if (!Utils.isNull(cardIssuanceType)) {
            // Any type other than "institution-issued" (matched ignoring case) falls back to the
            // self-issued note.
            if (cardIssuanceType
                    .equals(
                        "institution-issued",
                        ignoreCase = true
                    )
            ) {
                tempHtml = resources.getString(StringIds2.institution_issued_note)
                descriptionText!!.text = resources.getString(StringIds2.institution_issued_note)
            } else {
                tempHtml = resources.getString(StringIds2.self_issued_note)
                descriptionText!!.text = resources.getString(StringIds2.self_issued_note)
            }
            loadNoteHtml(webView, tempHtml)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun loadNoteHtml(
        webView: WebView?,
        bodyAsHtml: String
    ) {
        // The WebView is made visible whenever a note is loaded.
        webView!!.visibility = View.VISIBLE
        val webSettings = webView.getSettings()
        // With multiple-window support on, requests to open a new window go to the chrome client
        // set on the next line.
        webView.getSettings().setSupportMultipleWindows(true)
        webView.setWebChromeClient(Utils.redirectWebViewBlankTargetToBrowser())
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        val encryptedPrefs = EncryptedPrefs()

        // WebSettings.forceDark exists only from API 29 (Q), so older devices skip the dark-mode
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // An init failure is logged and ignored, and the key reads below still run.
                try {
                    encryptedPrefs.initPreferences(context)
                } catch (e: Exception) {
                    Timber.d(e)
                }
                // When DARK_MODE_SYSTEM_DEFAULT is present and false, DARK_MODE chooses
                // FORCE_DARK_ON or FORCE_DARK_OFF. When the key is absent or true, the WebView
                // uses FORCE_DARK_AUTO. For example, system default false and DARK_MODE true give
                // FORCE_DARK_ON.
                if (encryptedPrefs.containsKey(
                        "DARK_MODE_SYSTEM_DEFAULT", context
                    ) && !encryptedPrefs
                        .getBoolean2(context, "DARK_MODE_SYSTEM_DEFAULT")
                ) {
                    if (encryptedPrefs.getBoolean2(
                            context, "DARK_MODE"
                        )
                    ) {
                        webSettings.forceDark = WebSettings.FORCE_DARK_ON
                    } else {
                        webSettings.forceDark = WebSettings.FORCE_DARK_OFF
                    }
                } else {
                    webSettings.forceDark = WebSettings.FORCE_DARK_AUTO
                }
            } catch (e: Exception) {
                Timber.d(e)
            }
        }

        // The base and history URLs are empty, and the note string is loaded as a UTF-8 HTML body.
        webView.loadDataWithBaseURL(
            "", bodyAsHtml, "text/html", "UTF-8",
            ""
        )
    }

    /**
     * Each action-bar access uses !!, so the host must be an AppCompatActivity with a support
     * action bar. The toolbar must already be bound by onViewReady.
     */
    private fun setToolbarTitle(mTitle: String) {

        (activity as AppCompatActivity?)?.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar!!.setDisplayShowHomeEnabled(true)

        val ss = SpannableString(mTitle)
        ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(
            ss
        )

        // The plain title text becomes the toolbar's content description, and the toolbar is
        // marked as an accessibility heading.
        toolbar.contentDescription = ss.toString()
        ViewCompat.setAccessibilityHeading(this.toolbar, true)
    }

    override fun onViewReady(view: View?) {

        // The toolbar is looked up in the activity, not in this fragment's view, so the activity
        // layout must contain it.
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)

        descriptionText = view!!.findViewById(ResourceIds.description_text)
        webView = view.findViewById(ResourceIds.web_view)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val viewResult = inflater!!.inflate(ValueIds.fragment_learn_more, container, false)

        // Called here so the views are bound before setToolbarTitle and updateDetailsText use
        // them.
        onViewReady(viewResult)

        setHasOptionsMenu(true)
        val mTitle = resources.getString(StringIds2.learn_more)
        setToolbarTitle(mTitle)

        getPassedData()
        updateDetailsText()
        // The shared static dashboardFlag is reset each time this content view is created.
        BaseDashboardActivity.dashboardFlag = false
        return viewResult
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes all menu items, so this screen shows no entries of its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }
}
