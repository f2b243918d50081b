package cardupdate

import com.jalbevel.model.UpdateCardInvitationBody
import com.jalbevel.model.UpdateCardInvitationDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Changes the status of a card invitation (view, archive, accept, reject). */
interface CardUpdateApi {
    /**
     * The relative path resolves against the base URL from Utils.getBaseUrl, which must end in "/"
     * for Retrofit to append it.
     */
    @POST("v02/update-card-invitation")
    fun updateInvitation(@Body body: UpdateCardInvitationBody): Call<UpdateCardInvitationDataResponse>
}
