// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which only talks to Google's
// service and is not served by the registry. Signing in with a credential answers with the user set by
// setAccount, and fails (as the service does when it refuses the credential) when none is set.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

class FirebaseAuth private constructor() {

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        // The credential is ignored; any credential signs in as the setAccount user.
        val user = account
            ?: return Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential was refused"))
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @Volatile
        private var account: FirebaseUser? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /**
         * Sets the user (email and Firebase ID token) that the next sign-ins return (a test or a run
         * calls this); a null email clears it.
         */
        @JvmStatic
        fun setAccount(email: String?, idToken: String?) {
            account = email?.let { FirebaseUser(it, idToken) }
        }
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
