package app.regions

import analytics.Analytics
import android.app.Activity
import android.content.Context
import app.prefs.EncryptedPrefs
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.zalvenor.model.AuthenticationData
import com.zalvenor.model.GetRegionsBodyData
import com.zalvenor.model.GetRegionsDataResponse
import com.zalvenor.model.GetRegisteredRegionRequest
import com.zalvenor.model.GetRegisteredRegionResponse
import com.zalvenor.model.RegionRegistrationResponseBody
import com.zalvenor.model.RegionRegistrationsBodyData
import com.utilities.ErrorCodeJson
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.TLSSocketFactory
import com.utilities.X509TrustManagerClient
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs three asynchronous region requests (fetch the region list, register regions, fetch the
 * registered region). Each result goes to the bus from BusProvider rather than being returned, so
 * callers must subscribe for the holder or error types each method posts. Each method first stores
 * the view and context in fields, resets the view and shows its loader, then builds a fresh OkHttp
 * client and Retrofit instance for that one call.
 */
class RegionsRepository : LoginUrls {
    companion object {
        /**
         * Every onFailure callback posts this code, whatever the Throwable was, so a timeout or
         * TLS error is reported the same way as a lost connection.
         */
        private const val ERROR_CODE_NO_INTERNET = "ENO01"
        private const val ERROR_ON_FAILURE = "on failure"
        /**
         * Logged only as a placeholder when a failed registration body carries no errorCode; it is
         * never posted.
         */
        private const val ERROR_CODE = "error code"
        /**
         * Both status constants are compared with ignoreCase = true, so a body status of "SUCCESS"
         * or "Success" also matches.
         */
        private const val STATUS_SUCCESS = "success"
        private const val STATUS_FAILURE = "failure"
    }

    /**
     * Each call overwrites this field, and the callbacks read it when they run. If a second
     * request starts before the first finishes, the first callback hides the loader on the newer
     * view.
     */
    private var view: LoginView? = null
    private var context: Context? = null
    /**
     * Assigned only in fetchRegions, by casting the context passed in.
     */
    private var activity: Activity? = null
    /**
     * Shared by every fetchRegions error response. Each time it gets the same three keys, so later
     * values replace earlier ones instead of adding entries.
     */
    private val mEventHashMap: HashMap<String, String> = HashMap()
    private val mStatusCodeEventHashMap: HashMap<String, String> = HashMap()

    /**
     * Posts a RegionsDataHolder when the body status is "success", an ErrorInfo for a "failure"
     * status, for a missing body, or for a transport error, and nothing for any other status.
     */
    fun fetchRegions(
        context: Context?,
        url: String?,
        appVersion: String?,
        appType: String?,
        phoneNumber: String?,
        identifierType: String?,
        deviceId: String?,
        mainView: LoginView?
    ) {
        view = mainView
        this.context = context
        mainView!!.resetState()
        view!!.showLoading2()
        activity = this.context as Activity?
        // the default client stays in use if building the custom one fails
        var client: OkHttpClient? = OkHttpClient()
        val loggingInterceptor = HttpLoggingInterceptor()
        // With level NONE the interceptor stays in the chain but writes nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        try {
            val mTrustManager = X509TrustManagerClient.trustManager
            // The default client survives when the trust manager is null, or when
            // getTrustManager or the builder throws.
            client = if (mTrustManager != null)
            {
                OkHttpClient.Builder().followRedirects(false).addInterceptor(loggingInterceptor).
                connectTimeout(20, TimeUnit.SECONDS).
                readTimeout(20, TimeUnit.SECONDS).
                writeTimeout(20, TimeUnit.SECONDS).
                build()}else client
        } catch (e: Exception) {
            Timber.d(e)
        }
        // The device timezone and request timestamp are taken from the builder's own setters at
        // build time, not from the caller.
        val getRegionBodyData = GetRegionsBodyData.GetRegionsBodyDataBuilder()
                .setContext(context).setSharedPreferenceData(EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(context))
                .setLanguage(LocaleManager.getLanguage(context))
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setIdentifier(phoneNumber)
                .setIdentifierType(identifierType)
                .setDeviceId(deviceId)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .build()
        // The base URL comes from a system property, or the default origin when the property is
        // not set, with "/api/" appended. Retrofit rejects a base URL that does not end in a
        // slash.
        val builder = Retrofit.Builder().baseUrl(System.getProperty("id123.api.origin", "https://api.service.example") + "/api/")
                .client(client)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build()
        val mRegionService = builder.create(RegionsApi::class.java)
        // enqueue runs the call off the calling thread. On Android, Retrofit delivers these
        // callbacks on the main thread by default, which is what lets them touch the view.
        val call = mRegionService.getRegions(getRegionBodyData)
        call.enqueue(object : Callback<GetRegionsDataResponse> {
            override fun onFailure(call: Call<GetRegionsDataResponse>?, t: Throwable?) {
                view?.hideLoading2()
                Timber.d(t)
                // Falls back to the constant text when the Throwable has no message. This value is
                // used only for the log line below.
                val message: String? = t?.message ?: ERROR_ON_FAILURE
                Timber.tag("Regions-->error message").d(message)
                BusProvider.getBus().post(buildError(ERROR_CODE_NO_INTERNET, t!!.message))
            }

            override fun onResponse(call: Call<GetRegionsDataResponse>?, response: Response<GetRegionsDataResponse>?) {
                view?.hideLoading2()
                val responseBody: GetRegionsDataResponse? = response?.body()
                // Hiding the loader comes first, so it happens on every path. When a body exists
                // but its status is null, or is neither "success" nor "failure", nothing is posted
                // and subscribers receive no result.
                if (response != null && responseBody != null) {
                    if (responseBody.status != null) {
                        if (responseBody.status.equals(STATUS_SUCCESS, true)) {
                            BusProvider.getBus().post(buildRegionsResult(responseBody))
                        } else if (responseBody.status.equals(STATUS_FAILURE, true)) {
                            // the error is logged and posted
                            BusProvider.getBus().post(buildError(response.code().toString(), response.message()))
                        }
                    }
                } else if (response != null) {
                    // Reached when Retrofit gives no body, as it does for non-2xx responses. The
                    // HTTP code is posted as text (503 becomes "503"), and then an analytics error
                    // event is logged.
                    BusProvider.getBus().post(buildError(response.code().toString(), response.message()))
                    mEventHashMap.put("API", "region api")
                    // The cause text is looked up from the app's asset error table using the HTTP
                    // code and message.
                    mEventHashMap.put("cause", ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(context, response.code().toString(), response.message()))
                    mEventHashMap.put("status-code", response.raw().code.toString())
                    Analytics.logEvent(Analytics.ERROR, mEventHashMap)
                }
            }

        })
    }

    /**
     * A null message becomes "", so subscribers always receive a non-null message string.
     */
    private fun buildError(errorCode: String?, errorMessage: String?): ErrorInfo {
        val errorInfo = ErrorInfo(errorCode, errorMessage ?: "")
        Timber.tag("Regions-->error message dd").d(errorMessage)
        Timber.tag("Regions-->error code dd").d(errorCode)
        return errorInfo
    }

    /**
     * Wraps the whole response so subscribers can tell a successful region list from errors by its
     * type.
     */
    private fun buildRegionsResult(regionsDataResponse: GetRegionsDataResponse): RegionsDataHolder {
        val regionsResponse = RegionsDataHolder(regionsDataResponse)
        return regionsResponse
    }
    /**
     * Posts a RegistrationHolder on a "success" status, an ErrorMessage for any other non-null
     * status, and an ErrorInfo when there is no body or the transport fails. The region argument
     * is passed to both setSignInRegion and setRegion, int_shared_sec becomes the user token, and
     * device_timesone becomes the device token.
     */
    fun registerRegions(
        context: Context?,
        url: String?,
        android_version: String?,
        identifier_type: String?,
        int_shared_sec: String?,
        device_timesone: String?,
        deviceId: String?,
        region: String,
        emailIdJson: ArrayList<String>,
        mainView: LoginView?
    ) {
        view = mainView
        this.context = context
        // Unlike fetchRegions, a null view is tolerated here, because every view access is
        // null-safe.
        mainView?.resetState()
        view?.showLoading2()
        // the default client stays in use if building the custom one fails
        var client: OkHttpClient? = OkHttpClient()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        try {
            val mTrustManager = X509TrustManagerClient.trustManager
            client = if (mTrustManager != null)
            {
                // This client builds TLS connections from TLSSocketFactory, checked by the trust
                // manager returned above.
                OkHttpClient.Builder().addInterceptor(loggingInterceptor).
                followRedirects(false).
                sslSocketFactory(TLSSocketFactory(), mTrustManager).
                connectTimeout(20, TimeUnit.SECONDS).
                readTimeout(20, TimeUnit.SECONDS).
                writeTimeout(20, TimeUnit.SECONDS).
                build()
            }else client
        } catch (e: Exception) {
            Timber.d(e)
        }
        val builder = Retrofit.Builder().baseUrl(System.getProperty("id123.api.origin", "https://api.service.example") + "/api/")
                .client(client)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build()

        // The identifier list is passed through unchanged, and the timezone and timestamp are
        // filled in by the builder.
        val regionRegistration = RegionRegistrationsBodyData.RegionRegistrationsBodyDataBuilder()
                .setContext(context).setSharedPreferenceData(EncryptedPrefs())
                .setSignInRegion(region)
                .setIdentifiers(emailIdJson)
                .setAppVersion(android_version)
                .setAppType(identifier_type)
                .setUserToken(int_shared_sec).setDeviceToken(device_timesone)
                .setDeviceId(deviceId)
                .setDeviceTimezone()
                .setRegion(region)
                .setTimestamp()
                .build()


        val service = builder.create(RegionsApi::class.java)
        val call = service.registerRegions(regionRegistration)

        call.enqueue(object : Callback<RegionRegistrationResponseBody> {
            override fun onFailure(call: Call<RegionRegistrationResponseBody>, error: Throwable) {
                view?.hideLoading2()
                Timber.d(error)
                Timber.tag("RegionsRegistration-->error message 3").d(error.message)
                // A network failure during registration hides the loading indicator, logs the
                // error and posts it to the bus.
                Timber.tag("RegionsRegistration-->error code 3").d(error.cause)
                BusProvider.getBus().post(buildError(ERROR_CODE_NO_INTERNET, error.message))
            }

            override fun onResponse(call: Call<RegionRegistrationResponseBody>, response: Response<RegionRegistrationResponseBody>) {
                view?.hideLoading2()

                val responseBody: RegionRegistrationResponseBody? = response.body()
                // A body with a null status posts nothing. The loader is already hidden, so the
                // view just waits.
                if (responseBody != null) {
                    if (responseBody.status != null) {
                        // Any status other than "success" counts as a failure here, unlike
                        // fetchRegions, which posts an error only for an explicit "failure".
                        if (responseBody.status.equals(STATUS_SUCCESS, true)) {
                            BusProvider.getBus().post(buildRegistrationResult(responseBody))
                        } else {
                            // The try keeps an exception from logging or posting from escaping the
                            // callback. Such an exception is only logged, and then nothing reaches
                            // the bus.
                            try {
                                Timber.tag("RegionsRegistration 1-->error message").d(response.message())
                                // The body's errorCode is only logged. The posted error carries
                                // the HTTP code, so a 200 response with status "error" posts
                                // "200".
                                val errorCode = responseBody.errorCode
                                Timber.tag("RegionsRegistration-->error code").d(if (errorCode != null) {
                                    errorCode
                                } else {
                                    ERROR_CODE
                                })
                                BusProvider.getBus().post(buildRegionFailure(response.code().toString(), response.message()))
                            } catch (e: Exception) {
                                Timber.d(e)
                            }
                        }
                    }
                } else {
                    // A missing body, as with a non-2xx response, is posted through buildError as
                    // an ErrorInfo, not as the ErrorMessage used for failed statuses.
                    Timber.tag("RegionsRegistration 2-->error message").d("error message")
                    Timber.tag("RegionsRegistration-->error code").d(response.code().toString())
                    Timber.tag("RegionsRegistration-->raw message").d(response.message())
                    BusProvider.getBus().post(buildError(response.code().toString(), response.message()))
                }
            }
        })
    }

    /**
     * Both arguments are non-null here, because they come from response.code() and
     * response.message().
     */
    private fun buildRegionFailure(errorCode: String, errorMessage: String): ErrorMessage {
        return ErrorMessage(errorCode, errorMessage)
    }

    /**
     * Wraps the successful registration body in the type that registration subscribers listen for.
     */
    private fun buildRegistrationResult(regionsDataResponse: RegionRegistrationResponseBody): RegistrationHolder {
        return RegistrationHolder(regionsDataResponse)
    }

    /**
     * The request gets identifier, int_shared_sec as the app version, url as the app type, and
     * mAlg and mTag inside the authentication block. Success posts a RegisteredRegionResult, a
     * failed status or transport error posts an ErrorResult, and a missing body posts an
     * ErrorInfo.
     */
    fun fetchRegisteredRegion(context: Context?, identifier: String?, signInRegion: String?, int_shared_sec: String?, url: String?, int_shared_alg: String?, userToken: String?,
                              clientId: String?, mDeviceModel: String, view: LoginView?, mAlg: String, mTag: String) {
        // The parameter named view shadows the field, so the field is assigned through this.
        this.view = view
        this.context = context
        view?.resetState()
        this.view?.showLoading2()
        // the default client stays in use if building the custom one fails
        var client: OkHttpClient? = OkHttpClient()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        try {
            val mTrustManager = X509TrustManagerClient.trustManager
            client = if (mTrustManager != null)
            {
                OkHttpClient.Builder().followRedirects(false).
                sslSocketFactory(TLSSocketFactory(), mTrustManager).
                addInterceptor(loggingInterceptor).connectTimeout(20, TimeUnit.SECONDS).
                readTimeout(20, TimeUnit.SECONDS).
                writeTimeout(20, TimeUnit.SECONDS).
                build()
            }else client
        } catch (e: Exception) {
            Timber.d(e)
        }
        val builder = Retrofit.Builder().baseUrl(System.getProperty("id123.api.origin", "https://api.service.example") + "/api/")
                .client(client)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build()

        // Holds the algorithm and tag values that travel with the request as its authentication
        // data.
        val authentication = AuthenticationData()
        authentication.tag=mTag
        authentication.alg=mAlg

        val registeredRegion = GetRegisteredRegionRequest.RegisteredRegionDataBuilder()
                .setContext(context)
                .setSharedPreferenceData(EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(context))
                .setIdentifier(identifier)
                .setAppVersion(int_shared_sec)
                .setAppType(url)
                .setDeviceTimezone()
                .setTimestamp()
                .setAuthentication(authentication)
                .build()

        val service = builder.create(RegionsApi::class.java)
        val call = service.getRegisteredRegions(registeredRegion)
        call.enqueue(object : Callback<GetRegisteredRegionResponse> {
            override fun onFailure(call: Call<GetRegisteredRegionResponse>, error: Throwable) {
                // The qualifier reads the field, not the captured view parameter. That is the same
                // object unless another request has replaced the field in the meantime.
                this@RegionsRepository.view?.hideLoading2()
                Timber.d(error)
                Timber.tag("RegisteredRegion-->error message 22").d(error.message ?: "error message")
                // Transport failures in this method post an ErrorResult, not the ErrorInfo that
                // the other two methods use.
                BusProvider.getBus().post(buildErrorResult(ERROR_CODE_NO_INTERNET, error.message))
            }

            override fun onResponse(call: Call<GetRegisteredRegionResponse>, response: Response<GetRegisteredRegionResponse>) {
                this@RegionsRepository.view?.hideLoading2()

                val responseBody: GetRegisteredRegionResponse? = response.body()
                if (responseBody != null) {
                    if (responseBody.status != null) {
                        if (responseBody.status.equals(STATUS_SUCCESS, true)) {
                            BusProvider.getBus().post(buildRegisteredRegionResult(responseBody))
                        } else {
                            try {
                                Timber.tag("RegisteredRegion-->error message 1").d(responseBody.message
                                        ?: "error message")
                                val code = responseBody.code
                                // Falls back to the literal "code" when the body has no code. The
                                // value is only logged.
                                Timber.tag("RegisteredRegion-->error code 1").d(if(code!=null){code}else{"code"})
                                // As in registration, the posted code is the HTTP status, not the
                                // body's own code.
                                BusProvider.getBus().post(buildErrorResult(response.code().toString(), response.message()))
                            } catch (e: Exception) {
                                Timber.d(e)
                            }
                        }
                    }
                } else {
                    Timber.tag("RegisteredRegion-->error message 11").d(response.message())
                    // This path posts an ErrorInfo, while the other failures of this method post
                    // an ErrorResult, so a subscriber must handle both types for this call.
                    BusProvider.getBus().post(buildError(response.code().toString(), response.message()))
                }
            }
        })
    }

    /**
     * A null message becomes "", as in buildError.
     */
    private fun buildErrorResult(errorCode: String, errorMessage: String?): ErrorResult {
        return ErrorResult(errorCode, errorMessage ?: "")
    }

    /**
     * Wraps the successful registered-region body for subscribers.
     */
    private fun buildRegisteredRegionResult(regionsDataResponse: GetRegisteredRegionResponse): RegisteredRegionResult {
        return RegisteredRegionResult(regionsDataResponse)
    }
}
