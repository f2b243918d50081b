/*
 * Declares the Retrofit POST endpoints under v02. Each takes an object serialized as the JSON body
 * and returns a Call that the caller enqueues or executes. DashboardInteractor uses only
 * syncUserData.
 */
package app.dashboard

import okhttp3.ResponseBody

import com.telsanor.model.ActivateCardBodyData
import com.telsanor.model.ActivateCardResponse
import com.telsanor.model.DashboardBodyData
import com.telsanor.model.DashboardDataResponse
import com.telsanor.model.PushDeviceNotificationTokenBodyData
import com.telsanor.model.PushDeviceNotificationTokenDataResponse
import com.telsanor.model.RefreshSSOTokenBodyData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface DashboardService {

    @POST("v02/sync-user-data")
    fun syncUserData(@Body requestData: DashboardBodyData?) : Call<DashboardDataResponse?>

    @POST("v02/register-user-device")
    fun registerUserDevice(@Body requestData: PushDeviceNotificationTokenBodyData?): Call<PushDeviceNotificationTokenDataResponse?>

    @POST("v02/refresh-tokens")
    fun refreshSsoTokens(@Body requestData: RefreshSSOTokenBodyData?) : Call<ResponseBody?>

    @POST("v02/activate-cards-with-token")
    fun activateCardsWithToken(@Body requestData: ActivateCardBodyData?) : Call<ActivateCardResponse>
}
