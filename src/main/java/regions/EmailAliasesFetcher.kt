/*
 * Sends the user's emails to the aliases endpoint and reports the outcome only through bus events.
 * Each call builds its own OkHttp client and Retrofit instance. The login view is reset and shown
 * loading before the request, and hidden again in both callbacks.
 */
package regions

import android.content.Context
import android.content.pm.ApplicationInfo
import app.prefs.EncryptedPrefs
import com.login.BusProvider
import com.login.LoginView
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
 * Fetches the aliases of the user's emails from v02/email-aliases and posts EmailAliasesResult or
 * EmailAliasesError on the bus. The device token of the session is read from the preferences.
 */
class EmailAliasesFetcher {

    fun fetchEmailAliases(
        context: Context, appName: String, appVersion: String, appType: String, userToken: String,
        language: String, deviceId: String, region: String, emails: ArrayList<*>, loginView: LoginView
    ) {
        loginView.resetState()
        loginView.showLoading2()
        val logging = HttpLoggingInterceptor()
        // Bodies are logged only on debuggable builds; on other builds logging is off.
        logging.setLevel(
            if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY
            else HttpLoggingInterceptor.Level.NONE
        )
        // With retries off, a dropped connection goes straight to onFailure; each timeout is 20
        // seconds.
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Each email is converted with toString, so a list of any element type is accepted.
        val body = EmailAliasesBody(
            context, appVersion, appType, userToken, EncryptedPrefs().getString2(context, "DEVICE_TOKEN"),
            language, region, emails.map { it.toString() }
        )
        retrofit.create(EmailAliasesApi::class.java).getEmailAliases(body).enqueue(object : Callback<EmailAliasesResponse> {
            override fun onResponse(call: Call<EmailAliasesResponse>, response: Response<EmailAliasesResponse>) {
                loginView.hideLoading2()
                val result = response.body()
                // With no body, the HTTP message and code are posted, for example code 500 as
                // "500". A status of success, in any letter case, posts the result. Any other
                // status, including null, posts the server's error fields.
                if (result == null) {
                    BusProvider.getBus().post(EmailAliasesError(response.message(), response.code().toString()))
                } else if (result.status.equals("success", true)) {
                    BusProvider.getBus().post(EmailAliasesResult(result))
                } else {
                    BusProvider.getBus().post(EmailAliasesError(result.errorMessage, result.errorCode))
                }
            }

            override fun onFailure(call: Call<EmailAliasesResponse>, error: Throwable) {
                loginView.hideLoading2()
                Timber.d(error)
                // Network and conversion failures carry the fixed code ENO01 instead of an HTTP or
                // server code.
                BusProvider.getBus().post(EmailAliasesError(error.message, "ENO01"))
            }
        })
    }
}
