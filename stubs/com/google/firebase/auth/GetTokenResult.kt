// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), GetTokenResult: a Firebase ID
// token.
package com.google.firebase.auth

class GetTokenResult internal constructor(val token: String?)
