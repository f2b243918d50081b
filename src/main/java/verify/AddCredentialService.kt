/*
 * Sends a code the user typed to the server and reports the outcome as an event on the bus instead
 * of a return value. Both public entry points go through send and differ only in the endpoint they
 * call. send puts the login view into its loading state, builds a new OkHttp client and Retrofit
 * instance for this one request, assembles the body and enqueues the call. The callback clears the
 * loading state again and posts one event: a response event for a "success" status, or an error
 * event otherwise.
 */
package verify

import android.content.Context
import android.content.pm.ApplicationInfo
import app.prefs.EncryptedPrefs
import com.login.BusProvider
import com.login.LoginView
import com.lorverel.model.VerifyBodyData
import com.lorverel.model.VerifyDataResponse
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
 * Sends the code the user typed to v02/verify-code (verify) or v02/verify-email (verifyEmail) and
 * posts VerifyEmailResponseEvent or VerifyErrorEvent on the bus.
 */
class AddCredentialService {

    fun verify(context: Context, app: String?, appVersion: String?, appType: String?, authToken: String?,
               verificationCode: String?, deviceId: String?, loginView: LoginView) {
        send(context, appVersion, appType, authToken, verificationCode, loginView) { api, body -> api.verify(body) }
    }

    fun verifyEmail(context: Context, app: String?, appVersion: String?, appType: String?, authToken: String?,
                    verificationCode: String?, deviceId: String?, loginView: LoginView) {
        send(context, appVersion, appType, authToken, verificationCode, loginView) { api, body -> api.verifyEmail(body) }
    }

    private fun send(context: Context, appVersion: String?, appType: String?, authToken: String?, verificationCode: String?,
                     loginView: LoginView, request: (VerifyApi, VerifyBodyData) -> Call<VerifyDataResponse>) {
        loginView.resetState()
        loginView.showLoading2()
        val logging = HttpLoggingInterceptor()
        // Bodies are logged only when the app is built debuggable. Otherwise the level is NONE, so
        // the token and code in the body stay out of the log.
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        logging.setLevel(if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // Retries on connection failure are off, so a dropped connection ends once in onFailure
        // instead of sending the code again. Each timeout is 20 seconds.
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
        // NullOnEmptyConverterFactory is added before Gson, and Retrofit tries converter factories
        // in the order they were added.
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val body = VerifyBodyData.VerifyBodyDataBuilder()
            .setContext(context)
            .setSharedPreferenceData(EncryptedPrefs())
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setAuthToken(authToken)
            .setVerificationCode(verificationCode)
            .setDeviceTimezone()
            .setRequestTimestamp()
            .setLanguage(LocaleManager.getLanguage(context))
            .setRegion(Utils.getRegion(context))
            .build()
        request(retrofit.create(VerifyApi::class.java), body).enqueue(object : Callback<VerifyDataResponse> {
            override fun onResponse(call: Call<VerifyDataResponse>, response: Response<VerifyDataResponse>) {
                loginView.hideLoading2()
                val result = response.body()
                // For a non-2xx reply Retrofit leaves body() null. The event then carries the HTTP
                // status as text, so 500 becomes "500", together with the status message.
                if (result == null) {
                    BusProvider.getBus().post(VerifyErrorEvent(response.code().toString(), response.message()))
                } else if (result.status.equals("success", true)) {
                    // The status is compared without regard to case, so "SUCCESS" or "Success"
                    // also counts.
                    BusProvider.getBus().post(VerifyEmailResponseEvent(result))
                } else {
                    // Any other status passes on the server's own error code and message
                    // unchanged.
                    BusProvider.getBus().post(VerifyErrorEvent(result.errorCode, result.errorMessage))
                }
            }

            override fun onFailure(call: Call<VerifyDataResponse>, error: Throwable) {
                loginView.hideLoading2()
                Timber.d(error)
                // Network failures and timeouts all report the fixed code ENO01 with the
                // exception's message, which can be null.
                BusProvider.getBus().post(VerifyErrorEvent("ENO01", error.message))
            }
        })
    }
}
