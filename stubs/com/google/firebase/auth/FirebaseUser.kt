// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), FirebaseUser: the signed-in user
// and the Firebase ID token the service issued for it.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val email: String?, private val idToken: String?) {
    /**
     * forceRefresh is ignored; the stored token is always returned.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}
