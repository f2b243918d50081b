/*
 * Sends the user-data sync request on a background thread and reports the result on the main
 * thread as events posted to the shared bus. There are two entry points, syncDashboard (also
 * reachable as getDashboardData) and migrateDashboard. Each checks AppState.isVerified as an
 * in-flight flag, sets it just before enqueueing the call, and clears it when the callback runs.
 * The sync path also keeps AppState's count, which rises when the loader is shown and falls when
 * the call ends, and it hides the loader only at zero; the migration path hides the loader
 * directly. Successes become DashboardData or SyncResponseEvent, and failures become
 * DashboardErrorEvent or SyncErrorEvent with text looked up through ErrorCodeJson.
 */
package app.dashboard

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.resources2.StringIds2
import com.telsanor.model.DashboardBodyData
import com.telsanor.model.DashboardDataResponse
import com.dorbedex.dorbedex.AppState
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.utilities.ErrorCodeJson
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import timber.log.Timber
import analytics.Analytics
import java.net.SocketTimeoutException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DashboardInteractor : LoginUrls {

    /**
     * Set only by syncDashboard and read later by handleSyncResponse to look up error text, so it
     * stays null until the first syncDashboard call.
     */
    private var context: Context? = null
    /**
     * Set only by syncDashboard; handleSyncResponse hides the loader through it on the main
     * thread.
     */
    private var views: LoginView? = null
    /**
     * Shared across calls and never cleared, so keys written by an earlier failure remain in the
     * map for later events.
     */
    private val analyticsParams = HashMap<String, String>()

    /**
     * Stores the fields, then runs fetchDashboard on a new executor unless a sync is already
     * flagged as in flight.
     */
    fun syncDashboard(context: Context, oldDeviceId: String?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?, views: LoginView?, region: String) {
        // handleSyncResponse hides the loader and looks up error texts through these fields.
        this.context = context
        this.views = views
        val executor = Executors.newSingleThreadExecutor()
        // Bound to the main looper so that loader changes and callback handling run on the UI
        // thread.
        val handler = Handler(Looper.getMainLooper())

        val appState = AppState.getInstance()
        // A true flag means a request is already pending, so this call sends nothing. A null
        // AppState does not stop the sync.
        if (appState?.isVerified == true) return

        executor.execute { fetchDashboard(context, appVersion, appType, userToken, deviceToken, region, appState, handler, views, this) }
    }

    /** syncDashboard under the name the settings screen calls it by. */
    fun getDashboardData(context: Context, oldDeviceId: String?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?, views: LoginView?, region: String) =
        syncDashboard(context, oldDeviceId, appVersion, appType, userToken, deviceToken, views, region)

    /**
     * Follows the same flow as syncDashboard but needs a non-null AppState, uses the
     * region-specific base URL and never touches the count.
     */
    fun migrateDashboard(context: Context?, oldDeviceId: String?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?, views: LoginView, region: String
    ) {
        val executor = Executors.newSingleThreadExecutor()
        val mainHandler = Handler(Looper.getMainLooper())
        val appState = AppState.getInstance()

        if (appState != null && !appState.isVerified) {
            executor.execute {
                postDashboardMigration(context, appVersion, appType, userToken, deviceToken, region, appState, mainHandler,  views, this)
            }
        }
    }

    companion object {

        /**
         * Runs on the executor thread and builds the client, the Retrofit instance and the request
         * body in that order. It then sets the flag, posts the loader to the main thread and
         * enqueues the call.
         */
        private fun fetchDashboard(context: Context, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?, region: String, appState: AppState?, mainHandler: Handler, views: LoginView?, interactor: DashboardInteractor) {
            val client: OkHttpClient
            // If building the client throws, the method returns before the flag is set, so no
            // loader appears and no event is posted.
            try {
                val logging = HttpLoggingInterceptor()
                logging.setLevel(HttpLoggingInterceptor.Level.NONE)
                // Each of the connect, read and write phases is limited to 20 seconds, and OkHttp
                // retries on connection failure.
                client = OkHttpClient.Builder().retryOnConnectionFailure(true)
                    .addInterceptor(logging).connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build()
            } catch (e: Exception) {
                Timber.tag("DashboardInteractor").e(e, "OkHttpClient setup failed")
                return
            }

            // Retrofit asks converters in the order they were added, so
            // NullOnEmptyConverterFactory sees each body before Gson does.
            val retrofit = Retrofit.Builder().baseUrl(Utils.getBaseUrl(context)).client(client)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build()

            val data = DashboardBodyData.DashboardBodyDataBuilder().setContext(context)
                .setLanguage(LocaleManager.getLanguage(context)).setAppVersion(appVersion).setAppType(appType)
                .setUserToken(userToken).setDeviceToken(deviceToken).setDeviceTimezone()
                .setRequestTimestamp().setRegion(region).build()

            val apiService = retrofit.create(DashboardService::class.java)
            val call = apiService.syncUserData(data)
            // From here on, a second syncDashboard call returns early until a callback clears the
            // flag.
            appState?.isVerified = true

            // The count is raised on the main thread inside updateLoadingUi, not here.
            mainHandler.post { updateLoadingUi(views, appState) }
            // The callback fires on OkHttp's threads, and SyncCallback moves the handling to the
            // main thread through the handler.
            call.enqueue(SyncCallback(mainHandler, appState, interactor, region, views, context))
        }

        /**
         * Carries the request's references so that the main-thread handlers can reach the flag,
         * the views and the interactor.
         */
        private class SyncCallback(
            private val handler: Handler, private val appState: AppState?,
            private val interactor: DashboardInteractor, private val region: String,
            private val views: LoginView?, private val context: Context
        ) : Callback<DashboardDataResponse?> {

            override fun onFailure(call: Call<DashboardDataResponse?>, t: Throwable) {
                handler.post { onFailureUi(appState, t, context, interactor, views) }
            }

            override fun onResponse(call: Call<DashboardDataResponse?>, response: Response<DashboardDataResponse?>) {
                handler.post { onResponseUi(appState, interactor, response, region, views) }
            }

            companion object {
                /**
                 * Clears the flag and lowers the count, hiding the loader only at zero; for
                 * example, a count of 2 drops to 1 and the loader stays. A timeout uses the
                 * localized timeout string, and any other failure uses its localized message or
                 * "Unknown error". The DashboardErrorEvent has a null status and code ENO01.
                 */
                private fun onFailureUi(appState: AppState?, t: Throwable, context: Context, interactor: DashboardInteractor, views: LoginView?) {
                    appState?.let {
                        it.isVerified = false
                        it.decrementCount()
                        if (it.count == 0) views?.hideLoading2()
                    }
                    val errorMessage = if (t is SocketTimeoutException) context.getString(StringIds2.timeoutError) else t.localizedMessage ?: "Unknown error"
                    BusProvider.getBus().post(interactor.createErrorEvent(null, errorMessage, "ENO01"))
                    Timber.tag("DashboardInteractor").e(t, "Dashboard API failure")
                }

                private fun onResponseUi(appState: AppState?, interactor: DashboardInteractor, response: Response<DashboardDataResponse?>, region: String, views: LoginView?) {
                    // handleSyncResponse clears the flag and decrements the count once.
                    interactor.handleSyncResponse(response, region)
                }
            }
        }

        /**
         * Resets the view, shows the loader, then raises the count. An exception from either view
         * call is logged and swallowed, and the count is then left unchanged.
         */
        private fun updateLoadingUi(views: LoginView?, appState: AppState?) {
            try {
                views?.resetState()
                views?.showLoading2()
                appState?.incrementCount()
            } catch (e: Exception) {
                Timber.tag("DashboardInteractor").e(e, "Loading UI setup failed")
            }
        }

        /**
         * One try block covers the building and the enqueueing, and any exception in it posts a
         * generic SyncErrorEvent on the main thread.
         */
        private fun postDashboardMigration(
            context: Context?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?,
            region: String, appState: AppState, mainHandler: Handler, views: LoginView, interactor: DashboardInteractor
        ) {
            try {
                val requestData = DashboardBodyData.DashboardBodyDataBuilder()
                    .setContext(context).setLanguage(LocaleManager.getLanguage(context)).setAppVersion(appVersion)
                    .setAppType(appType)
                    .setUserToken(userToken).setDeviceToken(deviceToken).setDeviceTimezone()
                    .setRequestTimestamp().setRegion(region).build()

                // Unlike fetchDashboard, this client does not retry on connection failure and has
                // no logging interceptor.
                val client = OkHttpClient.Builder().retryOnConnectionFailure(false)
                    .connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build()

                // The base URL depends on region here, whereas fetchDashboard passes only the
                // context.
                val retrofit = Retrofit.Builder().baseUrl(Utils.getBaseUrl(context, region))
                    .client(client).addConverterFactory(NullOnEmptyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create()).build()

                val apiService = retrofit.create(DashboardService::class.java)
                val call = apiService.syncUserData(requestData)
                appState.isVerified = true

                mainHandler.post { showLoadingView(views) }

                call.enqueue(MigrationCallback(mainHandler, views,appState, interactor, region, context))

            } catch (e: Exception) {
                Timber.tag("DashboardInteractor").e(e, "Exception in dashboardDataPostCardMigration")
                mainHandler.post { showUnexpectedError(views, interactor) }
            }
        }

        /**
         * Shows the loader without changing the count, matching the migration callbacks, which
         * hide it directly.
         */
        private fun showLoadingView(views: LoginView) {
            try {
                views.resetState()
                views.showLoading2()
            } catch (e: Exception) {
                Timber.tag("DashboardInteractor").e(e, "Error showing loading view")
            }
        }

        /**
         * Hides the loader and posts a SyncErrorEvent with an empty status and code ENO01.
         */
        private fun showUnexpectedError(views: LoginView, interactor: DashboardInteractor) {
            views.hideLoading2()
            BusProvider.getBus().post(interactor.createSyncErrorEvent("", "Unexpected error", "ENO01"))
        }

        private class MigrationCallback(
            private val handler: Handler, private val views: LoginView, private val appState: AppState,
            private val interactor: DashboardInteractor, private val region: String, private val context: Context?
        ) : Callback<DashboardDataResponse?> {
            override fun onFailure(call: Call<DashboardDataResponse?>, t: Throwable) {
                handler.post { onFailureUi(views, appState, t, context, interactor) }
            }

            override fun onResponse(
                call: Call<DashboardDataResponse?>,
                response: Response<DashboardDataResponse?>
            ) {
                handler.post { onResponseUi(views, appState, response, interactor, region, context) }
            }

            companion object {
                /**
                 * Hides the loader and clears the flag at once. The Elvis fallback binds only to
                 * the else branch, so on a timeout the message is the timeout string, or null when
                 * context is null.
                 */
                private fun onFailureUi(
                    views: LoginView,
                    appState: AppState,
                    t: Throwable,
                    context: Context?,
                    interactor: DashboardInteractor
                ) {
                    views.hideLoading2()
                    appState.isVerified = false
                    val message = if (t is SocketTimeoutException) context?.getString(StringIds2.timeoutError) else t.message
                        ?: "Unknown error"
                    BusProvider.getBus().post(message?.let { interactor.createSyncErrorEvent("", it, "ENO01") })
                    Timber.tag("DashboardInteractor").e(t, "Dashboard sync failed")
                }

                /**
                 * Always hides the loader and clears the flag first. A status of "success" in any
                 * letter case, such as "SUCCESS", posts a SyncResponseEvent with the region.
                 */
                private fun onResponseUi(
                    views: LoginView,
                    appState: AppState,
                    response: Response<DashboardDataResponse?>,
                    interactor: DashboardInteractor,
                    region: String,
                    context: Context?
                ) {
                    views.hideLoading2()
                    appState.isVerified = false

                    val parsed = response.body()
                    if ("success".equals(parsed?.status, true)) {
                        BusProvider.getBus().post(interactor.createSyncSuccessEvent(parsed, region))
                        return
                    }

                    // The body's error fields take priority. For example, a 500 reply with no body
                    // gives the code "500" and the reason phrase from the HTTP status line.
                    val errorCode = parsed?.errorCode ?: response.code().toString()
                    val errorMsg = parsed?.errorMessage ?: response.message()

                    BusProvider.getBus().post(
                        interactor.createSyncErrorEvent("",
                            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                context, errorCode, errorMsg
                            ),
                            errorCode
                        )
                    )

                    // This path always records status-code, whereas handleSyncResponse records it
                    // only when the body is null.
                    interactor.analyticsParams["API"] = "Sync API"
                    interactor.analyticsParams["cause"] = errorMsg
                    interactor.analyticsParams["status-code"] = response.code().toString()

                    // A null body is logged as PARSE_EXCEPTION, and a body whose status is not
                    // success is logged as PARSED_DATA_INVALID.
                    Analytics.logEvent(
                        if (parsed == null) Analytics.PARSE_EXCEPTION else Analytics.PARSED_DATA_INVALID,
                        interactor.analyticsParams
                    )
                }
            }
        }
    }

    private fun createErrorEvent(status: String?, errorMessage: String?, errorCode: String?): DashboardErrorEvent {
        return DashboardErrorEvent(status, errorMessage, errorCode)
    }

    private fun createSuccessEvent(response: DashboardDataResponse?, token: String?): DashboardData {
        return DashboardData(response, token)
    }

    /**
     * Runs on the main thread and reads AppState from the singleton rather than from the callback.
     * It clears the flag and lowers the count before deciding between success and error.
     */
    private fun handleSyncResponse(response: Response<DashboardDataResponse?>, region: String) {
        val appState = AppState.getInstance()
        appState?.let {
            it.isVerified = false
            it.decrementCount()
            if (it.count == 0) views?.hideLoading2()
        }

        val parsedData = response.body()
        // A body with status "Success" posts DashboardData with the region passed as the token
        // argument. A null body or any other status takes the error branch.
        if ("success".equals(parsedData?.status, true)) {
            BusProvider.getBus().post(createSuccessEvent(parsedData, region))
        } else {
            // This call hides the loader whatever the count, so an error always removes the
            // loader.
            views?.hideLoading2()
            val errorCode = parsedData?.errorCode ?: response.code().toString()
            val errorMsg = parsedData?.errorMessage ?: response.message()
            BusProvider.getBus().post(createErrorEvent(null, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(context, errorCode, errorMsg), errorCode))

            analyticsParams["API"] = "Sync API"
            analyticsParams["cause"] = errorMsg
            // The status code is stored only when the body could not be parsed, so a parsed error
            // keeps whatever status-code an earlier call left in the map.
            if (parsedData == null) analyticsParams["status-code"] = response.code().toString()
            Analytics.logEvent(if (parsedData == null) Analytics.PARSE_EXCEPTION else Analytics.PARSED_DATA_INVALID, analyticsParams)
        }
    }

    private fun createSyncSuccessEvent(response: DashboardDataResponse?, region: String): SyncResponseEvent {
        return SyncResponseEvent(response, region)
    }

    private fun createSyncErrorEvent(status: String, errorMessage: String, errorCode: String): SyncErrorEvent {
        return SyncErrorEvent(status, errorMessage, errorCode)
    }
}
