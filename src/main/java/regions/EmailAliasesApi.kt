package regions

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Looks up the other addresses that reach the same mailbox as each of the user's emails. */
interface EmailAliasesApi {
    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path; the base URL
     * must end in a slash.
     */
    @POST("v02/email-aliases")
    fun getEmailAliases(@Body body: EmailAliasesBody): Call<EmailAliasesResponse>
}

/** The v02/email-aliases request: the session, and the emails to look up under "identifiers". */
class EmailAliasesBody(
    context: Context,
    @SerializedName("app-version") @Expose val appVersion: String?,
    @SerializedName("app-type") @Expose val appType: String?,
    @SerializedName("user-token") @Expose val userToken: String?,
    @SerializedName("device-token") @Expose val deviceToken: String?,
    @SerializedName("language") @Expose val language: String?,
    @SerializedName("region") @Expose val region: String?,
    @SerializedName("identifiers") @Expose val identifiers: List<String>
) : RequestBaseParam(context)

/** The v02/email-aliases reply: for each known email, its aliases. */
class EmailAliasesResponse(
    @SerializedName("status") @Expose val status: String? = null,
    @SerializedName("error-code") @Expose val errorCode: String? = null,
    @SerializedName("error-message") @Expose val errorMessage: String? = null,
    @SerializedName("email-aliases") @Expose val emailAliases: List<EmailAlias>? = null
) {
    /**
     * Every field defaults to null, so a reply that leaves one out still parses; check each one
     * before use.
     */
    class EmailAlias(
        @SerializedName("email") @Expose val email: String? = null,
        @SerializedName("aliases") @Expose val aliases: List<String>? = null
    )
}

/** Posted on the bus when the email aliases come back. */
class EmailAliasesResult(val response: EmailAliasesResponse)

/** Posted on the bus when the email aliases request fails: the message and the error code. */
class EmailAliasesError(val message: String?, val code: String?)
