/*
 * Shows a RecyclerView list of Region records, each row holding a name, a selection icon and a
 * link, and reports region choices to RegionItemListener. onBindViewHolder picks one of three row
 * states from the DEFAULT_REGION preference and the dashboard database, then attaches handlers to
 * the row and to the link. Choosing a different region that already has a login asks for
 * confirmation first. On confirm it rewrites DEFAULT_REGION and clears CURRENT_REGION before
 * notifying the listener, while regions without a login go to the listener directly.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.prefs.EncryptedPrefs
import app.resources2.ColorIds
import app.resources2.DrawableIds
import app.resources2.FontIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.settings.SettingsFragment
import alternateemail.ProfileFragment
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.Id123Application
import com.zenmedex.model.Organization
import com.zalvenor.model.Region
import com.utilities.CustomTypefaceSpan
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils

class RegionListAdapter(
    private val context: Context,
    regionList: ArrayList<Region>? ,
    private val listener: RegionItemListener,
    private var databaseHelper: DatabaseHelperDashBoardInfo,
    private val preferenceStore: EncryptedPrefs
) : RecyclerView.Adapter<RegionListAdapter.RegionViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A null regionList becomes an empty list, so getItemCount returns 0 instead of failing.
     */
    private var regions: ArrayList<Region> = regionList ?: ArrayList()

    interface RegionItemListener {
        fun onRegionItemSelected(position: Int)
    }

    inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardNameView: TextView = itemView.findViewById(ResourceIds.tv_card_name)
        val rootLayout: ConstraintLayout = itemView.findViewById(ResourceIds.root_layout)
        var selectionIcon: ImageView = itemView.findViewById(ResourceIds.iv_selection)
        val loginView: TextView = itemView.findViewById(ResourceIds.tv_login)
    }

    /**
     * Replaces the text with one string carrying link-color, Roboto Regular and underline spans
     * over its full length; the font is loaded through the Id123Application instance, whose !!
     * throws if it is null.
     */
    private fun setUnderlinedText(context: Context, textView: TextView, text: String) {
        textView.text = ""
        val typeface: Typeface? = ResourcesCompat.getFont(
            Id123Application.getInstance()!!, FontIds.roboto_regular
        )
        // let's turn the string into a SpannableString
        val spannableString = SpannableString(text)

        // change the color
        spannableString.setSpan(
            ForegroundColorSpan(context.resources.getColor(ColorIds.link_color)),
            0,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // set the custom typeface on the whole text
        val typefaceSpan = typeface?.let { CustomTypefaceSpan("roboto_regular.ttf", it) }
        spannableString.setSpan(typefaceSpan, 0, spannableString.length, 0)

        // underline the whole text
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        textView.text = spannableString
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RegionViewHolder {
        val v = inflater.inflate(ValueIds.region_list_item, null, false)
        return RegionViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RegionViewHolder, i: Int) {
        val region = regions[i]
        viewHolder.cardNameView.text = region.name
        // The position is stored as a string tag and parsed back in the click handler; for this
        // binding it equals i.
        viewHolder.rootLayout.tag = "" + i

        viewHolder.rootLayout.setOnClickListener { view ->
            val position = Integer.parseInt(view.tag as String)
            // Regions missing from the login abbreviation list go straight to the listener. For a
            // logged-in region, tapping the current default does nothing, and tapping any other
            // region opens the confirmation dialog.
            val regionAbbrList = databaseHelper.allLoginRegionAbbr
            if (!regionAbbrList.contains(regions[i].abbr)) {
                listener.onRegionItemSelected(position)
            } else {
                if (preferenceStore.getString2(context, "DEFAULT_REGION") !=
                    regions[i].abbr
                ) {
                    DialogBox(context,
                        context.resources.getString(StringIds2.switch_region_title),
                        context.resources.getString(StringIds2.switch_region_message, regions[i].name),
                        context.resources.getString(StringIds2.dialog_positive),
                        context.resources.getString(StringIds2.dialog_negative),
                        object : IDialogBoxListener {
                            override fun onDialogOkPressed() {
                                // Both preferences are updated before the listener is called;
                                // removing CURRENT_REGION drops the organisation chosen under the
                                // previous region.
                                preferenceStore.putString2(
                                    context, "DEFAULT_REGION",
                                    regions[i].abbr
                                )
                                preferenceStore.remove2(
                                    context, "CURRENT_REGION"
                                ) //remove selected organisation details
                                listener.onRegionItemSelected(position)
                            }

                            // Cancelling leaves both preferences and the list unchanged.
                            override fun onDialogCancelPressed() {
                            }

                            override fun getInputData(inputData: CharSequence) {
                            }

                            override fun getListSelectData(
                                index: Int,
                                selectData: String,
                                selectDataUrl: String,
                                organization: Organization
                            ) {
                            }
                        }, false
                    )
                }
            }
        }
        // The default region, matched here case-sensitively, shows the selected icon. Another
        // region with a dashboard user row shows a tinted logged-in icon, and any other region
        // shows a visible Log in link with no icon. In both logged-in states the link reads
        // Settings but is hidden.
        var defaultRegion = preferenceStore.getString2(context, "DEFAULT_REGION")
        if (defaultRegion.equals(regions[i].abbr)) {
            setUnderlinedText(
                context,
                viewHolder.loginView,
                context.resources.getString(StringIds2.settings)
            )
            viewHolder.loginView.visibility = View.GONE
            viewHolder.selectionIcon.background = context.resources.getDrawable(DrawableIds.ic_region_selected)
        } else if (regions[i].abbr != null && databaseHelper.isColumnValuePresent(
                    "iDeeDashboardUserInfo",
                    "region",
                    regions[i].abbr
                )
        ) {
            setUnderlinedText(
                context,
                viewHolder.loginView,
                context.resources.getString(StringIds2.settings)
            )
            viewHolder.loginView.visibility = View.GONE
            viewHolder.selectionIcon.background = context.resources.getDrawable(DrawableIds.ic_region_logged_in)
            // Tints the drawable that was just set as the background, using the link color.
            viewHolder.selectionIcon.background.setTint(
                context.resources.getColor(
                    ColorIds.link_color
                )
            )
        } else {
            setUnderlinedText(
                context,
                viewHolder.loginView,
                context.resources.getString(StringIds2.log_in)
            )
            viewHolder.loginView.visibility = View.VISIBLE
            // Clearing the background stops a recycled row from keeping a previous region's icon.
            viewHolder.selectionIcon.background = null
        }
        // The action depends on the link's current text, which the state branches above set to
        // either Settings or Log in.
        viewHolder.loginView.setOnClickListener { view ->
            if (viewHolder.loginView.text.toString() == context.resources.getString(StringIds2.settings)) {
                // With more than one dashboard user row, Settings opens through
                // Utils.setFragmentWithBundle with CURRENT_REGION and this region's abbr; with one
                // or none, it opens with no arguments.
                if (databaseHelper.getRowCount("iDeeDashboardUserInfo") > 1) {
                    val fragment = SettingsFragment()
                    val b = Bundle()
                    Utils.setFragmentWithBundle(
                        fragment,
                        ProfileFragment.TAG,
                        context,
                        b,
                        "CURRENT_REGION",
                        regions[i].abbr
                    )
                } else {
                    val fragment = SettingsFragment()
                    val fragmentTag: String = SettingsFragment.logTag
                    Utils.callFragmentWithoutBundle(
                        fragment,
                        (context) as FragmentActivity,
                        fragmentTag
                    )
                }
            } else {
                // Reports the bound position i, the same value that the row tap reads back from
                // its tag.
                listener.onRegionItemSelected(i)
            }
        }
    }

    override fun getItemCount(): Int {
        return regions.size
    }

}
