/*
 * Shows the user's cards in a paged list and keeps them in step with the server. On create it
 * wires the screen, shows the cards already stored through CardFieldsLoader and, on a fresh start
 * only, runs the sync, device registration and token checks. Sync answers come back as Otto
 * events: onSyncResponse stores the sync time and card positions, and
 * AccessControlCleanupCoroutine then clears the access-control rows and runs PendingActionRunner.
 * A tapped card goes through onToggle, which either starts the sign-in its identity provider needs
 * or loads the card through the presenter, and each sign-in path ends in
 * callIssueCardCheckCardExistApi. The fields cards, selectedIndex and sourceIdp are shared across
 * these paths, and databaseHelperDashBoardInfo must be set by initializeDatabase before any
 * database call.
 */
package com.dorbedex.dorbedex

import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valvaren.model.CompanionCredentialRequest
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.telsanor.model.submodel.Card
import com.login.LoginProvider
import com.login.SignInManager
import com.utilities.Constants
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.pelberen.CardIssuePresenter
import app.dashboard.DashboardData
import timber.log.Timber
import android.app.Activity
import app.resources2.StringIds2
import com.telsanor.model.submodel.AccessControlCardInfo
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.utilities.JWTPayloadEnum
import java.util.Locale
import jwt.JwtParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.os.Build
import com.google.gson.GsonBuilder
import com.utilities.DeviceID
import com.utilities.ErrorCodeJson
import app.dashboard.PushTokenRepository
import app.dashboard.SyncResponseEvent
import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import analytics.Analytics
import app.widget.card.CardWidgetDataSaver
import java.util.ArrayList
import app.cards.adapter.CardDashboardAdapter
import dashboard.viewmodel.DashboardViewModel
import app.prefs.EncryptedPrefs
import android.os.Bundle
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.settings.SettingsFragment
import app.ui.InvitationFragment2
import com.utilities.RateTheApp
import com.utilities.DateFormats
import app.dashboard.ActivateCardClient
import app.dashboard.ActivateCardResponseEvent
import app.dashboard.RefreshSsoTokenInteractor
import app.dashboard.StatusErrorResult
import app.notification.NotificationFetcher
import app.notification.NotificationMetaDataResult
import app.ui.VerifyEmailChangeFragment
import alternateemail.ProfileFragment
import com.camera.overlay.CameraOverlayFragment
import app.ui.binding.MainScreenBinding
import app.dashboard.ActionCallback
import app.settings.MyDevicesFragment
import app.ui.AddSignatureFragment
import app.dashboard.DashboardPresenter
import app.dashboard.DashboardInteractor
import app.pelberen.CardIssueListener
import app.resources2.ResourceIds
import app.resources2.ValueIds
import app.notification2.NotificationFragment
import app.carddetail.MyCardsDetailFragment
import com.camera.overlay.CameraOverlayActivity
import com.google.android.material.tabs.TabLayoutMediator
import com.squareup.otto.Subscribe
import app.dashboard.DashboardErrorEvent

/**
 * Implements CardIssueListener and ActionCallback so it can pass itself as the listener to the
 * adapter, presenter and interactor calls below and receive their results in the override methods.
 */
class DashboardNativeActivity : BaseDashboardActivity(), CardIssueListener, ActionCallback {

    /**
     * Renames the JVM getter of this lazily delegated property so it does not clash with the
     * public getPreferences() declared further down; the prefs object is built on first use.
     */
    @get:JvmName("preferencesValue")
    private val preferences: EncryptedPrefs by lazy { EncryptedPrefs() }

    /**
     * Set in onCreate; the Microsoft refresh callback checks isInitialized because it can run on
     * its own scope.
     */
    private lateinit var dashboardAdapter: CardDashboardAdapter

    /**
     * Scoped to this activity, so the card list LiveData survives recreation.
     */
    private val viewModel: DashboardViewModel by viewModels()

    /**
     * Set once by initializeDatabase from the singleton; every method that touches the database
     * assumes onCreate already ran.
     */
    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo

    /**
     * Only read by AccessControlCleanupCoroutine, which dismisses it if it is showing.
     */
    private var alertDialog: AlertDialog? = null

    // Error handler for companionUserCredentialAPI
    internal class CompanionCredentialErrorHandler() :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Only logs: the failing coroutine is still cancelled and nothing is shown to the user.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.tag(TAG).e(exception, "Error in companionUserCredentialAPI")
        }
    }

    /**
     * Holds the activity and the user info so the profile post can run later inside a coroutine;
     * the activity goes in both as the context and as the last argument.
     */
    internal class UserProfileUpdateCoroutine(private val activity: DashboardNativeActivity, private val userInfo: String) {
        suspend fun invoke() {
            UtilsNew.userProfileUpdatePost(activity, activity.preferences, userInfo, activity)
        }
    }

    internal class ScrollListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(
            rv: RecyclerView,
            e: MotionEvent
        ): Boolean {
            return try {
                // Claims the gesture whenever the list can scroll up (-1) or down (1); after that
                // the events go to onTouchEvent below, which does nothing with them, and any
                // exception counts as not scrollable.
                rv.canScrollVertically(-1) || rv.canScrollVertically(1)
            } catch (e: Exception) {
                false
            }
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {}
    }

    /**
     * Refreshes the Microsoft tokens for the email through SignInManager. On success it stores the
     * new ID token with its expiry, or deletes the stored token if none came back, and then
     * redraws the cards on the main thread.
     */
    private fun refreshMicrosoftTokenAction(activity: Activity, email: String) {
        Timber.tag(TAG).d("Refreshing Microsoft token")
        SignInManager.refreshTokens(activity, email, object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                // The database work runs on a standalone IO scope rather than lifecycleScope, so
                // it is not cancelled when the activity is destroyed.
                CoroutineScope(Dispatchers.IO).launch {
                    val tokens = authenticationResult.account.idToken
                    // The expiry is the JWT expiration claim turned to text and stored next to the
                    // token.
                    val expiryDate =
                        JwtParser.getClaim(tokens, JWTPayloadEnum.EXPIRATION.payload)
                            .toString()
                    Timber.tag(TAG).d("Microsoft token received")
                    if (tokens?.isNotEmpty() == true) {
                        // The email is lower-cased with Locale.ROOT so the stored row matches
                        // however the provider cased it, on any device locale; the status "OK" and
                        // the Microsoft provider name go in with it.
                        databaseHelperDashBoardInfo.insertIntoSOSDetailTable(
                            "",
                            tokens,
                            "",
                            email.lowercase(Locale.ROOT),
                            "OK",
                            expiryDate,
                            preferences.getString2(activity, "DEFAULT_REGION"),
                            LoginProvider.MICROSOFT.providerName
                        )
                    } else {
                        Timber.tag(TAG).d("delete SSO token for email=$email")
                        databaseHelperDashBoardInfo.deleteSsoToken(email)
                    }

                    withContext(Dispatchers.Main) {
                        // The adapter is only created in onCreate, so the guard keeps a late
                        // callback from touching an uninitialised property.
                        if (this@DashboardNativeActivity::dashboardAdapter.isInitialized) {
                            dashboardAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onError(exception: MsalException) {
                // A failed refresh drops the stored token for this email; no other sign-in is
                // started here.
                databaseHelperDashBoardInfo.deleteSsoToken(email)
                Timber.tag(TAG)
                    .e(exception, "Microsoft token refresh failed, attempting interactive login")
            }

            override fun onCancel() {
                Timber.w("Microsoft token refresh canceled by user")
            }
        })
    }

    private fun openAccessControlCardAction(accessControlCardInfo: AccessControlCardInfo) {
        // Opens the card's app link with its access token added (see forwardAppLink).
        forwardAppLink(accessControlCardInfo.appLink, accessControlCardInfo.accessToken)
    }
    /**
     * Looks up the stored SSO token for the card's institute, IdP and email, and sets the global
     * loading and reset flags from the card's invalid-SSO template. It then hands the card to the
     * presenter to initialise on the main thread, and any exception falls back to a full resync
     * with both flags cleared.
     */
    private suspend fun loadCardAction(card: Card) {
        try {
            // Cards without SSO settings query getToken with empty IdP and email.
            val ssoEnabledEmail = card.ssoSettings?.ssoEnabledEmail?:""
            val sourceIdp = card.ssoSettings?.sourceIdp?:""
            val userToken = databaseHelperDashBoardInfo.getToken(card.instituteId,sourceIdp,ssoEnabledEmail)
            val appState = AppState.getInstance()
            // Example: the token is not among the stored tokens and the template's cardActive is
            // false, so loading and reset both become true; if cardActive is true, both become
            // false.
            if (!databaseHelperDashBoardInfo.allSSOTokens.contains(userToken) && card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardActive != null) {
                val t = card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardActive
                appState?.setLoading(t?.not() ?: false)
                appState?.setReset(t?.not() ?: false)
            } else {
                appState?.setLoading(false)
                appState?.setReset(false)
            }
            // The presenter gets the coordinator layout and the activity, so the call is made on
            // the main thread.
            withContext(Dispatchers.Main) {
                // Public flags set together before issuing starts, so other code holding the
                // activity can see that a card is in progress.
                this@DashboardNativeActivity.isCardInitializing = true
                this@DashboardNativeActivity.isCardIssuing = true
                this@DashboardNativeActivity.isCardPending= true
                // Arguments go by position: presenter, fixed id literal, version name, issue text,
                // card, user token, device token, popup state, then the activity as context, view
                // and listener.
                pendingData.initializeCard(
                    this@DashboardNativeActivity, preferences,
                    CardIssuePresenter(), "alumniid123",
                    Utils.getVersionCodeName(
                        this@DashboardNativeActivity,
                        false
                    ), resources.getString(StringIds2.cardIssueText), card,
                    preferences.getString2(this@DashboardNativeActivity, "USER_TOKEN"),
                    preferences.getString2(this@DashboardNativeActivity, "DEVICE_TOKEN"), popupShown,
                    this@DashboardNativeActivity, binding.coordinatorLayout,
                    this@DashboardNativeActivity
                )
            }
        } catch (e: Exception) {
            // On failure the whole dashboard is synced again and the loading state is cleared, so
            // the UI does not stay stuck.
            withContext(Dispatchers.Main) {
                onRefreshRequested()
                val appState = AppState.getInstance()
                appState?.setLoading(false)
                appState?.setReset(false)
            }
        }
    }

    private fun syncDeactivatedCardsAction(position: Int) {
        try {
            // Only errors raised before the coroutine is launched reach this catch; per-card
            // errors are caught inside CardSyncCoroutine.
            syncDeactivatedCards(position, cards2)
        } catch (e: Exception) {
            Timber.e(e, "syncDeactivatedCards failed")
        }
    }

    private fun deleteSsoTokenBySourceAction() {
        // Removes every stored SSO token for the provider last chosen in onToggle.
        databaseHelperDashBoardInfo.deleteSsoTokenBySourceIdp(sourceIdp)

    }

    /**
     * Resolves the user-facing text for errorCode from the bundled error JSON. A known error on a
     * linked device unlinks that device, any other known error shows the message, and an unknown
     * error shows it too. onDashboardError passes false and an empty device id, so from there only
     * the unknown branch runs.
     */
    private fun handleApiError(scope: CoroutineScope, errorCode: String, errorMessage: String,
                                                       isKnownError: Boolean, linkedDeviceId: String) {
        val jsonErrorMsgFromAssetsFolderError =
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this, errorCode, errorMessage)
        if (isKnownError) {
            Timber.tag(DashboardNativeActivity.TAG).d("Known error: $errorCode")
            // a known error on a linked device unlinks it instead of only showing the message
            if (linkedDeviceId.length > 0) {
                Timber.tag(DashboardNativeActivity.TAG).d("Unlinking device due to error")
                Utils.unLinkDeviceFromOtherDevice(this, prefs, errorCode, errorMessage, binding.coordinatorLayout)
            } else {
                Timber.tag(DashboardNativeActivity.TAG).d("Showing error message")
                Utils.showMessage(jsonErrorMsgFromAssetsFolderError, this, true)
            }
        } else {
            Timber.tag(DashboardNativeActivity.TAG).d("Unknown error: $errorCode")
            Utils.showMessage(jsonErrorMsgFromAssetsFolderError, this, true)
            // For E208 the stored SSO token is also deleted, off the main thread in the caller's
            // scope.
            if (errorCode == "E208") {
                Timber.tag(DashboardNativeActivity.TAG).d("Deleting SSO token for cardInstituteId: $cardInstituteId")
                scope.launch(Dispatchers.IO) {
                    deleteSsoToken()
                }
            }
        }
    }

    /**
     * Pull-to-refresh handler. It clears isDataLoaded, logs the event, and without a network stops
     * the spinner and shows the ENO01 message. Otherwise it marks a requested sync and starts it
     * on IO.
     */
    private suspend fun onSwipeRefreshCards() {
        isDataLoaded = false
        Analytics.logEvent("refresh", null, null)
        if (!Utils.isNetworkAvailable(this)) {
            binding.refreshLayout.isRefreshing = false
            Utils.showSnackBar(binding.coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this, "ENO01", ""), true)
            return
        }
        runCatching {
            // Cleared before the sync so later code does not treat this refresh as coming from the
            // pass lock.
            Constants.IS_FROM_PASS_LOCK = false
            withContext(Dispatchers.IO) {
                Timber.tag(DashboardNativeActivity.TAG).i("--> callSyncApiOnDashboard called 2")
                SyncState.setSyncRequested(true)
                callSyncApi()
            }
        }.onFailure {
            hideLoading()
            // A thrown sync call only hides the spinner; the error is logged, not shown.
            Timber.tag(DashboardNativeActivity.TAG).e(it, "Error in onSwipeRefreshCards")
        }
        // Reached on success and on failure alike; the sync's answer arrives later through the
        // event handlers.
        binding.refreshLayout.isRefreshing = false
    }

    private suspend fun saveCardsToDatabase(list: ArrayList<Card>?, response: SyncResponseEvent) {
        // A null list leaves the stored card positions as they are.
        viewModel.updateCardPositions(applicationContext, list ?: return, databaseHelperDashBoardInfo, response.region)
    }

    private fun getDeviceTokenFromPreferences(): String {
        // Reads the device token stored for the current default region, so switching region
        // switches tokens.
        return prefs.getStringForRegion(this@DashboardNativeActivity,
            "DEVICE_TOKEN",
            prefs.getString(this@DashboardNativeActivity,
                "DEFAULT_REGION"))
    }

    private fun getUserTokenFromPreferences(): String{
        // Same lookup as the device token, but for the user token.
        return prefs.getStringForRegion(this@DashboardNativeActivity,
            "USER_TOKEN",
            prefs.getString(this@DashboardNativeActivity,
                "DEFAULT_REGION"))
    }

    /**
     * Serialises the shown cards to JSON and checks whether the card id the widget last stored
     * appears anywhere in that text. If it does not, the widget is treated as showing a removed or
     * new card. Example: the stored id 42 appears in a card's JSON, so isNewCard is false.
     */
    private suspend fun checkCardsJson(response: DashboardData) {
        val gson = GsonBuilder().create()
        val pesertiJson: String = gson.toJsonTree(cards).asJsonArray.toString()

        val isNewCard = !pesertiJson.contains(prefs.getString(this, "ID_CARD_WIDGETS_CARD_ID"))
        val isCardFirst = prefs.getBoolean(this, "ID_CARD_WIDGETS_NO_CARD_FIRST")

        // Widget saving runs on the main thread.
        withContext(Dispatchers.Main) {
            updateCardWidgets(response, isNewCard, isCardFirst)
        }
    }

    /**
     * The first call on each activity instance always saves the raw card list to the widget and
     * clears isInitializedNumbering. Later calls save only when there is a new card or the no-card
     * widget flag is set, and then they save the list with duplicates removed. The first branch
     * wins even if isNewCard is also true.
     */
    private suspend fun updateCardWidgets(response: DashboardData, isNewCard: Boolean, isWidgetNoCardFirst: Boolean) {
        when {
            isInitializedNumbering -> {
                isInitializedNumbering = false
                CardWidgetDataSaver().saveCardData(
                    this,
                    0,
                    response.dashboardData.cards,
                    prefs
                )
            }
            // update card widget if there is new card || widget with No Card Found
            isNewCard || isWidgetNoCardFirst -> {
                val processedCards = Utils.getCardArrayListRemoveDuplicateCard(response.dashboardData.cards)
                CardWidgetDataSaver().saveCardData(this, 0, processedCards, prefs)
                // reset new status widget with No Card Found
                if (isWidgetNoCardFirst) {
                    prefs.putBoolean(this, "ID_CARD_WIDGETS_NO_CARD_FIRST", false)
                }
            }
        }
    }

    private fun initializeDatabase() {
        // The guard keeps the singleton lookup to once per instance, but cardState gets a fresh
        // repository on every call.
        if (!this::databaseHelperDashBoardInfo.isInitialized) {
            databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(applicationContext)
        }
        cardState = PushTokenRepository()
    }

    /**
     * Registers this device and its push token with the server. It sends the app version and type,
     * manufacturer, OS version and model, the user and device tokens, the build version, the
     * device id and the default region.
     */
    private suspend fun sendDeviceInfo(context: Context?, deviceLatitude: String, deviceLongitude: String,
    LocationProviderType: String, OSVersion: String, APKVersion: String, BuildVersion: String, pushToken: String){
        cardState.syncDeviceToken(
            context, APKVersion, getString(StringIds2.app_type),
            Build.MANUFACTURER, OSVersion, Build.MODEL,
            getUserTokenFromPreferences(), BuildVersion, getDeviceTokenFromPreferences(), pushToken,
            DeviceID().getDeviceId(this),
            prefs.getString(context,
                "DEFAULT_REGION")
        )
    }

    private lateinit var binding: MainScreenBinding
    /**
     * Alias of preferences, used by most of the methods below.
     */
    private val prefs: EncryptedPrefs get() = preferences
    /**
     * The presenter that issues, links and refreshes cards; its results come back through the
     * listener overrides.
     */
    private val pendingData = DashboardPresenter()
    /**
     * Runs the dashboard sync request.
     */
    private val dashboardUtils = DashboardInteractor()
    /**
     * Set in initializeDatabase; sendDeviceInfo uses it to register the push token.
     */
    private lateinit var cardState: app.dashboard.PushTokenRepository
    /**
     * The cards on screen. It is replaced by the view model observer, by CardFieldsLoader in
     * onCreate and by uiOperationsOnResponse.
     */
    private var cards: ArrayList<Card> = ArrayList()
    private val cards2: ArrayList<Card> get() = cards
    /**
     * -1 means no card is selected; onToggle and onMoreClicked set it, and resetDashboardState
     * clears it.
     */
    private var selectedIndex = -1
    private var currentEmail = ""
    private var alternateEmails: ArrayList<*> = ArrayList<Any>()
    private var ssoTokenStored = false
    /**
     * Passed to the presenter when a card is initialised.
     */
    private var popupShown = false
    private var isDataLoaded = false
    /**
     * Makes the rate-the-app check run at most once per activity instance.
     */
    private var rateAppChecked = false
    /**
     * True until the first widget save (see updateCardWidgets).
     */
    private var isInitializedNumbering = true
    /**
     * The provider whose sign-in onToggle last started; a later card with the same provider loads
     * directly without signing in again.
     */
    private var sourceIdp = ""
    /**
     * Key for deleteSsoToken and the E208 cleanup.
     */
    private var cardInstituteId = ""
    var isCardInitializing = false
    var isCardIssuing = false
    var isCardPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Must run before CardFieldsLoader and any other database access below.
        initializeDatabase()
        dashboardAdapter = CardDashboardAdapter(this, this)
        binding.viewPager.adapter = dashboardAdapter
        // The configure lambda is empty, so the tabs only mirror the pages as indicators.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()
        binding.tabLayout.addOnTabSelectedListener(TabSelectionListener(this))
        binding.refreshLayout.setOnRefreshListener { lifecycleScope.launch { onSwipeRefreshCards() } }
        // A card flow that finished (AppState.refreshDashboard) syncs the cards once the dashboard shows again.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0 && AppState.getInstance()?.refreshDashboard == true) {
                AppState.getInstance()?.refreshDashboard = false
                // Posted so the sync starts after the back-stack change has finished.
                binding.root.post(CardsRefreshRunner(this))
            }
        }
        binding.menuImage.setOnClickListener { Utils.callFragmentWithoutBundle(SettingsFragment(), this, SettingsFragment.logTag) }
        binding.searchImage.setOnClickListener { Utils.callFragmentWithoutBundle(InvitationFragment2(), this, InvitationFragment2.TAG) }
        // Each new list from the view model replaces the shown cards and rechecks every offline
        // window from index 0.
        viewModel.getCardList().observe(this) { list ->
            cards = list
            dashboardAdapter.submitCardList(list)
            lifecycleScope.launch { syncDeactivatedCards(0, cards) }
        }
        // The cards the last sync saved show at once (a recreated dashboard too), also when this sync fails, and their offline windows are checked.
        @Suppress("UNCHECKED_CAST")
        (CardFieldsLoader(this).call() as ArrayList<Card>).let { cards = it; dashboardAdapter.submitCardList(it); lifecycleScope.launch { syncDeactivatedCards(0, it) } }
        // After a rotation or recreate() (reloadDashboard) the bundle is non-null, so no sync,
        // registration or app-open count runs then.
        if (savedInstanceState == null) {
            ServiceStarter(this).run()
            callSyncApiOnDashboard()
            registerDeviceAndTokens()
            Utils.mGetAppOpenedCount(prefs, this)
            // A directory link (search123/institute) hands on its search (IntentLauncher.launchActivityWithMap).
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra("HASH_MAP_KEY") as? HashMap<String, String>)?.let {
                Utils.callFragmentWithHashMapPassData(app.ui.OrganizationResultFragment(), this, app.ui.OrganizationResultFragment.TAG, Bundle(), it, true)
            }
        }
    }

    /** Registers the device's push token, checks the stored SSO tokens and fetches the notification counts. */
    private fun registerDeviceAndTokens() {
        val version = Utils.getVersionCodeName(this, false)
        val appType = getString(StringIds2.app_type)
        lifecycleScope.launch {
            // A missing coordinate or push token is sent as an empty string.
            sendDeviceInfo(this@DashboardNativeActivity, "${Utils.latLong[0] ?: ""}", "${Utils.latLong[1] ?: ""}", "",
                Build.VERSION.RELEASE, version, Build.VERSION.SDK_INT.toString(), DeviceNotificationTokenFetcher(this@DashboardNativeActivity).call() ?: "")
        }
        // Both presenter calls hand their arguments on by position (see RefreshSsoTokenInteractor.refreshToken, NotificationFetcher.fetchMetaData).
        pendingData.refreshSsoTokens(this, binding.coordinatorLayout, RefreshSsoTokenInteractor(), "", version, appType, "alumniid123",
            databaseHelperDashBoardInfo.allSSOTokens, getUserTokenFromPreferences(), getDeviceTokenFromPreferences(), "", "", "", "", databaseHelperDashBoardInfo)
        // Fetches the notification and invitation counts with the same version, app type and
        // tokens.
        pendingData.fetchCardData(binding.coordinatorLayout, NotificationFetcher(), "alumniid123", "", version, appType,
            getUserTokenFromPreferences(), getDeviceTokenFromPreferences(), this)
    }

    fun getPreferences(): EncryptedPrefs = preferences

    fun getDatabaseHelper(): DatabaseHelperDashBoardInfo = databaseHelperDashBoardInfo

    fun getCards(): ArrayList<Card> = cards

    fun getSelectedIndex() = selectedIndex

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setSsoTokenStored(stored: Boolean) {
        ssoTokenStored = stored
    }

    fun postDashboardData() {
        // Syncs without turning on the spinner, unlike callSyncApiOnDashboard.
        callSyncApi()
    }

    private fun onRefreshRequested() {
        callSyncApiOnDashboard()
    }

    fun refreshAfterCardRemoval() {
        // Pops every fragment, back to the bare dashboard, before the resync.
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        callSyncApiOnDashboard()
    }

    fun onDashboardLaunched() {
        // Pops only the top fragment.
        supportFragmentManager.popBackStack()
    }

    fun hideBottomNavigation() {
        binding.tabLayout.visibility = View.GONE
    }

    fun showBottomNavigation() {
        binding.tabLayout.visibility = View.VISIBLE
    }

    fun setToolbarIcons() {
        // The up arrow shows only while a fragment is on the back stack.
        supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
    }

    private fun callSyncApi() {
        // The answer does not come back from this call; it arrives as events handled by
        // onDashboardData, onSyncResponse and onDashboardError.
        dashboardUtils.syncDashboard(
            this, DeviceID().getDeviceId(this), Utils.getVersionCodeName(this, false),
            getString(StringIds2.app_type), getUserTokenFromPreferences(), getDeviceTokenFromPreferences(),
            this, prefs.getString(this, "DEFAULT_REGION")
        )
    }

    private fun hideLoading() {
        setLoading(false)
    }

    private fun deleteSsoToken() {
        // Removes the stored token keyed by cardInstituteId.
        databaseHelperDashBoardInfo.deleteSsoToken(cardInstituteId)
    }

    private fun syncDeactivatedCards(position: Int, list: ArrayList<Card>) {
        // One coroutine checks the cards one after another from position to the end. Example:
        // position 2 with 5 cards checks indices 2, 3 and 4; an empty list or a position past the
        // end checks none.
        lifecycleScope.launch {
            for (index in position until list.size) {
                CardSyncCoroutine(list, index, this@DashboardNativeActivity).invoke()
            }
        }
    }

    private fun forwardAppLink(appLink: String?, accessToken: String?) {
        // A null link opens nothing; otherwise the access token is added as the query parameter
        // token and the link is opened with ACTION_VIEW.
        val link = Uri.parse(appLink ?: return).buildUpon().appendQueryParameter("token", accessToken).build()
        startActivity(Intent(Intent.ACTION_VIEW, link))
    }

    /**
     * Shows the synced cards. It reloads them in their saved order, updates the widgets, marks the
     * data loaded, stops the spinner and then runs the rate-the-app check.
     */
    fun uiOperationsOnResponse(response: DashboardData) {
        lifecycleScope.launch {
            // The saved cards, in their saved order, are what the dashboard shows.
            cards = UtilsNew.getCardFieldsData(this@DashboardNativeActivity, databaseHelperDashBoardInfo, cards, prefs)
            dashboardAdapter.submitCardList(cards)
            checkCardsJson(response)
            isDataLoaded = true
            hideLoading()
            // Once a launch, after the cards are shown: from the fifth app open on, the rate-the-app popup.
            // An answer (IS_RATE_APP_POPUP_CANCELED) holds it back for four months (LAST_LAUNCH_RESPONDS).
            val answered = prefs.getBoolean(this@DashboardNativeActivity, "IS_RATE_APP_POPUP_CANCELED") &&
                !RateTheApp().isLastOpenAppFourMonthCompleted(prefs.getString(this@DashboardNativeActivity, "LAST_LAUNCH_RESPONDS"), DateFormats().getCurrentDate())
            // Runs on the first call only, because rateAppChecked is set right after whether or
            // not the popup showed.
            if (!rateAppChecked && !answered && RateTheApp().isAppOpenedFiveTimes(this@DashboardNativeActivity, prefs)) {
                RateTheApp().showRateAndReviewAppPopup(this@DashboardNativeActivity,
                    cards.any { it.cardDesign.underModeration || !it.cardDesign.cardActive || it.expired.toBoolean() })
            }
            rateAppChecked = true
        }
    }

    @Subscribe
    fun onSyncResponse(event: SyncResponseEvent) {
        // An Otto subscriber for sync answers. Its work runs in lifecycleScope, in order: stamp
        // the sync time, save the card positions, then clean up and show the cards.
        lifecycleScope.launch {
            // The offline window of each card counts from here (CardSyncCoroutine).
            if (event.dashboardDataResponse?.status.equals("success", ignoreCase = true)) {
                prefs.putLong(this@DashboardNativeActivity, "CARD_LAST_SYNCED", Utils.currentTimeInSeconds())
            }
            saveCardsToDatabase(event.dashboardDataResponse?.cards, event)
            AccessControlCleanupCoroutine(DashboardData(event.dashboardDataResponse, event.region), this@DashboardNativeActivity).invoke()
        }
    }

    /** The sync (DashboardInteractor.syncDashboard) posts its answer as DashboardData. */
    @Subscribe
    fun onDashboardData(event: DashboardData) = onSyncResponse(SyncResponseEvent(event.dashboardData, event.region))

    @Subscribe
    fun onNotificationMetaData(event: NotificationMetaDataResult) {
        // The open invitations, stored as NotificationFetcher.fetchCardInvitationCount stores them; the add-card hub shows them.
        event.response.cardInvitations?.pending?.let { prefs.putInt(this, "NEW_CARD_INVITATION_COUNT", it) }
        (supportFragmentManager.findFragmentById(R.id.container) as? InvitationFragment2)?.updateInviteCount()
        // Without push counts the unread counters keep their old values.
        val counts = event.response.pushNotifications ?: return
        prefs.putInt(this, "UNREAD_APP_NOTIFICATION_COUNT", counts.unreadAppNotifications)
        prefs.putInt(this, "UNREAD_MESSAGE_INBOX_COUNT", counts.unreadMessageInbox)
    }

    /** The server activated the card: the sync brings its new state. */
    @Subscribe
    fun onCardActivated(event: ActivateCardResponseEvent) {
        // Clearing the id makes the next activation fall back to the card on screen (see
        // callIssueCardCheckCardExistApi).
        prefs.remove2(this, "CARD_ID_FOR_ACTIVATE_CARD")
        callSyncApiOnDashboard()
    }

    @Subscribe
    fun onCardActivationError(event: StatusErrorResult) {
        // The activation error text shows as a snackbar.
        onMessage(event.errorMessage)
    }

    @Subscribe
    fun onDashboardError(event: DashboardErrorEvent) {
        // Stops the spinner first, then handles the error as unknown with no linked device.
        hideLoading()
        handleApiError(lifecycleScope, event.errorCode ?: "", event.errorMessage ?: "", false, "")
    }

    fun signInWithGoogle() {
        // Without a stored login state, the current provider is reset and nothing else happens.
        // Otherwise the email is stored, the token is saved with its expiry, and the 4-argument
        // forwardEmailAction continues to card activation.
        lifecycleScope.launch {
            val result = LoadLoginStateCoroutine(this@DashboardNativeActivity).invoke() ?: return@launch ResetSourceIdpAction().invoke()
            val (token, email) = result
            forwardEmailAction(this@DashboardNativeActivity, email)
            SaveGoogleTokenCoroutine(this@DashboardNativeActivity, token, JwtParser.getClaim(token, JWTPayloadEnum.EXPIRATION.payload).toString()).invoke()
            forwardEmailAction(this@DashboardNativeActivity, LoginProvider.GOOGLE.providerName, email, token)
        }
    }

    /**
     * MSAL callback for the Microsoft sign-in. Success saves the token on IO; an error or a cancel
     * only resets the current provider in UtilsNew, while sourceIdp on this activity keeps its
     * value.
     */
    fun getAuthenticationCallback(): AuthenticationCallback = object : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            lifecycleScope.launch(Dispatchers.IO) { SignInTokenCoroutine(authenticationResult, this@DashboardNativeActivity).invoke() }
        }

        override fun onError(exception: MsalException) {
            ResetSourceIdpAction().invoke()
        }

        override fun onCancel() {
            ResetSourceIdpAction().invoke()
        }
    }

    /** Runs the sign-in the selected card's source IdP asks for, or opens the card. */
    fun onToggle(index: Int) {
        val card = cards.getOrNull(index) ?: return
        selectedIndex = index
        val idp = card.ssoSettings?.sourceIdp ?: ""
        if (idp != sourceIdp && idp.isNotEmpty()) {
            sourceIdp = idp
            SignInAction(idp, this).invoke()
        } else {
            lifecycleScope.launch { loadCardAction(card) }
        }
    }

    override fun callNotificationFragment() {
        // Replaces the container content and can be undone with back.
        supportFragmentManager.beginTransaction().replace(ResourceIds.container, NotificationFragment()).addToBackStack(null).commit()
    }

    override fun callSyncApiOnDashboard() {
        // The spinner turns off in uiOperationsOnResponse or onDashboardError.
        setLoading(true)
        callSyncApi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A card removed with its code leaves the dashboard with the sync this starts.
        if (requestCode == Constants.REQUEST_REMOVE_CARD_CODE_VERIFY && resultCode == RESULT_OK) callSyncApiOnDashboard()
    }

    override fun callIssueCardCheckCardExistApi(isIssueCard: Boolean, token: String, isCardActivate: Boolean) {
        // With a token from a sign-in, the card is linked through the presenter instead of loaded.
        if (isCardActivate && token.isNotEmpty()) {
            // The card the SSO sign-in was for (SignInTokenCoroutine), else the one on screen.
            val cardId = prefs.getString2(this, "CARD_ID_FOR_ACTIVATE_CARD").ifEmpty { cards.getOrNull(binding.viewPager.currentItem)?.cardId ?: "" }
            // linkCard hands its arguments to ActivateCardClient.activateCard by position.
            pendingData.linkCard(this, binding.coordinatorLayout, ActivateCardClient(), cardId, Utils.getVersionCodeName(this, false),
                getString(StringIds2.app_type), "alumniid123", token, getDeviceTokenFromPreferences(), getUserTokenFromPreferences(),
                java.util.TimeZone.getDefault().id, this)
            return
        }
        // Otherwise the selected card is loaded: -1 becomes index 0, and with no cards a full sync
        // runs instead.
        val card = cards.getOrNull(selectedIndex.coerceAtLeast(0)) ?: return callSyncApiOnDashboard()
        lifecycleScope.launch { loadCardAction(card) }
    }

    override fun openSelfFragment() {
        // Clears the back stack so the profile screen sits alone over the dashboard.
        prepareFragmentContainer()
        Utils.callFragmentWithoutBundle(ProfileFragment(), this, ProfileFragment.TAG)
    }

    override fun callFaceCapture() {
        // Request code 2; onActivityResult here reacts only to REQUEST_REMOVE_CARD_CODE_VERIFY.
        Utils.startActivityResult(this, CameraOverlayActivity::class.java, 2, false)
    }

    override fun openCamera() {
        prepareFragmentContainer()
        Utils.callFragmentWithoutBundle(CameraOverlayFragment.newInstance(), this, CameraOverlayFragment::class.java.simpleName)
    }

    override fun prepareFragmentContainer() {
        // Pops every entry, inclusive, so each screen opened after it starts from the bare
        // dashboard.
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun openOtpFragment() {
        prepareFragmentContainer()
        // The update-credential link stored its codes (OLD_/NEW_EMAIL_ID_OTP) for this screen.
        Utils.callFragmentWithoutBundle(VerifyEmailChangeFragment(), this, VerifyEmailChangeFragment.TAG)
    }

    override fun setMyCardsDetailFragment(preferences: EncryptedPrefs, cardList: ArrayList<Card>) {
        // The card tapped on the dashboard, else (from the widget) the card the widget shows.
        val card = cardList.getOrNull(selectedIndex)
            ?: cardList.firstOrNull { it.cardId == preferences.getString2(this, "ID_CARD_WIDGETS_CARD_ID") } ?: return
        // The card goes to the detail screen as a Parcelable under ARGS_CARD.
        val bundle = Bundle().apply { putParcelable(Constants.ARGS_CARD, card) }
        supportFragmentManager.beginTransaction().replace(ResourceIds.container, MyCardsDetailFragment().apply { arguments = bundle }).addToBackStack(null).commit()
    }

    override fun setLoading(loading: Boolean) {
        // Every loading hook here (setRefreshing, showLoading2, hideLoading2, resetState,
        // onStateChanged, hideLoading) ends in the swipe-refresh spinner, the only loading
        // indicator on this screen.
        binding.refreshLayout.isRefreshing = loading
    }

    override fun setRefreshing(refreshing: Boolean) {
        binding.refreshLayout.isRefreshing = refreshing
    }

    override fun showLoading2() {
        setLoading(true)
    }

    override fun hideLoading2() {
        setLoading(false)
    }

    override fun resetState() {
        hideLoading()
    }

    override fun onStateChanged(mIsLoading: Boolean) {
        setLoading(mIsLoading)
    }

    override fun onMessage(s: String) {
        Utils.showSnackBar(binding.coordinatorLayout, s, true)
    }

    override fun onSyncCards(position: Int) {
        // The position is not used; the whole dashboard is synced.
        callSyncApiOnDashboard()
    }

    override fun onSsoCardDeactivated(position: Int) {
        // Goes through onToggle, so a sign-in runs first if the card's provider needs one.
        onToggle(position)
    }

    override fun onDeviceLimitExceeded(position: Int) {
        Utils.callFragmentWithoutBundle(MyDevicesFragment(), this, "MyDevices")
    }

    override fun onAddSignature(position: Int) {
        // The signature screen gets the card, its position and the card's own API token.
        val card = cards.getOrNull(position) ?: return
        Utils.setIssueCardResponseFragment(AddSignatureFragment(), this, AddSignatureFragment.SCREEN_TAG, Bundle(),
            position, null, card, card.apiToken, false, false)
    }

    override fun onActivationLink(position: Int, value: String) {
        Utils.callBrowserOrAppByLink(this, value)
    }

    override fun onMoreClicked(position: Int, firstView: View, secondView: View) {
        // The index is stored before the range check, so an invalid position still changes the
        // selection.
        selectedIndex = position
        // The card's information (CardInfoFragment reads it as CARD_MODEL, which Utils.setFragment hands on).
        Utils.setFragment(this, app.ui.CardInfoFragment(), app.ui.CardInfoFragment.getTag(), Bundle(), false, cards.getOrNull(position) ?: return)
    }

    override fun onUpdateCard(position: Int) {
        onToggle(position)
    }

    override fun onActivateCard(position: Int) {
        onToggle(position)
    }

    override fun onUnlockClicked(position: Int) {
        val card = cards.getOrNull(position) ?: return
        // Nothing opens if the card or its stored access-control info is missing.
        openAccessControlCardAction(databaseHelperDashBoardInfo.getAccessControlCardInfo(card.cardId) ?: return)
    }

    override fun onScrollToPosition(position: Int) {
        // Scrolls the pager to the card.
        binding.viewPager.currentItem = position
    }

    companion object {

        val TAG: String = DashboardNativeActivity::class.java.simpleName
        val tag: String get() = TAG
        /**
         * Process-wide, shared by every instance of the activity.
         */
        private var flag = false

        fun setFlag(value: Boolean) {
            flag = value
        }

        fun isFlagSet() = flag

        fun getPreferences(activity: DashboardNativeActivity) = activity.getPreferences()

        fun getDatabaseHelper(activity: DashboardNativeActivity) = activity.getDatabaseHelper()

        fun getCards2(activity: DashboardNativeActivity) = activity.cards2

        fun getMainBinding(activity: DashboardNativeActivity): MainScreenBinding? = activity.binding

        fun refreshDashboard(activity: DashboardNativeActivity) = activity.callSyncApiOnDashboard()

        /**
         * The recreated activity gets a saved state, so onCreate skips the startup sync.
         */
        fun reloadDashboard(activity: DashboardNativeActivity) = activity.recreate()

        fun setAlternateEmails(activity: DashboardNativeActivity, list: ArrayList<*>) {
            activity.alternateEmails = list
        }

        fun setCurrentEmail(activity: DashboardNativeActivity, email: String) {
            activity.currentEmail = email
        }

        fun resetDashboardState(activity: DashboardNativeActivity) {
            // With the selection and provider cleared, the next card tap starts its sign-in again.
            activity.selectedIndex = -1
            activity.sourceIdp = ""
            activity.callSyncApiOnDashboard()
        }

        fun startCheckingWelcomeFragment(activity: DashboardNativeActivity, position: Int, list: ArrayList<Card>) {
            // An empty list triggers a full sync; otherwise the offline windows are checked from
            // position.
            if (list.isEmpty()) activity.callSyncApiOnDashboard() else activity.lifecycleScope.launch { activity.syncDeactivatedCards(position, list) }
        }

        fun handleCardResult(activity: DashboardNativeActivity, data: DashboardData, region: String) {
            // Shows the cards, then stores the user's data for the region.
            activity.uiOperationsOnResponse(data)
            UserInfoSaver(data.dashboardData, activity, region).run()
        }

        internal class SaveRecordsCoroutine(
            private val cardIssuePresenter: CardIssuePresenter,
            private val context: Context,
            private val aid: String,
            private val arrayValues: String,
            private val nameValues: String,
            private val len1: String,
            private val len2: String,
            private val len3: String,
            private val len4: String,
            private val len5: String,
            private val arrayList: ArrayList<*>,
            private val firstExtra: String,
            private val secondExtra: String,
            private val activity: DashboardNativeActivity,
            private val lastExtra: String
        ) {

            /**
             * Passes the stored arguments to issueCard in order, adding an empty AID-to-applet
             * map, true, null and the default region.
             */
            open operator fun invoke() {
                // Initialize the AID-AppletID map
                val aidAppletIDMap = LinkedHashMap<String, String>()

                val region = activity.preferences.getString(context, "DEFAULT_REGION")
                // Call the issueCard method
                cardIssuePresenter.issueCard(
                    this.context, aid, arrayValues, nameValues, len1,
                    len2, len3, len4, len5, arrayList,
                    aidAppletIDMap, true, null, firstExtra, secondExtra, activity, region, lastExtra
                )
            }
        }

        internal class CardSyncCoroutine(
            private val cardArrayList: ArrayList<Card>,
            private val position: Int,
            private val activity: DashboardNativeActivity
        ) {
            /**
             * Marks one card deactivated once its offline window has run out since
             * CARD_LAST_SYNCED. The Card in the passed list is changed in place, and only then is
             * the adapter told, on the main thread. A card that is already deactivated is left
             * alone, and an index out of range is caught and logged.
             */
            suspend fun invoke() {
                try {
                    val card = cardArrayList[position]
                    val permissibleOfflineWindow = card.permissibleOfflineWindow ?: 0L
                    // cards without an offline window are never deactivated
                    if (permissibleOfflineWindow <= 0L) {
                        return
                    }
                    val cardDeactivated = Utils.isCardDeactivated(
                        permissibleOfflineWindow,
                        activity.preferences.getLong(activity.applicationContext, "CARD_LAST_SYNCED")
                    )
                    val deactivated = card.cardDesign.deactivated
                    if (cardDeactivated && !deactivated) {
                        card.cardDesign.deactivated = true
                        withContext(Dispatchers.Main) {
                            activity.dashboardAdapter.syncCard(position, card)
                        }
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Failed to sync card at position $position")
                }
            }
        }

        internal class AccessControlCleanupCoroutine(private val response: DashboardData,private val activity: DashboardNativeActivity) {
            /**
             * Only a successful sync clears the access-control table and runs PendingActionRunner;
             * a failed delete is logged and the rest still runs. The dialog is dismissed whatever
             * the status.
             */
            suspend fun invoke() {
                // clear the old entries from access control table
                if (response.dashboardData.status.equals("success", ignoreCase = true)) {
                    try {
                        // move the database operation to the IO thread
                        withContext(Dispatchers.IO) {
                            activity.databaseHelperDashBoardInfo.deleteRecordFromTable("tb_access_control")
                        }
                    } catch (ex: Exception) {
                        Timber.tag(TAG).e(ex, "Error deleting access control entries")
                    }

                    Timber.tag(TAG).d("method_calling: uiOperationsOnResponse")
                    // The cards are shown and the user's row stored for the sync's region (handleCardResult).
                    PendingActionRunner(activity, response, response.region).run()
                }
                // dismiss the dialog if it is showing
                if (activity.alertDialog != null && activity.alertDialog!!.isShowing) {
                    activity.alertDialog?.dismiss()
                }
            }
        }

        internal class SetDeviceRootedCoroutine(private val isRooted: Boolean) {
            fun invoke() {
                // Sets the global rooted flag that other code reads through Constants.
                Constants.IS_DEVICE_ROOTED = isRooted
            }
        }

        internal class CompanionCredentialCoroutine(private val activity: DashboardNativeActivity,private val baseUrl: String,val request :CompanionCredentialRequest) {
            fun invoke() {
                Timber.tag(TAG).d("Calling companionUserCredentialAPI")
                // The view model makes the companion credential call, with the activity as its
                // last argument.
                activity.viewModel.callCompanionApi(baseUrl, request, activity)
            }
        }

        internal class ResetSourceIdpAction {
            fun invoke() {
                // Resets the provider stored in UtilsNew to NONE; the activity's sourceIdp is not
                // touched.
                UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
            }
        }

        internal class SignInAction(private val sourceIdp: String,private val activity: DashboardNativeActivity) {
            /**
             * Runs after onToggle has already set sourceIdp. For SSO, calling onToggle again
             * therefore matches the provider and loads the card, with no loop. An unknown provider
             * is only logged, and the next tap then loads the card directly.
             */
            fun invoke() {
                // When sourceIdp is GOOGLE, then only the Google Signing should happen
                if (sourceIdp == LoginProvider.GOOGLE.providerName) {
                    Timber.tag(TAG).d("Initiating Google Sign-In")

                    activity.signInWithGoogle()
                } else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
                    Timber.tag(TAG).d("Initiating Microsoft Sign-In")
                    SignInManager.signIn(activity, activity.getAuthenticationCallback())
                } else if (sourceIdp == LoginProvider.SSO.providerName) {
                    activity.onToggle(activity.getSelectedIndex())
                } else {
                    Timber.tag(TAG).d("Unknown sourceIdp: $sourceIdp")
                }
            }
        }
    }
}

/**
 * Wraps a lambda as a LiveData Observer whose equality and hash come from the wrapped function, so
 * two wrappers around the same lambda count as one observer.
 */
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}

/**
 * Reads the email from AppState, or an empty string when there is none.
 */
internal fun getCurrentEmail(activity: DashboardNativeActivity): String = AppState.getInstance()?.email ?: ""

/** Remembers the e-mail the provider signed in with. */
internal fun forwardEmailAction(activity: DashboardNativeActivity, email: String) {
    AppState.getInstance()?.setEmail(email)
}

/** With the token stored, goes on with the card that asked for the sign-in. */
internal fun forwardEmailAction(activity: DashboardNativeActivity, sourceIdp: String, email: String, token: String) {
    UtilsNew.setCurrentSourceIdp(sourceIdp)
    // Passes isIssueCard false and isCardActivate true, so with a non-empty token the activation
    // branch of callIssueCardCheckCardExistApi runs.
    activity.callIssueCardCheckCardExistApi(false, token, true)
}

/** The provider signed in with another e-mail than the card's: lets the user retry. */
internal fun runAttempt(activity: DashboardNativeActivity, email: String, cardEmail: String?, provider: String) {
    // A missing card email is shown as empty.
    UtilsNew.showIncorrectEmailDialog(activity, email, cardEmail ?: "", provider)
}
