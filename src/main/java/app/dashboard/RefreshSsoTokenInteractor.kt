/*
 * Sends one request to refresh SSO tokens, reports the outcome on the shared event bus, and brings
 * the local database in line with the returned tokens. refreshToken builds an OkHttp client and a
 * Retrofit instance, then assembles the request body from its arguments, the locale and encrypted
 * preferences. It enqueues the call on DashboardService. The callback drops any text before the
 * first brace and parses the rest with Gson. On a "success" status it posts an SsoTokenResult and
 * then deletes or stores each returned token; every other outcome posts a
 * RefreshSSOTokenErrorEvent.
 */
package app.dashboard

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import android.content.Context
import app.prefs.EncryptedPrefs
import com.telsanor.model.RefreshSSOTokenBodyData
import com.telsanor.model.RefreshSSOTokenDataResponse
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.login.BusProvider
import com.login.LoginProvider
import com.login.LoginUrls
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import com.utilities.UtilsNew
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class RefreshSsoTokenInteractor : LoginUrls {

    private val cache = HashMap<Any, Any>()

    /**
     * Builds the error event posted on the bus and turns a null status or message into an empty
     * string. errorCode is either the HTTP status code as text or the fixed "ENO01" for transport
     * failures.
     */
    private fun newErrorEvent(status: String?, errorMessage: String?, errorCode: String): RefreshSSOTokenErrorEvent {
        Timber.tag("RefreshSSOTokenInteractor").d("refreshSSOTokenErrorEvent: %s $status $errorMessage $errorCode")
        return RefreshSSOTokenErrorEvent(status ?: "", errorMessage ?: "", errorCode)
    }

    /**
     * Wraps the parsed response in the event posted on success.
     */
    private fun newResponseEvent(response: RefreshSSOTokenDataResponse?): SsoTokenResult {
        Timber.tag("RefreshSSOTokenInteractor").d("refreshSSOTokenResponseEvent: %s ${response?.status}")
        return SsoTokenResult(response)
    }

    /**
     * Returns at once, and the outcome arrives only as a bus event posted from the Retrofit
     * callback. If building the HTTP client fails, nothing is posted.
     */
    fun refreshToken(
        context: Context?,
        baseUrl: String?,
        appVersion: String?,
        appType: String?,
        subApp: String?,
        tokens: ArrayList<String>?,
        deviceToken: String?,
        userToken: String?,
        secKey: String?,
        sourceIdp: String?,
        aliasUserId: String?,
        refreshToken: String?,
        info: DatabaseHelperDashBoardInfo?,
        region: String?
    ) {
        // BASIC logs the request and response lines with status and size, but no headers or
        // bodies.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // Retries on connection failure are turned off and each phase times out after 20 seconds,
        // so a stalled call ends in onFailure. If the builder throws, the method logs the error
        // and returns without enqueuing anything.
        val client = try {
            OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            Timber.e("HttpClient Error: ${e.message}")
            return
        }

        // This lenient Gson goes only into the Retrofit converter. The callback parses the raw
        // body with its own separate, default Gson instance.
        val gson = GsonBuilder().setLenient().create()
        // The base URL is resolved from the context through Utils.getBaseUrl.
        // NullOnEmptyConverterFactory is registered before the Gson converter, so Retrofit
        // consults it first for each type.
        val retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(context))
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val sharedPreferenceData = EncryptedPrefs()
        val language = LocaleManager.getLanguage(context)
        // The timezone and timestamp setters take no arguments, so the builder supplies those
        // values itself.
        val body = RefreshSSOTokenBodyData.RefreshSSOTokenBodyDataBuilder()
            .setContext(context)
            .setSharedPreferenceData(sharedPreferenceData)
            .setLanguage(language)
            .setAppVersion(appVersion)
            .setAppType(appType)
            .setSubApp(subApp)
            .setTokens(tokens)
            .setDeviceToken(deviceToken)
            .setUserToken(userToken)
            .setDeviceTimezone()
            .setRegion(region)
            .setRequestTimestamp()
            .build()

        val apiService = retrofit.create(DashboardService::class.java)
        // The call is only created here and runs once it is enqueued below. On Android, Retrofit
        // delivers both callbacks on the main thread.
        val call = apiService.refreshSsoTokens(body)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // string() reads and closes the body, so the body can be consumed only once. A
                // non-2xx reply has a null body(), which leads to the "Empty response" branch.
                val responseBody = response.body()?.string()
                if (responseBody != null) {
                    try {
                        // Clean and parse JSON manually
                        val jsonStartIndex = responseBody.indexOf('{')
                        // Everything before the first '{' is dropped: for
                        // "xy{\"status\":\"success\"}" parsing starts at index 2. A body with no
                        // '{' throws JsonSyntaxException so that it reaches the same catch as
                        // malformed JSON.
                        if (jsonStartIndex != -1) {
                            val cleanedJson = responseBody.substring(jsonStartIndex)
                            val gson = Gson()
                            val refreshTokenResponse = gson.fromJson(cleanedJson, RefreshSSOTokenDataResponse::class.java)

                            // The comparison ignores case, so "SUCCESS" also counts. A null status
                            // falls to the error branch because equals on the literal returns
                            // false.
                            if ("success".equals(refreshTokenResponse.status, ignoreCase = true)) {
                                Timber.tag("RefreshSSOToken").d("Token refresh successful: ${refreshTokenResponse.message}")
                                // The success event is posted before any token row below is
                                // deleted or written.
                                BusProvider.getBus().post(newResponseEvent(refreshTokenResponse))

                                // Get database instance
                                val dbInstance = context?.let { DatabaseHelperDashBoardInfo.getInstance(it.applicationContext) }

                                // Process tokens if available
                                refreshTokenResponse.data?.forEach { tokenData ->
                                    Timber.tag("RefreshSSOToken").d("Processing token for institution: ${tokenData.institutionId}")
                                    Timber.tag("RefreshSSOToken").d("Token: [REDACTED]")
                                    Timber.tag("RefreshSSOToken").d("Code: ${tokenData.code}")
                                    Timber.tag("RefreshSSOToken").d("Email: ${tokenData.email}")
                                    Timber.tag("RefreshSSOToken").d("Region: ${tokenData.retryInterval}")

                                    // Only the exact uppercase code "INVALID" deletes the row,
                                    // keyed by institution and email. Any other code is treated as
                                    // valid and stored.
                                    if (tokenData.code == "INVALID") {
                                        Timber.tag("RefreshSSOToken").d("Token is invalid, deleting from database")
                                        // Delete invalid token from database
                                        dbInstance?.deleteSsoToken(tokenData.institutionId, tokenData.email)
                                    } else {
                                        Timber.d("Token is valid, updating database")

                                        // Get current time and add retry interval
                                        val currentTime = UtilsNew.getCurrentTimeSeconds()
                                        // retryInterval is added to the current time in seconds,
                                        // so 1000 + 3600 gives an expiry of 4600, which is stored
                                        // as text.
                                        val expiryTime = currentTime + tokenData.retryInterval

                                        Timber.tag("RefreshSSOToken").d("Token retry interval: ${tokenData.retryInterval}")
                                        // The insert that follows stores the lowercased email and
                                        // an empty string in the third column. It also stores the
                                        // region argument passed to refreshToken, not a value from
                                        // the response, and tags the row with the SSO provider
                                        // name.
                                        Timber.tag("RefreshSSOToken").d("Token expiry time: $expiryTime")


                                        // Update token in database
                                        dbInstance?.insertIntoSOSDetailTable(
                                            tokenData.institutionId,
                                            tokenData.token,
                                            "",
                                            tokenData.email.lowercase(),
                                            tokenData.code,
                                            expiryTime.toString(),
                                            region,
                                            LoginProvider.SSO.providerName
                                        )
                                    }
                                }
                            } else {
                                // The error event carries the server's status and message together
                                // with the HTTP code, which is a 2xx value because body() was
                                // non-null.
                                Timber.tag("RefreshSSOToken").e("API returned failure status: ${refreshTokenResponse.status}")
                                BusProvider.getBus().post(
                                    newErrorEvent(refreshTokenResponse.status, refreshTokenResponse.message, response.code().toString())
                                )
                            }
                        } else {
                            throw JsonSyntaxException("No JSON object found in response.")
                        }
                    } catch (e: JsonSyntaxException) {
                        // The whole raw body is logged, and subscribers receive "Malformed JSON"
                        // with the HTTP code.
                        Timber.tag("RefreshSSOToken").e("Failed to parse cleaned JSON: $responseBody")
                        BusProvider.getBus().post(newErrorEvent(null, "Malformed JSON", response.code().toString()))
                    }
                } else {
                    Timber.tag("RefreshSSOToken").e("Response body is null")
                    BusProvider.getBus().post(newErrorEvent(null, "Empty response", response.code().toString()))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Timber.tag("RefreshSSOToken").e(t, "API call failed")
                // Transport failures such as timeouts or refused connections have no HTTP code, so
                // the fixed code "ENO01" is used. If the throwable's message is null, it becomes
                // an empty string.
                BusProvider.getBus().post(newErrorEvent(null, t.message, "ENO01"))
            }
        })
    }
}
