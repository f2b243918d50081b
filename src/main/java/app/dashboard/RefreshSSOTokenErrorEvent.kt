/*
 * Error event for token refresh whose fields are all private, so callers can only compare or print
 * it.
 */
package app.dashboard

data class RefreshSSOTokenErrorEvent(private val status: String, private val errorMessage: String, private val errorCode: String)
