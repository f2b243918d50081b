/*
 * Retrofit declaration of a single POST call that sends an update body and returns a Call that
 * yields the update reply.
 */
package app.notification

import com.notification.model.UpdateNotificationBodyData
import com.notification.model.UpdateNotificationDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Marks notifications read or archived. */
interface UpdateNotificationApi {
    @POST("v02/update-notification")
    fun getUpdates(@Body body: UpdateNotificationBodyData?): Call<UpdateNotificationDataResponse>
}
