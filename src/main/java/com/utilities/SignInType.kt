package com.utilities

/** How the verify-code screen was reached; passed on as the SIGN_IN_TYPE extra. */
enum class SignInType(val type: String) {
    /**
     * type is the string passed in the SIGN_IN_TYPE extra.
     */
    NOTA("nota"),
    REGISTER("register")
}
