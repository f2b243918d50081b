/*
 * Bus event that carries a successful notification list response to subscribers.
 */
package app.notification

import com.notification.model.NotificationDataResponse

class NotificationDataResult(val response: NotificationDataResponse)
