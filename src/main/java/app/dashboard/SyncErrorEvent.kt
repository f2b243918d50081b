/*
 * Sync failure record in which errorCode is the only public field.
 */
package app.dashboard

data class SyncErrorEvent(
    private val status: String,
    private val errorMessage: String,
    val errorCode: String
)
