package app.dashboard

/**
 * Posted on the bus when sync-user-data fails: the status, the message and the error code (the
 * HTTP code, or ENO01 without a network).
 */
class DashboardErrorEvent(val status: String?, val errorMessage: String?, val errorCode: String?) {
    /**
     * These are aliases of errorCode and errorMessage; either may be null.
     */
    val code: String? get() = errorCode
    val message: String? get() = errorMessage
}
