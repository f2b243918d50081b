/*
 * Shows stored app statistics (last update date, last launch and popup dates, a counter and the
 * version name) and watches the accelerometer so that a shake opens a code prompt that can reset
 * the counter. createContentView runs setup in a fixed order: onViewReady binds the text views and
 * creates the preferences, onInitialized prepares the sensor manager and shake detector, the
 * toolbar title is styled, and updateStats fills the views. onResume registers the shake detector
 * and onPause unregisters it, so shakes are only handled while the screen is in front. The
 * dialogShowing flag is shared by the shake handler and both dialog buttons so that only one
 * prompt is open at a time.
 */
package app.settings

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import analytics.Analytics
import app.prefs.EncryptedPrefs
import app.resources2.ColorIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.ui.BaseFragment
import com.utilities.DateFormats
import com.utilities.RateTheApp
import com.utilities.ShakeDetector
import com.utilities.Utils
import java.util.Objects

class AppStatsFragment : BaseFragment() {

    companion object {
        @JvmField
        var tag: String = ""
    }

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    /**
     * Created in onInitialized and attached to the accelerometer only between onResume and
     * onPause.
     */
    private var shakeDetector: ShakeDetector? = null
    private var preferences: EncryptedPrefs? = null
    /**
     * Set to true once the prompt is shown and cleared by either button, so shakes that arrive
     * while the prompt is open are ignored.
     */
    private var dialogShowing = false
    private var lastUpdateView: TextView? = null
    private var launchDateView: TextView? = null
    private var counterView: TextView? = null
    private var popupDateView: TextView? = null
    private var versionView: TextView? = null
    private lateinit var toolbar: Toolbar


    /**
     * Needs onViewReady to have run first, because every view is dereferenced with !!. The stored
     * long timestamps are turned into strings by concatenation before DateFormats formats them as
     * day, month and year. This also runs again after a successful counter reset, so the screen
     * shows the new value.
     */
    private fun updateStats() {
        val dtf = DateFormats()
        lastUpdateView!!.text = dtf.getDateInDDMMYYYY_Format(
            Utils.getLastUpdateDate(
                Objects.requireNonNull(activity)
            )
        )
        launchDateView!!.text = dtf.getDateInDDMMYYYY_Format(
            "" + preferences?.getLong2(
                activity,
                "LAST_LAUNCH_DATE_TIMESTAMP"
            )
        )

        popupDateView!!.text = dtf.getDateInDDMMYYYY_Format(
            "" + preferences?.getLong2(
                activity,
                "LAST_POPUP_DISPLAY_TIMESTAMP"
            )
        )

        versionView!!.text = Utils.getVersionCodeName(activity, false)
        // The stored int is shown as raw text, without any formatting.
        counterView!!.text = "" + preferences?.getInt2(activity, "COUNTER")
    }

    // Shaking the device opens a code prompt that can reset the rating counter
    private fun onShake(
        @Suppress("UNUSED_PARAMETER")
        hitCount: Int
    ) {
        // Without this check, each further shake would stack another prompt on top of the first.
        if (!dialogShowing) {
            val alertDialogBuilder = context?.let {
                AlertDialog.Builder(it)
            }

            alertDialogBuilder?.setCancelable(false)

            // The fragment's root is passed only so the layout parameters resolve; attachToRoot is
            // false because the dialog takes ownership of the view.
            val view =
                LayoutInflater.from(context).inflate(
                    ValueIds.dialog_enter_code,
                    this.view as ViewGroup?, false
                )

            // Set up the input
            val enterCodeText = view.findViewById<EditText>(ResourceIds.enter_code_text)
            alertDialogBuilder?.setView(view)

            // Set up the buttons
            alertDialogBuilder?.setPositiveButton(StringIds2.submit) { dialogInterface, i ->
                onResetConfirmed(
                    enterCodeText,
                    dialogInterface,
                    i
                )
            }
            alertDialogBuilder?.setNegativeButton(android.R.string.cancel) { dialogInterface, i ->
                onResetCancelled(
                    enterCodeText,
                    dialogInterface,
                    i
                )
            }

            val alertDialog = alertDialogBuilder?.create()

            // The title removal and the window flag are applied after create() but before show().
            alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = alertDialog?.window
            // FLAG_SECURE keeps the prompt's window out of screenshots and off non-secure
            // displays.
            window!!.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )

            // The dialog buttons only exist after show(), so their text colors are set afterwards.
            alertDialog!!.show()

            (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)).setTextColor(
                resources.getColor(
                    ColorIds.dialog_button_text
                )
            )
            (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setTextColor(
                resources.getColor(
                    ColorIds.dialog_button_text
                )
            )

            enterCodeText.requestFocus()
            // The flag is raised only after the dialog is actually shown.
            dialogShowing = true
        }
    }

    /**
     * Clears the flag first, then trims every character up to and including space from both ends
     * of the entry and compares the result with a fixed code. On a match it resets the counter
     * through RateTheApp, logs an analytics event and calls updateStats so the new counter
     * appears. Any other input, including an empty entry, only shows an invalid-code toast. In
     * both cases the dialog closes because the button was pressed.
     */
    private fun onResetConfirmed(enterCodeText: EditText, dialog: DialogInterface, which: Int) {
        dialogShowing = false
        val enteredCode =
                enterCodeText.text.toString().trim { it <= ' ' }

        val toast: Toast
        if (enteredCode == "1.1.54.195") {
            RateTheApp().resetCounter(activity, preferences!!)
            Analytics.logEvent(Analytics.COUNTER_RESET, null, null)
            updateStats()
            toast = Toast.makeText(
                activity, "" + resources.getString(StringIds2.counter_reset_done), Toast.LENGTH_SHORT
            )
        } else {
            toast = Toast.makeText(
                activity,
                activity?.resources?.getString(StringIds2.invalid_code),
                Toast.LENGTH_SHORT
            )
        }

        toast.show()

    }

    /**
     * Hides the soft keyboard before cancelling, so it does not stay on screen after the dialog is
     * gone, and then lowers the flag so the next shake can prompt again.
     */
    private fun onResetCancelled(
        @Suppress("UNUSED_PARAMETER")
        enterCodeText: EditText, dialog: DialogInterface, which: Int
    ) {
        Utils.hideKeyboardFrom(activity, enterCodeText)
        dialog.cancel()
        dialogShowing = false
    }

    /**
     * Shows the up arrow and sets a title spanned over its full length as bold and 1.05 times the
     * normal size. The !! on supportActionBar means the host must be an AppCompatActivity with an
     * action bar, otherwise this throws. The toolbar also gets the plain title as its content
     * description and is marked as an accessibility heading.
     */
    private fun setupToolbarTitle(mTitle: String) {
        (activity as AppCompatActivity?)?.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar!!.setDisplayShowHomeEnabled(true)
        val string = SpannableString(mTitle)
        string.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            string.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        string.setSpan(
            RelativeSizeSpan(1.05f),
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
        // The toolbar is looked up in the host activity, not in this fragment's layout.
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        lastUpdateView = view!!.findViewById(ResourceIds.last_update_date)
        launchDateView = view.findViewById(ResourceIds.last_launch_date)
        counterView = view.findViewById(ResourceIds.launch_counter)
        popupDateView = view.findViewById(ResourceIds.last_popup_date)
        versionView = view.findViewById(ResourceIds.version_name)
        // The preferences object is created here, so it is null until onViewReady runs.
        preferences = EncryptedPrefs()
    }

    /**
     * Builds the screen in dependency order: views and preferences first, then the sensors, the
     * menu flag and the title, and updateStats last, since it needs both the views and the
     * preferences.
     */
    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val itemView =
            inflater!!.inflate(
                ValueIds.fragment_app_stats, parent, false
            )
        onViewReady(itemView)
        onInitialized()
        setHasOptionsMenu(true)

        val mTitle = resources.getString(StringIds2.app_stats)
        setupToolbarTitle(mTitle)

        updateStats()
        return itemView
    }

    override fun onInitialized() {
        super.onInitialized()
        // The accelerometer is looked up once here and reused on every onResume.
        sensorManager =
            activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer =
            sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shakeDetector = ShakeDetector()
        // The hit count is forwarded to onShake, which does not use it.
        shakeDetector!!.setOnShakeListener { hitCount -> onShake(hitCount) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes any items already in the menu before the superclass adds its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so the sensor stops delivering events while the
        // screen is paused.
        sensorManager!!.unregisterListener(
            shakeDetector
        )
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        sensorManager!!.registerListener(
            shakeDetector,
            accelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
    }
}
