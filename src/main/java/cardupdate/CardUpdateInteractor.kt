/*
 * Builds a new OkHttp client and Retrofit instance on every call, sends the action and returns
 * nothing; the outcome is reported only through bus events. The LoginView is used only to show the
 * loader before the request and to hide it when either callback runs.
 */
package cardupdate

import android.content.Context
import android.content.pm.ApplicationInfo
import app.prefs.EncryptedPrefs
import com.jalbevel.model.UpdateCardInvitationBody
import com.jalbevel.model.UpdateCardInvitationDataResponse
import com.login.BusProvider
import com.login.LoginView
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

/**
 * Sends an action on a card invitation to v02/update-card-invitation and posts the reply on the
 * bus: CardUpdateInvitationResponseEvent, or CardUpdateInvitationErrorEvent.
 */
class CardUpdateInteractor {

    fun getUpdateCardInvitationData(
        context: Context, appName: String, appVersion: String, appType: String, userToken: String,
        deviceToken: String, invitationId: String, action: String, progress: LoginView, region: String
    ) {
        progress.resetState()
        progress.showLoading2()
        val logging = HttpLoggingInterceptor()
        // Full request and response bodies are logged only when the app is built debuggable;
        // otherwise logging is off.
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        logging.setLevel(if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // Failed connections are not retried, and connect, read and write each time out after 20
        // seconds, which ends in onFailure.
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
        // Retrofit asks converter factories in the order they are added, so
        // NullOnEmptyConverterFactory is consulted before Gson.
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Besides the tokens, invitation id and action, the builder adds the device timezone and a
        // timestamp, and the language comes from LocaleManager.
        val body = UpdateCardInvitationBody.UpdateCardInvitationBodyBuilder()
            .setContext(context)
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setUserToken(userToken)
            .setDeviceToken(deviceToken)
            .setInvitationId(invitationId)
            .setAction(action)
            .setDeviceTimezone()
            .setTimestamp()
            .setLanguage(LocaleManager.getLanguage(context))
            .setRegion(region)
            .build()
        retrofit.create(CardUpdateApi::class.java).updateInvitation(body).enqueue(object : Callback<UpdateCardInvitationDataResponse> {
            override fun onResponse(call: Call<UpdateCardInvitationDataResponse>, response: Response<UpdateCardInvitationDataResponse>) {
                progress.hideLoading2()
                val result = response.body()
                // A missing body, as Retrofit gives for a non-2xx reply, becomes an error event
                // with empty status, the HTTP reason phrase and the code as text, such as "404".
                if (result == null) {
                    BusProvider.getBus().post(CardUpdateInvitationErrorEvent("", response.message(), response.code().toString()))
                } else if (result.status.equals("success", true)) {
                    BusProvider.getBus().post(CardUpdateInvitationResponseEvent(result))
                } else {
                    BusProvider.getBus().post(CardUpdateInvitationErrorEvent(result.status, result.errorMessage, result.errorCode))
                }
            }

            // Network and conversion failures post ENO01 as the code, with the exception's
            // message.
            override fun onFailure(call: Call<UpdateCardInvitationDataResponse>, error: Throwable) {
                progress.hideLoading2()
                Timber.d(error)
                BusProvider.getBus().post(CardUpdateInvitationErrorEvent("", error.message, "ENO01"))
            }
        })
    }
}
