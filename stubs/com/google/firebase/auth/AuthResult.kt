// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), AuthResult: the answer to a
// sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
