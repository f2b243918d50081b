package verify

import com.lorverel.model.VerifyDataResponse

/** Posted on the bus when a verification reply has status "success". */
class VerifyEmailResponseEvent(val response: VerifyDataResponse) {
    /**
     * Both properties return the same object as response.
     */
    val verifyEmailResponse: VerifyDataResponse get() = response
    val verifyEmailDataResponse: VerifyDataResponse get() = response
}

/** Posted on the bus when a verification fails: the error code and the message. */
class VerifyErrorEvent(val errorCode: String?, val errorMessage: String?)
