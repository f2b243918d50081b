package app.zalsanex

/**
 * Posted on the bus when the card-invitations request fails: the status, the message and the
 * error code (the HTTP code, or ENO01 without a network).
 */
class InvitationError(val status: String, val message: String?, val errorCode: String?) {
    /**
     * Same value as errorCode, read under a shorter name.
     */
    val code: String? get() = errorCode
}
