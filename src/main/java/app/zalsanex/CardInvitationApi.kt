/*
 * Retrofit turns this interface into a POST of the body to v02/card-invitations that returns an
 * unstarted Call.
 */
package app.zalsanex

import com.lanleria.model.CardInvitationBody
import com.lanleria.model.CardInvitationDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface CardInvitationApi {
    @POST("v02/card-invitations")
    fun postCardInvitations(@Body cardInvitationBody: CardInvitationBody?): Call<CardInvitationDataResponse?>?
}
