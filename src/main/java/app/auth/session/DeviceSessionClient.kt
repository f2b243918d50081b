/*
 * Sends unlink and logout requests to the server and reports each outcome as an event on the
 * shared bus from BusProvider. Each public call stores the caller's context and loader in fields
 * and shows loading. It then builds a new OkHttp client and Retrofit instance for the base URL
 * from Utils.getBaseUrl, assembles the request body and queues the call asynchronously. The
 * callbacks hide loading and post a result object on success or an error event otherwise. Outcomes
 * that are not a success are also sent to Analytics through a map field. Because context and
 * loader are fields, a second call made before the first callback runs replaces what that earlier
 * callback reads.
 */
package app.auth.session

import analytics.Analytics
import android.content.Context
import app.prefs.EncryptedPrefs
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.login.model.PlayIntegrityModel
import com.dorrivio.model.LogoutBody
import com.dorrivio.model.LogoutDataResponse
import com.dorrivio.model.UnLinkBody
import com.dorrivio.model.UnLinkDataResponse
import com.utilities.ErrorCodeJson
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

/** Device session operations: logout and unlink. */
class DeviceSessionClient : LoginUrls {

    /**
     * Set on every unlink or logout call and read later inside the callbacks to look up error
     * text.
     */
    private var context: Context? = null
    /**
     * Set on every call; the callbacks hide loading through this field, so they act on the most
     * recently passed loader.
     */
    private var loader: LoginView? = null
    /**
     * Analytics payload for logout, kept as a field and never cleared, so keys written by one call
     * stay in the map for later calls.
     */
    private val errorFields: HashMap<String, String> = HashMap()
    /**
     * Analytics payload for unlink, kept across calls in the same way as errorFields.
     */
    private val errorDetails: HashMap<String, String> = HashMap()

    /**
     * Sends an unlink request built from the given tokens and values and returns at once; the
     * outcome arrives later as a bus event.
     */
    fun unlink(context: Context?, deviceId: String?, appVersion: String?, appType: String?, authToken: String?,
               action: String?, sessionId: String?, userToken: String?, deviceToken: String?, value: String?,
               loader: LoginView?, integrityToken: String, region: String?) {
        this.loader = loader
        this.context = context
        // The loader must not be null: the non-null assertion throws before any request is made.
        loader!!.resetState()
        this.loader!!.showLoading2()
        val logging = HttpLoggingInterceptor()
        // Request bodies carry tokens, so only the request line and status are logged
        logging.level = HttpLoggingInterceptor.Level.BASIC
        // If building the configured client throws, a default OkHttpClient is used instead, so the
        // call still goes out with default settings.
        val okHttpClient: OkHttpClient = try {
            OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(logging)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            Timber.d(e)
            OkHttpClient()
        }
        // Converter factories are tried in the order they are added, so
        // NullOnEmptyConverterFactory gets the first chance at each response body before Gson.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(okHttpClient)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val playIntegrityModel = PlayIntegrityModel(integrityToken,"")
        val bodyBuilder = UnLinkBody.UnLinkBodyBuilder().setContext(context).setSharedPreferenceData(
            EncryptedPrefs()
        ).setLanguage(LocaleManager.getLanguage(context))
            .setRegion(region)
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setAuthToken(authToken)
            .setAction(action)
            .setUserToken(userToken)
            .setDeviceToken(deviceToken)
            .setValue(value)
            .setDeviceTimezone()
            .setRequestTimestamp()
            .setPlayIntegrityModel(playIntegrityModel)
            .build()
        val api = retrofit.create(DeviceSessionApi::class.java)
        val call = api.unlink(bodyBuilder)
        // enqueue runs the request off the calling thread, and exactly one of the two callbacks
        // below is called for it.
        call!!.enqueue(object : Callback<UnLinkDataResponse> {
            override fun onFailure(call: Call<UnLinkDataResponse>?, e: Throwable?) {
                this@DeviceSessionClient.loader!!.hideLoading2()
                Timber.d(e)
                // A transport failure has no server status, so the event carries an empty status,
                // the exception message and a fixed code.
                BusProvider.getBus().post(createAuthResultInternal("", e!!.message, "ENO01"))
            }

            override fun onResponse(call: Call<UnLinkDataResponse>?, response: Response<UnLinkDataResponse>?) {
                this@DeviceSessionClient.loader!!.hideLoading2()
                if (response != null) {
                    val result: String
                    if (response.body() != null) {
                        val body = response.body()!!
                        // A body whose status is null ends the callback here, with no bus event
                        // and no analytics entry; loading is already hidden.
                        if (body.status == null) return
                        // The match ignores case, so "Success" or "SUCCESS" also counts as
                        // success, and a success posts only the result, with no analytics.
                        if (response.body()!!.status.equals("success", ignoreCase = true)) {
                            BusProvider.getBus().post(createUnLinkResult(response.body()))
                            return
                        } else {
                            BusProvider.getBus().post(
                                createAuthResultInternal(
                                    response.body()!!.status,
                                    response.body()!!.errorMessage,
                                    response.body()!!.erroCode
                                )
                            )
                            errorDetails["API"] = "Authenticate User API"
                            // The analytics cause is looked up with the context and the server's
                            // error code and message.
                            errorDetails["cause"] = ErrorCodeJson
                                .getJsonErrorMsgFromAssetsFolderError(
                                    this@DeviceSessionClient.context, response.body()!!.erroCode,
                                    response.body()!!.message
                                )
                            result = Analytics.SUCCESS
                        }
                    } else {
                        BusProvider.getBus().post(
                            createAuthResultInternal(
                                "",
                                response.raw().message, response.raw().code.toString()
                            )
                        )
                        errorDetails["API"] = "Authenticate User API"
                        errorDetails["cause"] = ErrorCodeJson
                            .getJsonErrorMsgFromAssetsFolderError(
                                this@DeviceSessionClient.context, response.raw().code.toString(),
                                response.raw().message
                            )
                        errorDetails["status-code"] = response.raw().code.toString()
                        result = Analytics.FAILURE
                    }
                    Analytics.trackEvent(result, errorDetails)
                }
            }
        })
    }

    /** logout under the name the settings screen calls it by. */
    fun logOut(
        context: Context?, deviceId: String?, appVersion: String?,
        appType: String?, userToken: String?, deviceToken: String?, loader: LoginView?,
        region: String?
    ) = logout(context, deviceId, appVersion, appType, userToken, deviceToken, loader, region)

    /**
     * Sends a logout request for the given user and device tokens and returns at once; its outcome
     * is posted on the bus from the callback below.
     */
    fun logout(
        context: Context?, deviceId: String?, appVersion: String?,
        appType: String?, userToken: String?, deviceToken: String?, loader: LoginView?,
        region: String?
    ) {
        this.loader = loader
        this.context = context
        // As in unlink, a null loader throws here before any request is built.
        loader!!.resetState()
        this.loader!!.showLoading2()
        val logging = HttpLoggingInterceptor()
        // Request bodies carry tokens, so only the request line and status are logged
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val okHttpClient: OkHttpClient = try {
            OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(logging)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            Timber.d(e)
            OkHttpClient()
        }
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(okHttpClient)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val bodyBuilder = LogoutBody.LogoutBodyBuilder().setContext(context).setSharedPreferenceData(
            EncryptedPrefs()
        ).setRegion(region)
            .setLanguage(LocaleManager.getLanguage(context))
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setUserToken(userToken)
            .setDeviceToken(deviceToken)
            .setDeviceTimezone()
            .setRequestTimestamp()
            .build()
        val api = retrofit.create(DeviceSessionApi::class.java)
        val call = api.logout(bodyBuilder)
        // The reply is handled on the callback, which uses the loader and context fields as they
        // are when it runs.
        call!!.enqueue(object : Callback<LogoutDataResponse> {
            override fun onFailure(call: Call<LogoutDataResponse>?, e: Throwable?) {
                this@DeviceSessionClient.loader!!.hideLoading2()
                Timber.d(e)
                // createErrorResultInternal passes an empty string in place of a null message
                // or code.
                BusProvider.getBus().post(createErrorResultInternal("", e!!.message, "ENO01"))
            }

            override fun onResponse(call: Call<LogoutDataResponse>?, response: Response<LogoutDataResponse>?) {
                this@DeviceSessionClient.loader!!.hideLoading2()
                val result: String
                // The response is assumed non-null here, unlike in unlink, which checks it first.
                if (response!!.body() != null) {
                    val body = response.body()!!
                    // A null status stops handling silently, with no event and no analytics entry.
                    if (body.status == null) return
                    if (response.body()!!.status.equals("success", ignoreCase = true)) {
                        BusProvider.getBus().post(createLogoutResult(response.body()))
                        return
                    } else {
                        BusProvider.getBus().post(
                            createErrorResultInternal(
                                "", response.body()!!.errorMessage, response.body()!!.errorCode
                            )
                        )
                        errorFields["API"] = "Logout API"
                        errorFields["cause"] = ErrorCodeJson
                            .getJsonErrorMsgFromAssetsFolderError(
                                this@DeviceSessionClient.context, response.body()!!.errorCode,
                                response.body()!!.errorMessage
                            )
                        result = Analytics.SUCCESS
                    }
                } else {
                    // With no parsed body, the raw HTTP message fills both the status and the
                    // message slots of the error result.
                    BusProvider.getBus().post(
                        createErrorResultInternal(
                            response.raw().message,
                            response.raw().message, response.raw().code.toString()
                        )
                    )
                    errorFields["API"] = "Logout API"
                    errorFields["cause"] = ErrorCodeJson
                        .getJsonErrorMsgFromAssetsFolderError(
                            this@DeviceSessionClient.context, response.raw().code.toString(),
                            response.raw().message
                        )
                    // The HTTP status code is recorded only in this branch, so a later
                    // server-reported failure still carries the code left by an earlier one.
                    errorFields["status-code"] = response.raw().code.toString()
                    result = Analytics.FAILURE
                }
                Analytics.trackEvent(result, errorFields)
            }
        })
    }

    private fun createLogoutResult(logoutDataResponse: LogoutDataResponse?): LogoutResult? {
        // Returns null when the reply is null and otherwise wraps it in a LogoutResult.
        return logoutDataResponse?.let { return LogoutResult(logoutDataResponse) }
    }

    private fun createUnLinkResult(unLinkDataResponse: UnLinkDataResponse?):
            UnLinkResult? {
        // Returns null for a null reply and otherwise wraps the reply for the bus.
        return unLinkDataResponse?.let {
            return UnLinkResult(unLinkDataResponse)
        }
    }

    /**
     * Passes the three values to UnlinkErrorEvent in the same order; callers supply status,
     * message and code in those positions.
     */
    private fun createAuthResultInternal(status: String?, statusCode: String?, status_Message: String?): UnlinkErrorEvent? {
        return UnlinkErrorEvent(status, statusCode, status_Message)
    }

    /**
     * Builds the logout error result; only the second and third values are made non-null.
     */
    private fun createErrorResultInternal(status: String?, statusCode: String?, status_Message: String?):
            ErrorResult {
        // A null message or code is passed on as an empty string.
        return ErrorResult(status, statusCode ?: "", status_Message ?: "")
    }
}
