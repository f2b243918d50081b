/*
 * Bus event that carries a successful metadata response to subscribers.
 */
package app.notification

import com.notification.model.NotificationMetaDataResponse

class NotificationMetaDataResult(val response: NotificationMetaDataResponse)
