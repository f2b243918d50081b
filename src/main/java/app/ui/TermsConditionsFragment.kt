/*
 * Shows terms and conditions in a WebView and, when the user agrees, replaces itself with
 * CardCreateFragment, forwarding the card name, selected position, organization and card info
 * through a bundle. createContentView drives setup in a fixed order: inflate the layout, bind
 * views in onViewReady, attach the click listener in onInitialized, configure the action bar, then
 * read the arguments and load the terms. The TERMS_CONDITION argument is loaded directly as a URL,
 * with a loading indicator shown from page start to page finish. Agreement goes through the
 * on-screen agree view, while the matching options menu item is hidden each time the menu is
 * prepared.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.resources2.ColorIds
import app.resources2.ResourceIds
import app.resources2.StringIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import com.seltatec.model.submodel.CardInfoCard
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.zenmedex.model.Organization
import com.utilities.Utils
import com.utilities.UtilsNew
import timber.log.Timber

class TermsConditionsFragment : BaseFragment(), View.OnClickListener {

    // Global variables for this class
    private var termsContent: String? = ""
    private var organization: Organization? = null
    private var cardName: String? = ""
    private var selectPosition: String? = ""
    private var cardInfo: CardInfoCard? = null
    /**
     * Created fresh in createContentView and filled only when the user agrees. openFragment
     * asserts it non-null, so agreeing must happen after createContentView.
     */
    private var argsBundle: Bundle? = null
    private var webView: WebView? = null
    /**
     * Holds the view found by the agree button id, which is the click target that onClick checks
     * for.
     */
    private var progressLayout: LinearLayout? = null

    private lateinit var toolbar: Toolbar

    /**
     * Read arguments from the bundle
     */
    private fun readArguments() {
        // Keys absent from the bundle leave the matching field null; with no bundle at all, the
        // initial values stay in place.
        if (arguments != null) {
            termsContent = requireArguments().getString(TERMS_CONDITION)
            cardName = requireArguments().getString(CARD_NAME)
            selectPosition = requireArguments().getString(SELECT_DATA_POSITION)
            organization = requireArguments().getParcelable(ORGANIZATION_MODEL)
        }
    }

    /**
     * @param fragment the fragment which user want to show
     * @param bundle  contain extra information related to this fragment
     */
    private fun openFragment(
        fragment: Fragment, fragmentName: String,
        bundle: Bundle?, mCardPosition: String?, mCardName: String?,
        mOrganization: Organization?, cardInfoCard: CardInfoCard?
    ) {
        // The transaction is null when the fragment has no activity; in that case the bundle is
        // still filled but nothing is committed.
        val transaction: FragmentTransaction?

        transaction = activity?.supportFragmentManager?.beginTransaction()
        bundle!!.putString(CARD_NAME, mCardName)
        bundle.putString(SELECT_DATA_POSITION, mCardPosition)
        bundle.putParcelable(ORGANIZATION_MODEL, mOrganization)
        bundle.putParcelable(CARD_INFO_CARD, cardInfoCard)
        fragment.arguments = bundle
        // Added to the back stack under fragmentName, so pressing back on the card screen returns
        // to these terms.
        transaction?.addToBackStack(fragmentName)
        // Uses replace, not add, so this fragment's view leaves the container while the card
        // screen is shown.
        transaction?.replace(ResourceIds.container, fragment)
        transaction?.commit()
    }

    /**
     * @param webView webView object
     * @param mUrl    url to hit on webView
     */
    private fun setupWebView(webView: WebView?, mUrl: String?) {
        // Any failure, including a null webView tripping the assertion below, is logged and leaves
        // the page unloaded.
        try {
            webView!!.settings

            // Set together with the chrome client so that new-window requests from the page reach
            // that client's onCreateWindow.
            webView.settings.setSupportMultipleWindows(true)
            webView.webChromeClient = Utils.redirectWebViewBlankTargetToBrowser()
            webView.webViewClient = object : WebViewClient() {
                // Page events drive the loading indicator: it is shown on every page start,
                // including redirects, and hidden on finish.
                override fun onPageFinished(view: WebView, url: String) {
                    hideLoading2()
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    showLoading2()
                    isCancelable = true
                }
            }

            UtilsNew.setWebSettings(webView.settings)
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            // Offline, a cached copy is used when one exists instead of going straight to the
            // network; online, the default cache policy applies.
            if (!Utils.isNetworkAvailable(activity)) {
                webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            webView.settings.javaScriptCanOpenWindowsAutomatically = true

            // A null URL leaves the WebView configured but blank.
            if (mUrl != null) {
                webView.loadUrl(mUrl)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Configure the action bar title and the toolbar accessibility
     */
    private fun setupActionBar() {
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setHomeButtonEnabled(true)

        val s = SpannableString(getString(StringIds2.termsConditionsTitle))
        // The bold span covers the whole title, from index 0 to its length.
        s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.title = s
        // The plain string is set as the content description so screen readers read the title
        // text, and the heading flag lets them jump to it as a heading.
        toolbar.contentDescription = getString(StringIds2.termsConditionsTitle)
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    companion object TermsCompanion {
        private var termsTag = "TermsConditions"
        private const val TERMS_CONDITION = "TERMS_CONDITION"
        private const val CARD_NAME = "CARD_NAME"
        private const val SELECT_DATA_POSITION = "SELECT_DATA_POSITION"
        private const val ORGANIZATION_MODEL = "ORGANIZATION_MODEL"
        private const val CARD_INFO_CARD = "CARD_INFO_CARD"
    }

    /**
     * Bind the toolbar and the views of the layout
     */
    override fun onViewReady(view: View?) {
        //Toolbar
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)

        // Initialise WebView
        webView = view?.findViewById<WebView>(ResourceIds.webView)!!
        progressLayout = view!!.findViewById(ResourceIds.agreeButton)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater!!.inflate(ValueIds.fragmentTermsConditions, parent, false)
        // onViewReady must run first, because onInitialized dereferences progressLayout and
        // setupActionBar uses toolbar, and both are set there.
        onViewReady(view)
        onInitialized()
        setupActionBar()
        resetState()

        BaseDashboardActivity.setDashboardEnabled(false)
        // Replaced each time the content is created, so values put in by an earlier agree are
        // discarded.
        argsBundle = Bundle()

        // Arguments are read before setupWebView because termsContent is the URL it loads.
        readArguments()

        //Webview settings
        webView?.settings?.loadWithOverviewMode = true
        // Together with overview mode above, pages are laid out at their wide viewport and zoomed
        // out to fit the screen width.
        webView?.settings?.useWideViewPort = true

        setupWebView(webView, termsContent)
        setHasOptionsMenu(true)
        return view
    }

    override fun onInitialized() {
        // Sends clicks to onClick, which reacts only to the agree button id.
        progressLayout!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.id == ResourceIds.agreeButton) {
            val cardCreateFragment = CardCreateFragment()
            openFragment(
                cardCreateFragment, CardCreateFragment.cardCreateField,
                argsBundle, selectPosition, cardName, organization, cardInfo
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so that items from the activity or an earlier inflation do not appear
        // alongside this menu.
        menu.clear()
        inflater.inflate(StringIds.termsConditionsMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        Utils.getIncreasedSizeMenuItemText(activity, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Performs the same navigation as the agree view, even though onPrepareOptionsMenu hides
        // this item.
        if (item.itemId == ResourceIds.agreeMenuItem) {
            val cardCreateFragment = CardCreateFragment()
            openFragment(
                cardCreateFragment, CardCreateFragment.cardCreateField,
                argsBundle, selectPosition, cardName, organization, cardInfo
            )
        }
        // Returns the superclass result even after handling agree, rather than reporting the item
        // as consumed here.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hide the agree menu item and tint its title
        val menuItemSendTouch = menu.findItem(ResourceIds.agreeMenuItem).setVisible(false)
        // The hidden agree item's title is recoloured over its full length with a span.
        val s = SpannableString(menuItemSendTouch.getTitle())
        s.setSpan(
            ForegroundColorSpan(resources.getColor(ColorIds.menuTitleColor)), 0, s.length, 0
        )
        menuItemSendTouch.title = s

        super.onPrepareOptionsMenu(menu)
    }
}
