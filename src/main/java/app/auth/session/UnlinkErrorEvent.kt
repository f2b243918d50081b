package app.auth.session

/**
 * Posted on the bus when unlink fails: the status, the message and the error code (the HTTP code
 * when the reply has no body).
 */
class UnlinkErrorEvent(val status: String?, val errorMessage: String?, val errorCode: String?) {
    /**
     * code and message are aliases of errorCode and errorMessage; any of them may be null.
     */
    val code: String? get() = errorCode
    val message: String? get() = errorMessage
}
