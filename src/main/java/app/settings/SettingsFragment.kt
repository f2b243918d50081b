/*
 * Builds the settings screen and its sub-pages (security, theme, notifications, my data), which
 * are panels in one layout shown by hiding linearSettings; companion flags reopen them after the
 * view is recreated. Passcode changes form a two-step state machine. A switch press stores the
 * intended change in pendingPassType and starts PassCodeActivity or FingerprintHelper
 * authentication. Each result path then calls resetPassCodeState, which writes KEY_IS_LOCKED and
 * KEY_IS_DEVICE_PIN, resets the switches and records the outcome in currentPassType. Dashboard
 * refresh and logout send requests on coroutines, and Otto @Subscribe methods store the answers
 * per region.
 */
package app.settings

import analytics.Analytics
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.carddetail.MyCardsFragment
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.Id123Application
import com.dorbedex.dorbedex.PassCodeActivity
import com.login.LoginView
import com.login.LoginUrls
import com.zenmedex.model.Organization
import com.squareup.otto.Subscribe
import com.utilities.AccessibilityRolesEnum
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.LocaleManager
import com.utilities.NotificationType
import com.utilities.PassTypeEnum
import com.utilities.Utils
import com.utilities.UtilsNew
import app.dashboard.DashboardData
import app.dashboard.DashboardErrorEvent
import app.dashboard.DashboardInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.auth.session.DeviceSessionClient
import app.auth.session.LogoutResult
import app.auth.session.ErrorResult as MyDeviceErrorEvent
import app.notification2.NotificationFragment
import fingerprint.FingerprintHelper
import app.prefs.EncryptedPrefs
import alternateemail.ProfileFragment
import app.login.region.RegionSwitchMenuFragment
import com.dorbedex.dorbedex.R
import timber.log.Timber
import ui.AccountFragment
import app.ui.BaseFragment
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

/**
 * Settings screen providing access to user profile, privacy, notifications,
 * security (PIN code), and other app-level configuration options.
 */
class SettingsFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener,
    FingerprintHelper.Callback {
    private lateinit var toolbar: Toolbar
    /**
     * Region passed in the CURRENT_REGION argument; null means the screen works on the stored
     * DEFAULT_REGION. It decides which tokens logout uses and whether the device, ID card and card
     * screens get a region forwarded.
     */
    private var currentRegion: String? = null
    /**
     * Set by refreshDashboard and cleared by onResume, by clearAwaitingDashboard and by the first
     * saveDashboardData run. saveDashboardData stores nothing while it is false.
     */
    private var awaitingDashboard = false
    private var pinNotSet: Boolean = false
    /**
     * A second EncryptedPrefs instance, preferences, is declared below. Both instances are used
     * for DEFAULT_REGION and for the token keys.
     */
    private var userPreferences = EncryptedPrefs()

    /**
     * Lazy, so the helper is built on first use, when requireContext and requireActivity can
     * succeed. Building it during construction would throw, because the fragment is not attached
     * yet.
     */
    private val passCodeHelper: FingerprintHelper by lazy {
        FingerprintHelper(requireContext(), requireActivity(), this)
    }
    private var logoutManager = DeviceSessionClient()

    private lateinit var switchCompatToggle: SwitchCompat
    private lateinit var switchDevicePinToggle: SwitchCompat
    private lateinit var switchSmsNotification: SwitchCompat
    private lateinit var switchAppNotification: SwitchCompat
    private lateinit var switchDarkMode: SwitchCompat
    private lateinit var switchEnableText: SwitchCompat
    private lateinit var switchSystemDefaultDarkMode: SwitchCompat
    private lateinit var tableChangePass: TableRow
    private lateinit var tableIdentity: TableRow
    private lateinit var tableIdCard: TableRow
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var tableMyDevices: TableRow
    private lateinit var tableAccountRegions: TableRow
    private lateinit var tableLogOut: TableRow
    private lateinit var tableAboutId123: TableRow
    private lateinit var tableAddInstitute: TableRow
    private lateinit var tableClaimInstitute: TableRow
    private lateinit var tableMyProfile: TableRow
    private lateinit var tablePinCode: TableRow
    private lateinit var tableDeleteAccount: TableRow
    private lateinit var tablePushNotificationAccount: TableRow
    private lateinit var linearFingerChangePin: LinearLayout
    private lateinit var linearPushNotification: LinearLayout
    private lateinit var linearSettings: LinearLayout
    private lateinit var linearMyData: LinearLayout
    private lateinit var layoutTheme: LinearLayout
    private lateinit var layoutDevice:LinearLayout
    private lateinit var layoutAccount:LinearLayout
    private lateinit var tableFeedback: TableRow
    private lateinit var tableClearCache: TableRow
    private lateinit var tableRefresh: TableRow
    private lateinit var tableMyData: TableRow
    private lateinit var tableAppStats: TableRow
    private lateinit var tableAppTheme: TableRow
    private lateinit var tableLanguage: TableRow
    private lateinit var tvRegion: TextView
    private lateinit var tvRegionAccount: TextView
    private lateinit var selectedLanguage: TextView
    private lateinit var txtSecurity: TextView
    /**
     * Reused across logout events: each event overwrites the same keys before the map is logged.
     */
    private val successEventParams = HashMap<String, String>()
    private val failureEventParams = HashMap<String, String>()
    private lateinit var tableNotification: TableRow
    private lateinit var tableMyCards: TableRow
    private lateinit var tableMyAccounts: TableRow
    private lateinit var parentSettingsLayout: RelativeLayout
    private var preferences = EncryptedPrefs()
    private lateinit var scrollView: ScrollView
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo
    /**
     * Parallel arrays from locale_values and locale_names: the same index gives a language value
     * and its display name.
     */
    private lateinit var languageValues:Array<String>
    private lateinit var languageNames:Array<String>
    /**
     * Divider that is shown and hidden together with tableChangePass in every passcode branch.
     */
    private lateinit var viewChangePassLine : View
    private lateinit var viewProfileLine : View
    private lateinit var tvMyDataDesc: TextView
    private lateinit var tvMyDataHeader: TextView
    private lateinit var llMyDataHeader: LinearLayout
    private lateinit var tableMessages: TableRow
    private lateinit var tableRowDevicePin: TableRow
    private lateinit var dividerDevicePin: View

    /**
     * Registered in a property initializer, which places registration during construction, before
     * the fragment is created, as registerForActivityResult requires. RESULT_OK applies
     * pendingPassType as it is. RESULT_CANCELED first rewrites it to CANCELLED, so
     * resetPassCodeState restores the switches from currentPassType. Other result codes change
     * nothing.
     */
    private val passCodeLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> resetPassCodeState()
            Activity.RESULT_CANCELED -> {
                pendingPassType = PassTypeEnum.CANCELLED
                resetPassCodeState()
            }
        }
    }

    /**
     * Sends the logout request on an IO coroutine after resolving the region: currentRegion first,
     * then the stored DEFAULT_REGION, then an empty string. A null context or a blank region
     * returns without a request, for example when currentRegion is null and DEFAULT_REGION is
     * empty. This fragment is handed to DeviceSessionClient together with the region. Exceptions
     * thrown while sending are logged and dropped.
     */
    private fun logOut(
        context: Context?,
        appName: String,
        appVersion: String,
        appType: String,
        userToken: String,
        deviceToken: String
    ) {
        if (context == null) {
            Timber.e("Context is null in getLogOut()")
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val region = currentRegion ?: preferences.getString(context, "DEFAULT_REGION") ?: ""

                if (region.isBlank()) {
                    Timber.e("No region found for logout.")
                    return@launch
                }

                logoutManager.logOut(context, appName, appVersion, appType, userToken, deviceToken, this@SettingsFragment, region)

                Timber.d("Logout request sent successfully.")

            } catch (e: Exception) {
                Timber.e(e, "Exception occurred during logout.")
            }
        }
    }

    /**
     * Called from initViews right after onViewReady, because each listed row is a lateinit view
     * that must already be bound. All rows share onClick, which dispatches on the view id.
     */
    override fun onInitialized() {
        val clickableViews = listOf(
            tableChangePass,
            tableMyDevices,
            tableAccountRegions,
            tableIdentity,
            tableIdCard,
            tableLogOut,
            tableAboutId123,
            tableAddInstitute,
            tableClaimInstitute,
            tableFeedback,
            tableMyProfile,
            tablePinCode,
            tableClearCache,
            tableRefresh,
            tableMyData,
            tableDeleteAccount,
            tableAppStats,
            tableAppTheme,
            tableLanguage,
            tableNotification,
            tableMyCards,
            tableMyAccounts,
            tableMessages
        )
        clickableViews.forEach { it.setOnClickListener(this) }
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null inflater returns null before any field is touched, so every later step can rely
        // on an inflated view.
        val view = inflater?.inflate(R.layout.activity_settings, parent, false) ?: return null
        // The region list opens this screen for one region under CURRENT_REGION.
        currentRegion = arguments?.getString("CURRENT_REGION")
        // Order matters here. currentRegion must be read before initViews, whose refreshRegionName
        // uses it. initViews binds the views every later call uses. initPreferences seeds
        // DARK_MODE_SYSTEM_DEFAULT before setupDarkModeListeners reads it.
        initViews(view)
        setSettingsTitle()
        initPreferences()
        setupDarkModeListeners()
        refreshPushToggle()
        setupRowAccessibility()
        setupPushToggle()

        // The companion flags survive view recreation, so a sub-page that was open when the view
        // was torn down is shown again.
        if (isMyDataOpen) showMyData()
        if (notificationsPending) showNotifications()

        // The one-shot action is reset to NONE before the click, so it runs only once. The click
        // opens the security panel through onClick.
        if (Constants.actionEnum == ActionEnum.OPEN_SECURITY_SETTINGS) {
            Constants.actionEnum = ActionEnum.NONE
            tablePinCode.callOnClick()
        }

        return view
    }

    private fun initViews(view: View) {
        // Views must be bound before onInitialized registers listeners, and languageValues must be
        // loaded before setLanguageText reads it. databaseHelper must be set before
        // refreshRegionName queries it.
        onViewReady(view)
        onInitialized()
        languageValues = resources.getStringArray(R.array.locale_values)
        languageNames = resources.getStringArray(R.array.locale_names)

        setLanguageText()

        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(requireActivity())

        refreshRegionName()
        // The switches are synced before their listeners are attached, so loading the stored lock
        // state starts no passcode flow.
        syncPassCodeSwitches()

        switchCompatToggle.setOnCheckedChangeListener(this)
        switchDevicePinToggle.setOnCheckedChangeListener(this)
        // Both notification switches are display only and cannot be toggled on this screen.
        switchAppNotification.isEnabled = false
        switchSmsNotification.isEnabled = false

    }

    private fun initPreferences() {
        pinNotSet = userPreferences.getBoolean(requireContext(), "IS_PIN_NOT_SET")

        // First run only: when DARK_MODE_SYSTEM_DEFAULT has never been written it is seeded true,
        // so the theme follows the system until the user changes it. An existing false is kept.
        if (!preferences.contains("DARK_MODE_SYSTEM_DEFAULT", requireContext())) {
            preferences.putBoolean(requireActivity(), "DARK_MODE_SYSTEM_DEFAULT", true)
        }
    }

    private fun openAppLink() {
        val firstName = preferences.getString(activity, "USER_FIRST_NAME")
        val lastName = preferences.getString(activity, "USER_LAST_NAME")
        val email = preferences.getString(activity, "EMAIL_ID")

        // The query carries the user's first name, last name and email, joined as
        // fname=F&lname=L&email=E and Base64 encoded by Utils, followed by Utils.urlParams.
        val url = LoginUrls.DEFAULT.getBaseUrl()+"&app=YOUR_APP_ID&ui=${
            Utils.convertStringToBase64("fname=$firstName&lname=$lastName&email=$email")
        }${Utils.urlParams()}"

        Utils.callBrowserOrAppByLink(context, url)
    }

    private fun setupPushToggle() {
        // A tap on the push switch opens the explanation dialog; the switch's shown state comes
        // from the system through refreshPushToggle.
        switchEnableText.setOnClickListener { showPushDialog(it) }
        refreshPushToggle()
    }

    private fun showPushDialog(view: View) {
        // The dialog's positive button is labelled settings. NotificationDialogListener then opens
        // the system notification screen, and onResume re-reads the system state on return.
        DialogBox(activity, resources.getString(R.string.push_title),
            resources.getString(R.string.push_detials), resources.getString(R.string.settings),
            resources.getString(R.string.cancel), NotificationDialogListener(this)
        )
    }

    private fun setupRowAccessibility() {
        // tableMyCards was already described in onViewReady; this later call replaces that
        // description with one that also carries the button role and Button class name.
        // tableMessages gets the same treatment.
        UtilsNew.delegateAccessibility(tableMyCards, getString(R.string.my_cards), AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)
        UtilsNew.delegateAccessibility(tableMessages, getString(R.string.messages), AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)
    }

    private fun setSettingsTitle() {
        toolbar.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        setActionBarTitle(toolbar.resources.getString(R.string.settings))
    }

    /**
     * Theme, security, notifications and my data are all panels in this same layout. Each one
     * hides linearSettings, shows its own panel, turns the background white and retitles the
     * action bar. onAppSettingBack undoes this for the theme panel.
     */
    private fun showThemeSettings() {
        Timber.tag(logTag).d("setAppTheme: ")
        themePageOpen = true
        layoutTheme.visibility = View.VISIBLE
        linearSettings.visibility = View.GONE
        parentSettingsLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))
        setActionBarTitle(resources.getString(R.string.app_theme))
    }

    /**
     * With system default on, the dark switch mirrors the configuration's night bit and DARK_MODE
     * is overwritten with it. With it off, the switch shows the stored DARK_MODE. Example: default
     * true and a night UI mode check both switches and store DARK_MODE true.
     */
    private fun syncDarkModeSwitches() {

        val isDefault = preferences.getBoolean(activity, "DARK_MODE_SYSTEM_DEFAULT")
        val isDarkModePref = preferences.getBoolean(activity, "DARK_MODE")
        val isSystemInDark =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                    Configuration.UI_MODE_NIGHT_YES

        switchSystemDefaultDarkMode.isChecked = isDefault
        switchDarkMode.isChecked = if (isDefault) isSystemInDark else isDarkModePref

        if (isDefault) {
            preferences.putBoolean(activity, "DARK_MODE", isSystemInDark)
        }
    }

    /**
     * Both values travel in one Bundle under INFO_KEY and INSTITUTE_TYPE_REQUEST, and a null
     * institute type is stored as null. The fragment is opened through UtilsNew under logTag.
     */
    private fun openFragmentWithInfo(fragment: Fragment, mInfo: String, mInstituteType: String?) {
        val bundle = Bundle().apply {
            putString("INFO_KEY", mInfo)
            putString("INSTITUTE_TYPE_REQUEST", mInstituteType)
        }
        UtilsNew.callFragmentWithBundle(fragment, requireActivity(), logTag, bundle)
    }

    /**
     * Public. It sets the flag that lets the next dashboard response be stored, then requests the
     * data on an IO coroutine. The request goes out only when the user token, device token and
     * DEFAULT_REGION are all non-empty; otherwise only a log line is written, and the flag stays
     * set until onResume or a response clears it. Any exception, including one from requireContext
     * after the fragment has left, is logged.
     */
    fun refreshDashboard() {
        awaitingDashboard = true

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val userToken = userPreferences.getString(activity, "USER_TOKEN")
                val deviceToken = userPreferences.getString(activity, "DEVICE_TOKEN")
                val region = userPreferences.getString(activity, "DEFAULT_REGION")
                val appVersion = Utils.getVersionCodeName(activity, false)
                val appType = resources.getString(R.string.app_type)

                if (userToken.isNotEmpty() && deviceToken.isNotEmpty() && region.isNotEmpty()) {
                    val interactor = DashboardInteractor()
                    interactor.getDashboardData(
                        requireContext(),
                        "YOUR_APP_ID",
                        appVersion,
                        appType,
                        userToken,
                        deviceToken,
                        this@SettingsFragment,
                        region
                    )
                } else {
                    Timber.tag(logTag).e("Missing required data for dashboard refresh")
                }

            } catch (e: Exception) {
                Timber.tag(logTag).e("Error in refresh function: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Marks the panel open and sets IS_REFRESH in preferences. It then fills the description with
     * the default region's name in bold. The spoken description uses the plain string and is
     * applied through UtilsNew.setDelayedAccessibility.
     */
    private fun showMyData() {
        isMyDataOpen = true
        userPreferences.putBoolean(activity, "IS_REFRESH", true)

        linearMyData.visibility = View.VISIBLE
        linearSettings.visibility = View.GONE
        parentSettingsLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))

        setActionBarTitle(resources.getString(R.string.my_data))

        val regionName = getRegionName()

        val forBoldText = getString(R.string.settings_my_data_detials, regionName)
        tvMyDataDesc.text = boldRegionText(forBoldText, regionName)

        UtilsNew.setDelayedAccessibility(llMyDataHeader, getString(R.string.my_data_sub_heading), true)

        val contentDesc = getString(R.string.settings_my_data_detials, regionName)
        UtilsNew.setDelayedAccessibility(tvMyDataDesc, contentDesc, true)
    }

    /**
     * An unknown region id or a region row with a null name gives an empty string.
     */
    private fun getRegionName(): String {
        val regionId = userPreferences.getString(activity, "DEFAULT_REGION")
        return databaseHelper.getRegion(regionId)?.name.orEmpty()
    }

    /**
     * Bolds the first occurrence of regionName. Example: the text "Data for North" with region
     * "North" gives indexOf 9 and a span from 9 to 14. An empty regionName gives a zero-length
     * span at 0.
     */
    private fun boldRegionText(forBoldText: String, regionName: String): SpannableString {
        return SpannableString(forBoldText).apply {
            setSpan(
                StyleSpan(Typeface.BOLD),
                forBoldText.indexOf(regionName),
                forBoldText.indexOf(regionName) + regionName.length,
                0
            )
        }
    }

    private fun showSecurity() {
        securityPageOpen = true
        linearFingerChangePin.visibility = View.VISIBLE
        linearSettings.visibility = View.GONE
        parentSettingsLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))
        setActionBarTitle(resources.getString(R.string.security))
    }

    private fun showNotifications() {
        // Re-reads the system notification state before the panel is shown, so the switch is
        // current even when createContentView reopens the panel.
        refreshPushToggle()
        notificationsPending = true
        linearPushNotification.visibility = View.VISIBLE
        linearSettings.visibility = View.GONE
        parentSettingsLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))
        setActionBarTitle(resources.getString(R.string.notifications))
    }

    private fun refreshRegionName() {
        // The region id falls back from DEFAULT_REGION to CURRENT_REGION when the first is empty.
        var regionId = preferences.getString(activity, "DEFAULT_REGION")
        if (regionId.isEmpty()) {
            regionId = preferences.getString(activity, "CURRENT_REGION")
        }

        // The name comes from currentRegion when the screen was opened for a region. Otherwise it
        // is looked up only when more than one user-info row exists. Example: with one stored row
        // the result is null, so an empty string is set and the labels are hidden.
        val regionName = currentRegion?.let { databaseHelper.getRegion(it)?.name }
            ?: if (databaseHelper.getRowCount("iDeeDashboardUserInfo") > 1) {
                databaseHelper.getRegion(regionId)?.name
            } else null

        setRegionText(regionName ?: "")
    }

    private fun setRegionText(regionName: String?) {
        // Both region labels are hidden for a null or empty name. The logout description is
        // rebuilt for any non-null name, including an empty one, with the region text appended.
        val visibility = if (!regionName.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvRegion.text = regionName
        tvRegionAccount.text = regionName
        tvRegion.visibility = visibility
        tvRegionAccount.visibility = visibility

        regionName?.let {
            val contentDescription = "${getString(R.string.log_out)}${getString(R.string.btn_desc)}${getString(R.string.log_out_region, it)}"
            Utils.delegateAccessibility(tableLogOut, contentDescription)
        }
    }

    private fun setLanguageText() {
        val lang = LocaleManager.getLanguage(requireContext())
        // The display name at the matching index is shown. A language missing from locale_values
        // leaves both the label and the row description unchanged.
        val index = languageValues.indexOf(lang)
        if (index != -1) {
            selectedLanguage.text = languageNames[index]
            Utils.delegateAccessibility(tableLanguage,
                "${getString(R.string.language)}${getString(R.string.btn_desc)}${getString(R.string.select_language_desc)}${selectedLanguage.text}")
        }
    }

    private fun syncPassCodeSwitches() {
        // The stored flags are compared case-insensitively with IS_LOCKED. When both are set, the
        // custom passcode wins because the when checks it first. Neither set gives NONE and hides
        // the change-passcode row.
        val isPinEnabled = preferences.getString(activity, "KEY_IS_LOCKED")
            .equals("IS_LOCKED", ignoreCase = true)
        val isDevicePinEnabled = preferences.getString(activity, "KEY_IS_DEVICE_PIN")
            .equals("IS_LOCKED", ignoreCase = true)

        val passType: PassTypeEnum
        when {
            isPinEnabled -> {
                switchCompatToggle.isChecked = true
                switchDevicePinToggle.isChecked = false
                tableChangePass.visibility = View.VISIBLE
                viewChangePassLine.visibility = View.VISIBLE
                passType = PassTypeEnum.CUSTOM
            }
            isDevicePinEnabled -> {
                switchCompatToggle.isChecked = false
                switchDevicePinToggle.isChecked = true
                tableChangePass.visibility = View.GONE
                viewChangePassLine.visibility = View.GONE
                passType = PassTypeEnum.DEVICE
            }
            else -> {
                switchCompatToggle.isChecked = false
                switchDevicePinToggle.isChecked = false
                tableChangePass.visibility = View.GONE
                viewChangePassLine.visibility = View.GONE
                passType = PassTypeEnum.NONE
            }
        }
        // currentPassType is the state resetPassCodeState restores when an attempt is cancelled.
        currentPassType = passType
    }

    /**
     * Toggles the stored system-default flag. initPreferences makes sure the key exists, so the
     * first branch runs when the stored value is false: it turns system default on and stores
     * DARK_MODE true. When the flag is true, it is switched off and DARK_MODE follows the current
     * configuration. The theme is applied afterwards in both cases.
     */
    private fun applySystemDarkMode() {
        val isSystemDefault = preferences.contains("DARK_MODE_SYSTEM_DEFAULT", requireContext())
        val isCurrentlyDark = preferences.getBoolean(requireActivity(), "DARK_MODE_SYSTEM_DEFAULT")

        if (isSystemDefault && !isCurrentlyDark) {
            // Enable System Default Dark Mode
            Timber.d("System Default Dark Mode 3: ${switchSystemDefaultDarkMode.isChecked}")
            preferences.putBoolean(requireActivity(), "DARK_MODE_SYSTEM_DEFAULT", true)
            preferences.putBoolean(requireActivity(), "DARK_MODE", true)
            switchDarkMode.isChecked = true
            switchSystemDefaultDarkMode.isChecked = true
        } else {
            // Disable System Default Dark Mode
            preferences.putBoolean(requireActivity(), "DARK_MODE_SYSTEM_DEFAULT", false)
            Timber.d("System Default Dark Mode 2: ${switchSystemDefaultDarkMode.isChecked}")
            switchSystemDefaultDarkMode.isChecked = false
            applyDarkModeFromConfig()
        }

        Utils.setTheme(preferences, requireContext())
    }

    /**
     * Handles REQUEST_CODE_DISABLE results. "OK", compared ignoring case, clears the custom lock
     * and the stored PASS_CODE and unchecks the switch. Any other value puts the switch back on,
     * with the listener detached so the programmatic change reaches no onCheckedChanged. AppState
     * is then unlocked and resetPassCodeState applies whatever pendingPassType holds.
     */
    private fun handlePassCodeSetResult(passCodeResult: String) {
        if (passCodeResult.equals("OK", true)) {
            preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
            preferences.remove(activity, "PASS_CODE")
            switchCompatToggle.isChecked = false
            tableChangePass.visibility = View.GONE
            viewChangePassLine.visibility = View.GONE
        } else {
            switchCompatToggle.setOnCheckedChangeListener(null)
            switchCompatToggle.isChecked = true
            switchCompatToggle.setOnCheckedChangeListener(this)
            tableChangePass.visibility = View.VISIBLE
            viewChangePassLine.visibility = View.VISIBLE
        }
        AppState.getInstance()?.setLocked(false)
        resetPassCodeState()
    }

    /**
     * Handles REQUEST_CODE_ENABLE results. "OK" turns the custom lock on in the switch, the
     * change-passcode row and KEY_IS_LOCKED; anything else turns all three off. resetPassCodeState
     * runs afterwards with the current pendingPassType.
     */
    private fun handlePassCodeUnlockResult(passCodeResult: String) {
        val isUnlocked = passCodeResult.equals("OK", true)
        switchCompatToggle.isChecked = isUnlocked
        tableChangePass.visibility = if (isUnlocked) View.VISIBLE else View.GONE
        viewChangePassLine.visibility = if (isUnlocked) View.VISIBLE else View.GONE
        preferences.putString(activity, "KEY_IS_LOCKED", if (isUnlocked) "IS_LOCKED" else "IS_NOT_LOCKED")
        AppState.getInstance()?.setLocked(false)
        resetPassCodeState()
    }

    /**
     * Applies the pending pass code change to the stored lock flags and the switches.
     */
    private fun resetPassCodeState() {
        // The branches other than CHANGE_PIN and else write one or both of KEY_IS_LOCKED and
        // KEY_IS_DEVICE_PIN as IS_LOCKED or IS_NOT_LOCKED. They then set the switches with their
        // listeners detached, so no new flow starts, and end with pendingPassType back at NONE.
        // Where the writes sit inside a Dispatchers.Default coroutine, they finish after this
        // method returns, while the switch changes take effect at once.
        when (pendingPassType) {

            // A new custom passcode: custom lock on, device PIN off, change-passcode row shown.
            PassTypeEnum.CUSTOM -> {
                lifecycleScope.launch(Dispatchers.Default) {
                    preferences.putString(activity, "KEY_IS_LOCKED", "IS_LOCKED")
                    preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
                }
                switchCompatToggle.setOnCheckedChangeListener(null)
                switchCompatToggle.isChecked = true
                switchCompatToggle.setOnCheckedChangeListener(this)
                tableChangePass.visibility = View.VISIBLE
                viewChangePassLine.visibility = View.VISIBLE
                switchDevicePinToggle.setOnCheckedChangeListener(null)
                switchDevicePinToggle.isChecked = false
                switchDevicePinToggle.setOnCheckedChangeListener(this)
                AppState.getInstance()!!.setLocked(false)
                pendingPassType = PassTypeEnum.NONE
                currentPassType = PassTypeEnum.CUSTOM
            }

            // Device PIN chosen: device lock on, custom lock off, stored PASS_CODE removed and
            // change-passcode row hidden.
            PassTypeEnum.DEVICE -> {
                lifecycleScope.launch(Dispatchers.Default) {
                    preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_LOCKED")
                    preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                    preferences.remove(activity, "PASS_CODE")
                }
                switchDevicePinToggle.setOnCheckedChangeListener(null)
                switchDevicePinToggle.isChecked = true
                switchDevicePinToggle.setOnCheckedChangeListener(this)
                switchCompatToggle.setOnCheckedChangeListener(null)
                switchCompatToggle.isChecked = false
                switchCompatToggle.setOnCheckedChangeListener(this)
                tableChangePass.visibility = View.GONE
                viewChangePassLine.visibility = View.GONE
                AppState.getInstance()!!.setLocked(false)
                pendingPassType = PassTypeEnum.NONE
                currentPassType = PassTypeEnum.DEVICE
            }

            // The writes run synchronously here. Only the device switch is reset; the custom
            // switch keeps whatever state the user left it in.
            PassTypeEnum.CUSTOM_FROM_DEVICE -> {
                preferences.putString(activity, "KEY_IS_LOCKED", "IS_LOCKED")
                tableChangePass.visibility = View.VISIBLE
                viewChangePassLine.visibility = View.VISIBLE
                AppState.getInstance()!!.setLocked(false)
                preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
                switchDevicePinToggle.setOnCheckedChangeListener(null)
                switchDevicePinToggle.isChecked = false
                switchDevicePinToggle.setOnCheckedChangeListener(this)
                currentPassType = PassTypeEnum.CUSTOM
                pendingPassType = PassTypeEnum.NONE
            }

            // Like DEVICE, but the writes are synchronous and PASS_CODE is not removed.
            PassTypeEnum.DEVICE_FROM_CUSTOM -> {
                preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_LOCKED")
                switchDevicePinToggle.setOnCheckedChangeListener(null)
                switchDevicePinToggle.isChecked = true
                switchDevicePinToggle.setOnCheckedChangeListener(this)
                preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                switchCompatToggle.setOnCheckedChangeListener(null)
                switchCompatToggle.isChecked = false
                switchCompatToggle.setOnCheckedChangeListener(this)
                tableChangePass.visibility = View.GONE
                viewChangePassLine.visibility = View.GONE
                AppState.getInstance()!!.setLocked(false)
                currentPassType = PassTypeEnum.DEVICE
                pendingPassType = PassTypeEnum.NONE
            }

            // Only the device flag and switch change; the custom lock stays as stored.
            PassTypeEnum.DISABLE_DEVICE -> {
                preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
                switchDevicePinToggle.setOnCheckedChangeListener(null)
                switchDevicePinToggle.isChecked = false
                switchDevicePinToggle.setOnCheckedChangeListener(this)
                currentPassType = PassTypeEnum.NONE
                pendingPassType = PassTypeEnum.NONE
            }

            // Clears both locks and PASS_CODE and unchecks both switches.
            PassTypeEnum.NONE -> {
                lifecycleScope.launch(Dispatchers.Default) {
                    preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                    preferences.remove(activity, "PASS_CODE")
                    preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
                }
                switchDevicePinToggle.setOnCheckedChangeListener(null)
                switchDevicePinToggle.isChecked = false
                switchDevicePinToggle.setOnCheckedChangeListener(this)
                switchCompatToggle.setOnCheckedChangeListener(null)
                switchCompatToggle.isChecked = false
                switchCompatToggle.setOnCheckedChangeListener(this)
                tableChangePass.visibility = View.GONE
                viewChangePassLine.visibility = View.GONE
                currentPassType = PassTypeEnum.NONE
                pendingPassType = PassTypeEnum.NONE
            }

            // Only the custom lock and PASS_CODE are cleared; the device switch is untouched.
            PassTypeEnum.DISABLE_CUSTOM -> {
                lifecycleScope.launch(Dispatchers.Default) {
                    preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                    preferences.remove(activity, "PASS_CODE")
                }
                switchCompatToggle.setOnCheckedChangeListener(null)
                switchCompatToggle.isChecked = false
                switchCompatToggle.setOnCheckedChangeListener(this)
                tableChangePass.visibility = View.GONE
                viewChangePassLine.visibility = View.GONE
                currentPassType = PassTypeEnum.NONE
                pendingPassType = PassTypeEnum.NONE
            }

            PassTypeEnum.CANCELLED -> {
                // Restore the switches to the pass type that was active before the attempt
                when (currentPassType) {
                    // In the CUSTOM and DEVICE cases currentPassType stays as it was; only the
                    // fallback branch resets it to NONE.
                    PassTypeEnum.CUSTOM -> {
                        lifecycleScope.launch(Dispatchers.Default) {
                            preferences.putString(activity, "KEY_IS_LOCKED", "IS_LOCKED")
                            preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
                        }
                        switchCompatToggle.setOnCheckedChangeListener(null)
                        switchCompatToggle.isChecked = true
                        switchCompatToggle.setOnCheckedChangeListener(this)
                        tableChangePass.visibility = View.VISIBLE
                        viewChangePassLine.visibility = View.VISIBLE
                        AppState.getInstance()!!.setLocked(false)
                        switchDevicePinToggle.setOnCheckedChangeListener(null)
                        switchDevicePinToggle.isChecked = false
                        switchDevicePinToggle.setOnCheckedChangeListener(this)
                    }
                    PassTypeEnum.DEVICE -> {
                        lifecycleScope.launch(Dispatchers.Default) {
                            preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_LOCKED")
                            preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                            preferences.remove(activity, "PASS_CODE")
                        }
                        switchDevicePinToggle.setOnCheckedChangeListener(null)
                        switchDevicePinToggle.isChecked = true
                        switchDevicePinToggle.setOnCheckedChangeListener(this)
                        switchCompatToggle.setOnCheckedChangeListener(null)
                        switchCompatToggle.isChecked = false
                        switchCompatToggle.setOnCheckedChangeListener(this)
                        tableChangePass.visibility = View.GONE
                        viewChangePassLine.visibility = View.GONE
                        AppState.getInstance()!!.setLocked(false)
                    }
                    else -> {
                        lifecycleScope.launch(Dispatchers.Default) {
                            preferences.putString(activity, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
                            preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                            preferences.remove(activity, "PASS_CODE")
                        }
                        switchDevicePinToggle.setOnCheckedChangeListener(null)
                        switchDevicePinToggle.isChecked = false
                        switchDevicePinToggle.setOnCheckedChangeListener(this)
                        switchCompatToggle.setOnCheckedChangeListener(null)
                        switchCompatToggle.isChecked = false
                        switchCompatToggle.setOnCheckedChangeListener(this)
                        tableChangePass.visibility = View.GONE
                        viewChangePassLine.visibility = View.GONE
                        AppState.getInstance()!!.setLocked(false)
                        currentPassType = PassTypeEnum.NONE
                    }
                }
                pendingPassType = PassTypeEnum.NONE
            }

            // This branch stores no flag; it only records that a custom passcode is in effect.
            PassTypeEnum.CHANGE_PIN -> {
                pendingPassType = PassTypeEnum.NONE
                currentPassType = PassTypeEnum.CUSTOM
            }

            else -> return
        }
    }

    /**
     * Starts authentication on the lazily created helper. The outcome comes back through the
     * FingerprintHelper.Callback methods overridden in this class.
     */
    private fun enablePassCode() {
        passCodeHelper.authenticate()
    }

    /**
     * Any reported error is treated as a cancelled attempt, so the switches return to
     * currentPassType. Error code 11 also shows the reset-flow message.
     */
    override fun showErrorMessage(errorCode: Int, error: String) {
        if (errorCode == 11) {
            Utils.showMessage(getString(R.string.reset_flow_message), activity, true)
        }
        pendingPassType = PassTypeEnum.CANCELLED
        resetPassCodeState()
    }

    override fun onSessionReset() {
    }

    /**
     * CUSTOM_FROM_DEVICE clears the custom lock and PASS_CODE and opens the passcode screen
     * through Utils. DEVICE and DISABLE_DEVICE apply the pending change at once. Other pending
     * types do nothing.
     */
    override fun onFingerprintRetry() {
        when (pendingPassType) {
            PassTypeEnum.CUSTOM_FROM_DEVICE -> {
                preferences.putString(activity, "KEY_IS_LOCKED", "IS_NOT_LOCKED")
                preferences.remove(activity, "PASS_CODE")
                Utils.callPassCodeActivity(activity, false, preferences)
            }
            PassTypeEnum.DISABLE_DEVICE, PassTypeEnum.DEVICE -> resetPassCodeState()
            else -> Unit
        }
    }

    /**
     * A result without a PASS_CODE_KEY string extra is ignored, as is any request code other than
     * the two handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val passCodeResult = data?.getStringExtra("PASS_CODE_KEY") ?: return

        when (requestCode) {
            Constants.REQUEST_CODE_DISABLE -> handlePassCodeSetResult(passCodeResult)
            Constants.REQUEST_CODE_ENABLE -> handlePassCodeUnlockResult(passCodeResult)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen drops any refresh still waiting, so a late response is not
        // stored. The push switch is re-read in case notification settings changed in the system
        // screen.
        awaitingDashboard = false
        refreshPushToggle()
    }

    /**
     * isPressed separates taps from programmatic isChecked changes, which also reach this
     * listener; a change made without a press starts nothing. The compoundButton argument is not
     * used; the pressed switch is found by checking each one in turn.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        when {
            switchCompatToggle.isPressed -> {
                val intent = if (switchCompatToggle.isChecked) {
                    // isChecked already holds the new state. Turning the custom switch on records
                    // CUSTOM and turning it off records DISABLE_CUSTOM; both open PassCodeActivity
                    // through passCodeLauncher.
                    pendingPassType = PassTypeEnum.CUSTOM
                    Intent(requireContext(), PassCodeActivity::class.java)
                } else {
                    pendingPassType = PassTypeEnum.DISABLE_CUSTOM
                    Intent(requireContext(), PassCodeActivity::class.java)
                }
                passCodeLauncher.launch(intent)
            }
            switchDevicePinToggle.isPressed -> {
                // The helper is reset before each device PIN attempt, and the pending type follows
                // the switch's new state.
                passCodeHelper.reset()
                pendingPassType = if (switchDevicePinToggle.isChecked) PassTypeEnum.DEVICE else PassTypeEnum.DISABLE_DEVICE
                enablePassCode()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Acts only when a custom passcode is stored. AppState is marked locked and
            // KEY_IS_LOCKED is removed before PassCodeActivity opens with CHANGE_PIN pending.
            R.id.table_layout_change_pass -> {
                if (preferences.getString(activity, "KEY_IS_LOCKED").equals("IS_LOCKED", true)) {
                    AppState.getInstance()!!.setLocked(true)
                    preferences.remove(activity, "KEY_IS_LOCKED")
                    pendingPassType = PassTypeEnum.CHANGE_PIN
                    val intent = Intent(requireContext(), PassCodeActivity::class.java)
                    passCodeLauncher.launch(intent)
                }
            }

            R.id.table_layout_my_devices -> {
                // When this screen was opened for a region, that region is forwarded under
                // CURRENT_REGION; the ID card and card rows below do the same.
                val region = currentRegion
                if (region != null) {
                    val args = Bundle().apply { putString("CURRENT_REGION", region) }
                    UtilsNew.callFragmentWithBundle(MyDevicesFragment(), requireActivity(), "MyDevices", args)
                } else {
                    UtilsNew.callFragmentWithoutBundle(MyDevicesFragment(), requireActivity(), "MyDevices")
                }
            }

            R.id.table_layout_account_regions -> {
                UtilsNew.callFragmentWithoutBundle(RegionSwitchMenuFragment(),requireActivity(),"RegionSwitchMenuFragmen")
            }

            R.id.identity_table -> {
                UtilsNew.callFragmentWithoutBundle(AccountFragment(),requireActivity(),AccountFragment.TAG)
            }

            R.id.id_card_table -> {
                val region = currentRegion
                if (region != null) {
                    val args = Bundle().apply { putString("CURRENT_REGION", region) }
                    UtilsNew.callFragmentWithBundle(IdCardWidgetFragment(), requireActivity(), IdCardWidgetFragment.tag, args)
                } else {
                    UtilsNew.callFragmentWithoutBundle(IdCardWidgetFragment(), requireActivity(), IdCardWidgetFragment.tag)
                }
            }

            R.id.table_my_accounts -> {
                UtilsNew.callFragmentWithoutBundle(ProfileFragment(), requireActivity(), ProfileFragment.TAG)
            }

            R.id.table_my_cards -> {
                val region = currentRegion
                if (region != null) {
                    val args = Bundle().apply { putString("CURRENT_REGION", region) }
                    UtilsNew.callFragmentWithBundle(MyCardsFragment(), requireActivity(), "MyCardsFragment", args)
                } else {
                    UtilsNew.callFragmentWithoutBundle(MyCardsFragment(), requireActivity(), "MyCardsFragment")
                }
            }

            R.id.table_logout -> {
                var message = resources.getString(R.string.logoutMsg)
                // The region-specific message is used only when at least one user-info row exists
                // and getRegion returns a row with a non-null name.
                if (databaseHelper.getRowCount("iDeeDashboardUserInfo") > 0) {
                    val regionId = currentRegion ?: preferences.getString(activity, "DEFAULT_REGION")
                    val regionName = databaseHelper.getRegion(regionId)?.name
                    if (regionName != null) {
                        message = "${getString(R.string.logout_dialog_msg, regionName)}${getString(R.string.logout_dialog_suffix)}"
                    }
                }
                // Only the confirm button acts; cancel and the list and input callbacks are empty.
                DialogBox(activity,
                    resources.getString(R.string.log_out),
                    message,
                    resources.getString(R.string.settings_btn_log_out_full),
                    resources.getString(R.string.no),
                    object : IDialogBoxListener {
                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
                        override fun getInputData(inputData: CharSequence) {}
                        override fun onDialogOkPressed() {
                            Analytics.logEvent(Analytics.EVENT_LOGOUT, "status", "attempt")
                            // A region-scoped screen reads the tokens stored for that region
                            // through getStringForRegion. Otherwise the default USER_TOKEN and
                            // DEVICE_TOKEN are used, and logOut resolves the region itself.
                            if (currentRegion != null) {
                                val appVersion = Utils.getVersionCodeName(activity, false)
                                val appType = resources.getString(R.string.app_type)
                                val userToken = preferences.getStringForRegion(activity, "USER_TOKEN", currentRegion!!)
                                val deviceToken = preferences.getStringForRegion(activity, "DEVICE_TOKEN", currentRegion!!)
                                logOut(
                                    activity,
                                    "YOUR_APP_ID",
                                    appVersion,
                                    appType,
                                    userToken,
                                    deviceToken
                                )
                            } else {
                                val appVersion = Utils.getVersionCodeName(activity, false)
                                val appType = resources.getString(R.string.app_type)
                                logOut(
                                    activity,
                                    "YOUR_APP_ID",
                                    appVersion,
                                    appType,
                                    preferences.getString(activity, "USER_TOKEN"),
                                    preferences.getString(activity, "DEVICE_TOKEN")
                                )
                            }
                        }
                        override fun onDialogCancelPressed() {}
                    }
                )
            }

            R.id.table_about_id123 -> {
                Utils.callFragmentWithoutBundle(AboutFragment(), requireActivity(), "App Info")
            }

            R.id.table_add_request_institute -> {
                // The list comes from Utils.getInstitutionArray. The chosen entry becomes
                // INSTITUTE_TYPE_REQUEST for the help web view, shown under the help title.
                DialogBox(activity,
                    resources.getString(R.string.select_your_institute),
                    Utils.getInstitutionArray(requireActivity()),
                    object : IDialogBoxListener {
                        override fun getInputData(inputData: CharSequence) {}
                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String?, organization: Organization?) {
                            val title = resources.getString(R.string.title_help)
                            openFragmentWithInfo(InfoWebViewFragment(), title, selectData)
                        }
                        override fun onDialogCancelPressed() {}
                        override fun onDialogOkPressed() {}
                    }
                )
            }

            R.id.table_claim_institute -> {
                openAppLink()
            }

            R.id.table_feedback -> {
                val fragment = InfoWebViewFragment()
                val title = resources.getString(R.string.feedback)
                openFragmentWithInfo(fragment, title, null)
            }

            R.id.table_layout_my_profile -> {
                UtilsNew.callFragmentWithoutBundle(ProfileFragment(), requireActivity(), ProfileFragment.TAG)
            }

            R.id.table_layout_pin_code -> {
                showSecurity()
            }

            R.id.table_refresh -> {
                refreshDashboard()
            }

            R.id.table_clear_cache -> {
                DialogBox(activity,
                    resources.getString(R.string.clear_cache),
                    resources.getString(R.string.onclear_confirm_message),
                    resources.getString(R.string.ok),
                    resources.getString(R.string.cancel),
                    object : IDialogBoxListener {
                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
                        override fun getInputData(inputData: CharSequence) {}
                        override fun onDialogOkPressed() {
                            // Clears in order: the WebView cache, the file cache through Utils,
                            // the image cache, then the two image tables on the UI thread, where a
                            // failed delete is only logged. The progress dialog cannot be
                            // cancelled. It is dismissed after a fixed 1000 ms delay, followed by
                            // the success message.
                            showProgressDialog()
                            setProgressNotCancelable()
                            WebView(activity!!.applicationContext).clearCache(true)
                            Utils.deleteCache(activity)
                            com.utilities.imageloader.cache.Utils.clearImageCache()
                            activity!!.runOnUiThread {
                                try {
                                    databaseHelper.deleteRecordFromTable("iDeeDashboardCardImageCache")
                                    databaseHelper.deleteRecordFromTable("iDeeDashboardBarCodeImageCache")
                                } catch (e: Exception) {
                                    Timber.d(e)
                                }
                            }
                            AppState.getInstance()!!.setSorted(true)
                            val handler = Handler()
                            handler.postDelayed({
                                dismissProgressDialog()
                                Utils.showMessage(activity!!.resources.getString(R.string.onclear_sucess_message), activity, false)
                            }, 1000)
                            Analytics.logEvent(Analytics.EVENT_CLEAR_CACHE, null, null)
                        }
                        override fun onDialogCancelPressed() {}
                    }
                )
            }

            // Three ids lead to the same delete-account web view.
            R.id.table_delete_account, R.id.linear_delete_app_account, R.id.linear_delete_account -> {
                openFragmentWithInfo(InfoWebViewFragment(), resources.getString(R.string.delete_app_account), null)
            }

            R.id.table_my_data -> {
                isMyDataOpen = true
                showMyData()
            }

            R.id.table_layout_app_theme -> {
                showThemeSettings()
            }

            R.id.table_layout_language -> {
                // The language list opens through openFragmentWithInfo, so it receives the
                // INFO_KEY bundle as well.
                val fragment = LanguageFragment()
                val title = resources.getString(R.string.language)
                openFragmentWithInfo(fragment, title, null)
            }

            R.id.table_app_stats -> {
                openFragmentWithInfo(AppStatsFragment(), resources.getString(R.string.app_stats), null)
            }

            R.id.table_layout_notification -> {
                notificationsPending = true
                showNotifications()
            }

            R.id.table_my_messages -> {
                // Opens the notification list filtered to the message inbox type.
                val args = Bundle().apply {
                    putString("NOTIFICATION_TYPE", NotificationType.MESSAGE_INBOX.type)
                }
                Utils.setFragment(requireContext(), NotificationFragment(), "My Messages", args, false, null)
            }
        }
    }

    @Subscribe
    fun onDashboardDataErrorEvent(mDashboardErrorEvent: DashboardErrorEvent?) {
        // The progress dialog is dismissed for any dashboard error.
        dismissProgressDialog()
        mDashboardErrorEvent!!.errorCode == "ENO01"
    }

    @Subscribe
    fun onDashboardDataResponseEvent(mDashboardResponseEvent: DashboardData) {
        // The region is taken from the response, so rows are stored under the region the data
        // belongs to rather than under currentRegion.
        val region = mDashboardResponseEvent.region
        processDashboardResponse(mDashboardResponseEvent, this, region)
    }

    private fun processDashboardResponse(dashboardResponseEvent: DashboardData, iViews: LoginView, region: String) {
        // Saving runs in a new IO scope, not lifecycleScope, so it is not cancelled with this
        // fragment's lifecycle. The flag is cleared again on the main thread once saving returns.
        CoroutineScope(Dispatchers.IO).launch {
            saveDashboardData(dashboardResponseEvent, region)
            launch(Dispatchers.Main) {
                clearAwaitingDashboard()
            }
        }
    }

    private fun saveDashboardData(dashboardResponseEvent: DashboardData, region: String) {
        // Only the first response after refreshDashboard is stored. The flag is cleared before the
        // status check, so a failed response also ends the wait.
        if (!awaitingDashboard) return
        awaitingDashboard = false
        if (!dashboardResponseEvent.response.status.equals("success", true)) return

        try {
            databaseHelper.deleteRecordFromTable("tb_access_control")
        } catch (e: Exception) {
            Timber.tag(DashboardNativeActivity.TAG).e("Error deleting access control entries: " + e.message)
        }

        // The refresh snackbar is shown once the access-control rows are deleted, before the user
        // fields are written.
        Utils.showSnackBar(coordinatorLayout, resources.getString(R.string.dashboard_refresh_message), false)

        // User fields are copied into preferences. Missing names become empty strings, a null user
        // gives an empty alternate email list, and country and photo are written only when
        // present.
        val user = dashboardResponseEvent.response.user
        user?.country?.let { country -> userPreferences.putString(activity, "COUNTRY_NAME", Utils.getCountryName(country)) }
        user?.phoneCountryShortname?.let { phoneCountryShortname -> userPreferences.putString(activity, "COUNTRY_ALPHABETIC_CODE", phoneCountryShortname) }
        val mAlternateEmails = ArrayList(
            user?.alternateEmailsList ?: ArrayList()
        )
        // The alternate email list is written with the application context rather than the
        // activity.
        userPreferences.putStringList(Id123Application.getAppContext()!!.applicationContext, "ALTERNATE_EMAILS", mAlternateEmails)
        userPreferences.putString(activity, "USER_FIRST_NAME", user?.firstName ?: "")
        userPreferences.putString(activity, "USER_FULL_NAME", user?.fullName ?: "")
        userPreferences.putString(activity, "USER_LAST_NAME", user?.lastName ?: "")
        userPreferences.putString(activity, "PHONE_NUMBER", user?.phone)
        userPreferences.putString(activity, "EMAIL_ID_DASHBOARD", user?.email)
        userPreferences.putString(activity, "EMAIL_ID", user?.email)
        user?.photo?.let { photo -> userPreferences.putString(activity, "USER_PROFILE_PHOTO", photo) }

        // The device rows are deleted and inserted under the region carried in the response, so a
        // refresh replaces that region's rows.
        databaseHelper.deleteRecordFromTable("iDeeDashboardDeviceInfo", region)
        databaseHelper.insertDeviceInfo(dashboardResponseEvent.response.devices, region)
        // User info, including the downloaded photo, is saved on a separate thread.
        UserInfoSaver(dashboardResponseEvent, this, region).start()

        // An empty card list clears the region's card rows and sets both no-card flags. A null or
        // non-empty list clears NO_CARD and replaces the rows with the list returned by
        // Utils.getCardArrayListRemoveDuplicateCard. Example: 0 cards sets NO_CARD and
        // NO_CARD_FIRST true, while 3 cards replace the region's rows. storeCardWithFieldsData
        // runs in both cases.
        val cards = dashboardResponseEvent.response.cards
        if (cards != null && cards.size == 0) {
            databaseHelper.deleteRecordFromTable("iDeeDashboardCardInfo", region)
            userPreferences.putBoolean(activity, "ID_CARD_WIDGETS_NO_CARD", true)
            userPreferences.putBoolean(activity, "ID_CARD_WIDGETS_NO_CARD_FIRST", true)
        } else {
            userPreferences.putBoolean(activity, "ID_CARD_WIDGETS_NO_CARD", false)
            databaseHelper.deleteRecordFromTable("iDeeDashboardCardInfo", region)
            databaseHelper.insertCardInfo(Utils.getCardArrayListRemoveDuplicateCard(dashboardResponseEvent.response.cards), region)
        }
        Utils.storeCardWithFieldsData(dashboardResponseEvent.response.cards, databaseHelper, region)
    }

    override fun onDestroy() {
        // CURRENT_REGION is cleared to an empty string before teardown, so refreshRegionName's
        // fallback finds nothing there next time.
        preferences.putString(activity, "CURRENT_REGION", "")
        super.onDestroy()
        try {
            // The cast throws when the host is not DashboardNativeActivity. The exception is
            // logged, and the toolbar icons and title are left as they are.
            val dashboardActivity = activity as DashboardNativeActivity
            dashboardActivity.setToolbarIcons()
            requireActivity().title = getString(R.string.menuNavBtnLabel)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    @Subscribe
    fun onLogoutAfterErrorEvent(myDeviceErrorEvent: MyDeviceErrorEvent) {
        try {
            // Error codes found in ErrorCodeJson.errorsCodeList go to the unlink flow when a
            // SUCCESS_DASHBOARD value is stored, and to a snackbar otherwise; codes not in the
            // list also show the snackbar. Every path then logs a failure event with the resolved
            // message as the cause.
            val isErrorCodeMatch = ErrorCodeJson.errorsCodeList.contains(myDeviceErrorEvent.errorCode)
            if (isErrorCodeMatch) {
                if (preferences.getString(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                    Utils.unLinkDeviceFromOtherDevice(activity, preferences, myDeviceErrorEvent.errorCode, myDeviceErrorEvent.errorMessage, coordinatorLayout)
                } else {
                    Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, myDeviceErrorEvent.errorCode, myDeviceErrorEvent.errorMessage), true)
                }
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, myDeviceErrorEvent.errorCode, myDeviceErrorEvent.errorMessage), true)
            }
            failureEventParams["status"] = "failure"
            failureEventParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, myDeviceErrorEvent.errorCode, myDeviceErrorEvent.errorMessage)
            Analytics.logEventParams(Analytics.EVENT_LOGOUT, failureEventParams)
        } catch (e: Exception) {
            Timber.d(e)
        }

    }

    @Subscribe
    fun onLogoutAfterResponseEvent(myDeviceResponseEvent: LogoutResult) {
        // Only a success status acts; any other status is ignored.
        if (myDeviceResponseEvent.logoutDataResponse.status.equals("success", ignoreCase = true)) {
            try {
                val notificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                Objects.requireNonNull(notificationManager)
                notificationManager.cancelAll()
                // More than one user-info row means several regions are signed in, so only the
                // current or default region's SSO token is deleted and only that region is logged
                // out. A region-scoped screen then removes CURRENT_REGION and pops itself off the
                // back stack. With one row or none, Utils.logOutSuccess handles the logout
                // instead.
                if (databaseHelper.getRowCount("iDeeDashboardUserInfo") > 1) {
                    if (currentRegion != null) {
                        databaseHelper.deleteCustomSsoTokenByRegion(currentRegion)
                        Utils.regionLogOutSuccess(activity, myDeviceResponseEvent.logoutDataResponse.message, preferences, currentRegion)
                    } else {
                        databaseHelper.deleteCustomSsoTokenByRegion(preferences.getString(activity, "DEFAULT_REGION"))
                        Utils.regionLogOutSuccess(activity, myDeviceResponseEvent.logoutDataResponse.message, preferences, preferences.getString(activity, "DEFAULT_REGION"))
                    }
                    AppState.getInstance()!!.setRegionChanged(true)
                    if (currentRegion != null) {
                        preferences.remove(activity, "CURRENT_REGION")
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                    refreshRegionName()
                } else {
                    Utils.logOutSuccess(activity, myDeviceResponseEvent.logoutDataResponse.message, preferences, true)
                }
                // Success analytics record the device id, and Analytics.reset is called
                // afterwards.
                val deviceIdValue = DeviceID().getDeviceId(activity)
                successEventParams["device-id"] = deviceIdValue
                successEventParams["status"] = "success"
                Analytics.logEventParams(Analytics.EVENT_LOGOUT, successEventParams)
                Analytics.reset()
            } catch (e: Exception) {
                Timber.d(e)
            }
        }
    }

    private fun clearAwaitingDashboard() {
        awaitingDashboard = false
    }

    private fun setupDarkModeListeners() {
        // This listener is set before syncDarkModeSwitches, so checking system default there also
        // disables the manual dark switch.
        switchSystemDefaultDarkMode.setOnCheckedChangeListener { _, isChecked ->
            switchDarkMode.isEnabled = !isChecked
            switchDarkMode.isClickable = !isChecked
            switchDarkMode.isFocusable = !isChecked
        }
        syncDarkModeSwitches()
        // With system default off, a tap flips DARK_MODE and the switch together. In either case
        // THEME_CHANGE is recorded in Constants, the theme is reapplied and the screen leaves the
        // theme panel.
        switchDarkMode.setOnClickListener {
            if (!switchSystemDefaultDarkMode.isChecked) {
                val isDark = preferences.getBoolean(requireActivity(), "DARK_MODE")
                preferences.putBoolean(requireActivity(), "DARK_MODE", !isDark)
                switchDarkMode.isChecked = !isDark
            }
            Constants.actionEnum = ActionEnum.THEME_CHANGE
            Timber.d("Dark Mode: ${switchDarkMode.isChecked}")
            Utils.setTheme(preferences, requireContext())
            onAppSettingBack()
        }

        switchSystemDefaultDarkMode.setOnClickListener {
            Timber.d("System Default Dark Mode: ${switchSystemDefaultDarkMode.isChecked}")
            Constants.actionEnum = ActionEnum.THEME_CHANGE
            applySystemDarkMode()
        }
    }

    private fun setActionBarTitle(mTitle: String) {
        // Returns without change when the host is not an AppCompatActivity or has no action bar.
        val activity = activity as? AppCompatActivity ?: return
        val actionBar = activity.supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationContentDescription(getString(R.string.action_back_nav))
        actionBar.title = mTitle

        // The plain title is replaced by a spanned version: title text color, bold and 1.05 times
        // size over the whole string. The toolbar description keeps the plain text.
        val spannableTitle = SpannableString(mTitle).apply {
            setSpan( ForegroundColorSpan(requireActivity().getColor(R.color.colorTitleText)),0,length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD),0,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(1.05f),0,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        actionBar.title = spannableTitle
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    private fun applyDarkModeFromConfig() {
        // Only the two night-mode values are handled; an undefined night mode leaves DARK_MODE and
        // the switch unchanged.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                preferences.putBoolean(requireActivity(), "DARK_MODE", false)
                switchDarkMode.isChecked = false
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                preferences.putBoolean(requireActivity(), "DARK_MODE", true)
                switchDarkMode.isChecked = true
            }
        }
    }

    /**
     * Binds every lateinit view, so it must run before any other method touches them. The toolbar
     * is looked up in the host activity rather than in this view, and most views get a spoken
     * label made of two joined strings.
     */
    override fun onViewReady(view: View?) {

        toolbar = requireActivity().findViewById(R.id.toolbar)

        switchDarkMode = view!!.findViewById(R.id.switch_dark_mode)
        Utils.delegateAccessibility(switchDarkMode,
            getString(R.string.dark_mode_description) + getString(R.string.title_menu_switch))

        switchEnableText = view.findViewById(R.id.switch_enable_text)

        Utils.delegateAccessibility(switchEnableText, getString(R.string.push_title)
                + getString(R.string.title_menu_switch))

        switchSystemDefaultDarkMode = view.findViewById(R.id.switch_system_setting)

        Utils.delegateAccessibility(switchSystemDefaultDarkMode, getString(R.string.dsc_label_system_default)
                + getString(R.string.title_menu_switch))

        switchCompatToggle = view.findViewById(R.id.switch_compat)
        switchDevicePinToggle = view.findViewById(R.id.switch_device_pin)

        Utils.delegateAccessibility(switchCompatToggle, getString(R.string.custom_passcode_toggle)
                + getString(R.string.title_menu_switch))

        switchSmsNotification = view.findViewById(R.id.switch_compat_sms_notification)

        Utils.delegateAccessibility(switchSmsNotification, getString(R.string.sms_notification)
                + getString(R.string.title_menu_switch))

        switchAppNotification = view.findViewById(R.id.switch_compat_app_notification)

        Utils.delegateAccessibility(switchAppNotification, getString(R.string.app_notification)
                + getString(R.string.title_menu_switch))

        tableChangePass = view.findViewById(R.id.table_layout_change_pass)

        Utils.delegateAccessibility(tableChangePass, getString(R.string.change_passcode)
                + getString(R.string.btn_desc))

        viewChangePassLine = view.findViewById(R.id.table_layout_change_pass_line)

        tableIdentity = view.findViewById(R.id.identity_table)
        tableIdCard = view.findViewById(R.id.id_card_table)

        Utils.delegateAccessibility(tableIdCard, getString(R.string.settings_btn_cards)
                + getString(R.string.btn_desc))

        tableMyDevices = view.findViewById(R.id.table_layout_my_devices)

        Utils.delegateAccessibility(tableMyDevices, getString(R.string.title_my_device)
                + getString(R.string.btn_desc))

        tableAccountRegions = view.findViewById(R.id.table_layout_account_regions)

        Utils.delegateAccessibility(tableAccountRegions, getString(R.string.title_switch_region)
                + getString(R.string.btn_desc))

        tableLogOut = view.findViewById(R.id.table_logout)

        Utils.delegateAccessibility(tableLogOut, getString(R.string.log_out)
                + getString(R.string.btn_desc))

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)

        tableAboutId123 = view.findViewById(R.id.table_about_id123)

        Utils.delegateAccessibility(tableAboutId123, getString(R.string.title_menu_about)
                + getString(R.string.btn_desc))

        tableAddInstitute = view.findViewById(R.id.table_add_request_institute)
        tableClaimInstitute = view.findViewById(R.id.table_claim_institute)
        tableMyProfile = view.findViewById(R.id.table_layout_my_profile)
        viewProfileLine = view.findViewById(R.id.table_layout_my_profile_view_line)

        // The profile row and its divider are always hidden.
        tableMyProfile.visibility = View.GONE
        viewProfileLine.visibility = View.GONE

        tablePinCode = view.findViewById(R.id.table_layout_pin_code)
        Utils.delegateAccessibility(tablePinCode, getString(R.string.security)
                + getString(R.string.btn_desc))
        tableDeleteAccount = view.findViewById(R.id.table_delete_account)
        Utils.delegateAccessibility(tableDeleteAccount, getString(R.string.delete_app_account)
                + getString(R.string.btn_desc))
        tablePushNotificationAccount = view.findViewById(R.id.table_push_notification_account)
        linearFingerChangePin = view.findViewById(R.id.linear_finger_change_pin)
        layoutTheme = view.findViewById(R.id.layout_theme)
        layoutDevice = view.findViewById(R.id.lnrDeviceSetting)

        Utils.delegateAccessibility(layoutDevice, getString(R.string.my_devices)
                + getString(R.string.heading_desc))

        layoutAccount = view.findViewById(R.id.lnrAccountSetting)

        Utils.delegateAccessibility(layoutAccount, getString(R.string.settings_accounts)
                + getString(R.string.heading_desc))

        linearMyData = view.findViewById(R.id.linear_my_data)
        linearPushNotification = view.findViewById(R.id.linear_push_notification_enable)
        linearSettings = view.findViewById(R.id.linear_settings)
        parentSettingsLayout = view.findViewById(R.id.parent_setting_layout)
        tableFeedback = view.findViewById(R.id.table_feedback)
        tableClearCache = view.findViewById(R.id.table_clear_cache)

        Utils.delegateAccessibility(tableClearCache, getString(R.string.clear_cache)
                + getString(R.string.btn_desc))

        tableRefresh = view.findViewById(R.id.table_refresh)

        Utils.delegateAccessibility(tableRefresh, getString(R.string.menu_refresh)
                + getString(R.string.btn_desc))

        tableMyData = view.findViewById(R.id.table_my_data)

        Utils.delegateAccessibility(tableMyData, getString(R.string.my_data)
                + getString(R.string.btn_desc))

        tableAppStats = view.findViewById(R.id.table_app_stats)

        tableAppTheme = view.findViewById(R.id.table_layout_app_theme)

        Utils.delegateAccessibility(tableAppTheme, getString(R.string.app_theme)
                + getString(R.string.btn_desc))

        tableLanguage = view.findViewById(R.id.table_layout_language)
        tvRegion = view.findViewById(R.id.tv_region)
        tvRegionAccount = view.findViewById(R.id.tv_region_account)
        selectedLanguage = view.findViewById(R.id.txt_selected)
        txtSecurity = view.findViewById(R.id.txtSecurity)

        Utils.delegateAccessibility(txtSecurity, txtSecurity.text.toString()
                + getString(R.string.heading_desc))

        tableNotification = view.findViewById(R.id.table_layout_notification)
        Utils.delegateAccessibility(tableNotification, getString(R.string.notifications)
                + getString(R.string.btn_desc))
        tableMyCards = view.findViewById(R.id.table_my_cards)
        tableMyAccounts = view.findViewById(R.id.table_my_accounts)
        Utils.delegateAccessibility(tableMyCards, getString(R.string.my_cards)
                + getString(R.string.btn_desc))

        Utils.delegateAccessibility(tableMyAccounts,
                getString(R.string.my_accounts_title) + getString(R.string.btn_desc))

        // The app theme row is shown only on API level 28 and above.
        tableAppTheme.visibility = if (Build.VERSION.SDK_INT >= 28) View.VISIBLE else View.GONE
        scrollView = view.findViewById(R.id.scrollview)

        tvMyDataDesc = view.findViewById(R.id.tv_my_data_desc)
        tvMyDataHeader = view.findViewById(R.id.tv_my_data_header)
        llMyDataHeader = view.findViewById(R.id.ll_my_data_header)
        tableMessages = view.findViewById(R.id.table_my_messages)
        tableRowDevicePin = view.findViewById(R.id.table_row_device_pin)
        dividerDevicePin = view.findViewById(R.id.divider_device_pin)
    }

    private fun refreshPushToggle() {
        Timber.tag(logTag).d("checkPushNotificationsEnabled: ")
        // Mirrors whether the app may post notifications at the system level; the switch itself
        // stores nothing.
        switchEnableText.isChecked = NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()
    }

    /**
     * Public, so code outside this class can close the theme panel. It returns to the main list
     * with a bold-only title and the light background.
     */
    fun onAppSettingBack() {
        Timber.tag(logTag).d("onAppSettingBack: ")
        themePageOpen = false
        layoutTheme.visibility = View.GONE
        linearSettings.visibility = View.VISIBLE

        (activity as? AppCompatActivity)?.supportActionBar?.let { actionBar ->
            val spannable = SpannableString(getString(R.string.settings)).apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            actionBar.title = spannable
        }

        parentSettingsLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhiteLight))
    }

    companion object {
        /**
         * Companion state outlives each fragment instance and its view. isMyDataOpen and
         * notificationsPending are read back by createContentView.
         */
        var logTag = "SettingsFragment"
            private set
        var isMyDataOpen: Boolean = false
        var securityPageOpen: Boolean = false
        var notificationsPending: Boolean = false
        private var themePageOpen: Boolean = false
        /**
         * Only this class can change it; it is the state resetPassCodeState restores on
         * cancellation.
         */
        var currentPassType: PassTypeEnum = PassTypeEnum.NONE
            private set
        var pendingPassType: PassTypeEnum = PassTypeEnum.NONE
        // PassCodeActivity's names: it reads the type in effect and the pending change, and
        // writes CANCELLED into the pending change.
        val passType: PassTypeEnum get() = currentPassType
        /**
         * Both this and the next property delegate to pendingPassType itself, so a write through
         * either one is the same write.
         */
        var passTypeValue: PassTypeEnum by this::pendingPassType
        var pendingPassTypeValue: PassTypeEnum by this::pendingPassType
        var currentRegionID = false
        // Cleared by BaseDashboardActivity when Back leaves one of those sub-pages.
        private var fromManageAlternateEmail = false
        private var fromSetAlternateEmail = false
        private var fromSetDeleteAccount = false
        fun setFromManageAlternateEmail(from: Boolean) { fromManageAlternateEmail = from }
        fun setFromSetAlternateEmail(from: Boolean) { fromSetAlternateEmail = from }
        fun setFromSetDeleteAccount(from: Boolean) { fromSetDeleteAccount = from }
    }
    /**
     * Runs on its own thread, so the image download and database insert stay off the caller's
     * thread; it reads databaseHelper from the fragment, which must be initialized
     * first.
     */
    internal class UserInfoSaver(
        private val dashboardData: DashboardData,
        private val fragment: SettingsFragment,
        private val token: String?
    ) : Thread() {
        /**
         * With a photo URL, the image is downloaded, converted to bytes and stored with the user.
         * Without one, the user is stored with null image data. The region string passed in as
         * token is stored with the row.
         */
        override fun run() {
            if (dashboardData.dashboardData.user?.photo != null) {
                fragment.databaseHelper.insertUserInfo(
                    dashboardData.dashboardData.user,
                    Utils.getBytes(Utils.convertImageUrlToBitmap(dashboardData.dashboardData.user?.photo)),
                    token
                )
            } else {
                fragment.databaseHelper.insertUserInfo(dashboardData.dashboardData.user, null, token)
            }
        }
    }
    /**
     * Only the OK button acts: it opens the system notification settings for the host activity,
     * which must still be attached.
     */
    internal class NotificationDialogListener(private val fragment: SettingsFragment) :
        IDialogBoxListener {
        override fun getListSelectData(
            position: Int, selectData: String, selectDataUrl: String,
            organization: Organization
        ) {
        }
        override fun getInputData(input: CharSequence) {}
        override fun onDialogOkPressed() {
            Utils.openNotificationSettingScreen(fragment.activity!!)
        }
        override fun onDialogCancelPressed() {}
    }
}
