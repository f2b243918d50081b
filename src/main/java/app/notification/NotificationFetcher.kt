/*
 * Sends three kinds of notification requests through Retrofit and reports what comes back. Each
 * public method builds its own OkHttp client and Retrofit instance, fills a NotificationBodyData
 * with application, locale and caller values, and enqueues the call, so replies arrive later on
 * Retrofit's callbacks. The list and metadata fetches reset the given LoginView, show and hide
 * loading on it, and post a result or error object on BusProvider's bus. The card invitation fetch
 * only writes a pending count into encrypted preferences. Metadata fetches share the scrolled flag
 * and the count in the AppState singleton, which decide whether a fetch goes out and when loading
 * may be hidden.
 */
package app.notification

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.Id123Application
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.notification.model.NotificationBodyData
import com.notification.model.NotificationDataResponse
import com.notification.model.NotificationMetaDataResponse
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class NotificationFetcher: LoginUrls {

    /**
     * Set from the loginView argument at the start of each list or metadata fetch. Callbacks read
     * this field when they run, so a later call replaces the view that an earlier pending request
     * will hide loading on.
     */
    private var listener: LoginView? = null

    private fun createDataError(status: String, errorMessage: String, errorCode: String): DataErrorResult {
        return DataErrorResult(status, errorMessage, errorCode)
    }

    /**
     * Also marks metadata as not loaded in the AppState singleton. Every metadata error path
     * clears that flag before the event is built: a transport failure, a non-success status and an
     * empty body.
     */
    private fun createMetaError(status: String, errorMessage: String?, errorCode: String): MetaDataErrorResult {
        AppState.singletonAccess.getOrCreateInstance()!!.metaDataLoaded = false
        // Throws when errorMessage is null.
        return MetaDataErrorResult(status, errorMessage!!, errorCode)
    }

    private fun createMetaResult(response: NotificationMetaDataResponse): NotificationMetaDataResult {
        return NotificationMetaDataResult(response)
    }

    private fun createDataResult(response: NotificationDataResponse): NotificationDataResult {
        return NotificationDataResult(response)
    }

    /**
     * Fetches a page of notifications, passing limit and offset through to the request body. The
     * view is reset and shows loading first. Loading is hidden on every reply. A
     * NotificationDataResult or a DataErrorResult is then posted, except when the body has a null
     * status, which posts nothing.
     */
    fun fetchNotifications(
        subAppName: String?,
        appVersion:String?,
        appType:String?,
        phoneNumber: String?,
        deviceToken: String?,
        action: String?,
        timestamp: String?,
        limit: Int?,
        offset: Int?,
        loginView: LoginView?,
        region: String,
        notificationType: String
    ) {
        listener = loginView
        listener?.resetState()
        listener?.showLoading2()
        // Starts as a plain client so the call can still go out if building the configured one
        // throws. That fallback has no logging interceptor and no 20-second timeouts.
        var client:  OkHttpClient = OkHttpClient()
        val interceptor = HttpLoggingInterceptor().also{
            it.setLevel(HttpLoggingInterceptor.Level.BASIC)
        }
        try {
            // Retry on connection failure is off, so a failed connect goes straight to onFailure
            // instead of being retried by OkHttp.
            client = OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(interceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            Timber.d(e)
        }
        // Retrofit tries converter factories in the order they are added, so
        // NullOnEmptyConverterFactory gets the first chance at a body before Gson.
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(Id123Application.context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Context, preferences and language come from the application, and the caller supplies the
        // tokens, paging and category. setDeviceTimezone and setRequestTimestamp take no
        // arguments, so the builder supplies those values itself.
        val data = NotificationBodyData.NotificationBodyDataBuilder().setContext(Id123Application.context)
            .setSharedPreferenceData(EncryptedPrefs()).setLanguage(LocaleManager.getLanguage(Id123Application.context))
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setUserToken(phoneNumber)
            .setDeviceToken(deviceToken)
            .setAction(action)
            .setTimestamp(timestamp)
            .setLimit(limit)
            .setOffset(offset)
            .setDeviceTimezone()
            .setRequestTimestamp()
            .setRegion(region)
            .setMessageCategory(notificationType)
            .build()
        val service = retrofit.create(NotificationApi::class.java)
        val call = service.getNotifications(data)
        // enqueue sends the request asynchronously and returns at once. The outcome arrives only
        // through the callbacks below.
        call.enqueue(object : Callback<NotificationDataResponse> {
            // Any transport failure, including a timeout, is posted with the fixed code ENO01 and
            // an empty status.
            override fun onFailure(call: Call<NotificationDataResponse>, t: Throwable) {
                listener?.hideLoading2()
                Timber.d(t)
                // Uses the Throwable's own text when it has no message.
                BusProvider.getBus().post(createDataError("", t.message ?: t.toString(), "ENO01"))
            }
            override fun onResponse(call: Call<NotificationDataResponse>, response: Response<NotificationDataResponse>) {
                listener?.hideLoading2()
                // Retrofit leaves the body null for non-2xx replies. An HTTP 404, for example,
                // lands in the else branch with errorCode "404" and the HTTP reason phrase as the
                // message.
                if (response.body() != null) {
                    // A body without a status posts nothing, so subscribers get no event. Loading
                    // was already hidden above.
                    if ((response.body() as NotificationDataResponse).status == null) return
                    // The match ignores case, so "SUCCESS" and "Success" also count as success.
                    if (
                            (response.body() as NotificationDataResponse).status.equals(
                                "success",
                                true
                            )
                    ) {
                        BusProvider.getBus().post(
                            createDataResult(
                                response.body() as NotificationDataResponse
                            )
                        )
                    } else {
                        // A 200 reply whose status is, say, "failed" ends here with errorCode
                        // "200", because the code comes from the HTTP response rather than the
                        // body.
                        listener?.hideLoading2()
                        BusProvider.getBus().post(
                            createDataError(
                                "",
                                response.message(),
                                response.raw().code.toString()
                            )
                        )
                    }
                } else {
                    listener?.hideLoading2()
                    BusProvider.getBus().post(
                        createDataError(
                            "",
                            response.message(),
                            response.raw().code.toString()
                        )
                    )
                }
            }
        })
    }

    /**
     * Fetches notification metadata, but skips the call entirely while the AppState scrolled flag
     * is set by an earlier request still in flight. A skipped call does no view reset and shows no
     * loading. On each reply the flag is cleared and the count lowered before the body is
     * examined. Later fetches are therefore allowed even if handling the reply fails.
     */
    fun fetchMetaData(
        subApp: String?,
        domicile: String?,
        appVersion:String?,
        appType:String?,
        phoneNumber: String?,
        deviceToken: String?,
        loginView: LoginView?,
        region: String
    ) {
        // Only one metadata request at a time; count tracks requests still awaiting a reply
        if(!AppState.singletonAccess.getOrCreateInstance()!!.scrolled) {
            listener = loginView
            listener?.resetState()
            listener?.showLoading2()
            // Raised before the call is sent and lowered in whichever callback runs. Loading is
            // hidden only once count reads 0 again.
            AppState.singletonAccess.getOrCreateInstance()!!.incrementCount()
            var client: OkHttpClient = OkHttpClient()
            val interceptor = HttpLoggingInterceptor().also {
                it.setLevel(HttpLoggingInterceptor.Level.BASIC)
            }
            try {
                client = OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(interceptor)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build()
            } catch (e: Exception) {
                Timber.d(e)
            }
            val retrofit = Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(Id123Application.context))
                .client(client)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // Same body as the list fetch, but without action, timestamp, paging or message
            // category.
            val data = NotificationBodyData.NotificationBodyDataBuilder().setContext(Id123Application.context)
                .setSharedPreferenceData(EncryptedPrefs()).setLanguage(LocaleManager.getLanguage(Id123Application.context))
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setUserToken(phoneNumber)
                .setDeviceToken(deviceToken)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setRegion(region)
                .build()
            val service = retrofit.create(NotificationApi::class.java)
            val call = service.getMetaData(data)
            // Set just before enqueue and cleared first in both callbacks. If it stayed set, every
            // later fetchMetaData call would be skipped.
            AppState.singletonAccess.getOrCreateInstance()!!.scrolled = true
            call.enqueue(object : Callback<NotificationMetaDataResponse> {
                override fun onFailure(call: Call<NotificationMetaDataResponse>, t: Throwable) {
                    // Decrement comes before the test. Loading is hidden only if the shared count
                    // reads 0 after this request is taken off, so any other counted request still
                    // pending keeps it shown.
                    AppState.singletonAccess.getOrCreateInstance()!!.scrolled = false
                    AppState.singletonAccess.getOrCreateInstance()!!.decrementCount()
                    if(AppState.singletonAccess.getOrCreateInstance()!!.count == 0) {
                        listener?.hideLoading2()
                    }
                    Timber.d(t)
                    // t.message ?: t.toString() is never null, so the non-null message that
                    // createMetaError demands is always met on this path.
                    BusProvider.getBus().post(createMetaError("", t.message ?: t.toString(), "ENO01"))
                }

                override fun onResponse(call: Call<NotificationMetaDataResponse>, response: Response<NotificationMetaDataResponse>) {
                    // Any exception thrown while handling the reply is caught below, so a failure
                    // in building or posting an event does not escape the callback.
                    try {
                        AppState.singletonAccess.getOrCreateInstance()!!.scrolled = false
                        AppState.singletonAccess.getOrCreateInstance()!!.decrementCount()
                        if(AppState.singletonAccess.getOrCreateInstance()!!.count == 0) {
                            listener?.hideLoading2()
                        }
                        if (response.body() != null) {
                            // A null status posts nothing. The flag and count were already reset
                            // above, so the next fetch can still proceed.
                            if ((response.body() as NotificationMetaDataResponse).status == null) return
                            if (
                                (response.body() as NotificationMetaDataResponse).status.equals(
                                    "success",
                                    true
                                )
                            ) {
                                BusProvider.getBus().post(
                                    createMetaResult(
                                        response.body() as NotificationMetaDataResponse
                                    )
                                )
                            } else {
                                // This goes through createMetaError, so metaDataLoaded is cleared
                                // for non-success replies too, not only for transport failures.
                                BusProvider.getBus().post(
                                    createMetaError(
                                        "",
                                        response.message(),
                                        response.raw().code.toString()
                                    )
                                )
                            }
                        } else {
                            BusProvider.getBus().post(
                                createMetaError(
                                    "",
                                    response.message(),
                                    response.raw().code.toString()
                                )
                            )
                        }
                    } catch(e: Exception) {
                        // Loading is hidden here only if count is already 0. No error event is
                        // posted for an exception caught here.
                        if(AppState.singletonAccess.getOrCreateInstance()!!.count == 0) {
                            listener?.hideLoading2()
                        }
                    }
                }
            })
        }
    }

    /**
     * Requests metadata only to refresh the stored card invitation count. It touches no view,
     * posts nothing on the bus and leaves the AppState flag and count alone. The request body is
     * built with a new EncryptedPrefs, while sharedPreferenceData only receives the stored count.
     */
    fun fetchCardInvitationCount(
        unused: String?,
        subApp: String?,
        appVersion:String?,
        appType:String?,
        phoneNumber: String?,
        deviceToken: String?,
        sharedPreferenceData: EncryptedPrefs,
        region: String
    ) {
        var client:  OkHttpClient = OkHttpClient()
        val interceptor = HttpLoggingInterceptor().also{
            it.setLevel(HttpLoggingInterceptor.Level.BODY)
        }
        try {
            client = OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            Timber.d(e)
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(Id123Application.context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // This body sets subApp, which the other two fetches do not, and has no region, paging or
        // category.
        val data = NotificationBodyData.NotificationBodyDataBuilder().setContext(Id123Application.context)
            .setSharedPreferenceData(EncryptedPrefs()).setLanguage(LocaleManager.getLanguage(Id123Application.context))
            .setSubApp(subApp)
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setUserToken(phoneNumber)
            .setDeviceToken(deviceToken)
            .setDeviceTimezone()
            .setRequestTimestamp()
            .build()
        val service = retrofit.create(NotificationApi::class.java)
        val call = service.getMetaData(data)
        // The callback holds sharedPreferenceData so it can store the count when the reply
        // arrives, after this method has returned.
        call.enqueue(NotificationCountCallback(sharedPreferenceData))
    }

    /**
     * Nested rather than inner, so it keeps no reference to the fetcher. Its only state is the
     * preferences it writes to.
     */
    private class NotificationCountCallback(private val prefs: EncryptedPrefs) : Callback<NotificationMetaDataResponse> {
        /**
         * Failures are only logged, and nothing is written to preferences.
         */
        override fun onFailure(call: Call<NotificationMetaDataResponse>, t: Throwable) {
            Timber.d(t)
        }
        override fun onResponse(call: Call<NotificationMetaDataResponse>, response: Response<NotificationMetaDataResponse>) {
            // The count is written only when the body is non-null, its status matches "success" in
            // any case, and pending is present. Every other reply leaves preferences untouched.
            if (response.body() != null) {
                if ((response.body() as NotificationMetaDataResponse).status == null) return
                if (
                        (response.body() as NotificationMetaDataResponse).status.equals(
                                "success",
                                true
                        )
                ) {
                    // Checks that pending is non-null before storing it.
                    if ((response.body() as NotificationMetaDataResponse).cardInvitations != null && (response.body() as NotificationMetaDataResponse).cardInvitations!!.pending != null) {
                        // The count is stored under NEW_CARD_INVITATION_COUNT, with the
                        // application instance as the context.
                        prefs.putInt(
                            Id123Application.instance,
                            "NEW_CARD_INVITATION_COUNT",
                            (response.body() as NotificationMetaDataResponse).cardInvitations!!.pending!!
                        )
                    }
                }
            }
        }
    }
}
