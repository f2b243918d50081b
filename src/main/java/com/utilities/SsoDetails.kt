package com.utilities

/** One stored social sign-in token (iDeeSSODetails row): its email, provider and token. */
data class SsoDetails(val email: String, val sourceIdp: String, val token: String)
