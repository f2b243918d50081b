package com.login

/** The sign-in sources; providerName is the source_idp stored with an SSO token. */
enum class LoginProvider(val providerName: String) {
    GOOGLE("google"),
    MICROSOFT("microsoft"),
    SSO("custom"),
    NONE("")
}
