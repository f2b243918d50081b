/*
 * Base activity that dashboard screens extend. It turns each incoming intent into a fragment,
 * another activity or a dialog, since both onCreate and onNewIntent run handleDeepLinkIntent. It
 * drives back navigation by the type of fragment in R.id.container, and it gates resumes behind a
 * passcode activity or a fingerprint prompt. Subclasses supply the abstract hooks that open
 * fragments and call APIs. State is shared through the AppState singleton, static flags in
 * Constants and the companion, and EncryptedPrefs keys, where a non-empty SUCCESS_DASHBOARD value
 * marks a user who already reached the dashboard. pendingDeepLinkLaunch links the deep-link path
 * to the lock callbacks, which replay it after unlocking.
 */
package com.dorbedex.dorbedex

import alternateemail.AddAlternateEmailFragment
import alternateemail.ProfileFragment
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import fingerprint.FingerprintHelper
import com.camera.overlay.CameraOverlayActivity
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.zenmedex.model.Organization
import com.utilities.ActionEnum
import com.utilities.AddCardEnum
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.DialogBox
import com.utilities.DialogTwoButton
import com.utilities.DialogTwoButtonClickListener
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.IDialogPermissionListener
import com.utilities.LocaleManager
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.singleton.DataHolder
import app.dashboard.DashboardInteractor
import app.dashboard.LoadingView
import dialog.DialogViewModel
import java.util.Locale
import java.util.TreeSet
import jwt.JwtParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationHelper
import app.carddetail.MyCardsDetailFragment
import app.carddetail.MyCardsFragment
import app.notification2.NotificationDetailFragment2
import com.utilities.pushnotification.NotificationDataPayloadModel
import app.notification2.NotificationFragment
import app.prefs.EncryptedPrefs
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.FunctionAdapter
import app.login.region.RegionLoginFragment
import app.login.region.RegionSwitchMenuFragment
import app.regions.LoginCallback
import app.regions.RegionListFragment
import com.dorbedex.dorbedex.R
import app.settings.AboutFragment
import app.settings.AddPhoneFragment
import app.settings.InfoWebViewFragment
import app.settings.MyDevicesFragment
import settings.OTPVerificationFragment
import app.settings.SettingsFragment
import timber.log.Timber
import ui.CardAddFragment
import app.ui.CardCreateFragment
import app.ui.CardFormFragment
import app.ui.CardTemplateFragment
import app.ui.DirectoryFragment
import ui.EditCardFragment
import app.ui.EditPhoneFragment
import app.ui.InvitationFragment
import app.ui.InvitationFragment2
import app.ui.IssueCardFragment
import com.utilities.NextStepFragment
import app.ui.OrganizationResultFragment
import dashboard.viewmodel.DashboardViewModel

/**
 * Implements the fingerprint callbacks that appLock reports to and the onLoginFailed callback.
 * RegionLoginFragment instances created here receive this activity in their constructor.
 */
abstract class BaseDashboardActivity : AppCompatActivity(), LoginView, LoginUrls, LoadingView,
    LoginCallback, FingerprintHelper.Callback {

    /**
     * Set by the first back press when no fragments are attached and cleared by a posted reset 2 s
     * later; a second press inside that window exits the app.
     */
    private var backPressedOnce = false
    /**
     * Set once the exit path has been taken. From then on onBackPressHandlerNav returns at once,
     * so extra presses during the 600 ms exit delay do nothing.
     */
    private var isLogoutPending = false
    /**
     * True while a fragment-specific back action is in progress. It is cleared 500 ms after each
     * handled press, and a press arriving in that window only pops the back stack.
     */
    private var isBackHandling = false
    /**
     * Set inside the posted deep-link launch. The lock callbacks consume it to run
     * launchDeepLinkDashboard again after unlocking, and several back branches read it to finish
     * the activity instead of popping when no dashboard has been reached.
     */
    private var pendingDeepLinkLaunch = false
    /**
     * Keeps onResume and onPause from registering or unregistering this activity on the bus twice.
     */
    private var isRegisteredToBus = false
    /**
     * These five are copied from the intent extras by setBundle, and organization is then passed
     * to the deep-link navigation fragment.
     */
    private var organization: Organization? = null
    private var cardLetter: String? = null
    private var customMessage: String? = null
    private var imageUri: String? = null
    private var pickSource: String? = null
    /**
     * Replaced in onCreate. It holds the SUCCESS_DASHBOARD, CURRENT_REGION and refresh flags that
     * most branches below test.
     */
    private var preferences: EncryptedPrefs =  EncryptedPrefs()
    /**
     * Holds the cards looked up by the cid deep-link parameter; getFieldsFromCardTypeId then
     * replaces its contents.
     */
    private var cardData: ArrayList<Card> = ArrayList()
    /**
     * Set in onCreate before the launch intent is handled, because the deep-link code dereferences
     * it with !!.
     */
    private var databaseHelper: DatabaseHelperDashBoardInfo? = null
    private lateinit var dialogViewModel: DialogViewModel
    /**
     * These are fields rather than locals because the region dialog callbacks read region after
     * handleDeepLinkIntent has returned. jwtType keeps its previous value when the token has no
     * jwt_type claim.
     */
    private var region: String = ""
    private var jwtType: String = ""
    private var dashboardHelper: DashboardInteractor = DashboardInteractor()

    /**
     * Lazy, so the helper is built only when a lock check first needs it, by which time
     * applicationContext exists. Results come back through the onAuthentication callbacks.
     */
    private val appLock: FingerprintHelper by lazy { FingerprintHelper(applicationContext, this, this) }

    private val dashboardViewModel: DashboardViewModel by viewModels()

    /**
     * Registered during construction, as activity-result launchers must be before the activity
     * starts. openPassCode launches it and onLockResult receives the outcome.
     */
    private val lockResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onLockResult(result) }

    /**
     * Static state shared by every instance and kept across activity recreation for the life of
     * the process.
     */
    companion object {
        private val LOG_TAG: String = BaseDashboardActivity::class.java.simpleName
        var currentScreen: String = "DashboardActivity"
        /**
         * Set by onPause; onRestart acts on it once and clears it. onActivityResult also clears
         * it, so returning from a child activity does not count as a pause.
         */
        var isFromPause: Boolean = false
        private var isFromPauseState: Boolean = false
        var isFromDeepLink: Boolean = false
        var isFromSso: Boolean = false
        var dashboardFlag: Boolean = true
        private var loadData = true
        private var progressBarShown = true
        private var loggedIn = false
        private var dashboardEnabled = true
        private var trayShown = true
        private var hourGlassLogout = false
        private var drawerEnabled = true

        /**
         * Each setter below stores its argument into the matching private flag.
         */
        fun setLoadData(value: Boolean) { loadData = value }

        fun removeProgressBar(value: Boolean) { progressBarShown = value }

        fun setLoggedIn(value: Boolean) { loggedIn = value }

        fun setDashboardEnabled(value: Boolean) { dashboardEnabled = value }

        fun isTrayShown(value: Boolean) { trayShown = value }

        fun handleResetHourGlassLogout(value: Boolean) { hourGlassLogout = value }

        fun setDrawerEnable(value: Boolean) { drawerEnabled = value }
    }

    /**
     * Called after leaving the notification list or a notification detail on back.
     */
    abstract fun callNotificationFragment()

    /**
     * Refreshes the dashboard. It is called from onRestart and from several back branches after a
     * fragment is popped.
     */
    abstract fun callSyncApiOnDashboard()

    /**
     * Called by checkCardExistThenIssueCard with isIssueCard true and the deep-link token.
     */
    abstract fun callIssueCardCheckCardExistApi(isIssueCard: Boolean, token: String, isCardActivate: Boolean)

    /**
     * Runs 100 ms after a self or profile123 link arrives.
     */
    abstract fun openSelfFragment()

    /**
     * Runs right after openCamera when request 37 returns RESULT_OK.
     */
    abstract fun callFaceCapture()

    abstract fun openCamera()

    /**
     * Called before a fragment is placed from a deep link or a widget, and in onCreate when
     * fragments were restored.
     */
    abstract fun prepareFragmentContainer()

    /**
     * Runs 100 ms after a link carrying an otp value arrives.
     */
    abstract fun openOtpFragment()

    /**
     * Shows the card detail screen for a widget card tap, using the card list read from the
     * DEFAULT_REGION data.
     */
    abstract fun setMyCardsDetailFragment(preferences: EncryptedPrefs, cardList: ArrayList<Card>)

    /**
     * Routes the current intent, with checks in a fixed order: an sso host first, then any URI
     * containing otp, then self or the profile123 host, then the dashboard123 host and the /view
     * path, which both leave the screen unchanged, and then every other path. Non-institute paths
     * go through cid, ctid/iid and token checks. Institute paths open the dashboard when
     * SUCCESS_DASHBOARD is set. Without a data URI, the extras decide. Paths that do not return
     * end at the welcome screen, and an intent with neither data nor extras does nothing.
     */
    private fun handleDeepLinkIntent() {
        val data = intent.data
        if (data != null) {
            // Host and path are lowercased with the default locale, and the host and path
            // comparisons below also ignore case.
            val host: String? = if (intent.data!!.host != null) intent.data!!.host!!.lowercase(Locale.getDefault()) else null
            val path: String = data.path!!.lowercase(Locale.getDefault())
            Timber.tag(LOG_TAG).d("callDeepLinkingAndWidgetsIntent: $host")
            Timber.tag(LOG_TAG).d("callDeepLinkingAndWidgetsIntent: $path")
            // The query can carry a login token, so it is kept out of the log
            Timber.tag(LOG_TAG).d("callDeepLinkingAndWidgetsIntent: ${data.buildUpon().clearQuery().build()}")
            // An sso link needs a token. /create-card reaches launchDeepLinkDashboard.
            // /card/activate starts the card check. /sign-in either starts the card check or
            // launches, and any other path is dropped.
            if (host != null && host.equals("sso", ignoreCase = true)) {
                if (Utils.isNull(Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token"))) {
                    return
                }
                if (path.equals("/create-card", ignoreCase = true)) {
                    Timber.tag(IssueCardFragment.TAG).d("sso-create-card")
                } else {
                    if (path.equals("/card/activate", ignoreCase = true) &&
                        Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token") != null
                    ) {
                        Timber.tag(IssueCardFragment.TAG).d("sso-card-activate")
                        // Unlike the sign-in branch, isFromOrganization is not cleared here, so
                        // when it is true the posted check finishes the activity instead of
                        // calling the API.
                        isFromSso = true
                        val tokenCard: String = Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token")
                        // Posted like the otp and self links: a dashboard this link starts (onCreate) has its views and cards by then.
                        Handler().postDelayed({ checkCardExistThenIssueCard(tokenCard, true) }, 100)
                        return
                    }
                    if (!path.equals("/sign-in", ignoreCase = true)) {
                        return
                    }
                    Timber.tag(IssueCardFragment.TAG).d("sso-sign-in")
                    isFromSso = true
                    if (preferences.getString2(
                            this@BaseDashboardActivity,
                            "SUCCESS_DASHBOARD"
                        ).isEmpty()
                    ) {
                        if (AppState.getInstance()!!.isFromOrganization) {
                            // Cleared before the call, so checkCardExistThenIssueCard sees false
                            // and calls callIssueCardCheckCardExistApi(true, token, false) rather
                            // than finishing.
                            AppState.getInstance()?.isFromOrganization = false
                            val tokenOrg: String = Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token")
                            checkCardExistThenIssueCard(tokenOrg, false)
                            return
                        }
                    }
                }
                launchDeepLinkDashboard()
                return
            }
            // Matches the whole URI string, so otp anywhere in host, path or query counts. The
            // link is still dropped unless an otp value can be read from it.
            if (intent.data.toString()
                    .contains("otp")
            ) {
                if (Utils.isNull(Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "otp"))) {
                    return
                }
                // Posted with a 100 ms delay, the same as the self link and card activation, so a
                // freshly created activity finishes onCreate first.
                val handler2 = Handler()
                handler2.postDelayed({ openOtpFragment() }, 100)
                return
            }
            // A profile link (host profile123, which DeepLinkRouter sends here) opens the profile whatever its path.
            if (intent.data.toString()
                    .contains("self") || host == "profile123"
            ) {
                val handler2 = Handler()
                handler2.postDelayed({ openSelfFragment() }, 100)
                return
            }
            if (host != null && host.equals(
                    "dashboard123", ignoreCase = true
                )
            ) {
                return
            }
            if (intent.data!!.path.equals("/view", ignoreCase = true)) {
                return
            }
            // Unless this is a widget login, every attached fragment is removed, each in its own
            // asynchronously committed transaction, before the link opens its own screen.
            if (!AppState.getInstance()!!.isFromWidgetsLogin) {
                for (fragment in supportFragmentManager
                    .fragments) {
                    if (fragment != null) {
                        supportFragmentManager.beginTransaction().remove(fragment)
                            .commit()
                    }
                }
            }
            if (!intent.data!!.path!!.equals("/institute", ignoreCase = true) && !intent.data!!.path.equals(
                    "/institutes", ignoreCase = true
                )
            ) {
                // A cid link shows the NextStepFragment for that card and then returns, whether or
                // not a card was found.
                if (!Utils.isNull(
                        Utils.getDeepLinkingDataFromUri(
                            this@BaseDashboardActivity,
                            "cid"
                        )
                    )
                ) {
                    val cardTypeId: String = Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "cid")
                    getCardFromCardTypeId(cardTypeId)
                    if (cardData.size != 0) {
                        // If no stored card shares the first card's id, only the empty placeholder
                        // is left and cardData[0] is that placeholder.
                        cardData = getFieldsFromCardTypeId(databaseHelper!!, cardData)
                        val card: Card = cardData[0]
                        val nextNavigationFragment = NextStepFragment()
                        Utils.setIssueCardResponseFragment(
                            nextNavigationFragment,
                            this@BaseDashboardActivity,
                            LOG_TAG,
                            Bundle(),
                            0,
                            null,
                            null,
                            card,
                            card.apiToken,
                            false,
                            card.cardName,
                            true
                        )
                    }
                    return
                }
                // With no token but both ctid and iid, the dashboard link opens directly, without
                // any token checks.
                if (Utils.getDeepLinkingDataFromUri(
                        this@BaseDashboardActivity,
                        "token"
                    ) == null &&
                    Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "ctid") != null &&
                    Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "iid") != null
                ) {
                    launchDeepLinkDashboard()
                    return
                }
                // For an expired token a message is shown. The user then goes to the welcome
                // screen after logout if no dashboard was reached; otherwise the fragments are
                // just cleared.
                val isTokenExpired = JwtParser.isTokenExpired(Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token"))
                if (isTokenExpired) {
                    Utils.showMessage(resources.getString(R.string.token_invalid), this@BaseDashboardActivity, true)
                    if (preferences.getString2(this@BaseDashboardActivity, "SUCCESS_DASHBOARD")
                            .isEmpty()
                    ) {
                        Utils.startActivityFinishAfterLogout(this@BaseDashboardActivity, WelcomeAddIdCard::class.java)
                        return
                    }
                    Utils.removeAllFragments(supportFragmentManager)
                    return
                }
                try {
                    // Lowercased before the lookup, so the comparison ignores case on the token's
                    // side.
                    val userEmail: String? = JwtParser.getClaim(
                        Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token"),
                        "email"
                    )?.lowercase()
                    // A token for an already signed-in email opens the link directly. Otherwise
                    // the token type, any stored error draft and whether a dashboard exists
                    // decide.
                    if (UtilsNew.getAuthenticatedEmails(
                            this@BaseDashboardActivity,
                            preferences
                        ).contains(userEmail)
                    ) {
                        AppState.getInstance()?.deepLinkEmail = userEmail.toString()
                    } else {
                        try {
                            // A missing claim makes !! throw; the catch swallows it and jwtType
                            // keeps its earlier value.
                            jwtType = JwtParser.getClaim(
                                Utils.getDeepLinkingDataFromUri(this@BaseDashboardActivity, "token"),
                                "jwt_type"
                            )!!
                        } catch (e: Exception) {
                            e.localizedMessage
                        }
                        // A stored draft error GE041 is shown once, because both draft keys are
                        // cleared right after, so the next link goes through the normal checks.
                        if (preferences.getString2(
                                this@BaseDashboardActivity,
                                "ERROR_MESSAGE_CODE_DRAFT"
                            ).equals(
                                "GE041",
                                ignoreCase = true
                            )
                        ) {
                            Utils.showMessage(
                                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                    this@BaseDashboardActivity,
                                    preferences.getString2(
                                        this@BaseDashboardActivity,
                                        "ERROR_MESSAGE_CODE_DRAFT"
                                    ),
                                    preferences.getString2(
                                        this@BaseDashboardActivity,
                                        "ERROR_MESSAGE_DRAFT"
                                    )
                                ), this@BaseDashboardActivity, true
                            )
                            preferences.putString2(
                                this@BaseDashboardActivity,
                                "ERROR_MESSAGE_CODE_DRAFT",
                                ""
                            )
                            preferences.putString2(
                                this@BaseDashboardActivity,
                                "ERROR_MESSAGE_DRAFT",
                                ""
                            )
                            Utils.removeAllFragments(supportFragmentManager)
                            return
                        }
                        // When a dashboard has already been reached, a token whose region is not
                        // among the login regions opens directly, and a token with an email asks
                        // the user first.
                        if (preferences.getString2(
                                this@BaseDashboardActivity,
                                "SUCCESS_DASHBOARD"
                            ).isNotEmpty()
                        ) {
                            try {
                                // A missing region claim makes toString produce the text null, so
                                // the region != "" test passes and the login-region check runs. An
                                // exception leaves region unchanged.
                                region = JwtParser.getClaim(
                                    Utils.getDeepLinkingDataFromUri(
                                        this@BaseDashboardActivity,
                                        "token"
                                    ), "region"
                                ).toString()
                            } catch (e: Exception) {
                            }
                            if (region != "" && !databaseHelper!!.allLoginRegionAbbr!!.contains(region)) {
                                AppState.getInstance()?.deepLinkEmail = userEmail.toString()
                            } else if (userEmail != null && userEmail.isNotEmpty() && !Utils.isNull(userEmail)) {
                                // Cleared before the dialog. OK sets deepLinkEmail and launches,
                                // Cancel removes all fragments, and the return below keeps
                                // anything from launching before the user chooses.
                                AppState.getInstance()?.isDeepLinkLoginPending = false
                                DialogBox(
                                    this@BaseDashboardActivity,
                                    resources.getString(R.string.deep_linking_login_add),
                                    resources.getString(R.string.email_exist_deep_linking, userEmail),
                                    resources.getString(R.string.card_printed_continue),
                                    resources.getString(R.string.title_cancel),
                                    object :
                                        IDialogBoxListener {
                                        override fun getListSelectData(
                                            pos: Int, selectData: String, selectDataUrl: String,
                                            organization: Organization
                                        ) {
                                        }

                                        override fun getInputData(input: CharSequence) {}
                                        override fun onDialogCancelPressed() {
                                            Utils.removeAllFragments(supportFragmentManager)
                                        }

                                        override fun onDialogOkPressed() {
                                            AppState.getInstance()?.deepLinkEmail = userEmail
                                            launchDeepLinkDashboard()
                                        }
                                    })
                                return
                            } else {
                                AppState.getInstance()?.deepLinkEmail = userEmail.toString()
                            }
                        } else if (userEmail == null || userEmail.isEmpty()) {
                            if (jwtType.equals(
                                    "INVITE-ONLY",
                                    ignoreCase = true
                                )
                            ) {
                                region = JwtParser.getClaim(
                                    Utils.getDeepLinkingDataFromUri(
                                        this@BaseDashboardActivity,
                                        "token"
                                    ), "region"
                                ).toString()
                                // If the region has no name, the !! throws, the outer catch logs
                                // it, and launchDeepLinkDashboard runs instead of the dialog.
                                val regionShName: String = databaseHelper!!.getRegion(region).name!!
                                DialogBox(
                                    this@BaseDashboardActivity,
                                    resources.getString(R.string.deep_linking_login_add),
                                    resources.getString(R.string.deep_linking_region_login, regionShName),
                                    resources.getString(R.string.join_btn_text),
                                    object : IDialogBoxListener {
                                        override fun getListSelectData(
                                            pos: Int,
                                            selectData: String,
                                            selectDataUrl: String,
                                            organization: Organization
                                        ) {
                                        }

                                        override fun getInputData(input: CharSequence) {}
                                        // Both buttons do the same thing: they flag the invite
                                        // flow and open RegionLoginFragment with the token's
                                        // region.
                                        override fun onDialogCancelPressed() {
                                            AppState.getInstance()!!.isFromInviteFlow = true
                                            val regionBundle = Bundle()
                                            regionBundle.putString("REGION", region)
                                            Utils.setFragment(
                                                this@BaseDashboardActivity,
                                                RegionLoginFragment(this@BaseDashboardActivity),
                                                RegionLoginFragment.TAG,
                                                regionBundle,
                                                false,
                                                null
                                            )
                                        }

                                        override fun onDialogOkPressed() {
                                            AppState.getInstance()!!.isFromInviteFlow = true
                                            val regionBundle = Bundle()
                                            regionBundle.putString("REGION", region)
                                            Utils.setFragment(
                                                this@BaseDashboardActivity,
                                                RegionLoginFragment(this@BaseDashboardActivity),
                                                RegionLoginFragment.TAG,
                                                regionBundle,
                                                false,
                                                null
                                            )
                                        }
                                    })
                                return
                            } else if (jwtType.equals("PUBLIC", ignoreCase = true)) {
                                AppState.getInstance()?.deepLinkEmail = userEmail.toString()
                            } else {
                                return
                            }
                        } else {
                            AppState.getInstance()?.deepLinkEmail = userEmail.toString()
                        }
                    }
                    launchDeepLinkDashboard()
                } catch (e: Exception) {
                    Timber.d(e)
                    launchDeepLinkDashboard()
                }
                return
            }
            // Institute paths reach here. A user with a dashboard goes to it; otherwise control
            // falls through to the welcome screen below.
            if (preferences.getString2(
                    this@BaseDashboardActivity,
                    "SUCCESS_DASHBOARD"
                ).isNotEmpty()
            ) {
                launchDashboard()
                return
            }
        } else {
            // With no data URI, the widget and notification extras decide. Missing extras leave
            // the current screen as it is.
            if (intent.extras == null) {
                return
            }
            val bundle: Bundle = intent.extras!!
            val value: String? = bundle.getString("FROM_WIDGETS_PENDING_INTENT")
            val isViewCard: Boolean = bundle.getBoolean("FROM_WIDGETS_PENDING_INTENT_CARD_VIEW")
            if (value == null) {
                // A widget card tap passes the stored cards for DEFAULT_REGION; when that data is
                // null or empty, an empty list is passed.
                if (isViewCard) {
                    val mDataBaseDashBoardInfo: DatabaseHelperDashBoardInfo =
                        DatabaseHelperDashBoardInfo.getInstance(applicationContext)
                    var cardList: ArrayList<Card> = ArrayList()
                    if (mDataBaseDashBoardInfo.getCardJsonInfoData(
                            preferences.getString2(
                                this@BaseDashboardActivity,
                                "DEFAULT_REGION"
                            )
                        ) != null &&
                        mDataBaseDashBoardInfo.getCardJsonInfoData(
                            preferences.getString2(
                                this@BaseDashboardActivity,
                                "DEFAULT_REGION"
                            )
                        ).length() > 0
                    ) {
                        cardList = UtilsNew.getCardFieldsData(
                            this@BaseDashboardActivity,
                            mDataBaseDashBoardInfo,
                            cardList,
                            preferences
                        )
                    }
                    Utils.removeAllFragments(supportFragmentManager)
                    setMyCardsDetailFragment(
                        preferences,
                        cardList
                    )
                    return
                }
                // A tapped push notification's payload (forwarded by SplashScreen) opens its message.
                if (bundle.getParcelable<NotificationDataPayloadModel>("PUSH_NOTIFICATION_PAYLOAD") != null) {
                    Utils.setFragment(this@BaseDashboardActivity, NotificationDetailFragment2(), "PushNotification", bundle, false, null)
                    return
                }
                // Extras with none of the known keys show the invalid SSO state dialog.
                Utils.showDialogBoxWhenSSOStateInvalid(
                    this@BaseDashboardActivity,
                    preferences
                )
                return
            }
            // Any widget value other than FROM_WIDGETS is ignored.
            if (!value.equals("FROM_WIDGETS", ignoreCase = true)) {
                return
            }
            val idForSearch = "id123"

            if (idForSearch.equals("alumniid123", ignoreCase = true)) {
                prepareFragmentContainer()
                val searchDirectoryFragment = DirectoryFragment()
                Utils.callFragmentWithoutBundle(
                    searchDirectoryFragment,
                    this@BaseDashboardActivity,
                    "Search Directory"
                )
                return
            }
            // FROM_WIDGETS opens DashboardNativeActivity when a dashboard exists; without one, it
            // falls through to the welcome screen below.
            if (preferences.getString2(
                    this@BaseDashboardActivity,
                    "SUCCESS_DASHBOARD"
                ).isNotEmpty()
            ) {
                Utils.openWelcomeIdCardActivity(
                    this@BaseDashboardActivity,
                    DashboardNativeActivity::class.java
                )
                return
            }
        }
        // Fallback for the cases above that did not return.
        Utils.openWelcomeIdCardActivity(this@BaseDashboardActivity, WelcomeAddIdCard::class.java)
    }

    /**
     * Opens IssueCardFragment as the deep-link target. A pending theme change consumes the call:
     * both enums are reset and nothing opens. The 50 ms post runs after setBundle has stored
     * organization. It also sets pendingDeepLinkLaunch, which a later lock success consumes to run
     * this method again.
     */
    private fun launchDeepLinkDashboard() {
        if (Constants.actionEnum == ActionEnum.THEME_CHANGE) {
            Constants.actionEnum = ActionEnum.NONE
            Constants.cardActionEnum = AddCardEnum.NONE
            return
        }
        // setBundle reads the activity's intent, so it is skipped once the activity is destroyed.
        if (!isDestroyed) {
            setBundle(Bundle())
        }
        Handler().postDelayed({
            pendingDeepLinkLaunch = true
            prepareFragmentContainer()
            Constants.IS_LOCK_OPENED = false
            Utils.setDeepLinkNavigationFragment(IssueCardFragment(), this@BaseDashboardActivity, organization, Bundle())
        }, 50)
    }

    /**
     * RESULT_OK clears both lock flags and replays a pending deep link once, resetting the flag
     * first so it cannot repeat. RESULT_CANCELED closes the activity, and other codes are ignored.
     */
    private fun onLockResult(result: ActivityResult) {
        when (result.resultCode) {
            RESULT_OK -> {
                Constants.isAppLocked = false
                Constants.isLocked = false
                if (pendingDeepLinkLaunch) {
                    pendingDeepLinkLaunch = false
                    launchDeepLinkDashboard()
                }
            }
            RESULT_CANCELED -> finish()
        }
    }

    /**
     * Copies the deep-link extras into fields only when the intent has data and extras and the
     * argument is non-null; the argument only gates the copy. Missing string extras become the
     * text null through toString. DataHolder.organization is used when the intent carries no
     * parcel, and it is then cleared so that handoff is read once.
     */
    private fun setBundle(bundle: Bundle?) {
        if (intent.data == null || bundle == null || intent.extras == null) return
        val bundleFromNotification: Bundle = intent.extras!!
        cardLetter = (bundleFromNotification.getString("CARD_NAME") as String?).toString()
        customMessage = (bundleFromNotification.getString("SELECT_DATA_POSITION") as String?).toString()
        val parcelable = bundleFromNotification.getParcelable<Organization>("ORGANIZATION_MODEL")
        organization = parcelable ?: DataHolder.organization
        DataHolder.organization = null
        imageUri = (bundleFromNotification.getString("IMAGE_PATH") as String?).toString()
        pickSource = (bundleFromNotification.getString("FROM_PIC") as String?).toString()
    }

    /**
     * Loads every card with its fields from the DEFAULT_REGION JSON and keeps those whose cardId
     * equals the first input card's id, ignoring case. The caller only passes a non-empty list,
     * since the filter reads cardArrayList[0]. On an exception, the list is returned as it stood
     * when the error occurred.
     */
    private fun getFieldsFromCardTypeId(
        database: DatabaseHelperDashBoardInfo,
        cardArrayList: ArrayList<Card>
    ): ArrayList<Card> {
        try {
            val jsonArrayOfList = database.getCardJsonInfoData(preferences.getString2(this@BaseDashboardActivity, "DEFAULT_REGION"))
            val gson = Gson()
            // Gson needs the anonymous TypeToken subclass to keep the ArrayList<Card> element type
            // at runtime.
            val mCardWithFieldData: ArrayList<Card> = gson.fromJson(jsonArrayOfList.toString(), object : TypeToken<ArrayList<Card>>() {}.type)
            val filteredList = ArrayList<Card>()
            for (i in mCardWithFieldData) {
                if (cardArrayList[0].cardId.equals(i.cardId, ignoreCase = true)) {
                    filteredList.add(i)
                }
            }
            // The TreeSet compares cardId exactly, so it drops repeated ids but keeps ids that
            // differ only in case, even though the filter above ignored case.
            val uniqueCards = TreeSet<Card>(compareBy { it.cardId })
            uniqueCards.addAll(filteredList)
            cardArrayList.clear()
            cardArrayList.addAll(uniqueCards)
            // A Card with an empty field list is always appended after the real card. Callers that
            // read cardData[0] get the matched card, not this placeholder.
            cardArrayList.add(Card(cardFieldsList = arrayListOf()))
        } catch (e: Exception) {
            Timber.e(e, "Error while retrieving card fields data")
        }
        return cardArrayList
    }

    private fun getCardFromCardTypeId(cardId: String) {
        // Replaces cardData with the database's cards for this id; handleDeepLinkIntent checks its
        // size before using it.
        cardData = databaseHelper!!.getCardInfoDataFromCardId(cardId)
    }

    /**
     * Clears the card action and Google-login flags, closes every activity of this task and starts
     * DashboardNativeActivity. isFromWithinApp is set first, so the onPause that follows leaves
     * Constants.isLocked false.
     */
    private fun launchDashboard() {
        Constants.cardActionEnum = AddCardEnum.NONE
        Constants.isFromWithinApp = true
        Constants.isGoogleLoginClicked = false
        finishAffinity()
        Intent(this@BaseDashboardActivity, DashboardNativeActivity::class.java).also {
            startActivity(it)
        }
    }

    /**
     * Back-dispatcher callback with the same rules as onBackPressed. The one difference is that
     * the unchanged NextStepFragment case pops the back stack directly, because
     * super.onBackPressed would pass the press back to the dispatcher and into this callback
     * again.
     */
    private fun openBackPressHandler() {
        Constants.cardActionEnum = AddCardEnum.NONE
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        Timber.tag(LOG_TAG).d("currentFragment $currentFragment")
        // In edit mode with an error shown, back clears the error and the data and stays on the
        // screen. Outside edit mode with no changes, it leaves. Otherwise the unsaved-changes
        // dialog decides, and its buttons reach popBackStackSafely or onNegativeChoice through the
        // observers set in onCreate.
        if (currentFragment is NextStepFragment) {
            val navigationFragment: NextStepFragment = currentFragment
            if (navigationFragment.editMode && navigationFragment.isErrorEnabledCase) {
                navigationFragment.setErrorEnabledCase(false)
                navigationFragment.clearData()
            } else if (!navigationFragment.editMode && !navigationFragment.hasChanges()) {
                supportFragmentManager.popBackStack()
            } else {
                UtilsNew.showUnsavedChangesDialog(
                    supportFragmentManager,
                    navigationFragment, this@BaseDashboardActivity, dialogViewModel
                )
            }
        } else {
            onBackPressHandlerNav(this@BaseDashboardActivity)
        }
    }

    /**
     * Prefers the fingerprint prompt when the device can authenticate; otherwise it asks the user
     * to set a PIN. isFromWithinApp is reset so the next pause sets isLocked again.
     */
    private fun handleAppLock(preferences: EncryptedPrefs) {
        if (appLock.canAuthenticate()) {
            showAppLock()
            AppState.getInstance()?.isLockRequested = false
        } else {
            showSetPinDialog(preferences)
        }
        Constants.isFromWithinApp = false
    }

    /**
     * The negative choice in the unsaved-changes dialog only logs, leaving the screen as it is.
     */
    private fun onNegativeChoice() {
        Timber.tag(LOG_TAG).d("handleNegativeButtonClick")
    }

    /**
     * Runs for the unsaved-changes dialog's positive button. With two or more entries, a top entry
     * named after CardFormFragment, CardTemplateFragment or EditCardFragment pops one entry, while
     * any other top entry clears the whole back stack. For example, [A, CardFormFragment] becomes
     * [A], while [A, B] becomes empty. One entry is popped, and zero entries do nothing. Matching
     * relies on entries being named with the fragments' simple class names.
     */
    private fun popBackStackSafely() {
        try {
            val fm = supportFragmentManager
            val backStackCount = fm.backStackEntryCount
            if (backStackCount >= 2) {
                val currentEntry = fm.getBackStackEntryAt(backStackCount - 1)
                val previousEntry = fm.getBackStackEntryAt(backStackCount - 2)
                val currentName = currentEntry.name ?: ""
                val previousName = previousEntry.name ?: ""
                Timber.d("Current: " + currentEntry.name + ", Previous: " + previousName)
                if (currentName != CardFormFragment::class.java.simpleName &&
                    currentName != CardTemplateFragment::class.java.simpleName &&
                    currentName != EditCardFragment::class.java.simpleName
                ) {
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    return
                }
            } else if (backStackCount != 1) {
                Timber.d("No fragments in back stack")
                return
            }
            fm.popBackStack()
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "Error handling back stack")
        }
    }

    /**
     * Opens the passcode screen through the launcher so onLockResult gets its outcome, and clears
     * the lock-request and within-app flags.
     */
    private fun openPassCode() {
        val passCodeIntent = Intent(applicationContext, PassCodeActivity::class.java)
        lockResultLauncher.launch(passCodeIntent)
        AppState.getInstance()?.isLockRequested = false
        Constants.isFromWithinApp = false
    }

    /**
     * Every result clears isLocked and isFromPause, so coming back from a child activity neither
     * triggers the lock in onResume nor the sync in onRestart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Constants.isLocked = false
        isFromPause = false
        // Request 37 with RESULT_OK queues one pop per back-stack entry, emptying the stack,
        // before openCamera and then callFaceCapture run.
        if (requestCode == 37 && resultCode == RESULT_OK) {
            val fragmentManager = supportFragmentManager
            val backStackEntryCount = fragmentManager.backStackEntryCount
            for (i in 0 until backStackEntryCount) fragmentManager.popBackStack()
            openCamera()
            callFaceCapture()
        }

        // Forwards the result to every attached fragment of the listed types, not only the one on
        // top.
        for (currentfragment in supportFragmentManager.fragments) {
            when (currentfragment) {
                is OTPVerificationFragment, is SettingsFragment, is ProfileFragment, is AddPhoneFragment,
                is CardFormFragment, is NextStepFragment, is EditPhoneFragment, is CardCreateFragment,
                is DirectoryFragment, is AddAlternateEmailFragment, is RegionLoginFragment,
                is OrganizationResultFragment, is IssueCardFragment, is MyDevicesFragment -> currentfragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Back entry point with the same NextStepFragment rules as openBackPressHandler. Its
     * super.onBackPressed hands the press to the dispatcher, whose callback from onCreate runs
     * openBackPressHandler, and that pops the stack for an unchanged fragment.
     */
    override fun onBackPressed() {
        Constants.cardActionEnum = AddCardEnum.NONE
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        Timber.tag(LOG_TAG).d("currentFragment $currentFragment")
        if (currentFragment is NextStepFragment) {
            val navigationFragment = currentFragment
            if (navigationFragment.editMode && navigationFragment.isErrorEnabledCase) {
                navigationFragment.setErrorEnabledCase(false)
                navigationFragment.clearData()
            } else if (!navigationFragment.editMode && !navigationFragment.hasChanges()) {
                super.onBackPressed()
            } else {
                UtilsNew.showUnsavedChangesDialog(
                    supportFragmentManager,
                    navigationFragment, this, dialogViewModel
                )
            }
        } else {
            onBackPressHandlerNav(this)
        }
    }

    /**
     * Sets up prefs, the card database and the dialog observers before handling the launch intent,
     * which dereferences databaseHelper. An exception anywhere in this block is logged, and the
     * steps after it, including the back callback, are skipped.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            this@BaseDashboardActivity.preferences = EncryptedPrefs()
            databaseHelper = DatabaseHelperDashBoardInfo.getInstance(applicationContext)
            Constants.isGoogleLoginClicked = false

            dialogViewModel = ViewModelProvider(this).get(DialogViewModel::class.java)

            // The unsaved-changes dialog reports its buttons through these LiveData values, which
            // are delivered only while this activity is started.
            dialogViewModel.positiveButtonClick.observe(this) { popBackStackSafely() }

            dialogViewModel.negativeButtonClick.observe(this) { onNegativeChoice() }
            try {
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
                builder.detectFileUriExposure()
            } catch (e: Exception) {
                Timber.tag(LOG_TAG).d(e.toString())
            }
            Utils.setWindowFlags(this@BaseDashboardActivity)
            // When fragments were restored, the container is prepared before the intent is
            // handled.
            if (supportFragmentManager.fragments.size > 0) prepareFragmentContainer()
            // The launch intent is routed through onNewIntent, except when SettingsFragment is
            // already in the container.
            if (supportFragmentManager.findFragmentById(R.id.container) !is SettingsFragment) onNewIntent(
                intent
            )
            // Registered last; it sends each dispatched back press to openBackPressHandler.
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) { // enabled by default
                    override fun handleOnBackPressed() {
                        openBackPressHandler()
                    }
                })
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).d(e.toString())
        }
    }

    /**
     * setIntent comes first because handleDeepLinkIntent reads the activity's intent property, not
     * the argument.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLinkIntent()
    }

    /**
     * Leaving the screen unregisters from the bus and marks the pause for onRestart. isLocked
     * becomes true unless isFromWithinApp was set just before, for example by launchDashboard.
     * isFromWithinApp is then reset, so the next pause locks by default.
     */
    override fun onPause() {
        Timber.tag(LOG_TAG).d("onPause: ")
        super.onPause()
        if (isRegisteredToBus) {
            BusProvider.getInstance().unregister(this)
            isRegisteredToBus = false
        }
        isFromPause = true
        isFromPauseState = true
        Utils.stopService(this)
        Constants.isLocked = !Constants.isFromWithinApp
        Constants.isFromWithinApp = false
    }

    /**
     * Handles the storage (7), camera (8) and location (9) requests with one pattern. In each
     * branch, behaviour true proceeds with the action, externalGranted offers the app settings
     * page, and anything else asks for the permissions again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 7) {
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            // The scan-SN text is used for CardCreateFragment or NextStepFragment when
            // isFromScanSn is set; every other case gets the photo text.
            val message: String = if (fragment is CardCreateFragment &&
                AppState.getInstance()!!.isFromScanSn
            ) {
                resources.getString(R.string.scan_sn_write_storage_permission)
            } else if (fragment is NextStepFragment) {
                if (AppState.getInstance()!!.isFromScanSn) {
                    resources.getString(R.string.scan_sn_write_storage_permission)
                } else resources.getString(R.string.storage_permission_in_order_to_select_a_photo)
            } else resources.getString(R.string.storage_permission_in_order_to_select_a_photo)
            var behaviour = false
            var externalGranted = false
            // A permission with a rationale to show sets behaviour false, a granted one sets it
            // true, and a denied one without a rationale sets externalGranted and breaks before
            // assigning, so behaviour keeps the value from earlier permissions. With a single
            // permission: granted proceeds, denied with a rationale asks again, and denied without
            // one opens the settings dialog.
            for (result in permissions) {
                behaviour = if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@BaseDashboardActivity,
                        result
                    )
                ) {
                    false
                } else if (ContextCompat.checkSelfPermission(
                        this@BaseDashboardActivity,
                        result
                    ) != 0
                ) {
                    externalGranted = true
                    break
                } else {
                    true
                }
            }
            if (behaviour) {
                // The gallery opens only when one of these three fragments is on top.
                if (fragment is CardCreateFragment || fragment is NextStepFragment || fragment is ProfileFragment) {
                    Utils.galleryOpen(this, 1)
                }
            } else if (externalGranted) {
                DialogBox(
                    this@BaseDashboardActivity, resources.getString(R.string.permission_title_message),
                    message, resources.getString(R.string.permission_allow),
                    resources.getString(R.string.title_cancel), object :
                        IDialogBoxListener {
                        override fun getListSelectData(
                            pos: Int,
                            selectData: String,
                            selectDataUrl: String,
                            organization: Organization
                        ) {
                        }

                        override fun getInputData(input: CharSequence) {}
                        override fun onDialogCancelPressed() {}
                        override fun onDialogOkPressed() {
                            val settingsIntent = Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + this@BaseDashboardActivity.packageName)
                            )
                            settingsIntent.addCategory("android.intent.category.DEFAULT")
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@BaseDashboardActivity.startActivity(settingsIntent)
                        }
                    })
            } else {
                AskPermission(
                    Constants.storagePermissionsRequired, 7,
                    this@BaseDashboardActivity, true, getString(R.string.storage_permission_needed), message, object :
                        IDialogPermissionListener {
                    override fun onDialogAllowPressed() {}
                    override fun onDialogDenyPressed() {}
                })
            }
        } else if (requestCode == 8) {
            var behaviour = false
            var externalGranted = false
            for (result in permissions) {
                behaviour = if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@BaseDashboardActivity,
                        result
                    )
                ) {
                    false
                } else if (ContextCompat.checkSelfPermission(
                        this@BaseDashboardActivity,
                        result
                    ) != 0
                ) {
                    externalGranted = true
                    break
                } else {
                    true
                }
            }
            if (behaviour) {
                // Advances NextStepFragment.requestCode from 1 to 2 and resets any other value to
                // 0 before CameraOverlayActivity opens.
                if (NextStepFragment.requestCode == 1) {
                    NextStepFragment.requestCode++
                } else {
                    NextStepFragment.requestCode = 0
                }

                Utils.startActivityResult(this@BaseDashboardActivity, CameraOverlayActivity::class.java, 2, true)

            } else if (externalGranted) {
                DialogBox(
                    this@BaseDashboardActivity, resources.getString(R.string.camera_title_message),
                    resources.getString(R.string.camera_scanner_permission), resources.getString(R.string.permission_allow),
                    resources.getString(R.string.title_cancel), object :
                        IDialogBoxListener {
                        override fun getListSelectData(
                            pos: Int,
                            selectData: String,
                            selectDataUrl: String,
                            organization: Organization
                        ) {
                        }

                        override fun getInputData(input: CharSequence) {}
                        override fun onDialogCancelPressed() {}
                        override fun onDialogOkPressed() {
                            val settingsIntent = Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + this@BaseDashboardActivity.packageName)
                            )
                            settingsIntent.addCategory("android.intent.category.DEFAULT")
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@BaseDashboardActivity.startActivity(settingsIntent)
                        }
                    })
            } else {
                AskPermission(
                    Constants.cameraPermissionsRequired, 8,
                    this@BaseDashboardActivity, true, getString(R.string.camera_title_message),
                    resources.getString(R.string.camera_scanner_permission), object : IDialogPermissionListener {
                        override fun onDialogAllowPressed() {}
                        override fun onDialogDenyPressed() {}
                    })
            }
        } else if (requestCode == 9) {
            var behaviour = false
            var externalGranted = false
            for (result in permissions) {
                behaviour = if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@BaseDashboardActivity,
                        result
                    )
                ) {
                    false
                } else if (ContextCompat.checkSelfPermission(
                        this@BaseDashboardActivity,
                        result
                    ) != 0
                ) {
                    externalGranted = true
                    break
                } else {
                    true
                }
            }
            if (behaviour) {
                // Stores coordinates in Utils.latLong only when the helper can get a location;
                // otherwise the old values stay.
                val locationHelper = LocationHelper(this@BaseDashboardActivity)
                if (locationHelper.canGetLocation()) {
                    Utils.latLong[0] = locationHelper.latitude
                    Utils.latLong[1] = locationHelper.longitude
                }
            } else if (externalGranted) {
                DialogBox(
                    this@BaseDashboardActivity, resources.getString(R.string.permission_title_message),
                    resources.getString(R.string.app_needs_location_permission), resources.getString(R.string.permission_allow),
                    resources.getString(R.string.title_cancel), object :
                        IDialogBoxListener {
                        override fun getListSelectData(
                            pos: Int,
                            selectData: String,
                            selectDataUrl: String,
                            organization: Organization
                        ) {
                        }

                        override fun getInputData(input: CharSequence) {}
                        override fun onDialogCancelPressed() {}
                        override fun onDialogOkPressed() {
                            val settingsIntent = Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + this@BaseDashboardActivity.packageName)
                            )
                            settingsIntent.addCategory("android.intent.category.DEFAULT")
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@BaseDashboardActivity.startActivity(settingsIntent)
                        }
                    })
            } else {
                AskPermission(
                    Constants.locationPermissionsRequired, 9,
                    this@BaseDashboardActivity, true, getString(R.string.permission_title_message),
                    resources.getString(R.string.app_needs_location_permission), object : IDialogPermissionListener {
                        // After the user allows, a disabled location service brings up the
                        // settings alert.
                        override fun onDialogAllowPressed() {
                            if (!Utils.isLocationEnabled(this@BaseDashboardActivity)) {
                                Utils.showSettingsAlert(this@BaseDashboardActivity)
                            }
                        }

                        override fun onDialogDenyPressed() {}
                    })
            }
        }
    }

    /**
     * After a pause, a dashboard user whose activity restarts with no fragments and no
     * CURRENT_REGION gets a dashboard sync, with isFromSso set. isFromPause is cleared first, so
     * this runs once per pause.
     */
    public override fun onRestart() {
        super.onRestart()
        try {
            Timber.tag(LOG_TAG).d("onRestart")
            if(!Utils.isNull(preferences.getString2(this@BaseDashboardActivity, "SUCCESS_DASHBOARD"))){
                Timber.tag(LOG_TAG).d("onRestart: Success Dashboard")
                if (isFromPause) {
                    Timber.tag(LOG_TAG).d("onRestart: isFromPauseState")
                    isFromPause = false
                    val fragmentCount = supportFragmentManager.fragments.size
                    val currentRegion = preferences.getString2(this@BaseDashboardActivity, "CURRENT_REGION")

                    Timber.tag(LOG_TAG).d("Fragment count: $fragmentCount")
                    Timber.tag(LOG_TAG).d("Current region: $currentRegion")

                    if (fragmentCount == 0 && currentRegion.isEmpty()) {
                        isFromSso = true
                        Timber.tag(LOG_TAG).d("No fragments and empty region: triggering sync API")
                        Timber.tag(DashboardNativeActivity.TAG).i("--> callSyncApiOnDashboard called from onRestart")
                        callSyncApiOnDashboard()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in onRestart")
        }
    }


    override fun onResume() {
        super.onResume()
        Timber.tag(LOG_TAG).d("onResume")
        // Resuming onto one of these fragments clears isLocked, so no lock prompt appears while
        // they are shown.
        val lockFragments = listOf(
            SettingsFragment::class, ProfileFragment::class, NextStepFragment::class,
            DirectoryFragment::class, InfoWebViewFragment::class, MyCardsDetailFragment::class,
            MyCardsFragment::class
        )
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        currentFragment?.let {
            if(lockFragments.any {it.isInstance(currentFragment)}){
                Constants.isLocked = false
            }
        }

        if (!isRegisteredToBus) {
            Timber.tag(LOG_TAG).d("Registering to BusProvider")
            BusProvider.getInstance().register(this)
            isRegisteredToBus = true
        }
        // The lock keys are read on the IO dispatcher and acted on back on the main thread. If
        // isLocked is still set by then, the passcode lock takes priority over the device PIN,
        // which goes through handleAppLock.
        lifecycleScope.launch(Dispatchers.IO) {
            val lockPreferences = EncryptedPrefs()
            val appContext = this@BaseDashboardActivity.applicationContext
            val isAppLocked =
                lockPreferences.getString2(appContext, "KEY_IS_LOCKED").equals("IS_LOCKED", ignoreCase = true)
            val isDevicePin = lockPreferences.getString2(appContext, "KEY_IS_DEVICE_PIN").equals("IS_LOCKED", ignoreCase = true)
            withContext(Dispatchers.Main) {
                if (Constants.isLocked) {
                    if (isAppLocked) {
                        openPassCode()
                    } else if (isDevicePin) {
                        handleAppLock(lockPreferences)
                    }
                }
            }
        }
    }

    /**
     * A user flagged as not registered, with no PIN and KEY_IS_LOCKED set to IS_NOT_LOCKED, is
     * sent to the passcode screen. The == true comparisons treat a null preference as false.
     */
    override fun onStart() {
        try {
            Timber.tag(LOG_TAG).d("onStart")
            super.onStart()
            val isNotRegisteredPref = preferences.getBoolean2(
                this@BaseDashboardActivity,
                "IS_NOT_REGISTERED"
            )
            val isPinNotSet = preferences.getBoolean2(this@BaseDashboardActivity, "IS_PIN_NOT_SET")
            val isLogin2: Boolean =
                preferences.getString2(this@BaseDashboardActivity, "KEY_IS_LOCKED")?.equals("IS_NOT_LOCKED", ignoreCase = true) == true
            if (isNotRegisteredPref == true && isPinNotSet == true && isLogin2) {
                Utils.callPassCodeActivity(
                    this,
                    false, preferences
                )
            }
            // Clears the lock-screen origin flag each time the activity starts.
            val appState = AppState.getInstance()
            if (appState != null && appState.isFromLockScreen) {
                AppState.getInstance()?.isFromLockScreen = false
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in onStart")
        }
    }

    /**
     * Shared back logic. With no fragments, a first press shows a hint, and a second press within
     * 2 s clears the region and refresh flags and exits after 600 ms. A press within 500 ms of a
     * handled one just pops. Otherwise the fragment in the container picks the action below, and
     * isBackHandling is cleared 500 ms later.
     */
    private fun onBackPressHandlerNav(context: Context) {
        try {
            Constants.SHOW_PASS_LOCK = false
            Utils.hideSoftKeyboard(context)
            if (isLogoutPending) return

            if (supportFragmentManager.fragments.isEmpty()) {
                if (backPressedOnce) {
                    preferences.remove2(this, "CURRENT_REGION")
                    preferences.putBoolean2(this, "IS_REFRESH", false)
                    SettingsFragment.setFromManageAlternateEmail(false)
                    isLogoutPending = true
                    Handler().postDelayed({ finishAffinity() }, 600)
                    return
                }
                backPressedOnce = true
                Utils.showMessage(context.getString(R.string.on_back_message), context, false)
                Handler().postDelayed({ backPressedOnce = false }, 2000)
            } else if (isBackHandling) {
                backPressedOnce = false
                supportFragmentManager.popBackStack()
                preferences.remove2(this, "CURRENT_REGION")
                preferences.putBoolean2(this, "IS_REFRESH", false)
                SettingsFragment.setFromManageAlternateEmail(false)
            } else {
                isBackHandling = true
                val currentFragment =
                    supportFragmentManager.findFragmentById(R.id.container)

                when (currentFragment) {
                    is RegionLoginFragment -> {
                        // The fragment's own region stack takes back presses while it has more
                        // than one entry. At its last entry, or when it has none, the login is
                        // reported failed and the user returns to the dashboard, or to the welcome
                        // screen when no dashboard was reached.
                        if (currentFragment.regionBackStack != null && !currentFragment.regionBackStack.empty()) {
                            if (currentFragment.regionBackStack.size != 1) {
                                Timber.tag(LOG_TAG)
                                    .d("currentFragment.onBack()")
                                currentFragment.onBack()
                            } else {
                                val regionLockObj = currentFragment.regionLockObj
                                regionLockObj?.onLoginFailed()
                                if (preferences.getString2(this, "SUCCESS_DASHBOARD").isNotEmpty()) {
                                    preferences.putString2(this, "CURRENT_REGION", "")
                                    supportFragmentManager.popBackStack()
                                } else {
                                    finishAffinity()
                                    Utils.openWelcomeIdCardActivity(this, WelcomeAddIdCard::class.java)
                                }
                            }
                        } else if (preferences.getString2(this, "SUCCESS_DASHBOARD").isNotEmpty()) {
                            preferences.putString2(this, "CURRENT_REGION", "")
                            val regionLockObj = currentFragment.regionLockObj
                            regionLockObj?.onLoginFailed()
                            supportFragmentManager.popBackStack()
                        } else {
                            finishAffinity()
                            Utils.openWelcomeIdCardActivity(this, WelcomeAddIdCard::class.java)
                        }
                    }
                    is SettingsFragment -> {
                        Timber.tag(LOG_TAG)
                            .d("currentFragment is SettingsFragment")
                        val generalLayout = findViewById<LinearLayout>(R.id.general_layout)
                        val alternateEmailLayout = findViewById<LinearLayout>(R.id.alternate_email_layout)
                        val deleteMyAccountLayout = findViewById<LinearLayout>(R.id.delete_my_account_layout)
                        val myDeviceLayout = findViewById<LinearLayout>(R.id.settings_layout)
                        val color_screen = findViewById<RelativeLayout>(R.id.color_screen_settings)

                        // SettingsFragment shows its sub-pages within one fragment, so the action
                        // bar title tells which one is open. Each sub-page hides its panel, shows
                        // the main settings panel again and restores the bold Settings title
                        // instead of leaving the fragment.
                        if (supportActionBar!!
                                .title
                                .toString().equals(
                                    resources.getString(R.string.alternate_email_change),
                                    ignoreCase = true
                                )
                        ) {
                            generalLayout.visibility = View.GONE
                            myDeviceLayout.visibility = View.VISIBLE
                            val redundantTitle = SpannableString(getString(R.string.settings))
                            redundantTitle.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                redundantTitle.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            supportActionBar!!.title = redundantTitle
                            SettingsFragment.setFromSetAlternateEmail(false)
                        } else if (supportActionBar!!
                                .title
                                .toString().equals(
                                    resources.getString(R.string.app_setting),
                                    ignoreCase = true
                                )
                        ) {
                            currentFragment.onAppSettingBack()
                        } else if (supportActionBar!!
                                .title
                                .toString().equals(
                                    resources.getString(R.string.manage_alternate_email),
                                    ignoreCase = true
                                )
                        ) {
                            alternateEmailLayout.visibility = View.GONE
                            myDeviceLayout.visibility = View.VISIBLE
                            val redundantTitle = SpannableString(getString(R.string.settings))
                            redundantTitle.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                redundantTitle.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            supportActionBar!!.title = redundantTitle
                            SettingsFragment.setFromManageAlternateEmail(false)
                            preferences.putBoolean2(this, "IS_REFRESH", false)
                        } else if (supportActionBar!!
                                .title
                                .toString().equals(
                                    resources.getString(R.string.delete_my_account),
                                    ignoreCase = true
                                )
                        ) {
                            deleteMyAccountLayout.visibility = View.GONE
                            myDeviceLayout.visibility = View.VISIBLE
                            val redundantTitle = SpannableString(getString(R.string.settings))
                            redundantTitle.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                redundantTitle.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            supportActionBar!!.title = redundantTitle
                            SettingsFragment.setFromSetDeleteAccount(false)
                        } else {
                            // On the main settings page, back clears CURRENT_REGION and pops. On
                            // the way, a pending delete-account flag is reset; otherwise a
                            // Settings title resets backPressedOnce.
                            preferences.remove2(this, "CURRENT_REGION")
                            if (AppState.getInstance()!!.isDeleteAccount) {
                                AppState.getInstance()!!.isDeleteAccount = false
                            } else if (supportActionBar!!
                                    .title
                                    .toString()
                                    .equals(resources.getString(R.string.settings), ignoreCase = true)
                            ) {
                                backPressedOnce = false
                            }
                            supportFragmentManager.popBackStack()
                        }
                    }
                    is ProfileFragment -> {
                        // Coming from the dashboard action, ProfileFragment uses the settings
                        // title rules. From the people page it pops and syncs, and with the
                        // sn_text title it restores the search view and filter item instead of
                        // leaving.
                        if (Constants.actionEnum == ActionEnum.OPEN_DASHBOARD) {
                            Timber.tag(LOG_TAG)
                                .d("currentFragment is ProfileFragment: callSyncApiOnDashboard0")
                            handleSettingsBackNavigation(currentFragment)
                        } else if (AppState.getInstance()!!.isFromPeoplePage) {
                            AppState.getInstance()?.isFromPeoplePage = false
                            supportFragmentManager.popBackStack()
                            Timber.tag(LOG_TAG)
                                .d("currentFragment is ProfileFragment: callSyncApiOnDashboard")
                            callSyncApiOnDashboard()
                        } else {
                            if (supportActionBar!!
                                    .title
                                    .toString()
                                    .equals(resources.getString(R.string.sn_text), ignoreCase = true)
                            ) {
                                val searchBar = findViewById<LinearLayout>(R.id.search_bar)
                                val scrollView =
                                    findViewById<ScrollView>(R.id.scroll_view_alumni)
                                scrollView.visibility = View.VISIBLE
                                if (currentFragment.getMenu() != null) {
                                    currentFragment.getMenu()!!
                                        .findItem(R.id.action_filter).setVisible(true)
                                }
                                searchBar.visibility = View.GONE
                                supportActionBar!!.title = resources.getString(R.string.become_alumni)
                            } else {
                                supportFragmentManager.popBackStack()
                            }
                        }
                    }
                    is InvitationFragment2 -> {
                        // Both branches pop one entry.
                        if (supportFragmentManager.backStackEntryCount == 3) {
                            supportFragmentManager.popBackStack()
                        } else {
                            supportFragmentManager.popBackStack()
                        }
                    }
                    is RegionListFragment -> {
                        // Pops, then sets the bold Region title for the screen underneath.
                        supportFragmentManager.popBackStack()
                        val region = SpannableString(getString(R.string.region))
                        region.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            region.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        supportActionBar!!.title = region
                    }
                    is OrganizationResultFragment -> {
                        // A visible overlay is hidden instead of leaving, and a deep-link visit
                        // with no dashboard closes the activity. Otherwise it pops, and with fewer
                        // than two entries the dashboard is also synced.
                        if (currentFragment.overlayView!!.visibility == View.VISIBLE) {
                            preferences.remove2(this, "CURRENT_REGION")
                            currentFragment.overlayView!!.visibility = View.GONE
                        } else if (pendingDeepLinkLaunch && Utils.isNull(
                                preferences.getString2(this, "SUCCESS_DASHBOARD")
                            )
                        ) {
                            finish()
                        } else {

                            if (supportFragmentManager.backStackEntryCount >= 2) supportFragmentManager.popBackStack()
                            else {
                                supportFragmentManager.popBackStack()
                                Timber.tag(LOG_TAG)
                                    .d("currentFragment is OrganizationResultFragment: callSyncApiOnDashboard")
                                callSyncApiOnDashboard()
                            }
                        }
                    }
                    is RegionSwitchMenuFragment -> {
                        try {
                            preferences.remove2(this, "CURRENT_REGION")
                            SettingsFragment.setFromManageAlternateEmail(false)
                            preferences.putBoolean2(this, "IS_REFRESH", false)
                            supportFragmentManager.popBackStack()
                        } catch (e: Exception) {
                            Timber.e(e, "Error occurred while handling back press")
                        }
                    }
                    is CardFormFragment -> {
                        // When the entry under the top one is named IssueCardFragment.TAG, the
                        // dashboard is relaunched with a refresh instead of popping. For example,
                        // a stack of [IssueCardFragment.TAG, form] has a count of 2, and entry 0
                        // matches.
                        if (supportFragmentManager.backStackEntryCount >= 2 && supportFragmentManager.getBackStackEntryAt(
                                supportFragmentManager.backStackEntryCount - 2
                            ).name.equals(
                                IssueCardFragment.TAG,
                                ignoreCase = true
                            )
                        ) {
                            Constants.IS_LOCK_OPENED = true
                            AppState.getInstance()?.shouldRefreshDashboard = true
                            UtilsNew.launchDashboard(this)
                        } else supportFragmentManager.popBackStack()
                    }
                    is NextStepFragment -> {
                        // Same test as for CardFormFragment, but on a match it only sets the flags
                        // and neither pops nor relaunches.
                        if (supportFragmentManager.backStackEntryCount >= 2 && supportFragmentManager.getBackStackEntryAt(
                                supportFragmentManager.backStackEntryCount - 2
                            ).name.equals(
                                IssueCardFragment.TAG,
                                ignoreCase = true
                            )
                        ) {
                            Constants.IS_LOCK_OPENED = true
                            AppState.getInstance()?.shouldRefreshDashboard = true
                        } else supportFragmentManager.popBackStack()
                    }
                    is CardCreateFragment -> {
                        val searchBarForCreateCardField =
                            findViewById<LinearLayout>(R.id.search_bar)
                        val color_screen =
                            findViewById<RelativeLayout>(R.id.color_screen)
                        // The title picks the step. On the create or next steps, handleBack(true)
                        // decides whether to leave. sn_text and image are inner views whose menu
                        // items are restored instead of leaving. Otherwise it pops, closes a
                        // deep-link visit with no dashboard, or pops and syncs.
                        if (supportActionBar!!
                                .title
                                .toString()
                                .equals(resources.getString(R.string.create_card), ignoreCase = true) ||
                            supportActionBar!!
                                .title
                                .toString()
                                .equals(resources.getString(R.string.next_btn_text), ignoreCase = true) ||
                            supportActionBar!!
                                .title
                                .toString().equals(
                                    resources.getString(R.string.next),
                                    ignoreCase = true
                                )
                        ) {
                            // When leaving the create step, a deep-link visit with no dashboard
                            // closes the activity; otherwise the fragment is popped, and the
                            // dashboard is flagged for refresh and synced.
                            if (currentFragment.handleBack(true)) {
                                if (pendingDeepLinkLaunch && Utils.isNull(
                                        preferences.getString2(this, "SUCCESS_DASHBOARD")
                                    )
                                ) {
                                    finish()
                                } else {
                                    supportFragmentManager.popBackStack()
                                    AppState.getInstance()?.shouldRefreshDashboard = true
                                    Timber.tag(LOG_TAG)
                                        .d("currentFragment is CardCreateFieldFragment: callSyncApiOnDashboard")
                                    callSyncApiOnDashboard()
                                }
                            }
                        } else if (supportActionBar!!
                                .title
                                .toString().equals(
                                    resources.getString(R.string.sn_text),
                                    ignoreCase = true
                                )
                        ) {
                            if (currentFragment.menu != null) {
                                currentFragment.menu
                                    .findItem(R.id.action_crop).setVisible(false)
                            }
                            currentFragment.menu
                                .findItem(R.id.action_done).setVisible(false)
                            currentFragment.menu
                                .findItem(R.id.action_next).setVisible(true)
                            searchBarForCreateCardField.visibility = View.GONE
                            currentFragment.restoreOptionsMenu()
                            currentFragment.setHasOptionsMenu(true)
                            if (currentFragment.menuItemSave != null) {
                                currentFragment.menuItemSave.setVisible(true)
                            }
                        } else if (supportActionBar!!
                                .title
                                .toString()
                                .equals(resources.getString(R.string.image), ignoreCase = true)
                        ) {
                            if (currentFragment.menu != null) {
                                currentFragment.menu
                                    .findItem(R.id.action_crop).setVisible(false)
                                currentFragment.menu
                                    .findItem(R.id.action_done).setVisible(true)
                            }
                            color_screen.visibility = View.GONE
                            currentFragment.restoreOptionsMenu()
                            currentFragment.setHasOptionsMenu(true)
                            if (currentFragment.menuItemSave != null) {
                                currentFragment.menuItemSave.setVisible(true)
                            }
                        } else if (supportFragmentManager.backStackEntryCount >= 2) {
                            supportFragmentManager.popBackStack()
                        } else if (pendingDeepLinkLaunch && Utils.isNull(
                                preferences.getString2(this, "SUCCESS_DASHBOARD")
                            )
                        ) {
                            finish()
                        } else {
                            supportFragmentManager.popBackStack()
                            AppState.getInstance()?.shouldRefreshDashboard = true
                            Timber.tag(LOG_TAG)
                                .d("currentFragment is CardCreateFieldFragment: callSyncApiOnDashboard")
                            callSyncApiOnDashboard()
                        }
                    }
                    is DirectoryFragment -> {
                        // Search fields are turned back on before leaving, and the user goes to
                        // the welcome screen if no dashboard was reached.
                        currentFragment.toggleSearchFields(true)
                        if (preferences.getString2(this, "SUCCESS_DASHBOARD").isEmpty()) {
                            Utils.openWelcomeIdCardActivity(
                                this,
                                WelcomeAddIdCard::class.java
                            )
                        } else {
                            supportFragmentManager.popBackStack()
                        }
                    }
                    is NotificationDetailFragment2 -> {
                        // Leaving a notification detail rebuilds the dashboard and reopens the
                        // notification list.
                        UtilsNew.callDashboard(preferences, this, false)
                        callNotificationFragment()
                    }
                    is NotificationFragment -> {
                        supportFragmentManager.popBackStack()
                        callNotificationFragment()
                    }
                    is InvitationFragment -> {
                        preferences.putBoolean2(this, "IS_FROM_DEEP_LINK_FOR_LOCK", false)
                        supportFragmentManager.popBackStack()
                    }
                    is AboutFragment -> {
                        val about_parepare = SpannableString(getString(R.string.region))
                        about_parepare.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            about_parepare.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        supportActionBar!!.title = about_parepare
                        supportFragmentManager.popBackStack()
                    }
                    is InfoWebViewFragment -> {
                        // An open web view is hidden and marked inactive while the info page
                        // stays; only a second press pops the page.
                        if (InfoWebViewFragment.isWebViewActive()) {
                            val webView = currentFragment.view?.findViewById<WebView>(R.id.webView)
                            webView?.visibility = View.GONE
                            InfoWebViewFragment.setWebViewActive(false)
                        } else {
                            val about = SpannableString(
                                getString(R.string.region)
                            )
                            about.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                about.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            supportActionBar!!.title = about
                            supportFragmentManager.popBackStack()
                        }
                    }
                    is CardAddFragment -> {
                        preferences.putBoolean2(this, "IS_FROM_DEEP_LINK_FOR_LOCK", false)
                        supportFragmentManager.popBackStack()
                    }
                    else -> {
                        supportFragmentManager.popBackStack()
                    }
                }
            }
            // Cleared after 500 ms, so quick repeat presses in that window take the simple pop
            // branch.
            Handler().postDelayed({ isBackHandling = false }, 500)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Title-driven back handling used for ProfileFragment under the dashboard action. It mirrors
     * the SettingsFragment branch, except that onAppSettingBack runs only for a SettingsFragment,
     * and on the Settings title with a Google login clicked the dashboard is relaunched instead of
     * popping.
     */
    private fun handleSettingsBackNavigation(currentFragment: Fragment?) {
        val generalLayout = findViewById<LinearLayout>(R.id.general_layout)
        val alternateEmailLayout = findViewById<LinearLayout>(R.id.alternate_email_layout)
        val deleteMyAccountLayout = findViewById<LinearLayout>(R.id.delete_my_account_layout)
        val myDeviceLayout = findViewById<LinearLayout>(R.id.settings_layout)
        val color_screen = findViewById<RelativeLayout>(R.id.color_screen_settings)
        val ActionBarTitle = supportActionBar?.title?.toString() ?: ""

        when {
            ActionBarTitle.equals(getString(R.string.alternate_email_change), ignoreCase = true) -> {
                generalLayout.visibility = View.GONE
                myDeviceLayout.visibility = View.VISIBLE
                setBoldTitle(R.string.settings)
                SettingsFragment.setFromSetAlternateEmail(false)
            }

            ActionBarTitle.equals(getString(R.string.app_setting), ignoreCase = true) -> {
                if (currentFragment is SettingsFragment) {
                    currentFragment.onAppSettingBack()
                }
            }

            ActionBarTitle.equals(getString(R.string.manage_alternate_email), ignoreCase = true) -> {
                alternateEmailLayout.visibility = View.GONE
                myDeviceLayout.visibility = View.VISIBLE
                setBoldTitle(R.string.settings)
                SettingsFragment.setFromManageAlternateEmail(false)
                preferences.putBoolean2(this, "IS_REFRESH", false)
            }

            ActionBarTitle.equals(getString(R.string.delete_my_account), ignoreCase = true) -> {
                deleteMyAccountLayout.visibility = View.GONE
                myDeviceLayout.visibility = View.VISIBLE
                setBoldTitle(R.string.settings)
                SettingsFragment.setFromSetDeleteAccount(false)
            }

            else -> {
                preferences.remove2(this, "CURRENT_REGION")

                val appState = AppState.getInstance()
                if (appState != null && appState.isDeleteAccount) {
                    AppState.getInstance()!!.isDeleteAccount = false
                } else if (ActionBarTitle.equals(getString(R.string.settings), ignoreCase = true)) {
                    backPressedOnce = false
                    if (Constants.isGoogleLoginClicked) {
                        launchDashboard()
                        return
                    }
                }
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Applies one bold span over the whole text before setting it as the action bar title.
     */
    private fun setBoldTitle(resId: Int) {
        val title = SpannableString(getString(resId))
        title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        supportActionBar?.title = title
    }

    /**
     * A flow from an organization closes this activity and flags a deep-link login, skipping the
     * API. Any other flow runs the card-exists check with isIssueCard true.
     */
    private fun checkCardExistThenIssueCard(token: String, isCardActivate: Boolean) {
        if (AppState.getInstance()!!.isFromOrganization) {
            Timber.tag(IssueCardFragment.TAG)
                .d("postIssueCardCheckCardExist: isFromOrganization")
            AppState.getInstance()!!.isFromOrganization = false
            AppState.getInstance()!!.isFromDeepLinkingLogin = true
            finish()
        } else {
            Timber.tag(IssueCardFragment.TAG)
                .d("postIssueCardCheckCardExist: isFromOrganization false")
            callIssueCardCheckCardExistApi(true, token, isCardActivate)
        }
    }

    private fun showAppLock() {
        appLock.authenticate()
    }

    /**
     * Offered when fingerprint authentication is unavailable. The negative button relaunches the
     * dashboard and asks it to open security settings, while the positive one continues to the
     * deep-link dashboard. The coroutine reaches the main thread only after this handler returns,
     * so actionEnum and openSecuritySettings are set before launchDashboard runs.
     */
    private fun showSetPinDialog(preferences: EncryptedPrefs) {
        val attentionTitle = getString(R.string.attention)
        val setPinMessage = getString(R.string.set_pin_message)
        val continueText = getString(R.string.continue_text)
        val setAppPinText = getString(R.string.set_app_pin)
        val icon = R.drawable.ic_attention
        val clickListener = object : DialogTwoButtonClickListener {
            override fun onNegativeClicked() {
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        launchDashboard()
                    }
                }
                Constants.actionEnum = ActionEnum.OPEN_SECURITY_SETTINGS
                dashboardViewModel.openSecuritySettings.postValue(true)
            }

            override fun onPositiveClicked() {
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        launchDeepLinkDashboard()
                    }
                }
            }
        }
        DialogTwoButton(this, attentionTitle, setPinMessage, continueText, setAppPinText, true, 1, icon, clickListener)
            .show(supportFragmentManager, null)
    }

    /**
     * Wraps the base context with the saved language so resources resolve in it; on failure the
     * error is only logged.
     */
    protected override fun attachBaseContext(newBase: Context?) {
        try {
            super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).d(e, "Error in updating base context: %s", e.message)
        }
    }

    /**
     * Sends a user with no dashboard to the welcome screen; otherwise it clears CURRENT_REGION and
     * returns to DashboardNativeActivity.
     */
    override fun onLoginFailed() {
        try {
            Constants.cardActionEnum = AddCardEnum.NONE
            val destinationClass: Class<*>
            if (this.preferences.getString2(
                    this@BaseDashboardActivity,
                    "SUCCESS_DASHBOARD"
                )
                    .isEmpty()
            ) destinationClass =
                WelcomeAddIdCard::class.java
            else {
                this.preferences.putString2(
                    this@BaseDashboardActivity,
                    "CURRENT_REGION",
                    ""
                )
                destinationClass = DashboardNativeActivity::class.java
            }
            Utils.openWelcomeIdCardActivity(this@BaseDashboardActivity, destinationClass)
        } catch (e: Exception) {
            Timber.e(e, "Error in onLoginFailed")
        }
    }

    /**
     * Cancelling the fingerprint prompt closes the activity.
     */
    override fun onAuthenticationCancelled() {
        finish()
    }

    /**
     * An error from the prompt also closes the activity.
     */
    override fun onAuthenticationError(errorCode: Int, error: String) {
        finish()
    }

    /**
     * Has the same effect as RESULT_OK from the passcode screen: both lock flags are cleared and a
     * pending deep link runs once.
     */
    override fun onAuthenticationSucceeded() {
        Constants.isAppLocked = false
        Constants.isLocked = false
        if (pendingDeepLinkLaunch) {
            pendingDeepLinkLaunch = false
            launchDeepLinkDashboard()
        }
    }

    /**
     * A rejected fingerprint changes nothing here.
     */
    override fun onAuthenticationFailed() {}



    /**
     * Runs the same lock handling that onResume uses for a device PIN.
     */
    private fun onLockCheck(prefs: EncryptedPrefs) {
        handleAppLock(prefs)
    }

    private fun openDashboard() {
        launchDashboard()
    }

    private fun navigateToDashboard() {
        launchDashboard()
    }

    /**
     * The passcode screen wins when it is requested and the app is locked; next comes the
     * fingerprint/PIN check when that is requested. If neither applies, the dismissed flag is
     * reset.
     */
    private fun lockCheckFrom(openPasscodeScreen: Boolean, context: BaseDashboardActivity, checkLock: Boolean, prefs: EncryptedPrefs) {
        when {
            openPasscodeScreen && Constants.isAppLocked -> {
                context.openPassCode()
            }
            checkLock && Constants.isAppLocked -> {
                context.onLockCheck(prefs)
            }
            else -> {
                AppState.getInstance()?.dismissed = false
            }
        }
    }

    /**
     * Both this and clearPinB write IS_NOT_LOCKED under KEY_IS_DEVICE_PIN.
     */
    private fun clearPinA(prefs: EncryptedPrefs, context: BaseDashboardActivity){
        prefs.putString(context.applicationContext, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
    }

    private fun clearPinB(prefs: EncryptedPrefs, context: BaseDashboardActivity){
        prefs.putString(context.applicationContext, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
    }

    /**
     * Orders cards by cardId with compareValues, which puts a null id first.
     */
    internal class CardIdComparator: Comparator<Card> {
        override fun compare(car1: Card, car2: Card): Int {
            return compareValues(car1.cardId, car2.cardId)
        }
    }

    /**
     * This and the next two function objects supply the store, factory and creation extras a
     * ViewModel lookup needs; CreationExtrasProvider prefers the given producer and falls back to
     * the activity's defaults.
     */
    class ViewModelStoreProvider(private val this_: ComponentActivity): () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return this_.viewModelStore
        }

    }

    class ViewModelFactoryProvider(private val this_: ComponentActivity): () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return this_.defaultViewModelProviderFactory
        }

    }

    class CreationExtrasProvider(val extrasProducer: (() -> CreationExtras)?, private val  this_: ComponentActivity): () -> CreationExtras {
        override fun invoke(): CreationExtras {
            return extrasProducer?.invoke() ?: this_.defaultViewModelCreationExtras
        }

    }

    /**
     * Subclassing TypeToken keeps the List<Card> type argument at runtime for Gson.
     */
    internal class CardTypeToken: TypeToken<List<Card>>() {  }

    /**
     * Adapts a lambda to Observer. Equality and hash follow the wrapped function, so two wrappers
     * of the same lambda count as one observer, for example when removing it.
     */
    internal class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?>, FunctionAdapter {
        override fun getFunctionDelegate() = function
        override fun onChanged(value: Any?) = function(value)
        override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
        override fun hashCode() = getFunctionDelegate().hashCode()
    }

    /**
     * Permission listener that ignores both buttons, as does NoOpPermissionListenerB.
     */
    private class NoOpPermissionListenerA : IDialogPermissionListener {
        override fun onDialogAllowPressed() {
        }

        override fun onDialogDenyPressed() {

        }

    }

    private class NoOpPermissionListenerB : IDialogPermissionListener {
        override fun onDialogAllowPressed() {

        }

        override fun onDialogDenyPressed() {

        }
    }

    /**
     * OK stores the message in AppState and opens the dashboard; cancel opens the dashboard
     * without storing it.
     */
    class InputDialogListener(val message: String, val activity: BaseDashboardActivity): IDialogBoxListener {
        override fun onDialogOkPressed() {
            AppState.getInstance()?.message = message.toString()
            activity.navigateToDashboard()
        }

        override fun getInputData(input: CharSequence) {
        }

        override fun getListSelectData(index: Int, selectData: String, selectDataUrl: String, organization: Organization) {
        }

        override fun onDialogCancelPressed() {
            activity.openDashboard()
        }

    }
}
