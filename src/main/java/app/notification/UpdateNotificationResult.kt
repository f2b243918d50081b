/*
 * Bus event that carries a successful update response to subscribers.
 */
package app.notification

import com.notification.model.UpdateNotificationDataResponse

class UpdateNotificationResult(internal var response: UpdateNotificationDataResponse)
