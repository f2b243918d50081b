// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), GoogleAuthProvider: turns a Google
// ID token into a credential for Firebase.
package com.google.firebase.auth

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential("google.com", idToken, accessToken)
}
