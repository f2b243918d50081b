/*
 * Keeps a required error code and a message in private, mutable properties.
 */
package app.regions

class ErrorMessage(
    private var errorCode: String,
    private var errorMsg: String
)
