package app.auth.session

import com.dorrivio.model.LogoutBody
import com.dorrivio.model.LogoutDataResponse
import com.dorrivio.model.UnLinkBody
import com.dorrivio.model.UnLinkDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Unlinks a device (or card) from the account, and logs the device out. */
interface DeviceSessionApi {
    /**
     * Paths are relative to the Retrofit base URL. Each Call runs only when it is executed or
     * enqueued.
     */
    @POST("v02/unlink-device")
    fun unlink(@Body body: UnLinkBody?): Call<UnLinkDataResponse>

    @POST("v02/logout")
    fun logout(@Body body: LogoutBody?): Call<LogoutDataResponse>
}
