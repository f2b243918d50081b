/*
 * Error event posted on the bus when an update request fails.
 */
package app.notification

class UpdateErrorResult(
    private val status: String,
    internal var errorMessage :String,
    internal var errorCode: String)
