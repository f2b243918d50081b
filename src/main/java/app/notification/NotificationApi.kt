package app.notification

import com.notification.model.NotificationBodyData
import com.notification.model.NotificationDataResponse
import com.notification.model.NotificationMetaDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's notifications, one category and region per page, and the unread counts. */
interface NotificationApi {
    /**
     * These are POST calls, so the request goes in the JSON body. Both calls share one body type.
     */
    @POST("v02/notifications")
    fun getNotifications(@Body body: NotificationBodyData?): Call<NotificationDataResponse>

    @POST("v02/notification-meta")
    fun getMetaData(@Body body: NotificationBodyData?): Call<NotificationMetaDataResponse>
}
