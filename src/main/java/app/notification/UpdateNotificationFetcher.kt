/*
 * Sends a notification update request through Retrofit and reports the outcome to a LoginView and
 * the bus. requestUpdate builds its own OkHttp client and Retrofit instance, then fills an
 * UpdateNotificationBodyData with locale, preferences and caller values, including the last
 * message time. It enqueues the call, and the reply arrives on the callbacks. Both callbacks hide
 * loading on the stored view, then post an UpdateNotificationResult on success or an
 * UpdateErrorResult otherwise. A body with a null status posts nothing.
 */
package app.notification

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.Id123Application
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.notification.model.UpdateNotificationBodyData
import com.notification.model.UpdateNotificationDataResponse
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

/**
 * Requests notification updates since lastMessageTime and posts the outcome on BusProvider.getBus().
 */
class UpdateNotificationFetcher : LoginUrls {

    /**
     * Replaced on every requestUpdate call and dereferenced with !! in both callbacks, so it must
     * be non-null whenever a reply arrives.
     */
    private var listener: LoginView? = null

    private fun createErrorResult(
        status: String,
        errorMessage: String,
        errorCode: String
    ): UpdateErrorResult {
        return UpdateErrorResult(status, errorMessage, errorCode)
    }

    private fun createResult(updateNotificationDataResponse: UpdateNotificationDataResponse): UpdateNotificationResult {
        return UpdateNotificationResult(updateNotificationDataResponse)
    }

    /**
     * loginView must not be null. The !! calls throw a NullPointerException before any request is
     * built or sent.
     */
    fun requestUpdate(
        userId: String?,
        appVersion:String?,
        appType:String?,
        subApp: String?,
        phoneNumber: String?,
        deviceToken: String?,
        action: String?,
        timestamp: String?,
        loginView: LoginView?,
        region: String,
        lastMessageTime: String,
        messageCategory: String
    ) {
        listener = loginView
        listener!!.resetState()
        listener!!.showLoading2()
        // Fallback client kept if the builder below throws. It has no logging interceptor and no
        // 20-second timeouts.
        var client: OkHttpClient = OkHttpClient()
        val interceptor = HttpLoggingInterceptor().also {
            it.setLevel(HttpLoggingInterceptor.Level.BASIC)
        }
        try {
            client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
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
        // subApp is sent through setId, and lastMessageTime and messageCategory are passed as
        // given. Timezone and request time come from the builder's no-argument setters.
        val data = UpdateNotificationBodyData.UpdateNotificationBodyDataBuilder().setContext(Id123Application.context)
            .setSharedPreferenceData(EncryptedPrefs()).setLanguage(LocaleManager.getLanguage(Id123Application.context))
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setId(subApp)
            .setUserToken(phoneNumber)
            .setDeviceToken(deviceToken)
            .setAction(action)
            .setLastMessageTime(lastMessageTime)
            .setTimestamp(timestamp)
            .setDeviceTimezone()
            .setRequestTimestamp()
            .setMessageCategory(messageCategory)
            .build()
        val service = retrofit.create(UpdateNotificationApi::class.java)
        val call = service.getUpdates(data)
        call.enqueue(object : Callback<UpdateNotificationDataResponse> {
            // Any transport failure, including a timeout, is posted with code ENO01 and an empty
            // status.
            override fun onFailure(call: Call<UpdateNotificationDataResponse>, t: Throwable) {
                listener!!.hideLoading2()
                Timber.d(t)
                // Posts an empty message when the failure has none.
                BusProvider.getBus().post(createErrorResult("", t.message ?: "", "ENO01"))
            }

            override fun onResponse(call: Call<UpdateNotificationDataResponse>, response: Response<UpdateNotificationDataResponse>) {
                listener!!.hideLoading2()
                // Retrofit leaves the body null for non-2xx replies, so an HTTP 500 reaches the
                // else branch with errorCode "500".
                if (response.body() != null) {
                    if ((response.body() as UpdateNotificationDataResponse).status == null) return
                    // Matched without regard to case, so "Success" is accepted.
                    if ((response.body() as UpdateNotificationDataResponse).status.equals(
                            "success",
                            true
                        )
                    ) {
                        BusProvider.getBus().post(
                            createResult(
                                response.body() as UpdateNotificationDataResponse
                            )
                        )
                    } else {
                        // Here the HTTP reason phrase fills both status and message, while the
                        // other error paths send an empty status. The code is the HTTP status, so
                        // a 200 reply with a non-success body status yields "200".
                        BusProvider.getBus().post(
                            createErrorResult(
                                response.message(),
                                response.message(),
                                response.raw().code.toString()
                            )
                        )
                    }
                } else {
                    // response.raw().message is the same HTTP reason phrase that
                    // response.message() returns.
                    BusProvider.getBus().post(
                        createErrorResult(
                            "",
                            response.raw().message,
                            response.raw().code.toString()
                        )
                    )
                }
            }
        })
    }
}
