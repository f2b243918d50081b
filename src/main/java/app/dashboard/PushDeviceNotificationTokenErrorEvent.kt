/*
 * Error event for device-token registration; status is private, so outside code reads only the
 * message and code.
 */
package app.dashboard

data class PushDeviceNotificationTokenErrorEvent(private val status: String, val errorMessage: String, val errorCode: String)
