package app.auth.session

/**
 * Posted on the bus when logout fails: the status, the message and the error code (the HTTP code
 * when the reply has no body).
 */
class ErrorResult(val status: String?, val errorMessage: String, val errorCode: String)
