// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), FirebaseAuthException: a refusal
// by the service, with its error code.
package com.google.firebase.auth

class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)
