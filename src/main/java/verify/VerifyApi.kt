package verify

import com.lorverel.model.VerifyBodyData
import com.lorverel.model.VerifyDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Checks the code sent to the user: a sign-in or credential code, or the codes of an email change. */
interface VerifyApi {
    /**
     * Paths are relative to the base URL given to Retrofit. Both endpoints take the same body.
     */
    @POST("v02/verify-code")
    fun verify(@Body body: VerifyBodyData): Call<VerifyDataResponse>

    @POST("v02/verify-email")
    fun verifyEmail(@Body body: VerifyBodyData): Call<VerifyDataResponse>
}
