/*
 * Holds an email together with its Google ID token for caching.
 */
package com.login

internal data class CachedGoogleSession(
    val email: String,
    val googleIdToken: String,
)
