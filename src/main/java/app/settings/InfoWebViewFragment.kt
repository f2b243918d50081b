/*
 * Shows one information screen, picked by the title passed in the fragment arguments. Some titles
 * get a native text panel (terms, privacy, licence, about, contact) and the rest get a WebView
 * page built from fixed or argument-supplied URLs, sometimes with user and device token parameters
 * added. createContentView binds the views, wires accessibility and clicks, and sets the toolbar
 * title, which also fills the argument-driven URL fields. It then builds authParams from encrypted
 * preferences and either opens an in-app link or routes by title through loadContentForTitle. A
 * companion flag records whether the web view is active and is shared by every instance.
 */
package app.settings

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.R
import app.ui.BaseFragment
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.login.LoginUrls
import com.zenmedex.model.Organization
import com.utilities.AccessibilityRolesEnum
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.utilities.UtilsNew
import timber.log.Timber
import java.util.Locale

/**
 * Acts as its own click listener for the review/read link text and the four contact table rows.
 * Most state lives in lateinit view fields, so onViewReady must run before any other method
 * touches them.
 */
class InfoWebViewFragment : BaseFragment(), View.OnClickListener, LoginUrls {
    private lateinit var webView: WebView
    private lateinit var scrollView: ScrollView
    private lateinit var contactUsLayout: LinearLayout
    private lateinit var termsOfUseLayout: LinearLayout
    private lateinit var nativeContentText: TextView
    private lateinit var headerText: TextView
    private lateinit var reviewReadText: TextView
    private lateinit var tableAppSupport: TableRow
    private lateinit var tableFeedback: TableRow
    private lateinit var toolbar: Toolbar
    private lateinit var tableTalkToSales: TableRow
    private lateinit var tableKnowledgeBase: TableRow
    private lateinit var termsBackgroundImage: ImageView
    /**
     * Read from IS_FROM_MORE_OPTION. When true, createContentView opens inAppLink instead of
     * routing by toolbar title. It is null when the fragment has no arguments bundle.
     */
    private var isFromMoreOption: Boolean? = false
    /**
     * Stays empty unless readArguments finds INSTITUTE_TYPE_REQUEST, in which case it becomes the
     * institute base URL plus a type code plus Utils.urlParams().
     */
    private var instituteUrl: String = ""
    /**
     * Taken from the LEARN_MORE argument and loaded by the learn_more title. It may be null.
     */
    private var learnMoreUrl: String? = ""
    /**
     * Taken from the CARD_TERMS_URL argument and loaded by the card_terms title. It may be null,
     * and then nothing is loaded.
     */
    private var cardTermsUrl: String? = ""
    /**
     * Reassigned in createContentView before any value is read from it.
     */
    private var preferences = EncryptedPrefs()
    /**
     * Value placed after "app=" in authParams and in the signed-out contact-sales URL.
     */
    private lateinit var appId: String
    private var inAppLink: String? = null
    /**
     * Set by setupToolbar from the INFO_KEY argument. loadContentForTitle uses it to pick content,
     * and loadWebPage uses it to decide which query parameters to append.
     */
    private var toolbarTitle = ""
    /**
     * Holds "ut=<token>&dt=<token>&app=<appId>" when SUCCESS_DASHBOARD is non-empty, otherwise
     * "app=<appId>". It has no leading separator, so loadWebPage either inserts "&" itself or
     * relies on the URL already ending in one.
     */
    private var authParams: String = ""

    /**
     * Binds every lateinit view field. The toolbar comes from the host activity, not from this
     * fragment's layout. The view must be non-null or the !! throws.
     */
    override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(R.id.toolbar)
        webView = view!!.findViewById(R.id.web_view_iDee_info)
        scrollView = view.findViewById(R.id.scrollview_without_web_view)
        contactUsLayout = view.findViewById(R.id.contact_us_layout)
        termsOfUseLayout = view.findViewById(R.id.linear_for_term_of_use)
        termsBackgroundImage = view.findViewById(R.id.bg_image_for_terms_of_use)
        reviewReadText = view.findViewById(R.id.text_review_read)
        nativeContentText = view.findViewById(R.id.native_content)
        headerText = view.findViewById(R.id.header_text)
        tableAppSupport = view.findViewById(R.id.table_app_support)
        tableFeedback = view.findViewById(R.id.table_feedback)
        tableTalkToSales = view.findViewById(R.id.table_talk_to_sales)
        tableKnowledgeBase = view.findViewById(R.id.table_knowledge_base)
    }

    /**
     * The order of calls matters. Views are bound first because setupAccessibility and
     * onInitialized use them. setupToolbar must run before loadContentForTitle, because it sets
     * toolbarTitle and, through readArguments, fills instituteUrl, learnMoreUrl and cardTermsUrl.
     * authParams is built before any page loads because loadWebPage reads it.
     */
    override fun createContentView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val view: View = inflater!!.inflate(R.layout.fragment_info_web_view, container, false)
        onViewReady(view)
        setupAccessibility()
        onInitialized()
        setupToolbar()

        // Must be present whenever IS_FROM_MORE_OPTION is true, because it is unwrapped with !!
        // below.
        inAppLink = arguments?.getString("IN_APP_LINK")
        // getBoolean gives false when the key is missing from a present bundle. The result is null
        // only when there are no arguments at all.
        isFromMoreOption = arguments?.getBoolean("IS_FROM_MORE_OPTION")
        preferences = EncryptedPrefs()
        // The first branch adds a sub-app parameter taken from resources. Either result becomes
        // the app query value.
        appId = if (!Utils.isNull(
                ""
            )
        ) {
            "alumnicardapp&sub-app=${getString(R.string.sub_app_name)}"
        } else {
            "alumnicardapp"
        }
        // Tokens are included only after SUCCESS_DASHBOARD has been stored. For example, user
        // token T, device token D and appId A give "ut=T&dt=D&app=A".
        authParams = if (preferences.getString2(
                activity, "SUCCESS_DASHBOARD"
            ).isNotEmpty()
        ) {
            // A region counts only if the key exists and its value is not empty. In that case both
            // tokens are read through the region-scoped getter with that region, and otherwise
            // through the plain getter.
            val hasRegion = preferences.containsKey("CURRENT_REGION", context) && preferences.getString2(
                context, "CURRENT_REGION"
            ) != ""
            "ut=${
                if (hasRegion) preferences.getRegionString(
                    activity, "USER_TOKEN", (preferences.getString2(
                        context, "CURRENT_REGION"
                    ))
                ) else preferences.getString2(activity, "USER_TOKEN")
            }&dt=${
                if (hasRegion) preferences.getRegionString(
                    activity, "DEVICE_TOKEN", (preferences.getString2(
                        context, "CURRENT_REGION"
                    ))
                ) else preferences.getString2(
                    activity, "DEVICE_TOKEN"
                )
            }&app=${appId}"
        } else {
            "app=${appId}"
        }
        if (isFromMoreOption as Boolean) {
            loadInAppLink(inAppLink!!)
        } else {
            loadContentForTitle(toolbarTitle)
        }
        // Lets onCreateOptionsMenu run so that it can clear the menu.
        setHasOptionsMenu(true)
        Utils.hideKeyboard(activity)
        BaseDashboardActivity.handleResetHourGlassLogout(false)
        return view
    }

    /**
     * Returns INFO_KEY, which becomes the toolbar title. As side effects it fills learnMoreUrl,
     * cardTermsUrl and, when an institute name is given, instituteUrl. For example, "Business"
     * gives base + "3" + Utils.urlParams(). With no arguments it returns null and changes nothing.
     */
    private fun readArguments(): String? {
        var data: String? = null
        if (arguments != null) {
            data = requireArguments().getString("INFO_KEY")
            val mInstituteName = requireArguments().getString("INSTITUTE_TYPE_REQUEST")
            learnMoreUrl = requireArguments().getString("LEARN_MORE")
            if (mInstituteName != null) {
                instituteUrl =
                    LoginUrls.DEFAULT.instituteBaseUrl() + instituteTypeCode(mInstituteName) + Utils.urlParams()
            }
            cardTermsUrl = requireArguments().getString("CARD_TERMS_URL")
        }
        return data
    }

    /**
     * Routes by title, compared case-insensitively against string resources. The when takes the
     * first branch that matches, and a title that matches none only gets the reset step. Any
     * exception is logged and the screen is left as it is.
     */
    private fun loadContentForTitle(actionBarTitle: String) {
        try {
            if (!actionBarTitle.equals(
                    requireActivity().resources.getString(R.string.contact_us),
                    true
                ) && !actionBarTitle.equals(
                    resources.getString(R.string.terms_of_service),
                    true
                ) && !actionBarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                ) && !actionBarTitle.equals(
                    resources.getString(R.string.privacy_policy),
                    true
                ) && !actionBarTitle.equals(
                    resources.getString(R.string.about),
                    true
                ) && !actionBarTitle.equals(
                    resources.getString(R.string.end_user_license),
                    true
                ) && !actionBarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                )
            ) {
                // Runs only for titles that are not in the native-panel list above.
                resetState()
            }
            when {
                actionBarTitle.equals(
                    resources.getString(R.string.feedback),
                    true
                ) -> {
                    // The URL ends with "&" because this title reaches the final branch of
                    // loadWebPage, which appends authParams directly. That gives
                    // "…&ut=T&dt=D&app=A".
                    loadWebPage(webView, LoginUrls.DEFAULT.feedbackUrl() + Utils.urlParams() + "&")
                }
                actionBarTitle.equals(
                    resources.getString(R.string.contact_sales),
                    true
                ) -> {
                    // The app parameter is written into the URL only when SUCCESS_DASHBOARD is
                    // empty.
                    loadWebPage(
                        webView,
                        if ((preferences.getString2(
                                activity, "SUCCESS_DASHBOARD"
                            ).isNotEmpty())
                        ) "https://cardapp.example/app/contact-sales" else "https://cardapp.example/app/contact-sales?app=${appId}"
                    )
                }
                // These titles are shown as native text panels rather than web pages.
                actionBarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                ) || actionBarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                ) || actionBarTitle.equals(
                    resources.getString(R.string.end_user_license),
                    true
                ) -> {
                    updateHeaderContent(actionBarTitle)
                }
                actionBarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                ) -> {

                    loadWebPage(
                        webView,
                        "https://www.cardapp.example/terms-conditions"
                    )
                }
                // Loads the URL passed in CARD_TERMS_URL. card_terms is in loadWebPage's
                // no-parameter list, so the URL loads unchanged.
                actionBarTitle.equals(
                    resources.getString(R.string.card_terms),
                    true
                ) -> {

                    loadWebPage(
                        webView,
                        cardTermsUrl
                    )
                }
                // Privacy and About are also native panels. updateHeaderContent sends About to its
                // else branch.
                actionBarTitle.equals(
                    resources.getString(R.string.privacy_policy),
                    true
                ) || actionBarTitle.equals(
                    resources.getString(R.string.about),
                    true
                ) -> {
                    updateHeaderContent(actionBarTitle)
                }
                actionBarTitle.equals(
                    requireActivity().resources.getString(R.string.register_institute),
                    true
                ) -> {
                    // isInternal is true, so links in the app scheme and mailto links on this page
                    // go to the deep-link handler. When signed in, "&" plus authParams is
                    // appended.
                    loadWebPage(webView, instituteUrl, true)
                }
                actionBarTitle.equals(
                    requireActivity().resources.getString(R.string.help),
                    true
                ) -> {
                    loadWebPage(webView, LoginUrls.DEFAULT.helpBaseUrl() + Utils.urlParams(), true)
                }
                actionBarTitle.equals(
                    requireActivity().resources.getString(R.string.contact_us),
                    true
                ) -> {
                    // Contact Us uses the native contact layout with the table rows, so the web
                    // view and the terms panel are hidden.
                    webView.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    contactUsLayout.visibility = View.VISIBLE
                    termsOfUseLayout.visibility = View.GONE
                    termsBackgroundImage.visibility = View.GONE
                }
                actionBarTitle.equals(
                    requireActivity().resources.getString(R.string.delete_account),
                    true
                ) -> {
                    // drop(1) removes the first character of the Utils.urlParams() string before
                    // it is joined after the "?".
                    loadWebPage(
                        webView,
                        Utils.getBaseInfoUrl() + "/user/account/delete/request?" + Utils.urlParams().drop(1),
                        true
                    )
                }

                actionBarTitle.equals(
                    requireActivity().resources.getString(R.string.learn_more),
                    true
                ) -> {
                    // learn_more is in loadWebPage's no-parameter list, so learnMoreUrl loads as
                    // given.
                    loadWebPage(webView, learnMoreUrl, true)
                }
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Opens an arbitrary link in the web view. It hides this fragment's menu items and applies the
     * shared settings from UtilsNew. Unlike loadWebPage, it adds no query parameters and has no
     * retry-on-error logic.
     */
    private fun loadInAppLink(mUrl: String) {
        try {
            webView.visibility = View.VISIBLE
            setMenuVisibility(false)
            val settings: WebSettings = webView.settings
            UtilsNew.setWebSettings(settings)
            webView.settings.setSupportMultipleWindows(true)
            webView.webChromeClient = Utils.redirectWebViewBlankTargetToBrowser()
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    val scheme: String = Uri.parse(url).scheme!!.lowercase(Locale.ROOT)
                    // A link in the app's own scheme closes this page and is handed over to the app
                    if ("cardapp" == scheme) {
                        // The page is hidden and this fragment is popped before the link is handed
                        // to the app or browser, so the user does not return to a page in the app
                        // scheme.
                        webView.visibility = View.GONE
                        hideWebView()
                        activity!!.supportFragmentManager.popBackStack()
                        Utils.callBrowserOrAppByLink(
                            activity, url
                        )
                    }
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    isCancelable = true
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                }
            }
            // Uses normal caching when online. With no network it switches to
            // LOAD_CACHE_ELSE_NETWORK so that a copy cached earlier can still be shown.
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

            if (!Utils.isNetworkAvailable(activity)) {
                webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            webView.settings.javaScriptCanOpenWindowsAutomatically = true

            webView.loadUrl(mUrl)
        } catch (e: Exception) {
            Timber.d(e)
        }

    }

    /**
     * Gives each of the four contact rows a spoken label and the link role, announced with the
     * Button class name.
     */
    private fun setupAccessibility() {
        val accessibilityRoles = AccessibilityRolesEnum.LINK
        UtilsNew.delegateAccessibility(
            tableAppSupport,
            getString(R.string.app_support),
            accessibilityRoles.role,
            Button::class.java.name
        )
        UtilsNew.delegateAccessibility(
            tableFeedback,
            getString(R.string.feedback),
            accessibilityRoles.role,
            Button::class.java.name
        )
        UtilsNew.delegateAccessibility(
            tableTalkToSales,
            getString(R.string.talk_to_sales),
            accessibilityRoles.role,
            Button::class.java.name
        )
        UtilsNew.delegateAccessibility(
            tableKnowledgeBase,
            getString(R.string.knowledge_base),
            accessibilityRoles.role,
            Button::class.java.name
        )
    }

    /**
     * Every caller passes the webView field, so the parameter and this.webView refer to the same
     * view. The method shows the web view and installs clients. It then picks query parameters in
     * three tiers based on toolbarTitle: none, "&"+authParams when signed in, or authParams
     * appended directly.
     */
    private fun loadWebPage(
        webView: WebView,
        mUrl: String?,
        isInternal: Boolean = false,
    ) {
        try {
            scrollView.visibility = View.GONE
            this.webView.visibility = View.VISIBLE
            // Reading the settings here has no effect. The properties are set on the lines that
            // follow.
            webView.settings
            webView.settings.setSupportMultipleWindows(true)
            webView.webChromeClient = Utils.redirectWebViewBlankTargetToBrowser()

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    isCancelable = true
                }

                // This overload receives the failing URL as a plain string. Only failures whose
                // URL matches mUrl show an error dialog. Any other failure switches the view to
                // cache mode and reloads mUrl once.
                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {

                    var failingUrl = failingUrl
                    // After a cache retry, the cache mode is already LOAD_CACHE_ELSE_NETWORK. A
                    // further failure of the same URL then blanks the view and shows the error
                    // dialog instead of retrying again.
                    if (view.settings.cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && mUrl == failingUrl) {
                        view.loadUrl("")
                        // The dialog needs an attached activity. activity!! would throw after the
                        // fragment has been detached.
                        if (isAdded) {
                            DialogBox(activity, activity!!.resources.getString(
                                R.string.error
                            ), activity!!.resources.getString(
                                R.string.network_error_message
                            ), activity!!.resources.getString(
                                android.R.string.ok
                            ),
                                object : IDialogBoxListener {
                                    // Cancelling the dialog leaves the screen by popping the back
                                    // stack. OK does nothing.
                                    override fun onDialogCancelPressed() {
                                        activity!!.supportFragmentManager.popBackStack()
                                    }

                                    override fun getInputData(input: CharSequence) {}
                                    override fun onDialogOkPressed() {}
                                    override fun getListSelectData(
                                        selectedItem: Int,
                                        selectData: String,
                                        selectDataUrl: String,
                                        organization: Organization
                                    ) {

                                    }
                                })
                        }
                    } else {
                        // The failing URL is compared without the appended user token
                        if (failingUrl.contains("&ut=")) {
                            // For example, mUrl "H?x=1" loaded as "H?x=1&ut=T&dt=D&app=A" fails.
                            // The string is cut at "&ut=" back to "H?x=1", which matches mUrl, so
                            // the dialog is shown.
                            failingUrl = failingUrl.split("&ut=".toRegex())
                                .toTypedArray()[0]
                        }
                        if (mUrl == failingUrl){
                            view.loadUrl("")
                            if (isAdded) {
                                DialogBox(activity, activity!!.resources.getString(
                                    R.string.error
                                ), activity!!.resources.getString(
                                    R.string.network_error_message
                                ), activity!!.resources.getString(
                                    R.string.ok
                                ),
                                    object : IDialogBoxListener {
                                        override fun onDialogCancelPressed() {
                                            activity!!.supportFragmentManager.popBackStack()
                                        }

                                        override fun getInputData(input: CharSequence) {}
                                        override fun onDialogOkPressed() {}
                                        override fun getListSelectData(
                                            selectedItem: Int,
                                            selectData: String,
                                            selectDataUrl: String,
                                            organization: Organization
                                        ) {

                                        }
                                    })
                            }

                        }
                        else {
                            // Retries once from cache. The retry loads mUrl as given, without
                            // authParams.
                            view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                            mUrl?.let { view.loadUrl(it) }
                        }
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }

                // Only pages opened with isInternal are intercepted. On those pages, app-scheme
                // and mailto links are handed to the deep-link handler and consumed by returning
                // true. Every other URL keeps loading in the web view.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String,
                ): Boolean {
                    val uri = Uri.parse(url)
                    if (uri != null && isInternal) {
                        val scheme: String = uri.scheme!!.lowercase(Locale.ROOT)
                        if ("cardapp" == scheme || "mailto" == scheme) {
                            Utils.callDeepLinkFromWebView(activity, url)
                            return true
                        }
                    }
                    return false
                }

            }
            webView.settings.javaScriptEnabled = true
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            // Each comparison ignores case. Titles in this list and in the next one end the method
            // early with return.
            if (toolbarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                ) || toolbarTitle.equals(
                    resources.getString(R.string.privacy_policy),
                    true
                )
                || toolbarTitle.equals(
                    resources.getString(R.string.terms_of_service),
                    true
                ) || toolbarTitle.equals(
                    resources.getString(R.string.card_terms),
                    true
                )
                || toolbarTitle.equals(
                    resources.getString(R.string.about),
                    true
                )
                || toolbarTitle.equals(
                    resources.getString(R.string.learn_more),
                    true
                )
            ) {
                // These pages are loaded without the user parameters
                if (mUrl != null) {
                    webView.loadUrl(mUrl)
                }
                return
            }

            if (toolbarTitle.equals(
                    resources.getString(R.string.register_institute),
                    true
                ) || toolbarTitle.equals(
                    resources.getString(R.string.help),
                    true
                )
                || toolbarTitle.equals(
                    resources.getString(R.string.delete_account),
                    true
                )
            ) {
                // For example, help URL "H?p=1" with authParams "ut=T&dt=D&app=A" loads
                // "H?p=1&ut=T&dt=D&app=A".
                if (preferences.getString2(
                        activity, "SUCCESS_DASHBOARD"
                    ).isNotEmpty()
                ) {
                    webView.loadUrl("$mUrl&$authParams")
                    Timber.d("mUrl: %s", mUrl)
                    return
                }
                if (mUrl != null) {
                    webView.loadUrl(mUrl)
                }
                return
            }

            Timber.d("mUrl: %s", mUrl)
            // Reached only for titles in neither list, such as feedback or contact sales.
            // authParams is joined with no separator, so the URL must already end in one if one is
            // needed.
            webView.loadUrl("${mUrl}${authParams}")
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Maps the institute name case-insensitively to a code. For example, "school (pre k-12)" gives
     * "2", and any name not listed gives "5".
     */
    private fun instituteTypeCode(mInstituteName: String): String {
        return when {
            mInstituteName.equals(
                "University/College",
                true
            ) -> {
                "1"
            }
            mInstituteName.equals(
                "School (Pre K-12)",
                true
            ) -> {
                "2"
            }
            mInstituteName.equals(
                "Business",
                true
            ) -> {
                "3"
            }
            else -> {
                "5"
            }
        }
    }


    /**
     * Fills the native panel's header, body and link text, plus their accessibility labels, then
     * switches to the terms layout. The link text is underlined afterwards. onClick later reads
     * the header text to decide which URL the link opens.
     */
    private fun updateHeaderContent(actionBarTitle: String) {
        try {
            when {
                actionBarTitle.equals(
                    resources.getString(R.string.terms_of_use),
                    true
                ) || actionBarTitle.equals(
                    resources.getString(R.string.card_terms),
                    true
                ) -> {
                    nativeContentText.text = getString(R.string.terms_of_use_text)
                    headerText.text = getString(R.string.terms_of_use_header)
                    Utils.delegateAccessibility(
                        headerText, getString(R.string.terms_of_use_heading) + getString(
                            R.string.accessibility_heading
                        )
                    )
                    reviewReadText.text = getString(R.string.terms_of_use_link)
                    Utils.delegateAccessibility(
                        reviewReadText,
                        getString(R.string.terms_of_use_link) + getString(R.string.accessibility_link)
                    )
                    webView.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    contactUsLayout.visibility = View.GONE
                    termsOfUseLayout.visibility = View.VISIBLE

                }
                actionBarTitle.equals(
                    resources.getString(R.string.privacy_policy),
                    true
                ) -> {
                    headerText.text =
                        requireContext().resources.getString(R.string.privacy_policy_header)

                    nativeContentText.text =
                        requireContext().resources.getString(R.string.privacy_policy_text)
                    Utils.delegateAccessibility(
                        headerText, getString(R.string.privacy_policy_header) + getString(R.string.accessibility_heading)
                    )

                    reviewReadText.text =
                        requireContext().resources.getString(R.string.privacy_policy_link)
                    Utils.delegateAccessibility(
                        reviewReadText,
                        getString(R.string.privacy_policy_link) + getString(R.string.accessibility_link)
                    )
                    webView.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    contactUsLayout.visibility = View.GONE
                    termsOfUseLayout.visibility = View.VISIBLE
                }
                actionBarTitle.equals(
                    resources.getString(R.string.end_user_license),
                    true
                ) -> {
                    // Only the displayed header is uppercased, using the resources' configured
                    // locale. Its accessibility label uses the original string.
                    val header = getString(R.string.end_user_license_header)
                        .uppercase(resources.configuration.locale)
                    headerText.text = header
                    Utils.delegateAccessibility(
                        headerText,
                        getString(R.string.end_user_license_header) + getString(R.string.accessibility_heading)
                    )

                    nativeContentText.text =
                        requireContext().resources.getString(R.string.end_user_license_text)

                    reviewReadText.text =
                        requireContext().resources.getString(R.string.end_user_license_link)
                    Utils.delegateAccessibility(
                        reviewReadText,
                        getString(R.string.end_user_license_link) + getString(R.string.accessibility_link)
                    )
                    webView.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    contactUsLayout.visibility = View.GONE
                    termsOfUseLayout.visibility = View.VISIBLE
                }
                else -> {
                    headerText.text = requireContext().resources.getString(
                        R.string.about_header
                    )
                    Utils.delegateAccessibility(
                        headerText, getString(R.string.about_header) + getString(
                            R.string.accessibility_heading
                        )
                    )

                    nativeContentText.text =
                        requireContext().resources.getString(R.string.about_text)

                    reviewReadText.text =
                        requireContext().resources.getString(R.string.learn_more)

                    val title = getString(R.string.learn_more)
                    val accessibilityRolesEnum = AccessibilityRolesEnum.BUTTON
                    val textView = TextView::class.java.name
                    UtilsNew.delegateAccessibility(
                        reviewReadText,
                        title,
                        accessibilityRolesEnum.role,
                        textView
                    )
                    webView.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    contactUsLayout.visibility = View.GONE
                    termsOfUseLayout.visibility = View.VISIBLE
                }
            }
            // The underline is applied after each branch has set the link text. It spans the whole
            // text, from 0 to its length.
            termsBackgroundImage.visibility = View.VISIBLE
            val content = reviewReadText.text
            val contentData = SpannableString(content)
            contentData.setSpan(UnderlineSpan(), 0, reviewReadText.text.length, 0)
            reviewReadText.text = contentData

        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Must run after onViewReady, because every view registered here is a lateinit field bound
     * there.
     */
    override fun onInitialized() {
        reviewReadText.setOnClickListener(this)
        tableAppSupport.setOnClickListener(this)
        tableFeedback.setOnClickListener(this)
        tableTalkToSales.setOnClickListener(this)
        tableKnowledgeBase.setOnClickListener(this)
    }

    /**
     * Sets the title from readArguments, then reads it back as a string into toolbarTitle. It
     * re-sets the same text as a bold span, and marks the toolbar as an accessibility heading with
     * the title as its description.
     */
    fun setupToolbar() {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setTitle(readArguments())
        toolbarTitle =
            (activity as AppCompatActivity?)!!.supportActionBar!!.title.toString()
        val spannableString = SpannableString(toolbarTitle)
        spannableString.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            0,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (activity as AppCompatActivity?)?.supportActionBar?.setTitle(
            spannableString
        )
        toolbar.contentDescription = toolbarTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)

    }

    /**
     * Each handled view resolves to a context and a fixed URL, and the URL is opened by the shared
     * browser-or-app helper. Views with other ids return without action.
     */
    override fun onClick(view: View) {
        val context: Context?
        val url: String

        when (view.id) {
            // The link target is chosen by the header currently shown, compared
            // case-insensitively. A header that matches no case, such as About, falls through to
            // the about-us page.
            R.id.text_review_read -> {
                when {
                    headerText.text.toString().equals(
                        requireContext().resources.getString(
                            R.string.terms_of_use_header
                        ),
                        true
                    ) -> {
                        context = this.context
                        url = "https://cardapp.example/terms"
                    }
                    headerText.text.toString().equals(
                        requireContext().resources.getString(
                            R.string.end_user_license_header
                        ),
                        true
                    ) -> {
                        context = this.context
                        url = "https://www.cardapp.example/terms/end-user-license/"
                    }
                    headerText.text.toString().equals(
                        requireContext().resources.getString(
                            R.string.privacy_policy_header
                        ),
                        true
                    ) -> {
                        context = this.context
                        url = "https://www.cardapp.example/privacy/"
                    }
                    else -> {
                        context = this.context
                        url = "https://cardapp.example/app/about-us"
                    }
                }
            }
            R.id.table_app_support -> {
                context = activity
                url = "https://www.cardapp.example/contact/support/?form=app"
            }
            R.id.table_feedback -> {
                context = activity
                url = "https://www.cardapp.example/contact/give-feedback"
            }
            R.id.table_talk_to_sales -> {
                context = activity
                url = "https://www.cardapp.example/contact/sales/"
            }
            R.id.table_knowledge_base -> {
                context = this.context
                url = "https://www.cardapp.example/knowledgebase/"
            }
            else -> return
        }
        Utils.callBrowserOrAppByLink(context, url)

    }

    /**
     * Clears every item already in the menu before calling super, so this screen shows none of
     * them.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * webViewActive is held in the companion, so one value is shared by every instance.
     * hideWebView sets it to false, and outside code uses the getter and setter.
     */
    companion object {
        private var webViewActive: Boolean = false
        @JvmField
        var INFO_WEB_VIEW_TAG: String = "IDeeInfoWebView"

        fun isWebViewActive(): Boolean {
            return webViewActive
        }

        fun setWebViewActive(mActive: Boolean) {
            webViewActive = mActive
        }
    }

    /**
     * Clears the shared active flag and hides this instance's web view. loadInAppLink calls it
     * just before popping the fragment.
     */
    private fun hideWebView() {
        webViewActive = false
        webView.visibility = View.GONE
    }
}
