/*
 * Error event posted on the bus when a notification list request fails.
 */
package app.notification

class DataErrorResult(
    private val status: String,
    internal var errorMessage: String,
    internal var errorCode: String)
