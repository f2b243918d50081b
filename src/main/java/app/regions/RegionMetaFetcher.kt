/*
 * Sends the sign-in region metadata request asynchronously with Retrofit and reports the outcome
 * as an event posted on the BusProvider bus, not as a return value. fetchRegionMetadata stores the
 * view and context in fields, resets the view, and shows a loading indicator. It then builds an
 * OkHttp client, a Retrofit instance and the request body, and enqueues the call. The callback
 * hides the indicator and posts a RegionMetaHolder for a "success" status, or an ApiError for any
 * other status, a missing body or a transport failure; a body whose status is null posts nothing.
 * The callbacks read the stored fields, so a second fetch made before the first completes changes
 * the view and context that the earlier callback uses.
 */
package app.regions

import android.content.Context
import app.prefs.EncryptedPrefs
import app.resources2.StringIds2
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.zalvenor.model.RegionMetaDataResponse
import com.zalvenor.model.RegionMetadataBodyData
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RegionMetaFetcher: LoginUrls {

    /**
     * Set on every fetch and read later by the callbacks; they dereference it with !!, so it must
     * be non-null by then.
     */
    private var view: LoginView? = null

    private var context: Context? = null

    /**
     * Logs both values and wraps them in an ApiError; the message must be non-null, because the !!
     * throws on null.
     */
    private fun produceErrorEvent(errorCode: String, e: String?): ApiError {
        Timber.tag("RegionMeta--produceErrorEvent").d(e)
        Timber.tag("RegionMeta--produceErrorEvent").d(errorCode)
        return ApiError(errorCode, e!!)
    }

    /**
     * Only called after the body has been checked as non-null and its status equals "success".
     */
    private fun createResponseEvent(it: RegionMetaDataResponse?): RegionMetaHolder {
        return RegionMetaHolder(it!!)
    }

    private val cache = HashMap<Any, Any>()
    private val extras = HashMap<Any, Any>()

    /**
     * Returns nothing: the result reaches subscribers through the bus. The view must be non-null,
     * because the view!! on the next lines throws otherwise.
     */
    fun fetchRegionMetadata(
        context: Context?,
        partnerId: String?,
        apiVersion: String?,
        sdkVersion: String?,
        publicToken: String?,
        deviceToken: String?,
        clientId: String?,
        region: String,
        emailIdJson: ArrayList<String>,
        view: LoginView?
    ) {
        this.view = view
        this.context = context

        // Every response and failure path below calls hideLoading2, which balances this
        // showLoading2.
        view!!.resetState()
        this.view!!.showLoading2()

        // A default client is created first so that Retrofit still has a client if the builder
        // below throws.
        var okHttpClient = OkHttpClient()
        val logging = HttpLoggingInterceptor()
        // Request bodies carry user and device tokens, so only request lines are logged
        logging.level = HttpLoggingInterceptor.Level.BASIC

        try {
            // Connection failures are not retried, and each phase times out after 20 seconds; both
            // cases end in onFailure.
            okHttpClient = OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(logging)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)

                .build()
        } catch (e: Exception) {
            Timber.d(e)
        }
        // The base URL comes from the id123.api.origin system property, or the default if it is
        // unset, with "/api/" appended. Retrofit consults converter factories in the order they
        // were added, so NullOnEmptyConverterFactory is asked before Gson.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("id123.api.origin", "https://api-global.example") + "/api/")
            .client(okHttpClient)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // The same region argument fills both setSignInRegion and setRegion; the language comes
        // from LocaleManager for the given context.
        val builder = RegionMetadataBodyData.RegionMetaDataBodyDataBuilder()
            .setContext(this.context)
            .setSharedPreferenceData(EncryptedPrefs())
            .setLanguage(LocaleManager.getLanguage(context))
            .setSignInRegion(region)
            .setIdentifiers(emailIdJson)
            .setAppVersion(apiVersion)
            .setAppType(sdkVersion)
            .setUserToken(publicToken)
            .setDeviceToken(deviceToken)
            .setDeviceId(clientId)
            .setDeviceTimezone()
            .setTimestamp()
            .setRegion(region)


        val body = builder.build()
        val regionApi = retrofit.create(RegionsApi::class.java)
        val call = regionApi.getRegionsMeta(body)
        // enqueue returns at once, and Retrofit invokes onResponse or onFailure later.
        call!!.enqueue(object : Callback<RegionMetaDataResponse> {
            override fun onResponse(
                call: Call<RegionMetaDataResponse>,
                response: Response<RegionMetaDataResponse>
            ) {
                this@RegionMetaFetcher.view!!.hideLoading2()
                // This branch splits three ways: a body with a success status, a body with any
                // other status, and a body with a null status, which posts no event.
                if (response.body() != null) {
                    if (response.body()!!.status != null) {
                        // The comparison ignores case, so "SUCCESS" or "Success" also counts as
                        // success.
                        if (response.body()!!.status.equals("success", ignoreCase = true)) {
                            BusProvider.getBus().post(createResponseEvent(response.body()))
                        } else {
                            // The error code defaults to "". The message prefers message, then
                            // errorMessage, then "". For example, message null and errorMessage
                            // "Bad region" give ApiError("", "Bad region").
                            try {
                                this@RegionMetaFetcher.view!!.hideLoading2()
                                val errorString: String = response.body()?.errorMessage ?: ""
                                Timber.tag("RegionMeta error message").d(errorString)
                                Timber.tag("RegionMeta error code").d(response.body()?.errorCode)
                                Timber.tag("RegionMeta raw message").d(response.body()?.message)
                                BusProvider.getBus().post(
                                    produceErrorEvent(
                                        response.body()?.errorCode ?: "",
                                        response.body()?.message ?: response.body()?.errorMessage ?: ""
                                    )
                                )
                            } catch (exception: Exception) {
                                Timber.d(exception)
                            }
                        }
                    }
                } else {
                    // Retrofit leaves body() null for non-2xx responses, so every body?. lookup
                    // here yields null and the posted event is ApiError("", "").
                    try {
                        this@RegionMetaFetcher.view!!.hideLoading2()
                        val errorString: String = response.body()?.errorMessage ?: ""
                        Timber.tag("RegionMeta error message 2").d(errorString)
                        Timber.tag("RegionMeta error code 2").d(response.body()?.errorCode ?: "")
                        // The body is null here, so the HTTP status text from the raw response is
                        // logged.
                        Timber.tag("RegionMeta raw message 2").d(response.raw().message)
                        BusProvider.getBus().post(
                            produceErrorEvent(
                                response.body()?.errorCode ?: "",
                                response.body()?.message ?: response.body()?.errorMessage ?: ""
                            )
                        )
                    } catch (exception: java.lang.Exception) {
                        Timber.tag("RegionMeta error 2").d(exception)
                    }
                }
            }

            // Network or conversion errors reach this method; it posts the fixed code "ENO01" with
            // the localized network error string from the stored context.
            override fun onFailure(call: Call<RegionMetaDataResponse>, error: Throwable) {
                this@RegionMetaFetcher.view!!.hideLoading2()
                Timber.tag("RegionMeta w3").d(error)
                Timber.tag("RegionMeta error code 2432").d(error.message ?: " error message")
                BusProvider.getBus().post(
                    produceErrorEvent(
                        "ENO01",
                        this@RegionMetaFetcher.context?.getString(StringIds2.networkError)
                    )
                )
            }
        })
    }

    companion object

}
