/*
 * Fetches card invitation data for a list of identifiers and reports the outcome on an event bus
 * rather than by return value. Each call to getCardInvitationData builds its own OkHttp client and
 * Retrofit instance, assembles a CardInvitationBody and enqueues the request asynchronously. The
 * LoginView and Context are kept in fields because the callbacks read them later. The loading
 * indicator is shown before the request and hidden first in both callbacks. Success payloads are
 * posted as CardInvitationResult, other outcomes as InvitationError.
 */
package app.zalsanex

import android.content.Context
import com.lanleria.model.CardInvitationBody
import com.lanleria.model.CardInvitationDataResponse
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.utilities.ErrorCodeJson
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.prefs.EncryptedPrefs
import analytics.Analytics
import timber.log.Timber
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class CardInvitationClient : LoginUrls {
    /**
     * The same map is reused by every call on this instance, so keys are overwritten rather than
     * cleared. Once an HTTP error sets "status-code", later failure events keep it.
     */
    private val analyticsParams = HashMap<String, String>()
    private var context: Context? = null
    private var progress: LoginView? = null
    /**
     * status must be non-null. Callers pass either an empty string or a status already checked for
     * null.
     */
    private fun createError(status: String?, message: String?, errorCode: String?): InvitationError {
        return InvitationError(status!!, message, errorCode)
    }

    private fun createResponse(response: CardInvitationDataResponse?): CardInvitationResult {
        return CardInvitationResult(response!!)
    }

    /**
     * progress must not be null, because it is dereferenced here and in both callbacks.
     */
    fun getCardInvitationData(
        context: Context?, appName: String?, appVersion: String?, appType: String?, userToken: String?,
        deviceToken: String?, limit: Int?, offset: Int?, region: String, emailIdJson: ArrayList<String>,
        progress: LoginView?
    ) {
        this.progress = progress
        this.context = context
        progress!!.resetState()
        this.progress!!.showLoading2()
        var client: OkHttpClient = OkHttpClient()
        val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        // If building this client throws, the plain OkHttpClient above is used, without logging or
        // the 20-second timeouts. Connection failures are not retried and go to onFailure.
        try {
            client = OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: java.lang.Exception) {
            Timber.d(e)
        }
        // The base URL comes from a system property with a fallback, with /api/ appended. Retrofit
        // tries converter factories in the order they are added, so NullOnEmptyConverterFactory
        // sees each body before Gson.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("id123.api.origin", "https://backend.example") + "/api/")
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val cardInvitationBody: CardInvitationBody = CardInvitationBody.CardInvitationBodyBuilder()
            .setContext(context)
            .setSharedPreferenceData(EncryptedPrefs())
            .setSignInRegion(region)
            .setIdentifiers(emailIdJson)
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setUserToken(userToken)
            .setDeviceToken(deviceToken)
            .setDeviceTimezone()
            .setTimestamp()
            .setLimit(limit)
            .setOffset(offset)
            .setLanguage(LocaleManager.getLanguage(context))
            .setRegion(region)
            .build()
        val call: Call<CardInvitationDataResponse?>? =
            retrofit.create<CardInvitationApi>(CardInvitationApi::class.java).postCardInvitations(cardInvitationBody)
        call!!.enqueue(object : Callback<CardInvitationDataResponse?> {
            override fun onResponse(
                call: Call<CardInvitationDataResponse?>,
                response: Response<CardInvitationDataResponse?>
            ) {
                this@CardInvitationClient.progress!!.hideLoading2()
                // A body with a null status ends the callback without posting anything. "success"
                // is matched ignoring case.
                if (response.body() != null) {
                    if (response.body()!!.status == null) return else if (response.body()!!.status.equals(
                            "success",
                            true
                        )
                    ) {
                        BusProvider.getBus().post(createResponse(response.body()))
                    } else {
                        // Any other status is forwarded with the server's message and code, and
                        // the analytics cause is looked up from the same values.
                        BusProvider.getBus()
                            .post(createError(response.body()!!.status, response.body()!!.errorMessage, response.body()!!.errorCode))
                        analyticsParams["API"] = "Get Card Invitation API"
                        analyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                            this@CardInvitationClient.context,
                            response.body()!!.errorCode, response.body()!!.errorMessage
                        )
                        Analytics.track(Analytics.FAILURE_EVENT, analyticsParams)
                    }
                } else {
                    // With no parsed body, the error has an empty status and the HTTP code as its
                    // error code.
                    BusProvider.getBus().post(
                        createError(
                            "", response.raw().message,
                            java.lang.String.valueOf(response.raw().code)
                        )
                    )
                    analyticsParams["API"] = "Get Card Invitation API"
                    analyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        this@CardInvitationClient.context,
                        java.lang.String.valueOf(response.raw().code), response.message()
                    )
                    analyticsParams["status-code"] = java.lang.String.valueOf(response.raw().code)
                    Analytics.track(Analytics.HTTP_ERROR_EVENT, analyticsParams)
                }
            }

            // Transport failures get a fixed error code and are logged, but not sent to Analytics.
            override fun onFailure(call: Call<CardInvitationDataResponse?>, error: Throwable) {
                this@CardInvitationClient.progress!!.hideLoading2()
                Timber.d(error)
                BusProvider.getBus().post(createError("", error.message, "ENO01"))
            }
        })
    }
}
