package app.settings

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.ui.BaseFragment
import app.ui.DirectoryFragment
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.login.LoginUrls
import com.zenmedex.model.Organization
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import java.util.Calendar

/**
 * About Fragment - Displays basic information about app. Getting basic information about app on button clicks.
 * Extends [BaseFragment]
 */
class AboutFragment : BaseFragment(), View.OnClickListener {

    private lateinit var mTableAbout: TableRow
    private lateinit var mTableFeedBack: TableRow
    private lateinit var mTableContact: TableRow
    private lateinit var mTableLegal: TableRow
    private lateinit var mTablePrivacyPolicy: TableRow
    private lateinit var mTableGettingStarted: TableRow
    private lateinit var mTableRequestAddInstitution: TableRow
    private lateinit var mTableClaimInstitution: TableRow
    private lateinit var mViewClearCache: View
    private lateinit var mViewLineClaimInstitute: View
    private lateinit var mViewLineAddInstitute: View
    private lateinit var mViewLineClaimInstituteSecond: View
    private lateinit var mTableClaimInstitute: TableRow
    private lateinit var mTableEmailUs: TableRow
    private lateinit var mTableSearchForInstitution: TableRow
    private lateinit var mTableClearCardCache: TableRow
    private lateinit var textViewCopyRight: TextView
    private lateinit var mTableAppStats: TableRow
    /**
     * Read for the dashboard flag and for the user's name and email; replaced with a new instance
     * on every updateViews call.
     */
    private var session: EncryptedPrefs = EncryptedPrefs()
    /**
     * Null until updateViews runs. After that, this one Bundle instance is handed to each
     * InfoWebViewFragment opened from this screen, so its keys are rewritten on each navigation
     * rather than starting empty.
     */
    private var bundle: Bundle? = null
    private lateinit var mTextVersionNameCode: TextView
    private var actionBar: ActionBar? = null
    /**
     * Looked up in the host activity rather than in this fragment's layout, so the title set here
     * shows on the activity's toolbar.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var tableEndUserLicense: TableRow

    /**
     * Shows fragment in place of whatever the container holds, passing bundle as its arguments
     * after writing mInfo under INFO_KEY. bundle must be non-null or the !! throws; callers here
     * pass either the field filled in updateViews or a fresh Bundle.
     */
    private fun showFragment(
        fragment: Fragment,
        fragmentName: String?,
        bundle: Bundle?,
        mInfo: String?,
        mInstituteType: String?
    ) {
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        bundle!!.putString("INFO_KEY", mInfo)

        // Compares case-insensitively against the request-to-add label, which the dialog path
        // sends exactly. In that case the picked institution text is stored under
        // INSTITUTE_TYPE_REQUEST; for other labels the key is not written.
        if (mInfo.equals(activity!!.resources.getString(StringIds2.request_to_add_an_institution), true)) {
            bundle.putString("INSTITUTE_TYPE_REQUEST", mInstituteType)
        }
        fragment.arguments = bundle
        // A back press pops this entry and returns to the About screen.
        transaction.addToBackStack(fragmentName)
        // The target replaces whatever occupies container, and the fragment name given
        // above is its back-stack entry.
        transaction.replace(ResourceIds.container, fragment)
        // commit schedules the transaction on the fragment manager instead of running it
        // immediately.
        transaction.commit()
    }

    /**
     * Sets up the toolbar, the version text, the rows shown for the current
     * dashboard state and the copyright text.
     */
    private fun updateViews() {
        // The !! cast throws if the host is not an AppCompatActivity; a null supportActionBar just
        // skips the toolbar setup.
        actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        setupToolbar(actionBar)
        bundle = Bundle()
        session = EncryptedPrefs()
        mTextVersionNameCode.text = Utils.getVersionCodeName(activity, true)

        // Which rows are hidden depends on whether the dashboard has been reached
        if (session.getString2(activity, "SUCCESS_DASHBOARD").isEmpty()) {
            // With no dashboard flag stored, the claim row, its second divider, the cache-clearing
            // row and its divider are hidden. The claim row and that divider are hidden in the
            // other branch too, so after updateViews they are never visible.
            mTableClaimInstitution.visibility = View.GONE
            mViewLineClaimInstituteSecond.visibility = View.GONE
            mTableClearCardCache.visibility = View.GONE
            mViewClearCache.visibility = View.GONE
        } else {
            // With the flag stored, cache clearing stays visible, while the request-to-add and
            // search rows are hidden along with their dividers.
            mTableClaimInstitution.visibility = View.GONE
            mViewLineClaimInstituteSecond.visibility = View.GONE
            mViewLineClaimInstitute.visibility = View.GONE
            mTableRequestAddInstitution.visibility = View.GONE
            mViewLineAddInstitute.visibility = View.GONE
            mTableSearchForInstitution.visibility = View.GONE
        }

        textViewCopyRight.text = (activity!!.resources.getString(
            StringIds2.copyright) + Calendar.getInstance()
            .get(Calendar.YEAR)
                + " " + activity!!.resources.getString(StringIds2.copyright_holder))
    }

    /**
     * Does nothing when there is no action bar. Otherwise it enables the up button and sets a
     * title made bold across the whole About string. The content description gets the plain
     * string, and the toolbar is marked as an accessibility heading.
     */
    private fun setupToolbar(actionBar: ActionBar?) {

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            val title = SpannableString(getString(StringIds2.about))
            title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            toolbar.title = title
            toolbar.contentDescription = getString(StringIds2.about)
            ViewCompat.setAccessibilityHeading(toolbar, true)

        }
    }

    // region alumni-portal
    private fun openAlumniPortal() {
        val firstName = session.getString2(activity, "USER_FIRST_NAME")
        val lastName = session.getString2(activity, "USER_LAST_NAME")
        val emailId = session.getString2(activity, "EMAIL_ID")

        var url = LoginUrls.getBaseUrl()
        val appName = "YOUR_APP_ID"
        // The names and email are placed raw into this key=value string, which Utils then
        // Base64-encodes into the single ui value.
        val strUserData = "fname=$firstName&lname=$lastName&email=$emailId"
        val ui = Utils.convertStringToBase64(strUserData)

        // The appended part starts with '&', so it follows whatever the base URL already carries,
        // and it ends with the output of Utils.urlParams.
        val at = "&app=" + appName + "&ui=" + ui + Utils.urlParams()

        url += at

        // Opening is delegated to Utils; nothing is returned or checked here.
        Utils.callBrowserOrAppByLink(context, url)

    }
    // endregion

    override fun onViewReady(view: View?) {

        // Taken from the activity, so it exists even though it is not part of the inflated layout.
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        // The !! throws on a null view; createContentView passes the freshly inflated one.
        mTableAbout = view!!.findViewById(ResourceIds.about_table)

        // Each delegateAccessibility call gives a row a spoken label built from its title string
        // plus the shared accessibility suffix. Only the about, legal, privacy, email and stats
        // rows get one.
        Utils.delegateAccessibility(
            mTableAbout, getString(StringIds2.about_iDee) + getString(StringIds2.accessibility_suffix)
        )

        mTableFeedBack = view.findViewById(ResourceIds.feedback_table)
        mTableContact = view.findViewById(ResourceIds.contact_table)
        mTextVersionNameCode = view.findViewById(ResourceIds.version_code_name)
        mTableLegal = view.findViewById(ResourceIds.legal_table)

        Utils.delegateAccessibility(
            mTableLegal, getString(StringIds2.legal) + getString(StringIds2.accessibility_suffix)
        )

        mTablePrivacyPolicy = view.findViewById(ResourceIds.privacy_policy_table)

        Utils.delegateAccessibility(
            mTablePrivacyPolicy, getString(StringIds2.privacy_policy) + getString(StringIds2.accessibility_suffix)
        )

        mTableGettingStarted = view.findViewById(ResourceIds.getting_started_table)
        mTableRequestAddInstitution = view.findViewById(ResourceIds.request_add_table)
        mTableClaimInstitution = view.findViewById(ResourceIds.claim_institute_table)
        mTableEmailUs = view.findViewById(ResourceIds.email_us_table)

        Utils.delegateAccessibility(mTableEmailUs, getString(StringIds2.contact_us) + getString(StringIds2.accessibility_suffix))

        mTableSearchForInstitution = view.findViewById(ResourceIds.search_for_institution)
        mTableClearCardCache = view.findViewById(ResourceIds.clear_card_cache_table)
        mTableAppStats = view.findViewById(ResourceIds.table_app_stats)

        Utils.delegateAccessibility(mTableAppStats, getString(StringIds2.app_stats) + getString(StringIds2.accessibility_suffix))

        mViewClearCache = view.findViewById(ResourceIds.clear_card_cache_view)
        textViewCopyRight = view.findViewById(ResourceIds.text_copy_right)
        mViewLineClaimInstitute = view.findViewById(ResourceIds.claim_institute_view_line)
        mViewLineClaimInstituteSecond = view.findViewById(ResourceIds.claim_institute_view_line_second)
        mViewLineAddInstitute = view.findViewById(ResourceIds.add_institute_view_line)
        // Two claim rows exist, claim_institute_table and table_claim_institute, and onClick sends
        // both to the alumni portal.
        mTableClaimInstitute = view.findViewById(ResourceIds.table_claim_institute)
        tableEndUserLicense = view.findViewById(ResourceIds.table_end_user_license)

    }

    /**
     * Order matters: onViewReady binds the lateinit fields, onInitialized attaches listeners to
     * them, and updateViews writes texts and visibilities. Running either later step first throws
     * UninitializedPropertyAccessException. The keyboard is also dismissed and the tray hidden
     * when the view is created.
     */
    override fun createContentView(
        inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater!!.inflate(ValueIds.fragment_about, parent, false)
        onViewReady(view)
        onInitialized()
        updateViews()
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        Utils.hideKeyboard(activity)
        BaseDashboardActivity.isTrayShown(false)

        return view

    }

    /**
     * Every bound row, including the ones updateViews hides, gets this fragment as its click
     * listener, so all routing happens in onClick.
     */
    override fun onInitialized() {
        super.onInitialized()
        mTableAbout.setOnClickListener(this)
        mTableFeedBack.setOnClickListener(this)
        mTableContact.setOnClickListener(this)
        mTableLegal.setOnClickListener(this)
        mTablePrivacyPolicy.setOnClickListener(this)
        mTableGettingStarted.setOnClickListener(this)
        mTableRequestAddInstitution.setOnClickListener(this)
        mTableClearCardCache.setOnClickListener(this)
        mTableAppStats.setOnClickListener(this)
        mTableSearchForInstitution.setOnClickListener(this)
        mTableClaimInstitution.setOnClickListener(this)
        mTableEmailUs.setOnClickListener(this)
        mTableClaimInstitute.setOnClickListener(this)
        tableEndUserLicense.setOnClickListener(this)
    }

    /**
     * Each branch does one of two things. It either fills in the fragment, its back-stack name,
     * its arguments and a label for the shared showFragment call at the end, or it handles the
     * click itself and returns or leaves fragment null. Example: tapping the legal row sets an
     * InfoWebViewFragment with the terms label, and showFragment stores that label under INFO_KEY
     * in the shared bundle.
     */
    override fun onClick(view: View) {

        var fragment: BaseFragment? = null
        var fragmentName: String? = null
        var fragmentArgs: Bundle? = null
        var info: String? = null
        // Stays null for every row, so showFragment does not write the institution key from this
        // path.
        val instituteType: String? = null

        when (view.id) {

           ResourceIds.table_end_user_license -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(StringIds2.end_user_license)
            }

            ResourceIds.about_table -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(StringIds2.about_iDee)
            }

            ResourceIds.feedback_table -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(StringIds2.feedback)
            }

            ResourceIds.contact_table -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(StringIds2.contact_sales)
            }

            ResourceIds.legal_table -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(StringIds2.terms_and_conditions)
            }

            ResourceIds.privacy_policy_table -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(StringIds2.privacy_policy)
            }

            ResourceIds.getting_started_table -> {
            }

            ResourceIds.request_add_table -> {

                // The dialog lists the entries from Utils.getInstitutionArray. Ok, cancel and text
                // input do nothing here; picking an entry opens the info page with the request
                // label and the picked text as the institution type.
                DialogBox(activity,
                    activity!!.resources.getString(StringIds2.select_institution),
                    Utils.getInstitutionArray(activity!!),
                    object : IDialogBoxListener {
                        override fun onDialogOkPressed() {

                        }

                        override fun onDialogCancelPressed() {

                        }

                        override fun getInputData(input: CharSequence) {

                        }

                        override fun getListSelectData(
                            position: Int, selectData: String,
                            selectDataUrl: String?, organization: Organization?
                        ) {
                            val infoWebViewFragment = InfoWebViewFragment()
                            val tag = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                            showFragment(
                                infoWebViewFragment,
                                tag,
                                bundle,
                                resources.getString(StringIds2.request_to_add_an_institution),
                                selectData
                            )
                        }
                    })
            }

            // No fragment is set here, so the null check at the end skips navigation.
            ResourceIds.clear_card_cache_table -> {
                resetState()
                showLoading2()
                // Clear the cache after a short delay while the loader is shown
                Handler().postDelayed({
                    // Runs about 1000 ms later on the thread that created the Handler, then hides
                    // the loader shown above.
                    Utils.deleteCache(activity)
                    hideLoading2()
                }, 1000)
            }

            ResourceIds.table_app_stats -> {
                fragment = AppStatsFragment()
                fragmentName = AppStatsFragment.tag
                // Unlike the info rows, the stats page gets a fresh Bundle, so its only argument
                // is the INFO_KEY set by showFragment.
                fragmentArgs = Bundle()
                info = resources.getString(StringIds2.app_stats)
            }

            ResourceIds.claim_institute_table -> {
                // Returns early so the shared showFragment call is skipped.
                openAlumniPortal()
                return
            }

            ResourceIds.email_us_table -> {
                fragment = InfoWebViewFragment()
                fragmentName = InfoWebViewFragment.INFO_WEB_VIEW_TAG
                fragmentArgs = bundle
                info = resources.getString(
                    StringIds2.contact_us)
            }

            ResourceIds.search_for_institution -> {
                // Opens the directory through Utils with no arguments and returns, bypassing
                // showFragment.
                val fragment: Fragment = DirectoryFragment()
                Utils.callFragmentWithoutBundle(
                    fragment, activity!!, "Search Directory"
                )
                return
            }

            ResourceIds.table_claim_institute -> {
                openAlumniPortal()
                return
            }

        }

        // Stays null for the dialog and cache rows, so those clicks cause no navigation here.
        if (fragment != null) {
            showFragment(fragment, fragmentName, fragmentArgs, info, instituteType)
        }

    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Clears items left by earlier screens before super runs, so the menu holds only what
        // super adds.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)

    }

    companion object

}
