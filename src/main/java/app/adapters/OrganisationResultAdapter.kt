/*
 * Binds a list of Organization records into reusable list rows and routes a tap on a row's place
 * layout. getView reuses rows through a holder kept in the view tag, fills in the name, location
 * and verification badge, and attaches the tap handler. A tap stores the organization in
 * DataHolder, then either sends the user to login, reports the position to organizationListener,
 * or, for a logged-in user, resolves the organization's region. A known region opens a card
 * fragment or an error fragment, and an unknown one is handed to regionRequiredListener.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import app.prefs.EncryptedPrefs
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.ValueIds
import app.ui.CardTemplateFragment
import app.ui.InviteOnlyCardFragment
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.LoginEmailPhoneActivity
import com.zenmedex.model.Installation.Error
import com.zenmedex.model.Organization
import com.zalvenor.model.Region
import com.utilities.CountryInfoJson
import com.utilities.InstitutionStatusEnum
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.singleton.DataHolder
import timber.log.Timber

/**
 * With requireLogin true, the tap handler skips the login and region checks and always reports to
 * organizationListener. regionRequiredListener may be null, in which case a tap on an unknown
 * region shows nothing.
 */
class OrganisationResultAdapter(
    private val context: Context,
    private val organizationList: ArrayList<Organization>,
    private val instituteName: String,
    private val organizationListener: OrganisationClickListener,
    private val regionRequiredListener: RegionRequiredListener? = null,
    private val requireLogin: Boolean = false
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The cast throws at construction if context is not a FragmentActivity; the activity is needed
     * to start login and to host the card fragments.
     */
    private val activity =
        context as FragmentActivity
    private val preferenceStore = EncryptedPrefs()
    private val regionCache = HashMap<String?, String?>()
    private val databaseHelper = DatabaseHelperDashBoardInfo.getInstance(context.applicationContext)
    private val extras = Bundle().apply { }
    private var selectedPosition = -1

    // Interface to handle region required logic
    interface RegionRequiredListener {
        /**
         * Called only from handleOrganizationClick, always with requireLogin true, when neither
         * the stored default region nor the dashboard table matches the organization's region;
         * regionAbbr may be empty.
         */
        fun onRegionRequired(regionAbbrev: String?, position: Int, requireLogin: Boolean)
    }

    /**
     * Click listener interface for organization items.
     */
    interface OrganisationClickListener {
        fun onOrganizationClicked(position: Int)
    }

    override fun getCount(): Int = organizationList.size

    override fun getItem(position: Int): Any = organizationList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Every field and visibility is set on each call, because a recycled convertView still carries
     * the previous organization's values.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: OrganisationViewHolder
        val itemView: View

        if (convertView == null) {
            itemView = inflater.inflate(ValueIds.organisation_result, parent, false)
            viewHolder = OrganisationViewHolder(itemView).also {
                itemView.tag = it
            }
        } else {
            itemView = convertView
            viewHolder = convertView.tag as OrganisationViewHolder
        }

        val org = organizationList[position]

        viewHolder.nameView.text = org.name
        viewHolder.nameView.contentDescription = org.name

        // placeLayout is nullable, so a row without it gets no tap handler; each binding replaces
        // the listener with one that captures this org and position.
        viewHolder.placeLayout?.setOnClickListener { view ->
            // Save the organization
            DataHolder.organization = org

            // A non-empty SUCCESS_DASHBOARD preference counts as logged in;
            // DataHolder.organization is already set, so every branch below sees the tapped
            // organization.
            val loginName = preferenceStore.getString2(context, "SUCCESS_DASHBOARD").isNotEmpty()
            val regionAbbr = getRegionAbbr(org.country)

            val orgStatus = org.institutionStatus
            val isActiveOrg = (orgStatus == InstitutionStatusEnum.ACTIVE.status)

            // A logged-out user is sent to login unless AppState exists with hidden set, in which
            // case the tap falls through to organizationListener.
            if (!requireLogin) {
                if (loginName) {
                    // This is where we need to check region and handle it
                    handleOrganizationClick(org, regionAbbr, position, isActiveOrg)
                    return@setOnClickListener
                }
                val appState = AppState.getInstance()
                if (appState == null || !appState.hidden) {
                    Utils.startActivity(
                        activity,
                        LoginEmailPhoneActivity::class.java,
                        null,
                        true,
                        "Log In"
                    )
                    AppState.getInstance()?.let {
                        it.visible = true
                        it.pinned = true
                    }
                    return@setOnClickListener
                }
            }
            organizationListener.onOrganizationClicked(position)
        }

        // Set location text
        val locationParts = listOf(org.city, org.state, org.country)
            .filterNot { it == null || Utils.isNull(it) }
        // Parts that are null or rejected by Utils.isNull are dropped before joining, so a null
        // city with state "Ontario" and country "Canada" gives "Ontario, Canada" with no stray
        // comma.
        viewHolder.placeView.text = locationParts.joinToString(", ")

        // Handle verification status tags
        try {
            // Color.parseColor throws on a malformed labelColor; the catch logs the error and
            // hides the whole badge instead of failing the row.
            val tags = org.tags
            tags?.verification?.let { status ->
                viewHolder.verificationLayout.visibility = View.VISIBLE
                viewHolder.verificationStatusView.text = status.label
                viewHolder.verificationStatusView.setTextColor(Color.parseColor(status.labelColor))

                // Only an icon value of exactly "SUCCESS" shows the verified drawable; any other
                // value keeps the label but hides the icon.
                if (status.icon == "SUCCESS") {
                    viewHolder.verificationIcon.setImageResource(DrawableIds.ic_verified)
                    viewHolder.verificationIcon.visibility = View.VISIBLE
                } else {
                    viewHolder.verificationIcon.visibility = View.GONE
                }
            } ?: run {
                viewHolder.verificationLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            Timber.e(e)
            viewHolder.verificationLayout.visibility = View.GONE
        }

        return itemView
    }

// Logic to handle organization clicks with internal region lookup
    private fun handleOrganizationClick(
        org: Organization, 
        regionAbbr: String, 
        position: Int, 
        isActiveOrg: Boolean
    ) {
        // Get default region
        val defaultRegion = preferenceStore.getString2(context, "DEFAULT_REGION")
        
        // Case 1: Current region is already stored
        if (regionAbbr.isNotEmpty() && regionAbbr.equals(defaultRegion, ignoreCase = true)) {
            // The match ignores case, so "ON" matches a stored "on"; an empty regionAbbr never
            // takes this path.
            handleActiveOrganization(org, isActiveOrg)
            return
        }
        
        // Case 2: Check if region is available and save it
        if (saveDefaultRegionIfPresent(regionAbbr)) {
            // regionAbbr is now stored as DEFAULT_REGION, so the next tap on an organization in
            // this region matches Case 1 without a database query.
            handleActiveOrganization(org, isActiveOrg)
            return
        }
        
        // Case 3: Region not available, notify listener
        regionRequiredListener?.onRegionRequired(regionAbbr, position, true)
    }
    
    /**
     * Handles the case when the region is valid and login is saved.
     */
    private fun handleActiveOrganization(org: Organization, isActive: Boolean) {
        if (isActive) {
            openCardFragment(org)
        } else {
            showErrorFragment(org.error)
        }
    }
    
    /**
     * Opens the card fragment for valid organization.
     */
    private fun openCardFragment(org: Organization) {
        // Returns without navigating when the organization has no cards; only the first card is
        // opened, matching the SELECT_DATA_POSITION of "0" below.
        val card = org.cards.firstOrNull() ?: return
        
        val cardTemplateFragment = CardTemplateFragment()
        val hostActivity = activity.javaClass.simpleName
        
        val args = Bundle().apply {
            putString("CARD_NAME", card.cardName)
            putString("SELECT_DATA_POSITION", "0")
            putString("institute_name", instituteName)
            putString("TERMS_CONDITION", card.termsConditions)
        }
        
        UtilsNew.callFragmentWithBundle(cardTemplateFragment, activity, hostActivity, args)
    }
    
    /**
     * Shows error fragment for inactive organization.
     */
    private fun showErrorFragment(error: Error) {
        val errorMessage = error.errorMessage
        
        val inviteOnlyFragment = InviteOnlyCardFragment()
        val hostActivity = activity.javaClass.simpleName
        val extras = Bundle().apply {
            putString("ERROR_MESSAGE", errorMessage)
        }
        UtilsNew.callFragmentWithBundle(inviteOnlyFragment, activity, hostActivity, extras)
    }

    // Save default region if present
    private fun saveDefaultRegionIfPresent(regionAbbr: String): Boolean {
        // A region counts as present when some row of iDeeDashboardUserInfo has it in the region
        // column; only then is it saved as DEFAULT_REGION.
        val isPresent = databaseHelper.isColumnValuePresent(
            "iDeeDashboardUserInfo",
            "region",
            regionAbbr
        )
        if (isPresent) {
            preferenceStore.putString2(context, "DEFAULT_REGION", regionAbbr)
        }
        return isPresent
    }

    /**
     * Maps the country code to a region short code through CountryInfoJson, then to a Region row.
     * It returns an empty string when the row or its abbr is null or any step throws.
     */
    private fun getRegionAbbr(countryCode: String?): String {
        var regionAbbr = ""
        try {
            // Get region shortcode from country code
            val regionShortCode = CountryInfoJson().getDefaultRegionShortCode(context, countryCode)
            
            // Query database for region
            val region: Region? = databaseHelper.getRegion(regionShortCode)
            regionAbbr = region?.abbr ?: ""
        } catch (ex: Exception) {
            Timber.e(ex, "Error fetching region")
        }
        return regionAbbr
    }

    fun getSelectedPosition(): Int = selectedPosition

    /**
     * ViewHolder to hold the views for each organization item.
     */
    private class OrganisationViewHolder(view: View) {
        val placeLayout: LinearLayout? = view.findViewById(ResourceIds.place_layout)
        val nameView: TextView = view.findViewById(ResourceIds.institute_name)
        val placeView: TextView = view.findViewById(ResourceIds.institute_place_name)
        val verificationStatusView: TextView = view.findViewById(ResourceIds.tv_verification_status)
        val verificationLayout: LinearLayout = view.findViewById(ResourceIds.layout_verification_parent)
        val verificationIcon: AppCompatImageView = view.findViewById(ResourceIds.iv_verification)
    }
}
