/*
 * Shows widget settings for the cards of one region: a list of card names, an ID card row that
 * opens the barcode settings screen, and a switch that controls whether the barcode is shown.
 * createContentView creates the database helper, reads the optional region argument, binds views
 * and click listeners, and then loads the cards for that region or, without one, for the stored
 * default region. The ID card row is dimmed and disabled while the stored expired flag is set. The
 * card name adapter receives this fragment as its ExpiredListener so it can change that state
 * later. Toggling the switch stores the choice and calls Utils.startService.
 */
package app.settings

import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WidgetCardNameAdapter
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.ui.BaseFragment
import app.widget.card.ExpiredListener
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.utilities.Utils

class IdCardWidgetFragment : BaseFragment(), ExpiredListener, CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {

    companion object {
        @JvmField
        var tag: String = "IDCardWidget"
    }

    private var recyclerView: RecyclerView? = null
    private var idCardRow: TableRow? = null
    private var cardContainer: LinearLayout? = null
    private var headingView: TextView? = null
    private var versionHeadingView: TextView? = null
    private var barCodeSwitch: SwitchCompat? = null
    private var emptyView: View? = null
    private var scrollView: ScrollView? = null
    /**
     * Stays null unless the arguments contain CURRENT_REGION; while null, the cards come from the
     * stored default region.
     */
    private var currentRegion: String? = null
    private lateinit var toolbar: Toolbar
    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    /**
     * Replaced by the database result in createContentView; its size decides whether the list and
     * the switch are set up.
     */
    private var cards: ArrayList<Card> = ArrayList()
    private var preferences: EncryptedPrefs = EncryptedPrefs()


    /**
     * The arguments != null test keeps requireArguments from throwing when no bundle was supplied.
     * A key that is present but mapped to null still leaves currentRegion null.
     */
    private fun readRegionArgument() {
        if (arguments != null && requireArguments().containsKey("CURRENT_REGION")) {
            currentRegion = requireArguments().getString("CURRENT_REGION")
        }
    }

    /**
     * An expired card sets the row to 30% opacity and disables it so it no longer reacts to taps;
     * otherwise the row is restored to full opacity and enabled.
     */
    private fun updateExpiredState(isIdCardExpired: Boolean) {
        if (isIdCardExpired) {
            idCardRow!!.alpha = .3f
            idCardRow!!.isEnabled = false
        } else {
            idCardRow!!.alpha = 1f
            idCardRow!!.isEnabled = true
        }
    }


    /**
     * The transaction is added to the back stack under fragmentName, so pressing back returns to
     * this screen.
     */
    private fun replaceFragment(fragment: Fragment, fragmentName: String) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(fragmentName)
        fragmentTransaction.replace(ResourceIds.container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * The listener is attached before the stored value is applied. If the stored value differs
     * from the switch's current state, onCheckedChanged runs once, writing the same value back and
     * calling Utils.startService.
     */
    private fun bindBarCodeSwitch() {
        barCodeSwitch!!.setOnCheckedChangeListener(this)
        barCodeSwitch!!.isChecked =
            preferences.getBoolean2(
                activity,
                "ID_CARD_SHOW_BAR_CODE_ALLOW"
            )
    }

    /**
     * Uses the same title styling as the stats screen, bold only, and uses safe calls so a missing
     * action bar is skipped instead of throwing.
     */
    private fun setupToolbarTitle(mTitle: String) {
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayShowHomeEnabled(true)
        val string = SpannableString(mTitle)
        string.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            string.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (activity as AppCompatActivity?)?.supportActionBar?.title = string

        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(
            toolbar,
            true
        )
    }

    override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        recyclerView = view!!.findViewById(ResourceIds.card_list)
        idCardRow = view.findViewById(ResourceIds.id_card_row)
        cardContainer = view.findViewById(ResourceIds.card_container)
        barCodeSwitch = view.findViewById(ResourceIds.bar_code_switch)
        // The switch's accessibility text is its title followed directly by its description.
        Utils.delegateAccessibility(barCodeSwitch, getString(StringIds2.bar_code_switch_title) +
                getString(StringIds2.bar_code_switch_desc))
        emptyView = view.findViewById(ResourceIds.options_view)
        scrollView = view.findViewById(ResourceIds.scroll_view)
        versionHeadingView = view.findViewById(ResourceIds.version_heading)
        // Both headings announce their title followed by the word Heading.
        Utils.delegateAccessibility(versionHeadingView, getString(StringIds2.version_heading_title) + " Heading")
        headingView = view.findViewById(ResourceIds.card_heading)
        Utils.delegateAccessibility(headingView, getString(StringIds2.card_heading_title) + " Heading")
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val itemView =
            inflater!!.inflate(
                ValueIds.fragment_id_card_widget, parent, false
            )
        // The helper is given the application context rather than the fragment's own context.
        databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo(requireContext().applicationContext)
        readRegionArgument()
        onViewReady(itemView)
        // This must run after onViewReady, because it dereferences the container and the row with
        // !!.
        onInitialized()
        val mTitle = getString(StringIds2.id_card_widget)
        setupToolbarTitle(mTitle)
        // An explicit region argument takes priority over the stored DEFAULT_REGION preference.
        cards = if (currentRegion != null) {
            databaseHelperDashBoardInfo.getCardFieldsData(currentRegion)
        } else {
            databaseHelperDashBoardInfo.getCardFieldsData(preferences.getString2(activity, "DEFAULT_REGION"))
        }

        val widgetCardNameAdapter = WidgetCardNameAdapter(requireContext(), cards, this)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = linearLayoutManager
        // The stored expired flag is applied before the card count is checked, so the row reflects
        // it even when the list is empty.
        updateExpiredState(preferences.getBoolean2(activity, "ID_CARD_WIDGETS_EXPIRED"))
        // Only when at least one card exists are the adapter attached and the switch bound. With
        // zero cards, both the scroll view and the options view are hidden instead.
        if (cards.size > 0) {
            recyclerView!!.adapter = widgetCardNameAdapter
            recyclerView!!.isNestedScrollingEnabled = true
            bindBarCodeSwitch()
        } else {
            scrollView!!.visibility = View.GONE
            emptyView!!.visibility = View.GONE
        }
        setHasOptionsMenu(true)
        return itemView
    }


    /**
     * Both the card container and the ID card row send their clicks to onClick, but only the row
     * triggers navigation.
     */
    override fun onInitialized() {
        cardContainer!!.setOnClickListener(this)
        idCardRow!!.setOnClickListener(this)
    }

    /**
     * Called through ExpiredListener, for example by the card name adapter, so that changes after
     * creation dim or restore the row without reloading the screen.
     */
    override fun onIdCardExpiredChanged(isIdCardExpired: Boolean) {
        updateExpiredState(
            isIdCardExpired
        )
    }

    /**
     * The new state is stored first, so the service started next reads the updated preference.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        preferences.putBoolean2(activity, "ID_CARD_SHOW_BAR_CODE_ALLOW", isChecked)
        Utils.startService(activity)
    }


    /**
     * Taps on the container reach this method but fall through without any action.
     */
    override fun onClick(view: View) {
        if (view.id == ResourceIds.id_card_row) {
            replaceFragment(
                BarcodeSettingFragment(),
                BarcodeSettingFragment.TAG
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes any items already in the menu before the superclass adds its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }
}
