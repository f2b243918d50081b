/*
 * Fetches companion credentials through Retrofit and exposes the result as LiveData.
 * fetchUserCredentials must run first: it sets the shared requestScope, which onActive checks
 * before starting any request, and it returns a new CredentialFetchViewModel. Each time that
 * LiveData becomes active, it builds an OkHttp client and enqueues the call. On a successful body
 * it stores the card and access-control fields in the local database. It then publishes the body,
 * or null on failure.
 */
package dashboard.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData

import app.pelberen.CardMapper

import com.valvaren.model.CompanionCredentialRequest
import com.valvaren.model.CompanionCredentialResponse
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.TLSSocketFactory
import com.utilities.X509TrustManagerClient

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import java.util.concurrent.TimeUnit

object CompanionCredentialRepository {

    /**
     * Shared by every CredentialFetchViewModel and null until fetchUserCredentials is first
     * called; once set, it is never cleared here.
     */
    private var requestScope: CompletableJob? = null
    /**
     * Runs a new request on every transition to active, so an observer that detaches and
     * reattaches triggers another network call and another database insert.
     */
    class CredentialFetchViewModel(private val baseUrl: String, private val requestBody: CompanionCredentialRequest, private val context: Context) : LiveData<CompanionCredentialResponse?>() {

        override fun onActive() {
            super.onActive()
            // Each activation gets its own job, so a completed or newer job is never reused.
            requestScope?.let { Job() }?.let {
                CoroutineScope(Dispatchers.Main + it).launch {
                    // Kept as the plain default client if the configured builder below throws, for
                    // example when trustManager is null and the !! fails.
                    var builder = OkHttpClient()
                    val interceptor = HttpLoggingInterceptor()
                    // Bodies carry access credentials, so only request and response lines are logged
                    interceptor.level = HttpLoggingInterceptor.Level.BASIC
                    try {
                        builder = OkHttpClient.Builder()
                            .retryOnConnectionFailure(false)
                            .addInterceptor(interceptor)
                            .sslSocketFactory(TLSSocketFactory(), X509TrustManagerClient.trustManager!!)
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build()
                    } catch (e: Exception) {
                        // The failure is only logged, and the request still proceeds with the
                        // default client from above.
                        Timber.d(e)
                    }
                    // NullOnEmptyConverterFactory is added before Gson, and Retrofit consults
                    // converter factories in the order they are added.
                    val retrofit: Retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(builder)
                        .addConverterFactory(NullOnEmptyConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                    val client: CardMapper = retrofit.create(CardMapper::class.java)
                    client.fetchCredentials(requestBody)
                        .enqueue(object : Callback<CompanionCredentialResponse?> {
                            override fun onResponse(
                                call: Call<CompanionCredentialResponse?>,
                                response: Response<CompanionCredentialResponse?>
                            ) {
                                val body = response.body()
                                Timber.tag("DashboardRepository")
                                    .d("getUserCredentials: response: %s", body?.toString())
                                // Lazy, so the database helper is looked up only when a successful
                                // body is actually stored.
                                val databaseHelperDashBoardInfo: Lazy<DatabaseHelperDashBoardInfo> =
                                    lazy {
                                        DatabaseHelperDashBoardInfo.getInstance(context.applicationContext)
                                    }
                                // An unsuccessful status or an empty body skips the insert, but
                                // the body is still published below.
                                if (body != null && response.isSuccessful) {
                                    Timber.tag("DashboardRepository")
                                        .d("getUserCredentials: onResponse: %s", body.toString())
                                    databaseHelperDashBoardInfo.value.insertAccessControlInfo(
                                        response.body()?.cardID,
                                        response.body()?.accessControl?.vendor,
                                        response.body()?.accessControl?.credentials?.token,
                                        response.body()?.accessControl?.credentials?.appLink
                                    )
                                }
                                // Assigning value directly requires the main thread, which holds
                                // here because Retrofit on Android delivers callbacks there. After
                                // a non-2xx response the body is null, so observers receive null.
                                this@CredentialFetchViewModel.value = body
                                // Completes this activation's job once a result has been published.
                                it.complete()
                            }

                            // Failure also publishes null, so observers cannot tell a transport
                            // error from an empty or unsuccessful response.
                            override fun onFailure(call: Call<CompanionCredentialResponse?>, t: Throwable) {
                                this@CredentialFetchViewModel.value = null
                                Timber.tag("DashboardRepository")
                                    .e("getUserCredentials: onFailure: %s", t.message)
                                it.complete()
                            }
                        })
                }
            }
        }
    }
    /**
     * Each call replaces the shared job and returns a fresh LiveData, and no request is made until
     * that LiveData gains an active observer.
     */
    fun fetchUserCredentials(baseUrl: String, requestBody: CompanionCredentialRequest, context: Context): LiveData<CompanionCredentialResponse?> {
        requestScope = Job()
        return CredentialFetchViewModel(baseUrl, requestBody, context)
    }
}
