package app.zalsanex

import com.lanleria.model.LanleRiaBody
import com.lanleria.model.LanleRiaDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface LanleRiaApi {
    /**
     * The path is resolved against the base URL configured in LanleRiaClient.
     */
    @POST("v02/card-invitations")
    fun postLanleRia(@Body lanleRiaDataInput: LanleRiaBody?): Call<LanleRiaDataResponse?>?
}
