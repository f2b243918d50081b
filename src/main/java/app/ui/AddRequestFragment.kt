/*
 * Hosts a WebView that opens a request page whose address is assembled from fragment arguments and
 * stored session values. createContentView inflates the layout, styles the toolbar, creates the
 * progress dialog through resetState and reads the arguments, all before configuring and loading
 * the WebView, so the URL fields exist when setupWebView reads them. The WebViewClient ties page
 * loading to BaseFragment's progress dialog. It retries a failed main page once with a cache-first
 * mode, and on a further failure shows an error dialog whose cancel action pops the back stack.
 * Links with either of the two listed schemes go to Utils.callDeepLinkFromWebView instead of
 * loading in the view.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import com.login.LoginUrls
import com.zenmedex.model.Organization
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.utilities.UtilsNew
import timber.log.Timber
import java.util.Locale

/**
 * Shows the add-request web page in a WebView.
 */
class AddRequestFragment : BaseFragment() {

    /**
     * Assigned in createContentView before setupWebView runs; reading any of these lateinit fields
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var webViewAddRequest: WebView
    /**
     * Set by loadArguments and inserted into the page URL; a missing argument becomes the text
     * "null" because toString() is called on the nullable result.
     */
    private lateinit var mInstituteType: String
    private lateinit var mZipCode: String
    private lateinit var mCountryCode: String
    /**
     * Looked up in the host activity, not in rootView, so the activity layout must contain
     * ResourceIds.toolbar.
     */
    private lateinit var toolbar: Toolbar
    /**
     * setupWebView reads its stored values to choose between the two URL forms.
     */
    private var session: EncryptedPrefs = EncryptedPrefs()
    /**
     * This is the page URL last requested, without the Utils.urlParams() suffix added at load
     * time. onReceivedError compares failingUrl against it with that suffix appended.
     */
    private var currentUrl = ""

    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The framework passes a non-null inflater through BaseFragment.onCreateView, so the !!
        // holds on that path.
        val rootView = inflater!!.inflate(ValueIds.add_request_layout, parent, false)
        webViewAddRequest = rootView.findViewById(ResourceIds.web_view_add_request)
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)

        setupToolbar()

        // Must run before setupWebView, because onPageStarted calls showLoading2, which does
        // nothing until the progress dialog field has been initialized.
        resetState()
        // A fresh non-null Bundle is passed, so loadArguments always reads the arguments; this has
        // to precede setupWebView, which uses the three fields.
        loadArguments(Bundle())
        setupWebView(webViewAddRequest)
        // Makes the framework call onCreateOptionsMenu below, which empties the menu.
        setHasOptionsMenu(true)
        return rootView
    }

    /**
     * Reads the institute type, zip code and country code from the fragment arguments
     * when [savedInstanceState] is not null.
     */
    private fun loadArguments(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // arguments!! throws if the fragment was created without an arguments Bundle.
            mInstituteType = arguments!!.getString("INSTITUTE_TYPE").toString()
            mZipCode = arguments!!.getString("ORGANISATION_ZIP_CODE").toString()
            mCountryCode = arguments!!.getString("PHONE_COUNTRY_SHORT_NAME").toString()
        }
    }


    /**
     * Configures the settings and clients of [webView], then loads the add-request page
     * built from the stored user data. Errors are logged and not rethrown.
     */
    private fun setupWebView(webView: WebView?) {
        try {
            with(webView!!) {
                with(settings) {
                    // With multiple-window support on, window-opening requests go to the
                    // webChromeClient set next instead of loading in place.
                    settings.setSupportMultipleWindows(true)
                }
                webChromeClient = Utils.redirectWebViewBlankTargetToBrowser()
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        hideLoading2()
                    }

                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        showLoading2()
                        // Uses BaseFragment's setter, so a progress dialog that already exists
                        // becomes cancelable again for each new page.
                        isCancelable = true
                    }

                    override fun onReceivedError(
                        view: WebView,
                        errorCode: Int,
                        description: String,
                        failingUrl: String
                    ) {
                        // Errors that arrive after the fragment is detached are only passed to
                        // super, since resources and activity are needed for the dialog.
                        if (isAdded) {
                            // Only a failure of the main page URL plus the Utils.urlParams()
                            // suffix is handled; errors for any other URL go straight to super.
                            if (view.settings.cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && currentUrl + Utils.urlParams() == failingUrl) {
                                view.loadUrl("")
                                // Cancel pops the back stack and leaves this screen; OK and the
                                // list and input callbacks do nothing.
                                DialogBox(
                                    activity, this@AddRequestFragment.resources.getString(StringIds2.error_title),
                                    this@AddRequestFragment.resources.getString(StringIds2.error_message),
                                    this@AddRequestFragment.resources.getString(android.R.string.ok),
                                    object : IDialogBoxListener {
                                        override fun onDialogCancelPressed() {
                                            activity!!.supportFragmentManager.popBackStack()
                                        }

                                        override fun onDialogOkPressed() {}
                                        override fun getListSelectData(
                                            i: Int,
                                            selectData: String,
                                            selectDataUrl: String,
                                            organization: Organization
                                        ) {
                                        }

                                        override fun getInputData(input: CharSequence) {}
                                    })
                            } else {
                                // Same main-page check, reached when the cache mode is anything
                                // other than LOAD_CACHE_ELSE_NETWORK.
                                if (currentUrl + Utils.urlParams() == failingUrl) {
                                    view.loadUrl("")
                                    DialogBox(
                                        activity, this@AddRequestFragment.resources.getString(StringIds2.error_title),
                                        this@AddRequestFragment.resources.getString(StringIds2.error_message),
                                        this@AddRequestFragment.resources.getString(android.R.string.ok),
                                        object : IDialogBoxListener {
                                            override fun onDialogCancelPressed() {
                                                activity!!.supportFragmentManager.popBackStack()
                                            }

                                            override fun onDialogOkPressed() {}
                                            override fun getListSelectData(
                                                i: Int,
                                                selectData: String,
                                                selectDataUrl: String,
                                                organization: Organization
                                            ) {
                                            }

                                            override fun getInputData(input: CharSequence) {}
                                        })
                                } else {
                                    // First main-page failure, e.g. failingUrl equal to currentUrl
                                    // plus the suffix under the default mode: switch to
                                    // cache-else-network and reload once. A second failure of that
                                    // URL then matches the first branch and shows the dialog.
                                    view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                                    view.loadUrl(currentUrl + Utils.urlParams())
                                }
                            }
                        }
                        // Called after the handling above for every error, including ones for
                        // other URLs.
                        super.onReceivedError(view, errorCode, description, failingUrl)
                    }

                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        val uri = Uri.parse(url)
                        // Schemes are compared in lowercase with Locale.ROOT. A match returns true
                        // so the WebView does not load the URL itself; every other URL returns
                        // false and loads in place.
                        if (uri != null && (uri.scheme!!.lowercase(Locale.ROOT) == "id123" ||
                                    uri.scheme!!.lowercase(Locale.ROOT) == "mailto")
                        ) {
                            Utils.callDeepLinkFromWebView(activity, url)
                            return true
                        }
                        return false
                    }
                }

                // Applied after the clients are attached and before loadUrl; the next line then
                // sets javaScriptCanOpenWindowsAutomatically whatever setWebSettings chose.
                UtilsNew.setWebSettings(settings)
                settings.javaScriptCanOpenWindowsAutomatically = true
                // A non-empty SUCCESS_DASHBOARD value selects the long URL with type, zip, country
                // and user data; otherwise only mInstituteType is appended to addRequestUrl.
                if (session.getString2(activity, "SUCCESS_DASHBOARD").length > 0) {
                    val firstName = session.getString2(activity, "USER_FIRST_NAME")
                    val lastName = session.getString2(activity, "USER_LAST_NAME")
                    val email = session.getString2(activity, "EMAIL_ID")
                    // The ui value is Base64 of the joined user fields; for first name F, last
                    // name L and email E, the encoded text is fname=F&lname=L&email=E.
                    currentUrl = LoginUrls.addRequestUrl + "app=alumniid123" + "&" +
                            "type=" + mInstituteType + "&zip=" + mZipCode + "&country=" + mCountryCode + "&ui=" +
                            Utils.convertStringToBase64("fname=" + firstName + "&" + "lname=" + lastName + "&email=" + email) +
                            Utils.urlParams()
                    loadUrl(currentUrl + Utils.urlParams())
                } else {
                    currentUrl = LoginUrls.addRequestUrl + mInstituteType
                    loadUrl(currentUrl + Utils.urlParams())
                }
            }

        } catch (e: Exception) {
            // Any exception during setup, such as a null webView hitting !!, is only logged, and
            // no page is loaded.
            Timber.e(e)
        }
    }

    /**
     * Makes the title bold over its full length, reuses the same text as the toolbar's content
     * description and marks the toolbar as an accessibility heading. The !! on the title line
     * throws if the activity has no support action bar.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayShowTitleEnabled(true)
        toolbar.setNavigationContentDescription(getString(StringIds2.navigate_up))
        val spannableTitle = SpannableString(getString(StringIds2.add_request_title))
        spannableTitle.setSpan(StyleSpan(Typeface.BOLD), 0, spannableTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.title = spannableTitle
        toolbar.contentDescription = getString(StringIds2.add_request_title)

        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Runs before super, so items that other menu callbacks added earlier are removed and this
        // screen shows none of them.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    companion object

}
