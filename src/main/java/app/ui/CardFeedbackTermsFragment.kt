/*
 * Shows either a card feedback page or a terms page in a WebView. createContentView finds the
 * toolbar, reads both URLs from the arguments and chooses feedback when its URL is non-empty. It
 * then adds user and device tokens from EncryptedPrefs, sets a bold action bar title and passes
 * the URL to loadWebPage. A WebViewClient there compares each load error with the main URL. It
 * either retries terms from the cache or shows an error dialog whose cancel button closes the
 * fragment.
 */
package app.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Typeface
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
import com.dorbedex.dorbedex.R
import app.prefs.EncryptedPrefs
import com.utilities.DateFormats
import com.utilities.DialogBox
import com.utilities.Utils
import timber.log.Timber

class CardFeedbackTermsFragment : BaseFragment() {
    private lateinit var webView: WebView
    private lateinit var toolbar: Toolbar
    /**
     * Gives the USER_TOKEN and DEVICE_TOKEN values that are appended to the page URL.
     */
    private var preferences = EncryptedPrefs()
    /**
     * Stays "" when there are no arguments, which selects the terms page. It becomes null if
     * arguments exist but lack the key.
     */
    private var feedbackUrl: String? = ""
    private var termsUrl: String? = ""
    /**
     * When true, the next loadWebPage loads an empty URL once and then clears the flag.
     */
    private var firstLoad = false

    private fun loadArguments() {

        if (arguments != null) {

            feedbackUrl = requireArguments().getString("CARD_FEED_BACK_URL")
            termsUrl = requireArguments().getString("CARD_TERMS_URL")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebPage(web_view: WebView, principleUrl: String, outcome: String) {
        try {
            web_view.settings
            // With multiple windows enabled, new-window requests go to the chrome client from
            // Utils, not the current page.
            web_view.settings.setSupportMultipleWindows(true)
            web_view.webChromeClient = Utils.redirectWebViewBlankTargetToBrowser()
            // Kept so the error handler only acts on failures of the main URL. Errors from other
            // URLs go straight to super.
            val baseUrl = principleUrl
            web_view.webViewClient = object : WebViewClient() {
                // Overriding WebViewClient functions
                override fun onPageFinished(view: WebView, url: String) {
                    // Hide the progressbar
                    hideLoading2()
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    // Show the progressbar
                    showLoading2()
                    isCancelable = true
                }

                // Terms trace: a first failure under LOAD_DEFAULT switches to
                // LOAD_CACHE_ELSE_NETWORK and reloads. A second failure lands in the cache branch
                // and shows the terms dialog. Feedback never retries: it shows a dialog on its
                // first failure.
                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {
                    // Handle the error
                    if (view.settings.cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && baseUrl == failingUrl) {
                        val isOutcome = outcome.equals("feedback", true)
                        view.loadUrl("")
                        if (isOutcome) {
                            // Skips the dialog when the fragment is detached, since activity!!
                            // would throw.
                            if (isAdded) {
                                DialogBox(
                                    activity, activity!!.resources.getString(R.string.error_title),
                                    activity!!.resources.getString(R.string.feedback_load_error),
                                    activity!!.resources.getString(android.R.string.ok),
                                    CardFeedbackDialogListener(this@CardFeedbackTermsFragment)
                                )
                            }
                        } else {
                            if (isAdded) {
                                DialogBox(
                                    activity, activity!!.resources.getString(R.string.error_title),
                                    activity!!.resources.getString(R.string.terms_load_error),
                                    activity!!.resources.getString(android.R.string.ok),
                                    CardTermsDialogListener(this@CardFeedbackTermsFragment)
                                )
                            }
                        }
                        // Leaves without calling super for cache-mode failures on the main URL.
                        return
                    } else {
                        if (baseUrl == failingUrl) {
                            val isOutcome = outcome.equals("feedback", true)
                            if (isOutcome) {
                                view.loadUrl("")
                                if (isAdded) {
                                    DialogBox(
                                        activity,
                                        activity!!.resources.getString(R.string.error_title),
                                        activity!!.resources.getString(R.string.feedback_load_error),
                                        activity!!.resources.getString(android.R.string.ok),
                                        CardErrorDialogListener(this@CardFeedbackTermsFragment)
                                    )
                                }
                            } else {
                                // Retries terms using cached content. A further failure reaches
                                // the first branch above.
                                view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                                view.loadUrl(baseUrl)
                            }
                        }
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }
            web_view.settings.javaScriptEnabled = true
            // Starting with LOAD_DEFAULT lets the error handler use cache mode to tell the first
            // attempt apart from a cache retry.
            web_view.settings.cacheMode = WebSettings.LOAD_DEFAULT
            var principle_url = principleUrl
            if (firstLoad) {
                firstLoad = false
                principle_url = ""
            }
            web_view.loadUrl(principle_url)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * @param title. Title String to be shown on Action Bar
     */
    private fun setActionBarTitle(title: String?) {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)

        val ss1 = SpannableString(title)
        // Bolds the whole title, from index 0 to its length.
        ss1.setSpan(StyleSpan(Typeface.BOLD), 0, ss1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(ss1)

        // Reuses the title as the toolbar description and marks the toolbar as a heading for
        // accessibility services.
        toolbar.contentDescription = title
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var root_view =
            inflater!!.inflate(R.layout.card_feedback_terms_fragment, container, false)
        // Must be set before setActionBarTitle runs, because that method writes to toolbar.
        toolbar = requireActivity().findViewById(R.id.toolbar)
        webView = root_view.findViewById<View>(R.id.web_view_feedback_terms) as WebView
        resetState()
        // Runs after resetState, so the URLs come fresh from this fragment's arguments.
        loadArguments()
        val userToken = preferences.getString2(activity, "USER_TOKEN")
        val deviceToken = preferences.getString2(activity, "DEVICE_TOKEN")
        // Example: tokens "u1" and "d1" give "&ut=u1&dt=d1". Every suffix starts with "&", so the
        // base URLs must already carry a query.
        val nonce = "&ut=$userToken&dt=$deviceToken"
        val lastUpdated =
            "&lastupdated=" + DateFormats().currentTimestamp()
        var targetUrl: String? = null
        var outcome = ""
        // Throws if arguments exist without the feedback key, because feedbackUrl is then null.
        if (feedbackUrl!!.length > 0) {
            val title = resources.getString(R.string.card_feedback)
            setActionBarTitle(title)
            // Order is feedback URL, timestamp, tokens, app parameter, then Utils.urlParams().
            // Terms get only the tokens.
            targetUrl = feedbackUrl + lastUpdated + nonce + "&app=alumniid123" + Utils.urlParams()
            outcome = "feedback"
        } else {
            targetUrl = termsUrl + nonce
            val title = resources.getString(R.string.terms_and_conditions_amp)
            setActionBarTitle(title)
        }
        loadWebPage(webView, targetUrl!!, outcome)
        setHasOptionsMenu(true)
        return root_view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu, so this screen shows none of them.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    companion object {
        var tag = "CardFeedBackTerms"
    }
}
