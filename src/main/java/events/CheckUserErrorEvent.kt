package events

/** A failed check-user that also carries the failure's result; login's subscribers meet it too. */
class CheckUserErrorEvent(val result: Any?, errorCode: String?, errorMessage: String?) :
    com.login.CheckUserErrorEvent(errorCode, errorMessage)
