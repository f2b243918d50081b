/*
 * Keeps an optional error code and a message in private, mutable properties.
 */
package app.regions

class ErrorInfo(
    private var errorCode: String?,
    private var errorMsg: String
)
