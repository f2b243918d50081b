package com.utilities

/**
 * List out the type of logs
 */
enum class LogType(val logName: String) {

    // Signature logs
    SIGNATURE("log_signature"),

    // One tap sign in logs
    ONE_TAP_SIGN_IN("log_one_tap_sign_in"),

    //Card updated logs
    CARD_UPDATED("log_card_updated"),

    //Card dot animation logs
    CARD_DOT_ANIMATION("log_card_dot_animation"),

    //Lifecycle methods logs
    LIFECYCLE_METHODS("log_lifecycle_methods")

}
