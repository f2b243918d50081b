package com.login

import com.login.model.AutoRegisterDataResponse

/** An auto-register reply with status "success", posted on the bus by SettingsManager. */
class AutoRegisterSuccessEvent(val autoRegisterResponse: AutoRegisterDataResponse)

/** A failed auto-register: the status, the message and the error code. */
open class AutoRegisterErrorEvent(val status: String?, val errorMessage: String?, val errorCode: String?) {
    /**
     * code and message return the constructor values again, under the shorter names some screens
     * read.
     */
    val code: String? get() = errorCode
    val message: String? get() = errorMessage
}

/** What SettingsManager posts on a failed auto-register; AutoRegisterErrorEvent subscribers get it too. */
class AutoRegisterDataErrorEvent(status: String?, errorMessage: String?, errorCode: String?) : AutoRegisterErrorEvent(status, errorMessage, errorCode)
