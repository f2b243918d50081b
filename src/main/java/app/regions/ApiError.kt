/*
 * Holds an error code and its message as two read-only public strings.
 */
package app.regions

class ApiError(
    val errorCode: String,
    val errorMsg: String
)
