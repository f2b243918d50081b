/*
 * Shows the welcome screen, where a user picks sign in, registration, an email or QR invite, or
 * contact sales, and hosts fragments in the R.id.container slot on top of it. On create it starts
 * a regions fetch through RegionsRepository, and results reach the @Subscribe handlers through the
 * bus, which this activity joins only between onResume and onPause. A regions success stores the
 * regions, saves a default region and then calls the region registration API, whose success writes
 * each returned user's email into the local database. The sign-in and register rows open their
 * activities only once the database holds regions; otherwise they send the regions request again.
 * Back-stack changes drive the toolbar and accessibility state, and permission results for codes
 * 7, 8 and 9 continue the action, offer app settings or ask again.
 */
package com.dorbedex.dorbedex

import alternateemail.AddAlternateEmailFragment
import alternateemail.ProfileFragment
import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.os.SystemClock
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.camera.overlay.CameraOverlayActivity
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.login.SignInManager
import com.zenmedex.model.Organization
import com.utilities.AESEncryptionHelper
import com.utilities.AccessibilityRolesEnum
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.CountryInfoJson
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.IDialogPermissionListener
import com.utilities.LocaleManager
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.utilities.UtilsNew
import location.LocationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.prefs.EncryptedPrefs
import app.regions.ErrorInfo
import app.regions.ErrorMessage
import app.regions.RegionListFragment
import app.regions.RegionsDataHolder
import app.regions.RegionsRepository
import app.regions.RegistrationHolder
import com.dorbedex.dorbedex.R
import security.RootChecker
import app.settings.AboutFragment
import app.settings.AddPhoneFragment
import app.settings.AppStatsFragment
import app.settings.InfoWebViewFragment
import app.settings.MyDevicesFragment
import app.settings.SettingsFragment
import timber.log.Timber
import com.squareup.otto.Subscribe
import app.ui.AddRequestFragment
import app.ui.CardCreateFragment
import app.ui.CardFeedbackTermsFragment
import app.ui.CardFormFragment
import app.ui.CardTemplateFragment
import app.ui.DigitalSignatureFragment
import app.ui.DirectoryFragment
import app.ui.EditPhoneFragment
import app.ui.GetHelpFragment
import app.ui.IssueCardFragment
import app.ui.OrganizationResultFragment
import app.ui.TermsConditionsFragment

/**
 * Implements LoginView through showLoading2, hideLoading2 and resetState, and is passed as
 * mainView to the repository calls. It also acts as the single click listener for every welcome
 * row and button, and onClick dispatches on the view id.
 */
class WelcomeAddIdCard : AppCompatActivity(), LoginView, View.OnClickListener {

    /**
     * Stays null if getInstance throws the NullPointerException caught in onCreate. Readers must
     * use ?. or sit inside a catch that absorbs the failure of !!.
     */
    private var dbHelper: DatabaseHelperDashBoardInfo? = null
    private var preferences = EncryptedPrefs()
    /**
     * Set to true by the register rows when they find no stored regions, just before the regions
     * request is sent again.
     */
    private var pendingRegistration = false
    /**
     * Set to true by the login rows when they find no stored regions, just before the regions
     * request is sent again.
     */
    private var pendingLogin = false
    private lateinit var relativeLayoutParent : RelativeLayout // send to background by showing any process
    private lateinit var mCoordinatorLayout : CoordinatorLayout
    /**
     * Single repository instance used for both the regions fetch and the region registration. Both
     * calls are launched on Dispatchers.IO.
     */
    private var userApi = RegionsRepository()
    private lateinit var mRelativeLayoutLogin: RelativeLayout
    private lateinit var mRelativeLayoutRegister: RelativeLayout
    private lateinit var mRelativeLayoutContactSales: RelativeLayout
    private lateinit var mRelativeReceivedEmailInvite: RelativeLayout
    private lateinit var mRelativeQRInvite: RelativeLayout
    private lateinit var mClEmailInvite: ConstraintLayout
    private lateinit var mClQrInvite: ConstraintLayout
    private lateinit var mClRegisterAccount: ConstraintLayout
    private lateinit var mClContactSales: ConstraintLayout
    /**
     * Sheet that holds the email app choices inside the dimmed relativeLayoutParent. The two views
     * are always shown and hidden together.
     */
    private lateinit var mLinearLayoutParent: LinearLayout
    /**
     * Time of the last accepted tap, taken from SystemClock.elapsedRealtime. It is shared by the
     * login, sign-in and register handlers, so a tap on any of them within 1000 ms of another
     * accepted tap is ignored.
     */
    private var lastClickTime: Long = 0
    private var encryptionHelper = AESEncryptionHelper() //this class is useful to encrypt and decrypt values
    /**
     * True while the toolbar is in menu mode. The toolbar navigation click calls onBackPressed
     * only when this is set.
     */
    private var menuMode = false
    /**
     * True when the directory was opened through the widget extra. onBackPressed clears it when
     * leaving the directory.
     */
    private var fromWidgets = false
    /**
     * Used only after it has been initialized: showLoading2 and resetState check isInitialized,
     * and hideLoading2 relies on its catch.
     */
    private lateinit var mProgressDialogBox: ProgressDialogFragment

    /**
     * Turns the dim overlay and sheet into an email app picker. It sets spoken labels on the
     * choices, moves accessibility focus to the title, and makes every choice, the cancel button
     * and the background close the popup.
     */
    private fun showEmailSelectionPopup() {
        // The dimmed background stops taking focus and is hidden from accessibility, so a screen
        // reader lands on the popup title rather than on the overlay.
        relativeLayoutParent.isFocusable = false
        relativeLayoutParent.isFocusableInTouchMode = false
        relativeLayoutParent.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        val mail = getString(R.string.open_email_client)
        val mText_Select_mails = findViewById<TextView>(R.id.text_title)
        mText_Select_mails.text = mail
        mText_Select_mails.isFocusable = true
        mText_Select_mails.isFocusableInTouchMode = true
        mText_Select_mails.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // lifecycleScope runs on the main thread. The 500 ms delay lets this method finish making
        // the popup visible and start its slide animation before focus and the focused event go to
        // the title.
        lifecycleScope.launch {
            delay(500)
            mText_Select_mails.requestFocus()
            mText_Select_mails.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }

        UtilsNew.delegateAccessibility(mText_Select_mails, mail, null, TextView::class.java.name)
        val mText_outlook = findViewById<TextView>(R.id.button_open_outlook)
        val mText_mail = findViewById<TextView>(R.id.button_open_email)
        val mTextGmail = findViewById<TextView>(R.id.button_open_gmail)
        val mTextCancelMailOptions = findViewById<TextView>(R.id.button_cancel)
        val ctx = this

        // Each choice hides the overlay and the sheet before handing off to the email app, so the
        // welcome rows show again when the user returns.
        mText_mail.setOnClickListener{
            relativeLayoutParent.visibility= View.GONE
            mLinearLayoutParent.visibility = View.GONE
                Utils.callEmailApplications(ctx)
        }

        mText_outlook.setOnClickListener{
            relativeLayoutParent.visibility= View.GONE
            mLinearLayoutParent.visibility = View.GONE
                Utils.callOutLookApplication(ctx)
        }

        mTextGmail.setOnClickListener{
            relativeLayoutParent.visibility= View.GONE
            mLinearLayoutParent.visibility = View.GONE
                Utils.callGmailApplication(ctx)
        }

        mTextCancelMailOptions.setOnClickListener{
            relativeLayoutParent.visibility= View.GONE
            mLinearLayoutParent.visibility = View.GONE
        }

        val openEmail = getString(R.string.open_email)
        // One BUTTON role is reused for the email, Gmail and cancel labels below.
        val button1 = AccessibilityRolesEnum.BUTTON
        UtilsNew.delegateAccessibility(
            mText_mail,
            openEmail,
            button1.role,
            Button::class.java.name
        )

        val email = getString(R.string.open_gmail)
        UtilsNew.delegateAccessibility(mTextGmail, email, button1.role, Button::class.java.name)
        val cancel = getString(R.string.cancel)
        UtilsNew.delegateAccessibility(
            mTextCancelMailOptions,
            cancel,
            button1.role,
            Button::class.java.name
        )
        // The overlay is made visible before the sheet starts its slide_down animation, so the
        // sheet slides in over a background that is already shown.
        relativeLayoutParent.visibility= View.VISIBLE
        val slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        mLinearLayoutParent.startAnimation(slide_down)
        mLinearLayoutParent.visibility= View.VISIBLE

        // Tapping the dim area outside the sheet closes the popup the same way cancel does.
        relativeLayoutParent.setOnClickListener{
            relativeLayoutParent.visibility= View.GONE
            mLinearLayoutParent.visibility = View.GONE
        }
    }

    private fun registerUser(
        context: Context,
        appName: String,
        versionCodeName: String,
        appType: String,
        userToken : String,
        deviceId : String
    ){
        lifecycleScope.launch(Dispatchers.IO) {
            userApi.fetchRegions(context,
                appName,
                versionCodeName,
                appType,
                userToken,
                "",
                deviceId,
                mainView = this@WelcomeAddIdCard)
        }
    }
    /**
     * Gives each constraint-layout row one spoken label, made of its title and subtitle joined
     * with no separator. Contact sales is announced as a link and the other three rows as buttons.
     */
    private fun setAccessibilityDescriptions() {
        UtilsNew.delegateAccessibility(mClContactSales, getString(R.string.contact_sales_title) + getString(R.string.contact_sales_subtitle), AccessibilityRolesEnum.LINK.role, Button::class.java.name)

        val desc = getString(R.string.qr_invite_title) + getString(R.string.qr_invite_subtitle)
        UtilsNew.delegateAccessibility(mClQrInvite, desc, AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)

        UtilsNew.delegateAccessibility(mClEmailInvite, getString(R.string.email_invite_title) + getString(R.string.email_invite_subtitle), AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)
        UtilsNew.delegateAccessibility(mClRegisterAccount, getString(R.string.register_account_title) + getString(R.string.register_account_subtitle), AccessibilityRolesEnum.BUTTON.role,Button::class.java.name)
    }

    /**
     * Must run after initViews, because every lateinit view used here is assigned only there.
     * onClick then tells the taps apart by view id.
     */
    private fun setClickListeners() {
        // Login button clicks
        tLoginButton.setOnClickListener(this)
        tRegisterButton.setOnClickListener(this)
        mImageViewMenuIcon.setOnClickListener(this)
        mTextContactSales.setOnClickListener(this)
        mRelativeLayoutLogin.setOnClickListener(this)
        mRelativeLayoutRegister.setOnClickListener(this)
        mRelativeReceivedEmailInvite.setOnClickListener(this)
        mRelativeLayoutContactSales.setOnClickListener(this)
        mRelativeQRInvite.setOnClickListener(this)
        mClEmailInvite.setOnClickListener(this)
        mClQrInvite.setOnClickListener(this)
        mClRegisterAccount.setOnClickListener(this)
        mClContactSales.setOnClickListener(this)
        mTvSignIn.setOnClickListener(this)

    }

    /**
     * Binds every lateinit view and builds their spoken labels. It has to run before any other
     * method that touches these fields, and onCreate calls it first for that reason.
     */
    private fun initViews() {

        tRegisterButton = findViewById(R.id.register_button)
        tLoginButton = findViewById(R.id.login_button)
        toolbar = findViewById(R.id.toolbar)
        mImageViewMenuIcon = findViewById(R.id.menu_icon)
        mImageViewAppIcon = findViewById(R.id.app_icon)
        mTextViewAppName = findViewById(R.id.app_name_text)
        mTextViewDigitalIdCards = findViewById(R.id.digital_id_cards_text)
        mCoordinatorLayout = findViewById(R.id.coordinatorLayout)
        layoutId123Logo = findViewById(R.id.layout_id123_logo)
        mTextContactSales = findViewById(R.id.text_contact_sales)
        mTvSignIn = findViewById(R.id.txtSignIn)
        // The spoken label is the sign-in text followed directly by the accessibility button
        // suffix.
        Utils.delegateAccessibility(mTvSignIn, getString(R.string.sign_in)+getString(R.string.accessibility_button))

        mTextViewCreateAccountMustHaveReceived = findViewById(R.id.tvRegisterAccountSubLabel)
        mTextRegisterLearn = findViewById(R.id.text_register_learn)

        mTextIdCards = findViewById(R.id.text_id_cards)

        // Both sides of this test are fixed literals that differ, so the negated test is true and
        // the other-apps label is set.
        if (!"campuspass".equals("cardhub", ignoreCase = true)) {
            mTextIdCards.text = getString(R.string.id_cards_other_apps)
        }
        ViewCompat.setAccessibilityHeading(mTextIdCards, true)

        mRelativeLayoutLogin = findViewById(R.id.relative_parent_login)
        mRelativeLayoutRegister = findViewById(R.id.relative_parent_register)
        mRelativeReceivedEmailInvite = findViewById(R.id.relative_received_an_email_invite)
        mRelativeLayoutContactSales = findViewById(R.id.relative_parent_contact_sales)
        mRelativeQRInvite = findViewById(R.id.relative_scan_qr)
        mClEmailInvite = findViewById(R.id.cl_received_an_email_invite)
        mClQrInvite = findViewById(R.id.cl_qr_invite)
        mClRegisterAccount = findViewById(R.id.cl_register_account)
        mClContactSales = findViewById(R.id.cl_contact_sales)
        mLayoutWelcomeMenu = findViewById(R.id.layout_welcome_menu)
        // relativeLayoutParent is the dim overlay and mLinearLayoutParent the sheet inside it.
        // Both are used by showEmailSelectionPopup and onPause.
        relativeLayoutParent = findViewById(R.id.relative_email_selection_popup)
        mLinearLayoutParent = findViewById(R.id.linear_email_selection_popup)
        // Each invite or account row gets a spoken label of title, description and hint joined by
        // spaces, followed by the button or link suffix.
        Utils.delegateAccessibility(mRelativeReceivedEmailInvite, getString(R.string.received_email_invite)+" "+getString(R.string.email_invite_subtitle)+" "+getString(R.string.email_invite_hint)+getString(R.string.accessibility_button))
        Utils.delegateAccessibility(mRelativeQRInvite, getString(R.string.scan_qr)+" "+getString(R.string.qr_invite_description)+" "+getString(R.string.qr_invite_hint)+getString(R.string.accessibility_button))
        Utils.delegateAccessibility(mRelativeLayoutLogin, getString(R.string.sign_in)+getString(R.string.accessibility_button))
        Utils.delegateAccessibility(mRelativeLayoutRegister, getString(R.string.register_account_title)+" "+getString(R.string.register_account_subtitle)+" "+getString(R.string.register_account_hint)+getString(R.string.accessibility_button))
        Utils.delegateAccessibility(mRelativeLayoutContactSales, getString(R.string.contact_sales_title)+" "+getString(R.string.contact_sales_subtitle)+" "+getString(R.string.contact_sales_hint)+getString(R.string.accessibility_link))
        mTextDontHaveAccount = findViewById(R.id.tv_dont_have_acc)


        // showing the register account option with its own texts for the other apps
        if (!"campuspass".equals("cardhub", ignoreCase = true)) {
            mClRegisterAccount.visibility = View.VISIBLE
            mTextViewCreateAccountMustHaveReceived.text = resources.getString(R.string.register_account_sub_label)
            mTextRegisterLearn.text = resources.getString(R.string.register_learn_more)
        }

        // The span runs from 0 to the full length, so the whole sign-in text is underlined. append
        // keeps any text already in mTvSignIn and adds this after it.
        val spannableSignIn = SpannableString(getString(R.string.sign_in))
        spannableSignIn.setSpan(UnderlineSpan(), 0, spannableSignIn.length, 0)
        mTvSignIn.append(spannableSignIn)
    }

    private lateinit var toolbar: Toolbar
    private lateinit var mImageViewAppIcon: ImageView
    private lateinit var mTextViewAppName: TextView
    private lateinit var mTextViewDigitalIdCards: TextView
    private lateinit var tLoginButton: TextView
    private lateinit var mTextViewCreateAccountMustHaveReceived: TextView
    private lateinit var mTextRegisterLearn: TextView
    private lateinit var tRegisterButton: TextView
    private lateinit var mTextDontHaveAccount: TextView
    private lateinit var mImageViewMenuIcon: ImageView
    private lateinit var mTextContactSales : TextView
    private lateinit var layoutId123Logo: LinearLayout
    private lateinit var mTextIdCards : TextView
    private lateinit var mTvSignIn : TextView
    private lateinit var mLayoutWelcomeMenu: LinearLayout

    /**
     * Filled on the device-check thread with the device-uuid and country-locale entries, then
     * handed to Analytics.setHeaders.
     */
    private val headers = HashMap<String, String>()

    /**
     * Stores fromMenu in menuMode and repaints the toolbar background. The menu icon is hidden in
     * both modes.
     */
    private fun setToolbarMode(fromMenu: Boolean) {
        toolbar.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.toolbar_background, null))
        mImageViewMenuIcon.visibility = View.GONE
        menuMode = fromMenu
    }

    companion object {
        private var TAG : String = "WelcomeAddIdCard"
    }

    /**
     * Applies one importantForAccessibility mode to the welcome header views. This lets
     * updateToolbarForFragment hide them from screen readers while a fragment covers them and
     * bring them back afterwards.
     */
    private fun setImportantForAccessibility(mode : Int) {
        tLoginButton.importantForAccessibility = mode
        mImageViewMenuIcon.importantForAccessibility = mode
        mImageViewAppIcon.importantForAccessibility = mode
        mTextViewAppName.importantForAccessibility = mode
        mTextViewDigitalIdCards.importantForAccessibility = mode
        layoutId123Logo.importantForAccessibility = mode
        tRegisterButton.importantForAccessibility = mode
    }

    /**
     * Chooses the toolbar state from whether the container holds a fragment, and runs on every
     * back-stack change through updateMenuVisibility. With a fragment present, the up arrow and
     * title show and the header views are hidden from accessibility; with none, all of that is
     * reversed.
     */
    private fun updateToolbarForFragment() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currentFragment != null) {
            // In fragment mode
            if (supportActionBar != null) {
                // The null checks cover the case where no action bar has been installed yet.
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setDisplayShowTitleEnabled(true)
            }
            toolbar.clearFocus()
            toolbar.isFocusable = true
            toolbar.isFocusableInTouchMode = true
            // A focusable toolbar takes focus while a fragment is shown, giving keyboard and
            // screen-reader users a start point above the fragment.
            toolbar.requestFocus()
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        } else {
            // In activity mode
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setDisplayShowTitleEnabled(false)
            }
            toolbar.clearFocus()
            toolbar.isFocusable = false
            toolbar.isFocusableInTouchMode = false
            toolbar.requestFocus()
            // Any title left on the toolbar is cleared when no fragment is shown.
            toolbar.title = null
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        }
    }

    /**
     * setSupportActionBar must run before supportActionBar is read, or the !! calls would throw.
     * The title is set to an empty string so no label shows at first.
     */
    private fun setupToolbar() {
        toolbar.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.toolbar_background, null))
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }


    /**
     * Sends every stored email to the region registration call, together with the user and device
     * tokens, the device id and the DEFAULT_REGION saved by onGetRegionsSuccessServerEvent. It
     * runs on Dispatchers.IO, and any failure is logged and dropped.
     */
    private fun callRegionRegisterApi() {
        Timber.tag("DashboardNativeActivity")
            .d("callRegionRegisterAPI on splash")
        lifecycleScope.launch(Dispatchers.IO) {
            try {

                var emailList: MutableList<String> = ArrayList()
                //fetching all the email Ids for API calling
                val mAlternateEmailList = preferences.getStringList("ALTERNATE_EMAILS") as List<String>
                emailList.addAll(mAlternateEmailList)
                emailList.add(preferences.getString2(this@WelcomeAddIdCard, "EMAIL_ID"))

                val appName = "campuspass"
                val version = Utils.getVersionCodeName(this@WelcomeAddIdCard, false)
                val appType = getString(R.string.app_type)
                val userToken = preferences.getString2(this@WelcomeAddIdCard, "USER_TOKEN")
                val deviceToken = preferences.getString2(this@WelcomeAddIdCard, "DEVICE_TOKEN")
                val deviceId = DeviceID().getDeviceId(this@WelcomeAddIdCard)
                val defaultRegion = preferences.getString2(this@WelcomeAddIdCard, "DEFAULT_REGION")
                userApi.registerRegions(
                    this@WelcomeAddIdCard,
                    appName,
                    version,
                    appType,
                    userToken,
                    deviceToken,
                    deviceId,
                    defaultRegion,
                    ArrayList(emailList),
                    mainView = this@WelcomeAddIdCard
                )
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * setIntent makes the newest intent the one that getRequestCodeExtra reads later, so a
     * REQUEST_CODE delivered through onNewIntent replaces the one from launch.
     */
    private fun handleIntentExtras(intent: Intent) {
        setIntent(intent)
        if (intent.extras != null) {
            val mIntentExtra = intent.extras
            // The widget branch needs this extra to equal FROM_WIDGETS, ignoring case, and the app
            // name test to pass. It then switches to menu mode, marks fromWidgets and opens the
            // directory.
            val callFrom = mIntentExtra!!.getString("FROM_WIDGETS_PENDING_INTENT")
            if (callFrom != null && "campuspass".equals("cardhub", ignoreCase = true) && callFrom.equals(
                    "FROM_WIDGETS", ignoreCase = true
                )) {
                setToolbarMode(true)
                fromWidgets = true
                Utils.callFragmentWithoutBundle(DirectoryFragment(), this@WelcomeAddIdCard, "Search Directory")
            }
        }
    }

    /**
     * Runs the root check and header setup on a plain background thread, so onCreate does not wait
     * for them. A failure to start the thread is only logged.
     */
    private fun startDeviceCheckThread() {
        try {
            val executeThread: Thread = object : Thread() {
                override fun run() {
                    val checkPhone = RootChecker(this@WelcomeAddIdCard)
                    // Constants.IS_DEVICE_ROOTED is written only when the check reports a rooted
                    // device. On other devices it keeps whatever value it already had.
                    if (checkPhone.isDeviceRooted()) {
                        Constants.IS_DEVICE_ROOTED = checkPhone.isDeviceRooted()
                        // DialogBox touches views, so it is built on the UI thread. Its listener
                        // does nothing on any button.
                        runOnUiThread {
                            DialogBox(
                                this@WelcomeAddIdCard,
                                resources.getString(R.string.rooted_device_title),
                                resources.getString(R.string.rooted_device_message),
                                resources.getString(R.string.ok),
                                RegionErrorDialogListener()
                            )
                        }
                    }

                    //device uuid and country locale as http headers
                    headers["device-uuid"] = "android_id"

                    //extracting the country short code of the current locale
                    val country = resources.configuration.locale.country
                    headers["country-locale"] = country

                    // Runs after both entries are in place, so Analytics receives the full map.
                    Analytics.setHeaders(Analytics.DEFAULT, headers)
                }
            }
            executeThread.start()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Builds the fetch arguments with an empty user token and the current device id, then hands
     * them to registerUser.
     */
    private fun sendRegistrationRequest() {
        val versionCodeName = Utils.getVersionCodeName(this, false)
        val appType = resources.getString(R.string.app_type)
        val deviceId = DeviceID().getDeviceId(this@WelcomeAddIdCard)
        registerUser(this,"campuspass",versionCodeName,appType,"",deviceId)
    }

    /**
     * Returns the REQUEST_CODE extra, or 0 when there are no extras or the key is missing, since
     * getInt defaults to 0. A value of 26 makes the login and register rows start their activity
     * for result, and makes back set result 27.
     */
    private fun getRequestCodeExtra(): Int {
        try {
            if (intent.extras != null) {
                return intent.extras!!.getInt("REQUEST_CODE")
            }
        } catch (e: Exception) {
            // no request code available
        }
        return 0
    }

    /**
     * Listener with no actions, used for the rooted-device dialog.
     */
    class RegionErrorDialogListener : IDialogBoxListener {
        override fun getListSelectData(
            i: Int,
            selectData: String,
            selectDataUrl: String,
            organization: Organization
        ) {
        }

        override fun getInputData(input: CharSequence) {}
        override fun onDialogOkPressed() {}
        override fun onDialogCancelPressed() {}
    }

    /**
     * Passed to AskPermission when the camera permission is requested again; neither button adds
     * any action here.
     */
    class CameraPermissionListener : IDialogPermissionListener {
        override fun onDialogAllowPressed() {
            //not used
        }

        override fun onDialogDenyPressed() {
            //not used
        }
    }

    /**
     * Passed to AskPermission when the storage permission is requested again; neither button adds
     * any action here.
     */
    class StoragePermissionListener : IDialogPermissionListener {
        override fun onDialogAllowPressed() {
            //not used here
        }

        override fun onDialogDenyPressed() {
            //not used here
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.startService(this)
        Utils.setWindowFlags(this@WelcomeAddIdCard)
        setContentView(R.layout.activity_welcome_add_id_card)
        try {
            // getInstance is given the application context. A NullPointerException here leaves
            // dbHelper null and is only logged.
            dbHelper = DatabaseHelperDashBoardInfo.getInstance(applicationContext)

        } catch (e: NullPointerException) {
            Timber.tag(TAG).e("Failed to get instance of DatabaseHelperDashBoardInfo")
        }
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        // initViews must come before setClickListeners, setAccessibilityDescriptions, onNewIntent
        // and setupToolbar, since all of them read the lateinit views it assigns.
        initViews()
        setClickListeners()
        setAccessibilityDescriptions()

        // Passing the launch intent through onNewIntent runs the same extras handling on first
        // launch as for later intents.
        onNewIntent(intent)

        setupToolbar()
        // Navigation taps go back only in menu mode; otherwise the arrow does nothing.
        toolbar.setNavigationOnClickListener {
            if (menuMode) onBackPressed()
        }
        // Each back-stack change recomputes the toolbar, menu and accessibility state for the
        // fragment now on top.
        supportFragmentManager.addOnBackStackChangedListener { updateMenuVisibility() }

        //showing dialog box to user when sso is invalid
        Utils.showDialogBoxWhenSSOStateInvalid(this@WelcomeAddIdCard, preferences)
        Timber.tag("DashboardNativeActivity").d("getRegionFromApi() from welcome 1")
        // The regions fetch starts here, but the @Subscribe handlers receive events only after
        // onResume registers this activity with the bus.
        sendRegistrationRequest()
        startDeviceCheckThread()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentExtras(intent)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering pairs with the register call in onResume, so bus events are not handled
        // while the activity is paused. The email popup is closed so it is not still open when the
        // user comes back.
        BusProvider.getBus().unregister(this)
        relativeLayoutParent.visibility= View.GONE
        mLinearLayoutParent.visibility = View.GONE
    }

    /**
     * Handles request codes 7, 8 and 9, which use the storage, camera and location strings and
     * Constants arrays. Each branch scans the results and then does one of three things: continues
     * the action if the scan counts as granted, offers app settings if a permission is denied
     * without a rationale, or asks again through AskPermission with the same code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var isDeniedPermanently = false
        if (requestCode == 7) {
            val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
            val mDialogBoxTitle: String
            // Only a CardCreateFragment in the container changes the message, based on AppState's
            // published flag, and only it opens the gallery on success.
            val isAddorEditfrnt = fragment is CardCreateFragment
            if (isAddorEditfrnt) {
                val mDashBoardActivity = AppState.getInstance()
                if (mDashBoardActivity!!.published) {
                    mDialogBoxTitle = resources.getString(R.string.write_storage_permission)
                } else {
                    mDialogBoxTitle = resources.getString(R.string.storage_permission_to_select_a_photo)
                }
            } else {
                mDialogBoxTitle = resources.getString(R.string.storage_permission_to_select_a_photo)
            }
            // The loop result depends on every permission checked. A permission that needs a
            // rationale sets isAllGranted to false, and a later granted permission does not set it
            // back to true. A permission that is neither granted nor rationale-eligible counts as
            // permanently denied and stops the loop.
            var isAllGranted = false
            for (i in permissions.indices) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    isAllGranted = false
                } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != 0) {
                    isDeniedPermanently = true
                    break
                } else {
                    // Worked cases: [granted, granted] gives true and then true. [rationale,
                    // granted] gives false and then 1 == 0 || false, which is still false. An
                    // empty permissions array skips the loop and leaves both flags false, so the
                    // else branch asks again.
                    isAllGranted = i == 0 || isAllGranted
                }
            }

            if (isAllGranted) {
                if (isAddorEditfrnt) {
                    Utils.galleryOpen(this, 1)
                }
            } else if (isDeniedPermanently) {

                //Asking user to enable permission in settings
                val dialogBoxTitle = resources.getString(R.string.permission_required)
                val dialogBoxPositiveButton = resources.getString(R.string.go_to_settings)
                val dialogBoxNegativeButton = resources.getString(R.string.cancel)
                // The settings dialog's OK button opens this app's details screen in system
                // settings; the other callbacks are empty.
                DialogBox(this,
                    dialogBoxTitle,
                    mDialogBoxTitle,
                    dialogBoxPositiveButton,
                    dialogBoxNegativeButton,
                    object : IDialogBoxListener {
                        override fun onDialogOkPressed() {
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this@WelcomeAddIdCard.packageName)
                            )
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@WelcomeAddIdCard.startActivity(intent)
                        }

                        override fun onDialogCancelPressed() {

                        }

                        override fun getInputData(input: CharSequence) {

                        }

                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                        }
                    })

            } else {
                // Requests again with the same code 7, so the new result comes back into this
                // method.
                val permission: Array<String> = Constants.storagePermissionsRequired
                val requestCode: Int = 7
                val dialogTitle = getString(R.string.storage_permission)
                val storagePermissionListener : IDialogPermissionListener = StoragePermissionListener()

                AskPermission(
                    permission,
                    requestCode,
                    this,
                    true,
                    dialogTitle,
                    mDialogBoxTitle,
                    storagePermissionListener
                )
            }
        } else if (requestCode == 8) {
            var isAllGranted = false
            for (i in permissions.indices) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    isAllGranted = false
                } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != 0) {
                    isDeniedPermanently = true
                    break
                } else {
                    isAllGranted = i == 0 || isAllGranted
                }
            }
            if (isAllGranted) {
                // With the camera granted, CameraOverlayActivity starts for result with code 2.
                Utils.startActivityResult(this, CameraOverlayActivity::class.java, 2, true)
            } else if (isDeniedPermanently) {
                val dialogBoxTitle = resources.getString(R.string.camera_permission)
                val dialogBoxMessage = resources.getString(R.string.camera_scanner_permission)
                val dialogBoxPositiveButton = resources.getString(R.string.go_to_settings)
                val dialogBoxNegativeButton = resources.getString(R.string.cancel)
                DialogBox(this,
                    dialogBoxTitle,
                    dialogBoxMessage,
                    dialogBoxPositiveButton,
                    dialogBoxNegativeButton,
                    object : IDialogBoxListener {
                        override fun onDialogOkPressed() {
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this@WelcomeAddIdCard.packageName)
                            )
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@WelcomeAddIdCard.startActivity(intent)
                        }
                        override fun onDialogCancelPressed() {

                        }
                        override fun getInputData(input: CharSequence) {

                        }
                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                        }
                    })
            } else {
                // Requests again with code 8, so the next camera result returns to this branch.
                val permission: Array<String> = Constants.cameraPermissionsRequired
                val requestCode: Int = 8
                val dialogTitle = getString(R.string.camera_permission)
                val dialogMessage = getString(R.string.camera_scanner_permission)
                val cameraListener : IDialogPermissionListener = CameraPermissionListener()

                AskPermission(
                    permission,
                    requestCode,
                    this,
                    true,
                    dialogTitle,
                    dialogMessage,
                    cameraListener
                )
            }
        } else if (requestCode == 9) {
            var isAllGranted = false
            for (i in permissions.indices) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    isAllGranted = false
                } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != 0) {
                    isDeniedPermanently = true
                    break
                } else {
                    // Here any granted permission sets the flag to true, so the last permission
                    // that needs no rationale decides the outcome. For example, [rationale,
                    // granted] ends true, unlike the storage and camera loops.
                    isAllGranted = true
                }
            }

            if (isAllGranted) {
                val location = LocationHelper(this)
                // Utils.latLong is updated only when LocationHelper reports it can get a location;
                // otherwise the old values stay.
                if (location.canGetLocation()) {
                    Utils.latLong[0] = location.getLatitude()
                    Utils.latLong[1] = location.getLongitude()
                }
            } else if (isDeniedPermanently) {
                val dialogTitle = resources.getString(R.string.permission_required)
                val dialogMessage = resources.getString(R.string.location_permission)
                val dialogBoxPositiveButton = resources.getString(R.string.go_to_settings)
                val dialogBoxNegativeButton = resources.getString(R.string.cancel)
                DialogBox(this,
                    dialogTitle,
                    dialogMessage,
                    dialogBoxPositiveButton,
                    dialogBoxNegativeButton,
                    object : IDialogBoxListener {
                        override fun onDialogOkPressed() {
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this@WelcomeAddIdCard.packageName)
                            )
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@WelcomeAddIdCard.startActivity(intent)
                        }

                        override fun onDialogCancelPressed() {
                        }

                        override fun getInputData(input: CharSequence) {

                        }

                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                        }
                    })
            } else {
                val permission = Constants.locationPermissionsRequired
                val requestCode: Int = 9
                val dialogTitle = getString(R.string.permission_required)
                val dialogMessage = resources.getString(R.string.location_permission)
                // When the user allows in the app's own prompt, they are also sent to the location
                // settings alert if location services are off.
                val locationPermissionListener = object : IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        if (!Utils.isLocationEnabled(this@WelcomeAddIdCard)) {
                            Utils.showSettingsAlert(this@WelcomeAddIdCard)
                        }
                    }

                    override fun onDialogDenyPressed() {
                    }
                }

                AskPermission(
                    permission,
                    requestCode,
                    this,
                    true,
                    dialogTitle,
                    dialogMessage,
                    locationPermissionListener
                )
            }
        }
    }

    /**
     * Codes 37 and 26 with RESULT_OK both pop the top fragment and clear AppState.pinned; 37 then
     * moves to the dashboard, and 26 finishes this activity. For any code, the result is then
     * forwarded to each listed fragment type still in the manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 37 && resultCode == RESULT_OK) {
            // popBackStackImmediate performs the pop now, before the next step starts an activity
            // or finishes.
            supportFragmentManager.popBackStackImmediate()
            AppState.getInstance()?.pinned = false
            Utils.startActivityFinish(this, DashboardNativeActivity::class.java, null, false)
        }
        if (requestCode == 26 && resultCode == RESULT_OK) {
            supportFragmentManager.popBackStackImmediate()
            AppState.getInstance()?.pinned = false
            finish()
        }
        val fragmentList = supportFragmentManager.fragments
        for (fragment in fragmentList) {
            if (fragment is SettingsFragment ||
                fragment is MyDevicesFragment ||
                fragment is ProfileFragment ||
                fragment is AddPhoneFragment ||
                fragment is CardFormFragment ||
                fragment is CardCreateFragment ||
                fragment is EditPhoneFragment ||
                fragment is CardCreateFragment ||
                fragment is DirectoryFragment ||
                fragment is AddAlternateEmailFragment ||
                fragment is IssueCardFragment || fragment is GetHelpFragment
            ) {
                // Forwarding by hand lets these fragments react to results of activities that were
                // started from this activity.
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Runs on each back-stack change after updateToolbarForFragment. If the fragment in the
     * container is one of the listed types, the ID cards title, sign-in text and welcome menu are
     * hidden; otherwise, including when no fragment is shown, they are visible. The menu icon is
     * hidden in both cases.
     */
    private fun updateMenuVisibility() {
        // Check which fragment is currently in focus
        updateToolbarForFragment()
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        val isNoMenuFragmentVisible = currentFragment is AboutFragment ||
                currentFragment is InfoWebViewFragment ||
                currentFragment is DirectoryFragment ||
                currentFragment is OrganizationResultFragment ||
                currentFragment is AddRequestFragment ||
                currentFragment is TermsConditionsFragment ||
                currentFragment is CardCreateFragment ||
                currentFragment is CardTemplateFragment ||
                currentFragment is AppStatsFragment ||
                currentFragment is CardFeedbackTermsFragment ||
                currentFragment is RegionListFragment ||
                currentFragment is CardCreateFragment ||
                currentFragment is CardFormFragment ||
                currentFragment is DigitalSignatureFragment ||
                currentFragment is GetHelpFragment

        if(!isNoMenuFragmentVisible) {
            mImageViewMenuIcon.visibility = View.GONE
            mTextIdCards.visibility = View.VISIBLE
            mTvSignIn.visibility = View.VISIBLE
            mLayoutWelcomeMenu.visibility = View.VISIBLE
        }else{
            mImageViewMenuIcon.visibility = View.GONE
            mTextIdCards.visibility = View.GONE
            mTvSignIn.visibility = View.GONE
            mLayoutWelcomeMenu.visibility = View.GONE
        }
    }

    /**
     * Any regions fetch error shows the regions_error toast; the event's contents are not read.
     */
    @Subscribe
    fun onGetRegionsErrorServerEvent(errorResponseEvent: ErrorInfo) {
        val errorInfo = getString(R.string.regions_error)
        Utils.showToastMessage(errorInfo, this@WelcomeAddIdCard, true)
    }
    @Subscribe
    fun onGetRegionsRegistrationErrorServerEvent(errorResponseEvent: ErrorMessage) {
    }
    /**
     * Only a non-null event whose status equals success, ignoring case, is processed. The database
     * work runs in a new CoroutineScope on Dispatchers.IO that is not tied to the activity's
     * lifecycle, so it can keep going after the activity is gone.
     */
    @Subscribe
    fun onGetRegionsRegistrationSuccessServerEvent(regionRegistrationsResponseEvent: RegistrationHolder?) {
        if (regionRegistrationsResponseEvent != null
            && regionRegistrationsResponseEvent.registrationBody.status.equals(
                "success",
                ignoreCase = true
            )
        ) {
            //Updating local sqlite database with incoming data in the background
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The LinkedHashSet keeps the region names in response order and drops
                    // repeats; null regions are left out.
                    val dialogFutures: MutableSet<String> = LinkedHashSet()

                    // Process the registrations
                    val registrations = regionRegistrationsResponseEvent.registrationBody.registrations
                    if (registrations != null) {
                        for (regions in registrations) {
                            val region = regions.region
                            if (region != null) {
                                dialogFutures.add(region)
                            }
                            val users = regions.users
                            if (users != null) {
                                for (regionUsers in users) {
                                    // A fresh User carries only the email. It is stored with a
                                    // null second argument and the entry's region, which may be
                                    // null.
                                    val dialogBox = com.telsanor.model.submodel.User()
                                    dialogBox.email = regionUsers.email
                                    dbHelper?.insertUserInfo(dialogBox, null, region)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error processing region registration response")
                }
            }
        }
    }
    /**
     * Regions must be stored before the default region lookup, and DEFAULT_REGION must be saved
     * before callRegionRegisterApi reads it, so these three steps must stay in this order.
     */
    @Subscribe
    fun onGetRegionsSuccessServerEvent(regionsResponseEvent: RegionsDataHolder?) {
        // The outer try covers launching the coroutine; the inner one catches a failure inside the
        // IO block, such as a null event or a null dbHelper.
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                try {

                //added regions data into database
                dbHelper!!.insertRegionTable(regionsResponseEvent!!.regionsData.regions)
                // CountryInfoJson maps the locale's country code to a region short code, and the
                // abbreviation of the matching stored region becomes the default.
                val regionAbbr = dbHelper!!.getRegion(CountryInfoJson().getDefaultRegionShortCode(this@WelcomeAddIdCard, resources.configuration.locale.country)).abbr
                preferences.putString2(this@WelcomeAddIdCard, "DEFAULT_REGION", regionAbbr)
                // callRegionRegisterApi launches its own IO coroutine and returns at once.
                callRegionRegisterApi()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Shows the progress dialog only if it exists and is not already added, so repeated calls do
     * not show it twice.
     */
    override fun showLoading2() {
        if (this::mProgressDialogBox.isInitialized) {
            if (!mProgressDialogBox.isAdded) mProgressDialogBox.show(
                supportFragmentManager,
                "ProgressDialogFragment"
            )
        }
    }

    override fun hideLoading2() {
        try {
            // Reaching lateinit before assignment throws here, and the catch turns hideLoading2
            // into a no-op in that case.
            if (mProgressDialogBox.isAdded) mProgressDialogBox.dismiss()
        } catch (e: Exception) {
            // the dialog may not have been created yet
        }
    }

    /**
     * Swaps in a new ProgressDialogFragment, but only once one has been set, so an unset field
     * stays unset.
     */
    override fun resetState() {
        if (this::mProgressDialogBox.isInitialized) {
            mProgressDialogBox = ProgressDialogFragment()
        }
    }

    /**
     * Wraps the base context with the resources LocaleManager returns for the saved language
     * before the activity uses it, so this activity's string lookups follow that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
    }

    /**
     * Taps are told apart by view id, and the row and constraint-layout variants of an option
     * share one branch.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.relative_parent_login -> {
                // Debounce example: with lastClickTime at 5000, a tap at 5600 gives 600 < 1000 and
                // is dropped, while a tap at 6000 passes and becomes the new lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                try {
                    // A null dbHelper and an empty region list both take the else path, which
                    // sends the regions request again instead of opening login.
                    val regionsList: List<*>? = dbHelper?.regionList
                    Timber.tag("DashboardNativeActivity").d("Region List from welcome 1: $regionsList")
                    if (regionsList != null && regionsList.isNotEmpty()) {
                        // Code 26 means this screen was started with REQUEST_CODE 26. Login is
                        // then started for result with the same code, and onActivityResult
                        // finishes this activity on RESULT_OK.
                        if (getRequestCodeExtra() == 26) {
                            Utils.startActivityForResult(this@WelcomeAddIdCard, LoginEmailPhoneActivity::class.java, null, true, 26, "Log In")
                        } else {
                            Utils.startActivity(this@WelcomeAddIdCard, LoginEmailPhoneActivity::class.java, null, true, "Log In")
                        }
                    } else {
                        pendingLogin = true
                        sendRegistrationRequest()
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }

            R.id.txtSignIn -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                try {
                    val regionsList: List<*>? = dbHelper?.regionList
                    Timber.tag("DashboardNativeActivity").d("Region List from welcome 2: $regionsList")
                    // This branch reads dbHelper with !!, so a null helper throws and the catch
                    // logs it with no navigation.
                    if (dbHelper!!.regionList.isNotEmpty()) {
                        if (getRequestCodeExtra() == 26) {
                            Utils.startActivityForResult(this@WelcomeAddIdCard, LoginEmailPhoneActivity::class.java, null, true, 26, "Log In")
                        } else {
                            Utils.startActivity(this@WelcomeAddIdCard, LoginEmailPhoneActivity::class.java, null, true, "Log In")
                        }
                    } else {
                        pendingLogin = true
                        sendRegistrationRequest()
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }

            R.id.relative_parent_register, R.id.cl_register_account -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                try {
                    if (dbHelper!!.regionList.isNotEmpty()) {
                        if (getRequestCodeExtra() == 26) {
                            Utils.startActivityForResult(this@WelcomeAddIdCard, RegistrationActivity::class.java, null, true, 26, "Register")
                        } else if (!"campuspass".equals("cardhub", ignoreCase = true)) {
                            try {
                                Utils.callBrowserOrAppByLink(this@WelcomeAddIdCard, LoginUrls.DEFAULT.url() + "?app=campuspass" + Utils.urlParams())
                            } catch (e: Exception) {
                                Timber.d(e)
                            }
                        } else {
                            try {
                                Utils.startActivity(this@WelcomeAddIdCard, RegistrationActivity::class.java, null, true, "Register")
                            } catch (e: Exception) {
                                Timber.d(e)
                            }
                        }
                    } else {
                        pendingRegistration = true
                        sendRegistrationRequest()
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }

            R.id.relative_received_an_email_invite, R.id.cl_received_an_email_invite  -> {
                    showEmailSelectionPopup()
            }

            // The QR rows open QRCodeInviteActivity with an empty Bundle, with no region check and
            // no debounce.
            R.id.relative_scan_qr, R.id.cl_qr_invite -> Utils.startActivity(this@WelcomeAddIdCard, QRCodeInviteActivity::class.java, Bundle(), true, getString(R.string.qr_code_invite))

            // The row variant adds the app query parameter; the text link below opens the same
            // page without it.
            R.id.relative_parent_contact_sales, R.id.cl_contact_sales -> Utils.callBrowserOrAppByLink(this@WelcomeAddIdCard, "https://sales.example/app/contact-sales?app=campuspass")

            R.id.text_contact_sales -> Utils.callBrowserOrAppByLink(this@WelcomeAddIdCard, "https://sales.example/app/contact-sales")
            // These two buttons skip the region check and always open their activity once past the
            // debounce.
            R.id.login_button -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                Utils.startActivity(this@WelcomeAddIdCard, LoginEmailPhoneActivity::class.java, null, true, "Log In")
            }

            R.id.register_button -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                Utils.startActivity(this@WelcomeAddIdCard, RegistrationActivity::class.java, null, true, "Register")

            }

            // Enters menu mode before showing AboutFragment, so the navigation arrow goes back
            // from it.
            R.id.menu_icon -> {
                setToolbarMode(true)
                Utils.callFragmentWithoutBundle(AboutFragment(), this@WelcomeAddIdCard, "App Info")
            }

        }
    }
    /**
     * Adjusts the toolbar mode for the fragment being left, then lets super pop it. The exception
     * is a DirectoryFragment with a saved SUCCESS_DASHBOARD value, which returns before super.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currentFragment is AboutFragment) {
            setToolbarMode(false)
        }else if(currentFragment is DirectoryFragment){
            // A non-empty SUCCESS_DASHBOARD value leaves this screen: a pinned AppState clears the
            // pin and opens the dashboard, otherwise the activity just finishes.
            if (preferences.getString2(this, "SUCCESS_DASHBOARD").isNotEmpty()) {
                if (AppState.getInstance()!!.pinned) {
                    AppState.getInstance()?.pinned = false
                    Utils.startActivityFinish(this@WelcomeAddIdCard, DashboardNativeActivity::class.java, null, false)
                } else {
                    finish()
                }
                return
            }else if(!fromWidgets){
                setToolbarMode(true)
            }else {
                fromWidgets = false
                setToolbarMode(false)
            }
        }else{
            if (getRequestCodeExtra() == 26) {
                // Result 27 is set before super handles back, so a caller that used code 26
                // receives it when this activity closes.
                setResult(27)
            }
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        SignInManager.update(applicationContext)
        AppState.getInstance()!!.exported = false
        UtilsNew.resetVariables()
        BusProvider.getBus().register(this)
    }
}
