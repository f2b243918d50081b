/*
 * Shows the user's linked devices for one region and lets the user unlink a chosen device. The
 * list is read from the local dashboard device table, deduplicated by device identifier, and bound
 * to a DeviceAdapter that reports the chosen device back through onDeviceIdSelected. Unlinking
 * runs as a chain of @Subscribe bus callbacks: a user check by e-mail, then an integrity token,
 * then the unlink request, then the e-mail code screen, whose result either logs this device out
 * or re-syncs the dashboard and rewrites the stored device rows. The region comes from the
 * CURRENT_REGION argument, else from the stored DEFAULT_REGION, and fields set by one step are
 * read by the next.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import analytics.Analytics
import app.adapters.DeviceAdapter
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkAuthListener
import app.auth.session.UnlinkErrorEvent
import app.dashboard.DashboardData
import app.dashboard.DashboardErrorEvent
import app.dashboard.DashboardInteractor
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.ui.BaseFragment

import com.telsanor.model.submodel.Device
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.login.AuthRepositoryImpl
import com.login.ErrorInfo
import com.login.LoginEmailDataResponseEvent
import com.login.PlayIntegrityToken
import com.utilities.ActionEnum
import com.utilities.DeviceID
import com.utilities.ErrorCodeJson
import com.utilities.SignInType
import com.utilities.Utils

import com.squareup.otto.Subscribe
import timber.log.Timber

/*
 * Description : This is the fragment class for ManageDevices section.
 */
class MyDevicesFragment : BaseFragment(), UnlinkAuthListener,
    PlayIntegrityToken.SessionTokenListener {
    /**
     * These nine fields carry the unlink request from startIntegrityCheck to onTokenReady, because
     * the token arrives in a later callback; they are lateinit, so onTokenReady running before
     * startIntegrityCheck would throw UninitializedPropertyAccessException.
     */
    private lateinit var mApp: String
    private lateinit var mAppVersion: String
    private lateinit var mAppType: String
    private lateinit var mAuthToken: String
    private lateinit var mAction: ActionEnum
    /**
     * Identifier of the device running the app, as opposed to mValue, which holds the device
     * chosen for unlinking.
     */
    private lateinit var mDeviceId: String
    private lateinit var mUserToken: String
    private lateinit var mDeviceToken: String
    /**
     * The chosen device's identifier; a null argument is stored as an empty string.
     */
    private lateinit var mValue: String

    private lateinit var myDeviceAdapter: DeviceAdapter

    /**
     * Set in onPause and cleared in onStart, which then schedules a delayed reload from the
     * database.
     */
    private var pausedForRefresh = false // To refresh my devices list

    /**
     * Null means every lookup falls back to the DEFAULT_REGION preference.
     */
    private var currentRegion: String? = null

    private lateinit var deviceListView: ListView
    private lateinit var coordinatorLayout: CoordinatorLayout

    private lateinit var lnrMyDevices: LinearLayout
    private lateinit var toolbar: Toolbar

    /**
     * True only between sending the post-verification dashboard sync and receiving its first
     * response or error, so dashboard events that arrive at other times are ignored.
     */
    private var awaitingUnlink = false

    /**
     * The same map is reused for every unlink event; each log overwrites the device-id and status
     * keys.
     */
    private val analyticsParams = HashMap<String, String>()
    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    /**
     * Replaced, not only cleared, on each reload, because the database helper returns a new list.
     */
    private var deviceInfoList: ArrayList<Device> = arrayListOf()

    private val integrityTokenRequester = DeviceSessionClient()

    private val preferenceStore = EncryptedPrefs()

    private val loginEmailRequester = AuthRepositoryImpl()

    private val dashboardRequester = DashboardInteractor()

    /**
     * Empty until the adapter reports a selection; compared against this device's ID in
     * onActivityResult.
     */
    private var selectedDeviceId: String = ""

    /**
     * First step of the unlink chain; its answer arrives in onCheckUserServerEvent or
     * onCheckUserErrorEvent.
     */
    private fun sendLoginEmailCheck(
        context: Context?,
        appName: String,
        mAppVersion: String,
        mAppType: String,
        identifier: String,
        identifierType: String,
        deviceId: String,
    ) {
        // Here only a null region falls back to DEFAULT_REGION; an empty region is passed as is.
        loginEmailRequester.checkUser(
            context,
            appName,
            mAppVersion,
            mAppType,
            identifier,
            identifierType,
            deviceId,
            this,
            currentRegion ?: preferenceStore.getString2(context, "DEFAULT_REGION")
        )
    }

    /**
     * Used after the e-mail code is verified, to fetch the current device list; answers arrive in
     * onDeviceDataResponseEvent or onDeviceDataErrorEvent.
     */
    private fun requestDeviceData(
        context: Context?,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        mUserToken: String,
        mDeviceToken: String
    ) {
        dashboardRequester.syncDashboard(
            requireContext(),
            mApp,
            mAppVersion,
            mAppType,
            mUserToken,
            mDeviceToken,
            this,
            // An empty region falls back to the stored default region
            currentRegion?.takeIf { it.isNotEmpty() } ?: preferenceStore.getString2(activity, "DEFAULT_REGION")
        )
    }

    /**
     * Must run before the first database read in createContentView so that the region used for the
     * lookup is known.
     */
    private fun loadRegionArgument() {
        if (arguments != null && requireArguments().containsKey("CURRENT_REGION"))
            currentRegion = requireArguments().getString("CURRENT_REGION")
    }

    // Keeps only the first device for each device identifier
    private fun removeDuplicateDevices(deviceList: ArrayList<Device>): java.util.ArrayList<Device> {
        val newDeviceList = java.util.ArrayList<Device>()
        val remAssets = HashSet<String>()
        // HashSet.add returns false for an identifier it has already seen, so the filter keeps
        // only first occurrences; for identifiers A, B, A the result is A, B, with the order kept.
        deviceList.filterTo(java.util.ArrayList()) { remAssets.add(it.deviceIdentifier) }
            .let(newDeviceList::addAll)
        return newDeviceList
    }

    /**
     * Runs from a delayed Handler post, so it checks that the fragment is still attached before
     * touching views; it repeats the load in createContentView and builds a new adapter instead of
     * updating the old one.
     */
    private fun refreshDeviceList(context: MyDevicesFragment) {
        if (context.activity != null) {
            context.deviceInfoList.clear()
            // With an empty table the list stays empty and the adapter is built with no rows.
            if (context.databaseHelperDashBoardInfo.getDeviceInfoDataCount() > 0) {
                context.deviceInfoList =
                    if (context.currentRegion != null) {
                        // An empty but non-null region is used as is here, not replaced by the
                        // default.
                        context.databaseHelperDashBoardInfo.getDeviceInfoData(context.currentRegion!!)
                    } else {
                        context.databaseHelperDashBoardInfo.getDeviceInfoData(
                            context.preferenceStore.getString2(
                                context.activity,
                                "DEFAULT_REGION"
                            )
                        )
                    }
            }
            context.myDeviceAdapter =
                DeviceAdapter(requireContext(), removeDuplicateDevices(context.deviceInfoList), context)
            context.deviceListView.adapter = context.myDeviceAdapter
        }

    }

    /**
     * Sets up the toolbar with navigation options and title.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The title is bolded with a span over its whole length, from 0 to length.
        val spanString = SpannableString(getString(StringIds2.my_devices))
        spanString.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spanString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (activity as AppCompatActivity?)?.supportActionBar?.title = spanString
        // Plain, unstyled text for screen readers, since the title itself is a styled span.
        toolbar.contentDescription = getString(StringIds2.my_devices)

        // For Accessibility
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }
    /**
     * Stores the values of the unlink request and requests an integrity token.
     */
    private fun startIntegrityCheck(
        context: Context?,
        appId: String,
        appVersionCodeName: String,
        appType: String,
        authToken: String,
        actionEnum: ActionEnum,
        deviceID: String,
        userToken: String,
        deviceToken: String,
        deviceId: String?,
    ) {
        // Every value is stored before the token request because onTokenReady reads these fields,
        // not parameters.
        mApp = appId
        mAppVersion = appVersionCodeName
        mAppType = appType
        mAuthToken = authToken
        mAction = actionEnum
        mDeviceId = deviceID
        mUserToken = userToken
        mDeviceToken = deviceToken
        // Here deviceId is the device to unlink and deviceID is this device; the two are easy to
        // swap when editing the call in onCheckUserServerEvent.
        mValue = deviceId ?: ""

        // Set on PlayIntegrityToken before requestIntegrityToken is called, so the request sees
        // this auth token.
        PlayIntegrityToken.sessionToken = authToken

        // Passing this makes onTokenReady the continuation of the chain.
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }
    /**
     * Called with the integrity token.
     * Sends the unlink request.
     */
    override fun onTokenReady(integrityToken: String) {
        // Any exception here, for example requireContext throwing IllegalStateException once the
        // fragment is detached, is only logged; no unlink event follows, so the screen stays as it
        // was.
        try {
            // The result is delivered to onUnlinkEvent or onUnlinkEventError.
            integrityTokenRequester.unlink(
                context = requireContext(),
                mApp,
                mAppVersion,
                mAppType,
                mAuthToken,
                mAction.actionName,
                mDeviceId,
                mUserToken,
                mDeviceToken,
                mValue,
                this,
                integrityToken,
                currentRegion ?: preferenceStore.getString2(requireContext(), "DEFAULT_REGION")
            )
        } catch (e: Exception) {
            Timber.e(e, "Error in onIntegrityTokenResponse while unlinking post")
        }
    }
    /*
     * Allows to fetch ids from the view
     */
    override fun onViewReady(baseView: View?) {
        // The toolbar belongs to the activity layout, not to the fragment view, so it is looked up
        // through requireActivity.
        toolbar = requireActivity().findViewById<Toolbar>(ResourceIds.toolbar)
        // A null baseView throws here; the later lookups rely on this non-null cast.
        deviceListView = baseView!!.findViewById<ListView>(ResourceIds.device_list_view)
        coordinatorLayout = baseView.findViewById<CoordinatorLayout>(ResourceIds.coordinatorLayout)
        lnrMyDevices = baseView.findViewById<LinearLayout>(ResourceIds.lnrMyDevices)
        Utils.delegateAccessibility(
            lnrMyDevices,
            getString(StringIds2.my_devices_label) + getString(StringIds2.accessibility_suffix)
        )
    }

/**
 * The order matters: views must be bound before setupToolbar and the adapter use them, and the
 * region argument must be loaded before the database is queried.
 */
override fun createContentView(
    inflater: LayoutInflater?,
    container: ViewGroup?,
    savedInstanceState: Bundle?
): View {
    val baseView: View =
        inflater!!.inflate(ValueIds.fragment_my_devices, container, false)

    //set ids
    onViewReady(baseView)

    // To obtain the arguments if submitted previously
    loadRegionArgument()

    //Set up properties when View initialize for the first time
    onInitialized()

    // set tool bar
    setupToolbar()
    // Must be assigned before refreshDeviceList can run, since that method uses the same lateinit
    // helper.
    databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(requireContext())

    deviceInfoList.clear()
    // Same region rule as refreshDeviceList: only a null region switches to DEFAULT_REGION.
    if (databaseHelperDashBoardInfo.getDeviceInfoDataCount() > 0) {
        deviceInfoList =
            if (currentRegion != null) {
                databaseHelperDashBoardInfo.getDeviceInfoData(currentRegion!!)
            } else {
                databaseHelperDashBoardInfo.getDeviceInfoData(
                    preferenceStore.getString2(
                        activity,
                        "DEFAULT_REGION"
                    )
                )
            }
    }

    // The adapter receives this fragment so that a tap comes back through onDeviceIdSelected.
    myDeviceAdapter = DeviceAdapter(requireContext(), removeDuplicateDevices(deviceInfoList), this)
    deviceListView.adapter = myDeviceAdapter

    // Needed for onCreateOptionsMenu to be called at all.
    setHasOptionsMenu(true)

    return baseView
}

    // Result of the e-mail verification (OTP) screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 33 is the request code passed to Utils.startActivityResult in onUnlinkEvent; other
        // results or a cancelled screen are ignored.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            // The comparison ignores case; a match means the device just unlinked is the one
            // running the app, so the session ends here.
            if (DeviceID().getDeviceId(activity).equals(selectedDeviceId, true)) {
                Utils.logOutSuccess(
                    activity,
                    resources.getString(StringIds2.logout_message),
                    preferenceStore,
                    true
                )
                // The analytics event is logged only on this branch and flushed at once, right
                // after the logout call.
                analyticsParams["device-id"] = DeviceID().getDeviceId(activity)
                analyticsParams["status"] = "success"
                Analytics.logEvent(Analytics.DEVICE_UNLINK_EVENT, analyticsParams)
                Analytics.flush()
            } else {
                // Set before the request so the matching response or error is handled and then
                // clears it.
                awaitingUnlink = true
                // Device screen is refreshed with the latest dashboard API
                requestDeviceData(
                    activity,
                    "alumniid123",
                    Utils.getVersionCodeName(activity, false),
                    resources.getString(StringIds2.app_type),
                    preferenceStore.getString2(activity, "USER_TOKEN"),
                    preferenceStore.getString2(activity, "DEVICE_TOKEN")
                )
                // Runs before the sync answers, so it only redraws the current rows; the new list
                // is bound later in onDeviceDataResponseEvent.
                myDeviceAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Callback function when the login check fails.
     *
     * @param loginEmailDataErrorEvent [ErrorInfo] object containing information about the error.
     */
    @Subscribe
    fun onCheckUserErrorEvent(loginEmailDataErrorEvent: ErrorInfo) {
        // A listed code while SUCCESS_DASHBOARD is non-empty is handed to
        // unLinkDeviceFromOtherDevice and nothing else is shown; any other code, or a listed code
        // with SUCCESS_DASHBOARD empty, gets a snackbar with a message resolved from the code and
        // the server message.
        if (ErrorCodeJson.errorsCodeList.contains(loginEmailDataErrorEvent.code)) {
            if (preferenceStore.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(
                    activity,
                    preferenceStore,
                    loginEmailDataErrorEvent.code,
                    loginEmailDataErrorEvent.message,
                    coordinatorLayout
                )
                return
            }
        }
        Utils.showSnackBar(
            coordinatorLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                activity,
                loginEmailDataErrorEvent.code,
                loginEmailDataErrorEvent.message
            ),
            true
        )
    }
    /**
     * Callback function when the login check succeeds.
     *
     * @param loginEmailDataResponseEvent [LoginEmailDataResponseEvent] containing the response from the login check.
     */
    @Subscribe
    fun onCheckUserServerEvent(loginEmailDataResponseEvent: LoginEmailDataResponseEvent) {
        // Stored first because the next call reads AUTH_TOKEN back from the preference store
        // rather than from the response.
        preferenceStore.putString2(activity,
            "AUTH_TOKEN",
            loginEmailDataResponseEvent.checkUserDataResponse.data.authToken
        )

        // The chosen device is passed last, as the device to unlink, while this device's ID goes
        // in as deviceID.
        startIntegrityCheck(
            activity,
            appId = "alumniid123",
            Utils.getVersionCodeName(activity, false),
            resources.getString(StringIds2.app_type),
            authToken = preferenceStore.getString2(activity, "AUTH_TOKEN"),
            ActionEnum.UNLINK_DEVICE,
            DeviceID().getDeviceId(activity),
            preferenceStore.getString2(activity, "USER_TOKEN"),
            preferenceStore.getString2(activity, "DEVICE_TOKEN"),
            selectedDeviceId
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes whatever items the menu already holds, so this screen shows no option items of
        // its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }
    /**
     * Callback function when the device data request fails.
     *
     * @param dashboardErrorEvent [DashboardErrorEvent] containing information about the error.
     */
    @Subscribe
    fun onDeviceDataErrorEvent(dashboardErrorEvent: DashboardErrorEvent) {
        // The flag is cleared before handling, so only one response or error is consumed per sync
        // request.
        if (awaitingUnlink) {
            awaitingUnlink = false
            // Same rule as onCheckUserErrorEvent: listed codes with a non-empty SUCCESS_DASHBOARD
            // go to unLinkDeviceFromOtherDevice, all others to a snackbar.
            if (ErrorCodeJson.errorsCodeList.contains(dashboardErrorEvent.code)) {
                if (preferenceStore.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                    Utils.unLinkDeviceFromOtherDevice(
                        activity,
                        preferenceStore,
                        dashboardErrorEvent.code,
                        dashboardErrorEvent.message,
                        coordinatorLayout
                    )
                    return
                }
            }
            Utils.showSnackBar(
                coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    activity,
                    dashboardErrorEvent.code,
                    dashboardErrorEvent.message
                ),
                true
            )
        }
    }
    /**
     * Callback function when the device data request succeeds.
     *
     * @param dashboardResponseEvent [DashboardData] containing the response from the device data request.
     */
    @Subscribe
    fun onDeviceDataResponseEvent(dashboardResponseEvent: DashboardData) {
        if (awaitingUnlink) {
            awaitingUnlink = false
            val status = dashboardResponseEvent.dashboardData.status
            // Any status other than "success", in any case, leaves the list and the stored rows
            // untouched.
            if (status.equals("success",
                    ignoreCase = true)) {
                // The user's name and photo are refreshed from the same response; null user fields
                // are passed through as null.
                preferenceStore.putString2(activity, "USER_FIRST_NAME", dashboardResponseEvent.dashboardData.user?.firstName)
                preferenceStore.putString2(activity, "USER_LAST_NAME", dashboardResponseEvent.dashboardData.user?.lastName)
                preferenceStore.putString2(activity, "USER_PROFILE_PHOTO", dashboardResponseEvent.dashboardData.user?.photo)
                deviceInfoList.clear()
                // The region's rows are deleted, the new devices inserted, and the table read
                // back, so the list reflects only this response; with null devices the region ends
                // up with no rows.
                deviceInfoList = if (currentRegion != null) {
                    databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardDeviceInfo",
                        currentRegion
                    )
                    dashboardResponseEvent.dashboardData.devices?.let { devices ->
                        databaseHelperDashBoardInfo.insertDeviceInfo(
                            devices,
                            currentRegion
                        )
                    }
                    databaseHelperDashBoardInfo.getDeviceInfoData(currentRegion!!)
                } else {
                    databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardDeviceInfo",
                        preferenceStore.getString2(activity, "DEFAULT_REGION")
                    )
                    dashboardResponseEvent.dashboardData.devices?.let { devices ->
                        databaseHelperDashBoardInfo.insertDeviceInfo(devices,
                            preferenceStore.getString2(activity, "DEFAULT_REGION")
                        )
                    }
                    databaseHelperDashBoardInfo.getDeviceInfoData(
                        preferenceStore.getString2(activity,
                            "DEFAULT_REGION"
                        )
                    )
                }
                // With an empty result the old adapter stays bound, so the view keeps showing its
                // previous rows.
                if (deviceInfoList.size > 0) {
                    myDeviceAdapter =
                        DeviceAdapter(requireContext(), removeDuplicateDevices(deviceInfoList), this)
                    deviceListView.adapter = myDeviceAdapter
                }
            }
        }
    }
    /**
     * Marks that the screen left the foreground so the next onStart reloads the list.
     */
    override fun onPause() {
        super.onPause()
        pausedForRefresh = true
    }
    /**
     * Only a start after a pause triggers the reload, not the first start after createContentView.
     */
    override fun onStart() {
        super.onStart()
        if (pausedForRefresh) {
            pausedForRefresh = false
            // The no-argument Handler posts to the looper of the calling thread, here the main
            // thread.
            val handler = Handler()
            val context = this@MyDevicesFragment
            // The reload is delayed by 2000 ms and reads only the local table; it sends no network
            // request.
            handler.postDelayed({
                refreshDeviceList(context)
            }, 2000)
        }
    }
    /*
     * Opens the e-mail verification screen when the unlink request succeeds
     */
    @Subscribe
    fun onUnlinkEvent(unLinkResponseEvent: UnLinkResult) {
        // Only a status of "success", in any case, opens the code screen; any other status does
        // nothing here.
        if (unLinkResponseEvent.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
            val bundle = Bundle()
            // Both the timestamp and SIGN_IN_TYPE are added only when a non-empty timestamp is
            // present; otherwise the screen starts with an empty bundle.
            if (unLinkResponseEvent.unLinkDataResponse?.otpTimeStamp?.isNotEmpty() == true) {
                bundle.putString(
                    "OTP_TIME_STAMP",
                    unLinkResponseEvent.unLinkDataResponse.otpTimeStamp
                )
                bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.type)
            }
            // Request code 33 routes the screen's result back to onActivityResult.
            Utils.startActivityResult(
                activity,
                EmailVerifyCodeActivity::class.java,
                bundle,
                "CLASS_TAG",
                "MyDevices",
                33,
                true
            )
        }
    }
    /**
     * Callback function when the unlink event fails.
     *
     * @param unlinkErrorEvent [UnlinkErrorEvent] containing information about the error.
     */
    @Subscribe
    fun onUnlinkEventError(unlinkErrorEvent: UnlinkErrorEvent) {
        // Same routing as the other error handlers: listed codes with a non-empty
        // SUCCESS_DASHBOARD go to unLinkDeviceFromOtherDevice, everything else to a snackbar.
        if (ErrorCodeJson.errorsCodeList.contains(unlinkErrorEvent.code)) {
            if (preferenceStore.getString2(activity,
                    "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(
                    activity,
                    preferenceStore,
                    unlinkErrorEvent.code,
                    unlinkErrorEvent.message,
                    coordinatorLayout
                )
                return
            }
        }
        Utils.showSnackBar(
            coordinatorLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                activity,
                unlinkErrorEvent.code,
                unlinkErrorEvent.message
            ),
            true
        )
    }
    /**
     * Entry point of the unlink chain, called by the adapter when the user picks a device.
     */
    override fun onDeviceIdSelected(id: String) {
        selectedDeviceId = id
        // The choice is also stored under DEVICE_ID in the preference store, apart from the field.
        preferenceStore.putString2(activity, "DEVICE_ID", selectedDeviceId)
        // The identifier is the stored EMAIL_ID with type "email", and the device ID sent is this
        // device's, not the chosen one.
        sendLoginEmailCheck(
            activity,
            appName = "alumniid123",
            Utils.getVersionCodeName(activity, false),
            resources.getString(StringIds2.app_type),
            preferenceStore.getString2(activity, "EMAIL_ID"),
            "email",
            DeviceID().getDeviceId(
                activity
            )
        )
    }
    /**
     * Declares no members.
     */
    companion object
}
