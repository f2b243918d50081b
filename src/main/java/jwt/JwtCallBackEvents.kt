package jwt

/*
 * The replies to an identity request's callback, posted on the bus to IdentityRequestFragment.
 */

/** The relying party's answer: its status, message and title. */
class AutoRegisterErrorEvent(val result: Result) {
    /**
     * All three fields are nullable, so readers handle a missing status, message or title.
     */
    class Result(val status: String?, val message: String?, val title: String?)
}

/** A failed callback: the status, the message and the error code. */
class JwtCallBackErrorEvent(val status: String?, val message: String?, val errorCode: String?)
