/*
 * Shows one switch that stores the ID_CARD_SHOW_BAR_CODE_ALLOW flag in EncryptedPrefs and calls
 * Utils.startService after each change. createContentView drives the setup in order: onViewReady
 * binds the views, setupToolbar titles the action bar, then the preference store is created and
 * setupSwitch loads the stored value. The store must exist before setupSwitch runs.
 */
package app.settings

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
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.prefs.EncryptedPrefs
import app.resources2.LayoutIds
import app.resources2.ResourceIds
import app.resources2.StringIds
import app.ui.BaseFragment
import com.utilities.Utils

/**
 * Setting Barcode Screen
 */
class BarcodeSettingFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Created in createContentView just before setupSwitch. Both setupSwitch and onCheckedChanged
     * dereference it with !!, so neither may run before that point.
     */
    private var settingsStore: EncryptedPrefs? = null
    /**
     * This is the layout view
     */
    private var layout: LinearLayout? = null
    /**
     * Switch that toggles the barcode setting
     */
    private var barcodeSwitch: SwitchCompat? = null
    private lateinit var toolbar: Toolbar
    private fun setupSwitch() {
        // The listener is attached before the stored value is applied. A stored true therefore
        // fires onCheckedChanged once, which writes true back and calls Utils.startService.
        barcodeSwitch!!.setOnCheckedChangeListener(this)

        @Suppress("DEPRECATION")
        barcodeSwitch!!.isChecked =
            settingsStore!!.getBoolean(activity, "ID_CARD_SHOW_BAR_CODE_ALLOW")
    }
    /**
     * The toolbar comes from the host activity, not from the inflated view. The switch gets a
     * spoken label built from two joined strings.
     */
    override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        layout = view!!.findViewById(ResourceIds.llSwitch)
        barcodeSwitch = view.findViewById(ResourceIds.switch_compact)
        Utils.delegateAccessibility(
            barcodeSwitch,
            (getString(StringIds.addcredential_selection_barcode)
                    + getString(StringIds.three_month_activitiy_switch_no))
        )
    }
    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater!!.inflate(LayoutIds.fragment_barcode_setting, container, false)
        onViewReady(view)
        val mTitle: String? = activity?.resources?.getString(StringIds.widgets_settings)
        if (mTitle != null) {
            setupToolbar(mTitle)
        }
        settingsStore = EncryptedPrefs()
        setupSwitch()
        setHasOptionsMenu(true)
        return view
    }
    /**
     * Runs for each change, whether from a tap or from setupSwitch. It stores the new state under
     * the same key and then calls Utils.startService with the host activity.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            settingsStore!!.putBoolean(activity, "ID_CARD_SHOW_BAR_CODE_ALLOW", true)
        } else {
            settingsStore!!.putBoolean(activity, "ID_CARD_SHOW_BAR_CODE_ALLOW", false)
        }
        Utils.startService(activity)
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items that other screens added, so this screen shows an empty
        // options menu.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }
    private fun setupToolbar(mTitle: String) {
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayShowHomeEnabled(true)

        // bold title
        val s = SpannableString(mTitle)
        // The bold span covers the whole title, from 0 to its length. The toolbar's content
        // description gets the plain string and is marked as an accessibility heading.
        s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(s)
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }
    companion object {
        @JvmField
        var TAG = "WidgetSetting"
    }
}
