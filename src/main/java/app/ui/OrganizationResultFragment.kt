/*
 * Shows organisation search results as a list driven by event-bus callbacks. When the view is
 * built, it reads the argument map, wires the list to its adapter and launches the first search.
 * Scrolling to the last row sets loadingMore and launches another request, but only while fewer
 * rows are listed than were found. Success and failure events both clear loadingMore; success also
 * merges the page into organizationArrayList, sorts it and refreshes the adapter. A tap opens an
 * SSO dialog or the organisation's first card, and a region requirement shows an overlay whose
 * button opens the region login.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.adapters.OrganisationResultAdapter
import app.login.region.RegionLoginFragment
import app.organisation.search.OrganisationInteractor
import app.organisation.search.OrganisationSearchFailure
import app.organisation.search.OrganisationSearchSuccess
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.R
import com.squareup.otto.Subscribe
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.singleton.DataHolder
import com.zenmedex.model.Organization
import kotlinx.coroutines.launch

/**
 * Directory search results: runs the organisation search with the HASH_MAP_KEY map that
 * DirectoryFragment hands over (v02/organizations), lists the organisations ten at a time and
 * loads the next page when the list is scrolled to its end. An organisation in a region the user
 * has not signed in to shows the overlay that leads to the region login.
 */
class OrganizationResultFragment : BaseFragment(), OrganisationResultAdapter.OrganisationClickListener,
    OrganisationResultAdapter.RegionRequiredListener {

    companion object {
        const val TAG = "OrganizationResultFragment"
        /**
         * Sent as the limit of each request. After two full pages the list holds 20 rows, so the
         * next request asks for offset 20 and limit 10.
         */
        private const val PAGE_SIZE = 10
    }

    var progressDialog3: ProgressDialogFragment? = null
    var progressView: View? = null
    var overlayView: View? = null
    var argumentMapOf: HashMap<String, String?>? = null
    /**
     * onRegionRequired uses this with !!, so it must stay non-null.
     */
    var preferences: EncryptedPrefs? = EncryptedPrefs()
    var searchRepository: OrganisationInteractor? = OrganisationInteractor()
    /**
     * This list backs the adapter directly and is changed in place before notifyDataSetChanged.
     * Positions passed back by the adapter therefore index this list in its sorted order.
     */
    val organizationArrayList = ArrayList<Organization>()
    val ctx: Context? get() = activity
    /**
     * Computed anew from the current activity on every read.
     */
    val deviceId: String get() = DeviceID().getDeviceId(activity)
    val unitMiles = "miles"
    val isSeekBar = false

    /**
     * Guards paging. It is set before a page request so that repeated onScroll calls launch
     * nothing more, and both search callbacks clear it. startSearch reads it to choose the offset.
     */
    private var loadingMore = false
    /**
     * Holds the total from the last successful response. It stays 0 until then, which keeps the
     * scroll listener from paging before the first result.
     */
    private var totalFound = 0
    private lateinit var adapter: OrganisationResultAdapter
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var emptyText: TextView

    fun isLoadingMoreState() = loadingMore

    fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! throws if the base class passes a null inflater.
        val view: View = inflater!!.inflate(R.layout.fragment_organization_result, parent, false)
        // as? yields null when the argument is absent or not such a map. Later reads then fall
        // back to an empty string or null.
        argumentMapOf = arguments?.getSerializable("HASH_MAP_KEY") as? HashMap<String, String?>
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        emptyText = view.findViewById(R.id.tv_no_result)
        progressView = view.findViewById(R.id.progress_more)
        overlayView = view.findViewById(R.id.overlay_view)
        adapter = OrganisationResultAdapter(
            requireActivity(), organizationArrayList, argumentMapOf?.get("institute_name") ?: "", this, this
        )
        view.findViewById<ListView>(R.id.organization_list).apply {
            // Inside apply, a bare adapter would name the ListView's own property, so the
            // fragment's adapter is reached through the label.
            adapter = this@OrganizationResultFragment.adapter
            setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
                override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                    // The next page is asked for once the last row shows and more were found.
                    if (total > 0 && first + visible >= total && !loadingMore && total < totalFound) {
                        // Set before launching so that the calls onScroll keeps making while the
                        // list sits at its end are ignored until a callback clears it. Example:
                        // with 10 rows, first 3, 7 visible and 25 found, 10 >= 10 and 10 < 25
                        // hold, so exactly one request starts.
                        loadingMore = true
                        lifecycleScope.launch { SubmitOrganisationDetailsCoroutine(null) }
                    }
                }
            })
        }
        (activity as? AppCompatActivity)?.supportActionBar?.title = argumentMapOf?.get("ORGANISATION_NAME")
        // The first request goes out with loadingMore still false.
        lifecycleScope.launch { SubmitOrganisationDetailsCoroutine(null) }
        return view
    }

    /** Sends one page of the search; the offset is the number of organisations already listed. */
    fun startSearch(
        memberId: String, appVersion: String, appType: String, instituteType: String?, deviceId: String,
        countryCode: String?, latitude: String?, longitude: String?, zip: String?, radius: String?,
        radiusUnit: String, name: String?, isSeekBar: Boolean, token: String?, userCountry: String?,
        phoneCountry: String?
    ) {
        // The offset follows the list size only while a page load is pending; any other call
        // starts from 0. Example: with 20 rows listed and loadingMore true, the offset sent is
        // "20".
        val offset = if (loadingMore) organizationArrayList.size else 0
        lifecycleScope.launch {
            // Nullable arguments are sent as empty strings, and limit and offset go as decimal
            // strings.
            PostOrganisationResultCoroutine(
                memberId, appVersion, appType, instituteType ?: "", countryCode ?: "", latitude ?: "",
                longitude ?: "", zip ?: "", radius ?: "", radiusUnit, name ?: "", PAGE_SIZE.toString(),
                offset.toString(), userCountry ?: "", phoneCountry ?: ""
            )
        }
    }

    override fun resetState() {
        lifecycleScope.launch { ShowProgressCoroutine() }
    }

    override fun showLoading2() {
        lifecycleScope.launch { ShowOrHideProgressCoroutine() }
    }

    override fun hideLoading2() {
        lifecycleScope.launch {
            DismissProgressCoroutine()
            progressView?.visibility = View.GONE
        }
    }

    /**
     * Otto calls this for each posted OrganisationSearchSuccess while the fragment is registered
     * with the bus.
     */
    @Subscribe
    fun onOrganisationSearchSuccess(event: OrganisationSearchSuccess) {
        loadingMore = false
        val response = event.response
        // A null or zero offset marks a fresh result set, so earlier rows are dropped. Any other
        // offset appends to them.
        if ((response.offset ?: 0) == 0) organizationArrayList.clear()
        organizationArrayList.addAll(response.organizations.orEmpty())
        // The whole list is re-sorted after each page, so new rows can land between earlier ones
        // instead of at the end.
        organizationArrayList.sortWith(OrganizationNameComparator())
        // A missing total becomes 0. No row count is below 0, so paging stops.
        totalFound = response.totalFound ?: 0
        adapter.notifyDataSetChanged()
        emptyText.visibility = if (organizationArrayList.isEmpty()) View.VISIBLE else View.GONE
    }

    @Subscribe
    fun onOrganisationSearchFailure(event: OrganisationSearchFailure) {
        // Cleared so the next scroll to the end can request the page again. Rows already listed
        // stay.
        loadingMore = false
        emptyText.visibility = if (organizationArrayList.isEmpty()) View.VISIBLE else View.GONE
        Utils.showSnackBar(
            coordinatorLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, event.errorCode, event.errorMessage), true
        )
    }

    /**
     * An organisation that requires SSO asks first and signs in through its SSO page; any other
     * opens its first card.
     */
    override fun onOrganizationClicked(position: Int) {
        // position is an index into the sorted organizationArrayList.
        val organization = organizationArrayList[position]
        // The match ignores case, so "TRUE" or "True" also takes the SSO path. The return keeps
        // the card from opening as well.
        if (organization.ssoLoginRequired.equals("true", ignoreCase = true)) {
            DialogBox(
                activity, getString(R.string.customSso), organization.name, getString(android.R.string.ok),
                getString(android.R.string.cancel), SsoLoginDialogListener(organization, this, 0)
            )
            return
        }
        // An organisation with no cards does nothing on tap.
        val card = organization.cards.firstOrNull() ?: return
        openOrganizationCard(
            CardTemplateFragment(), CardTemplateFragment.TAG, activity, Bundle(), 0,
            card.cardName, card.termsConditions, organization
        )
    }

    /** The region is kept as CURRENT_REGION while the overlay offers its login. */
    override fun onRegionRequired(regionAbbrev: String?, position: Int, requireLogin: Boolean) {
        // Stored before the overlay appears, so the region is kept even if its login is never
        // opened.
        preferences!!.putString2(requireContext(), "CURRENT_REGION", regionAbbrev)
        overlayView!!.findViewById<TextView>(R.id.tv_overlay_message).text =
            getString(R.string.deep_linking_region_login, regionAbbrev)
        // The listener is replaced on each call, so the overlay button uses the latest region,
        // position and requireLogin.
        overlayView!!.findViewById<View>(R.id.btn_overlay_login).setOnClickListener {
            overlayView!!.visibility = View.GONE
            val regionBundle = Bundle().apply { putString("REGION", regionAbbrev) }
            Utils.setFragment(
                requireContext(), RegionLoginFragment(CardLoginCallback(requireLogin, this, position)),
                RegionLoginFragment.TAG, regionBundle, false, null
            )
        }
        overlayView!!.visibility = View.VISIBLE
    }

    fun openOrganizationCard(
        fragment: Fragment, tag: String, activity: FragmentActivity?, bundle: Bundle, position: Int,
        cardName: String?, termsConditions: String?, organization: Organization
    ) {
        // Placed in the shared DataHolder before navigation and also written to the bundle as a
        // parcel.
        DataHolder.organization = organization
        bundle.putString("CARD_NAME", cardName)
        bundle.putString("SELECT_DATA_POSITION", position.toString())
        bundle.putString("institute_name", argumentMapOf?.get("institute_name"))
        bundle.putString("TERMS_CONDITION", termsConditions)
        bundle.putParcelable("ORGANIZATION_MODEL", organization)
        // With no activity the method returns here. The bundle is filled and DataHolder is already
        // set, but no fragment is shown.
        UtilsNew.callFragmentWithBundle(fragment, activity ?: return, tag, bundle)
    }
}
