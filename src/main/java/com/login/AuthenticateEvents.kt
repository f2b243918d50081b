package com.login

import com.login.model.AuthenticateDataResponse

/*
 * The authenticate-user result, posted on the bus by SettingsManager. Screens subscribe to it
 * under several names; Otto hands an event to the subscribers of its superclasses too, so each
 * name below is a superclass of the event that is posted.
 */

/** An authenticate-user reply with status "success": a code was sent. */
open class AuthSuccessEvent(val data: AuthenticateDataResponse)

/**
 * Subscribers of this class and of AuthSuccessEvent both receive the posted
 * AuthenticateResultHolder. Its data and authenticateResponse are the same object.
 */
open class AuthenticateSuccessEvent(val authenticateResponse: AuthenticateDataResponse) : AuthSuccessEvent(authenticateResponse)

/** What SettingsManager posts on a successful authenticate-user. */
class AuthenticateResultHolder(val result: AuthenticateDataResponse) : AuthenticateSuccessEvent(result)

/** A failed authenticate-user: the status, the message and the error code. */
open class ErrorInfoEvent(val status: String?, val errorMessage: String?, val errorCode: String?) {
    /**
     * code and message only read errorCode and errorMessage again, under the shorter names.
     */
    val code: String? get() = errorCode
    val message: String? get() = errorMessage
}

/**
 * This class sits in the middle of the chain: a posted LoginParams reaches subscribers of this
 * class and of ErrorInfoEvent. The arguments come status first, then message, then code.
 */
open class AuthenticateErrorEvent(status: String?, errorMessage: String?, errorCode: String?) : ErrorInfoEvent(status, errorMessage, errorCode)

/** What SettingsManager posts on a failed authenticate-user; token and email are read as the code and the message. */
class LoginParams(status: String?, errorMessage: String?, errorCode: String?) : AuthenticateErrorEvent(status, errorMessage, errorCode) {
    val token: String? get() = errorCode
    val email: String? get() = errorMessage
}
