package com.login

import android.os.Parcelable
import com.login.model.CheckUserDataResponse
import kotlinx.parcelize.Parcelize

/*
 * The check-user result, posted on the bus by SettingsManager.checkUser. Screens subscribe to it
 * under several names; Otto hands an event to the subscribers of its superclasses too, so each
 * name below is a superclass of the event that is posted and every subscriber meets it.
 */

/** A check-user reply with status "success". */
open class CheckUserSuccessEvent(val checkUserResponse: CheckUserDataResponse)

/** What SettingsManager posts on a successful check-user; screens hand it on in a Bundle. */
@Parcelize
class LoginEmailDataResponseEvent(val checkUserDataResponse: CheckUserDataResponse) : CheckUserSuccessEvent(checkUserDataResponse), Parcelable

/** A failed check-user: the server's error code and message, or the HTTP or network failure. */
open class ErrorResponseEvent(val errorCode: String?, val errorMessage: String?) {
    /**
     * code and message are the same values as errorCode and errorMessage.
     */
    val code: String? get() = errorCode
    val message: String? get() = errorMessage
}

/**
 * The posted ErrorInfo reaches subscribers of ErrorResponseEvent, CheckUserErrorEvent and
 * LoginEmailDataErrorEvent alike. Unlike ErrorInfoEvent, the arguments here come code first and
 * then message.
 */
open class CheckUserErrorEvent(errorCode: String?, errorMessage: String?) : ErrorResponseEvent(errorCode, errorMessage)

open class LoginEmailDataErrorEvent(errorCode: String?, errorMessage: String?) : CheckUserErrorEvent(errorCode, errorMessage)

/** What SettingsManager posts on a failed check-user. */
class ErrorInfo(errorCode: String?, errorMessage: String?) : LoginEmailDataErrorEvent(errorCode, errorMessage)
