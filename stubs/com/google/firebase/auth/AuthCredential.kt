// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), AuthCredential: what a sign-in
// with another provider hands to Firebase.
package com.google.firebase.auth

class AuthCredential internal constructor(val provider: String, val idToken: String?, val accessToken: String?)
