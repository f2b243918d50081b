/*
 * Shows a list of regions, loaded from the local dashboard database, and lets the user pick one.
 * createContentView inflates the layout, finds the views through onViewReady and styles the action
 * bar. onViewCreated then reads the arguments, shows or hides the logo, loads the regions and
 * attaches the adapter. A tap stores the region's abbr under "CURRENT_REGION", notifies the
 * optional RegionSelectListener and, unless the fragment is in region mode, pops the back stack.
 * When the view is destroyed, the drawer is disabled and the action bar title is reset.
 */
package app.regions

import android.content.Context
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
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.ui.BaseFragment

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.LoginEmailPhoneActivity
import com.zalvenor.model.Region
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.Utils

import timber.log.Timber

class RegionListFragment(private var listener: RegionSelectListener? = null) :
    BaseFragment(), RegionAdapter.OnRegionClickListener {

    private val cache = HashMap<Any, Any?>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var mContext: Context
    private var preferences: EncryptedPrefs = EncryptedPrefs()
    private lateinit var regionLogo: LinearLayout
    private lateinit var regionHeader: LinearLayout
    private lateinit var adapter: RegionAdapter
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo
    private var bundle: Bundle? = null
    /**
     * An optional filter taken from ARGS_REGION; when it is null, setupData loads every region.
     */
    private var regionIds: ArrayList<String>? = null
    /**
     * This is the same list the adapter shows, so click positions index straight into it.
     */
    private lateinit var regionList: ArrayList<Region>
    /**
     * Comes from ARGS_IS_REGION; when true, the logo is shown and the fragment stays on screen
     * after a pick.
     */
    private var isRegion = false

    companion object {
        @JvmField
        var FRAGMENT_TAG = "RegionList"
    }

    private fun readArguments() {
        // With no arguments bundle, both fields keep their defaults: no filter, and isRegion
        // false.
        arguments?.let {
            if (it.containsKey("ARGS_REGION")) {
                regionIds = it.getStringArrayList("ARGS_REGION")!!
            }
            if (it.containsKey("ARGS_IS_REGION")) {
                isRegion = it.getBoolean("ARGS_IS_REGION")
            }
        }
    }


    private fun setupData() {
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(context)
        // A non-null ID list narrows the query; otherwise every stored region is loaded.
        regionList = if (regionIds != null)
            databaseHelper.getRegionList(regionIds)
        else
            databaseHelper.getRegionList()
        // The adapter must exist before setupRecyclerView attaches it.
        adapter = RegionAdapter(mContext, regionList, this)
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
    }

    override fun onRegionClick(position: Int) {
        try {
            // The region is saved first, so it stays stored even if the listener call or the pop
            // throws.
            preferences.putString2(context, "CURRENT_REGION", regionList[position].abbr)
            if (listener != null)
                listener!!.onRegionSelected(regionList[position])
            // In region mode the fragment stays; otherwise it removes itself by popping the back
            // stack.
            if (!isRegion) {

                activity?.supportFragmentManager?.popBackStack()
            }

        } catch (e: Exception) {
            // Any exception from the steps above is logged, and the click has no further effect.
            Timber.e(e);
        }
    }

    /**
     * Needs the host to be an AppCompatActivity with a support action bar, since every access uses
     * !!.
     */
    private fun setupActionBar() {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)

        val s = SpannableString(getString(StringIds2.regions_title))
        // For example, a seven-character title gets a bold span from 0 to 7, covering the whole
        // text.
        s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        (activity as AppCompatActivity?)!!.supportActionBar!!.setTitle(s)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored for setupData and setupRecyclerView, which run later from onViewCreated.
        this.mContext = context
    }

    override fun onViewReady(view: View?) {
        recyclerView = view!!.findViewById(ResourceIds.recycler_view)
        regionLogo = view.findViewById(ResourceIds.layout_id123_logo)
        regionHeader = view.findViewById(ResourceIds.region_header)
        // Focus, and then accessibility focus, go to the header so screen readers start reading
        // there.
        regionHeader.requestFocus()
        regionHeader.performAccessibilityAction(
            AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS,
            null
        )
        // The header is announced as its title followed by " Heading".
        Utils.delegateAccessibility(
            regionHeader,
            getString(StringIds2.region_header_title) + " Heading"
        )
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val v: View = inflater!!.inflate(
            ValueIds.fragment_region_list,
            parent,
            false
        )
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        // Runs before the view is returned, so the lateinit views are set by the time
        // onViewCreated uses regionLogo.
        onViewReady(v)
        bundle = Bundle()
        setupActionBar()
        setHasOptionsMenu(true)
        return v
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removing every existing item leaves this screen with no menu actions.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BaseDashboardActivity.setDrawerEnable(false)
        // The title becomes home_title under the login or native dashboard activity, and
        // default_title under any other host.
        if (activity is LoginEmailPhoneActivity || activity is DashboardNativeActivity) {
            (activity as AppCompatActivity?)!!.supportActionBar!!.setTitle(
                requireActivity().resources
                    .getString(StringIds2.home_title)
            )
        } else
            (activity as AppCompatActivity?)!!.supportActionBar!!.setTitle(
                requireActivity().resources
                    .getString(StringIds2.default_title)
            )

    }

    override fun onResume() {
        super.onResume()
        // When the shared action is OPEN_ACCOUNT_REGIONS, the fragment triggers back as soon as it
        // resumes.
        if (Constants.actionEnum == ActionEnum.OPEN_ACCOUNT_REGIONS) {
            requireActivity().onBackPressed()
            return
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        // This must follow readArguments, which is where isRegion gets its value.
        regionLogo.visibility = if (isRegion) View.VISIBLE else View.GONE
        setupData()
        setupRecyclerView()
    }

    /**
     * Receives the tapped region; it is supplied only through the constructor.
     */
    interface RegionSelectListener {
        fun onRegionSelected(region: Region?)
    }

}
