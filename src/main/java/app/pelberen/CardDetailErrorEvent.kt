package app.pelberen

/**
 * Posted on the bus when an issue-card request fails: the status, the message and the error code
 * (the HTTP code when the reply has no body).
 */
class CardDetailErrorEvent(status: String?, errorMessage: String?, errorCode: String?) {
    /**
     * Nulls become empty strings, so readers never see null. code, message, errorInfo and title()
     * all repeat these fields.
     */
    val status: String = status ?: ""
    val errorMessage: String = errorMessage ?: ""
    val errorCode: String = errorCode ?: ""
    val code: String get() = errorCode
    val message: String get() = errorMessage
    val errorInfo: String get() = errorMessage

    fun title(): String = errorMessage
}
