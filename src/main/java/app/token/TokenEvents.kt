package app.token

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The v02/get-token reply: the card token of the account and template asked for. */
class GetTokenDataResponse(
    @Expose @SerializedName("status") val status: String? = null,
    @Expose @SerializedName("message") val message: String? = null,
    @Expose @SerializedName("error-code") val errorCode: String? = null,
    @Expose @SerializedName("error-message") val errorMessage: String? = null,
    @Expose @SerializedName("token") val token: String? = null
)

/** Posted on the bus when the token comes back. */
class GetTokenResponseEvent(val response: GetTokenDataResponse)

/** Posted on the bus when the token request fails: the error code and the message. */
class GetTokenErrorEvent(val code: String?, val message: String?)
