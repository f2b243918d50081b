package app.pelberen

import com.valvaren.model.CompanionCredentialRequest
import com.valvaren.model.CompanionCredentialResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Fetches the credentials a card hands to its companion app. */
interface CardMapper {
    /**
     * The reply body type is nullable, so callers must handle a null body.
     */
    @POST("v02/companion-credentials")
    fun fetchCredentials(@Body body: CompanionCredentialRequest?): Call<CompanionCredentialResponse?>
}
