/*
 * Event posted on the bus when a profile update fails.
 */
package app.profile

class ProfileErrorEvent(
    private val status: String,
    val errorMessage: String,
    val errorCode: String
)
