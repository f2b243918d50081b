/*
 * Each getToken call builds a new OkHttp client and Retrofit instance and posts a TokenBody to the
 * endpoint. The asynchronous reply becomes one bus event: GetTokenResponseEvent on success,
 * GetTokenErrorEvent in every other case. The optional LoginView is reset and shows loading before
 * the call, and hides loading in both callbacks.
 */
package app.token

import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.login.BusProvider
import com.login.LoginView
import com.network.RequestBaseParam
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import interactor.AuthSuccessEvent
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import timber.log.Timber
import java.util.concurrent.TimeUnit

/** Asks v02/get-token for the card token of an account and template, and posts the reply on the bus. */
class TokenInteractor : AuthSuccessEvent {

    interface TokenApi {
        @POST("v02/get-token")
        fun getToken(@Body body: TokenBody): Call<GetTokenDataResponse>
    }

    class TokenBody(
        context: Context,
        @SerializedName("app-version") @Expose val appVersion: String?,
        @SerializedName("app-type") @Expose val appType: String?,
        @SerializedName("user-token") @Expose val userToken: String?,
        @SerializedName("device-token") @Expose val deviceToken: String?,
        @SerializedName("account-id") @Expose val accountId: String?,
        @SerializedName("template-id") @Expose val templateId: String?,
        @SerializedName("region") @Expose val region: String?
    ) : RequestBaseParam(context)

    override fun getToken(
        context: Context?, app: String?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?,
        accountId: String?, templateId: String?, view: LoginView?, region: String?
    ) {
        /**
         * Without a context nothing is sent and no event is posted, so a listener waiting on the
         * bus gets no reply.
         */
        if (context == null) return
        view?.resetState()
        view?.showLoading2()
        val logging = HttpLoggingInterceptor()
        /**
         * Request and response bodies are logged only when the app is debuggable; otherwise
         * nothing is logged.
         */
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        logging.setLevel(if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        /**
         * Retries on connection failure are off and each phase is capped at 20 seconds, so a
         * stalled request ends in onFailure.
         */
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
        /**
         * Retrofit asks converter factories in the order they are added, so
         * NullOnEmptyConverterFactory is tried before Gson.
         */
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val body = TokenBody(context, appVersion, appType, userToken, deviceToken, accountId, templateId, region)
        retrofit.create(TokenApi::class.java).getToken(body).enqueue(object : Callback<GetTokenDataResponse> {
            override fun onResponse(call: Call<GetTokenDataResponse>, response: Response<GetTokenDataResponse>) {
                view?.hideLoading2()
                val result = response.body()
                // With no parsed body, as on a non-2xx reply, the HTTP status becomes the error: a
                // 500 reply posts code "500" with the status message.
                if (result == null) {
                    BusProvider.getBus().post(GetTokenErrorEvent(response.code().toString(), response.message()))
                } else if (result.status.equals("success", true)) {
                    BusProvider.getBus().post(GetTokenResponseEvent(result))
                } else {
                    BusProvider.getBus().post(GetTokenErrorEvent(result.errorCode, result.errorMessage))
                }
            }

            override fun onFailure(call: Call<GetTokenDataResponse>, error: Throwable) {
                view?.hideLoading2()
                Timber.d(error)
                // Transport failures, such as a timeout, are posted under the fixed code ENO01
                // with the exception's message.
                BusProvider.getBus().post(GetTokenErrorEvent("ENO01", error.message))
            }
        })
    }
}
