/*
 * Error event posted on the bus when a notification metadata request fails.
 */
package app.notification

internal class MetaDataErrorResult(
    private val status: String,
    private val errorMessage: String,
    private val errorCode: String)
