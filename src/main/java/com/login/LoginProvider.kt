package com.login

/** The sign-in sources; providerName is the source_idp stored with an SSO token. */
enum class LoginProvider(@get:JvmName("providerNameValue") val providerName: String) {
    /**
     * These strings are written as source_idp with new tokens, so changing one changes what gets
     * stored.
     */
    GOOGLE("google"),
    MICROSOFT("microsoft"),
    SSO("custom"),
    NONE("");

    // Some screens read the name as getProviderName().
    fun getProviderName(): String = providerName
}
