/*
 * Sends a card activation request and reports the result through the shared event bus instead of
 * returning it. activateCard builds a new OkHttp client and Retrofit instance on every call,
 * assembles the request body with a builder and enqueues the call asynchronously. The callbacks
 * hide the loading indicator on the stored LoginView. They then post an ActivateCardResponseEvent
 * for a "success" status, or a StatusErrorResult otherwise. Errors with or without a parsed body
 * are also sent to Analytics; transport failures are only logged and posted with the code "ENO01".
 */
package app.dashboard

import android.content.Context
import android.content.pm.ApplicationInfo

import com.telsanor.model.ActivateCardBodyData
import com.telsanor.model.ActivateCardResponse
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.utilities.ErrorCodeJson
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import com.utilities.UtilsNew

import okhttp3.OkHttpClient

import okhttp3.logging.HttpLoggingInterceptor

import app.prefs.EncryptedPrefs

import java.util.HashMap
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import analytics.Analytics

class ActivateCardClient : LoginUrls {

    /**
     * Kept so the asynchronous callbacks can reach the view, and each activateCard call replaces
     * it.
     */
    private var loginView: LoginView? = null

    /**
     * Filled by the error branches of onResponse just before Analytics.track reads it.
     */
    private val analyticsParams = HashMap<String, String>()

    fun activateCard(
        context: Context, cardsId: String, version: String, appType: String, subapp: String,
        token: String, deviceToken: String, userToken: String, deviceTimezone: String,
        loginView: LoginView?, region: String
    ) {

        this.loginView = loginView
        // Both calls are null-safe, so a null loginView skips every UI update here and in the
        // callbacks.
        loginView?.resetState()
        this.loginView?.showLoading2()

        // BODY level logs full request and response bodies, so it is used only in debuggable builds.
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // With no retry on connection failure, a dropped connection goes straight to onFailure,
        // and each phase times out after 20 seconds.
        val httpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .retryOnConnectionFailure(false)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()

        // Retrofit asks converter factories in the order they were added, so
        // NullOnEmptyConverterFactory sees each response body before Gson does.
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(httpClient)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // prepare call
        val activateCardBodyData = ActivateCardBodyData.ActivateBodyDataBuilder()
            .setContext(context)
            .setSharedPreferenceData(EncryptedPrefs())
            .setCardId(cardsId)
            .setAppVersion(version)
            .setAppType(appType)
            .setSubApp(subapp)
            .setToken(token)
            .setRegion(region)
            .setDeviceToken(deviceToken)
            .setLanguage(LocaleManager.getLanguage(context))
            .setUserToken(userToken)
            .setSourceIdp(UtilsNew.getCurrentSourceIdp())
            .setDeviceTimezone()
            .setRequestTimestamp()
            .build()
        val dashboardService = retrofit.create(DashboardService::class.java)
        val activateCardCall =
            dashboardService.activateCardsWithToken(activateCardBodyData)

        // enqueue returns at once, and the outcome arrives only through the callbacks below.
        activateCardCall.enqueue(object : Callback<ActivateCardResponse> {
            override fun onResponse(call: Call<ActivateCardResponse>, response: Response<ActivateCardResponse>) {
                this@ActivateCardClient.loginView?.hideLoading2()
                // body() is null for any non-2xx response, so HTTP errors fall to the else branch.
                val activateCardResponse = response.body()
                val analyticsEvent: String
                when {
                    activateCardResponse != null -> {
                        // The comparison ignores case, so "SUCCESS" and "Success" also count as
                        // success.
                        if (activateCardResponse.status.equals(
                                "success",
                                true
                            )
                        ) {
                            BusProvider.getBus().post(createResponseEvent(activateCardResponse))
                            // Returning here skips Analytics.track, so successful activations are
                            // not tracked.
                            return
                        } else {
                            // A parsed reply with a non-success status: the message comes from
                            // ErrorCodeJson using the server's code and message, and the server's
                            // code is passed through.
                            BusProvider.getBus()
                                .post(
                                    createErrorEvent(
                                        "", ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                            context, activateCardResponse.errorCode, activateCardResponse.errorMessage
                                        ), activateCardResponse.errorCode
                                    )
                                )
                            analyticsParams["API"] = "Refresh SSO Token API"
                            analyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                context, activateCardResponse.errorCode, activateCardResponse.errorMessage)
                            analyticsEvent = Analytics.API_ERROR
                        }
                    }
                    else -> {
                        // No parsed body, for example HTTP 500: the event carries the HTTP reason
                        // phrase, with errorCode "500".
                        BusProvider.getBus().post(
                            createErrorEvent(
                                null, response.message(),
                                response.code().toString()
                            )
                        )
                        analyticsParams["API"] = "Refresh SSO Token API"
                        analyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                            context, response.code().toString(),
                            response.message()
                        )
                        analyticsParams["status-code"] = response.code().toString()
                        analyticsEvent = Analytics.NO_RESPONSE
                    }
                }
                // analyticsEvent is always assigned by this point because only the success path
                // leaves early.
                Analytics.track(
                    analyticsEvent,
                    analyticsParams
                )
            }

            // Network errors, timeouts and body conversion failures end up here, with no analytics
            // event.
            override fun onFailure(call: Call<ActivateCardResponse>, t: Throwable) {
                this@ActivateCardClient.loginView?.hideLoading2()
                Timber.d(t)
                BusProvider.getBus().post(createErrorEvent(null, t.message, "ENO01"))
            }
        })
    }

    /**
     * Nulls become empty strings, so subscribers always receive non-null text.
     */
    private fun createErrorEvent(status: String?, errorMessage: String?, errorCode: String): StatusErrorResult {
        return StatusErrorResult(
            status ?: "",
            errorMessage ?: "",
            errorCode
        )
    }

    /**
     * Subscribers can tell success apart from StatusErrorResult by the event's type.
     */
    private fun createResponseEvent(activateCardResponse: ActivateCardResponse?): ActivateCardResponseEvent {
        return ActivateCardResponseEvent(activateCardResponse)
    }
}
