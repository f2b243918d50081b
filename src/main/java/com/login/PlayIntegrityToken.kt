/*
 * Fetches a Play Integrity standard token bound to the shared sessionToken and passes it to a
 * listener. requestIntegrityToken first checks the session token. It then prepares a token
 * provider for the cloud project number and requests a token whose request hash is the session
 * token. Both Play tasks are awaited through awaitTaskResult. An empty string is passed to the
 * listener whenever the session token is missing or a step fails.
 */
package com.login

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resumeWithException

object PlayIntegrityToken {

    // Used as the request hash of the integrity token request
    var sessionToken: String? = null

    interface SessionTokenListener { fun onTokenReady(token: String) }

    fun requestIntegrityToken(context: Context, listener: SessionTokenListener) {
        // Without a session token there is nothing to bind the token to, so an empty token is
        // reported at once.
        if (sessionToken == null) {
            listener.onTokenReady("")
            return
        }

        val projNumber = try {
            "000000000000".toLong()
        } catch (e: Exception) {
            Timber.tag("PlayIntegrityToken")
                .e(e, "Error parsing cloud project number")
            listener.onTokenReady("")
            return
        }

        // The Play tasks run off the caller's thread, so the listener is called from an IO
        // dispatcher thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val integrityManager = IntegrityManagerFactory.createStandard(
                    context
                )

                val prepareTask =
                    integrityManager.prepareIntegrityToken(
                        StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                            .setCloudProjectNumber(projNumber)
                            .build()
                    )

                // Await the token provider
                val tokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider =
                    awaitTaskResult(prepareTask)

                // Request standard integrity token with requestHash (session token)
                val localToken = sessionToken ?: run {
                    // sessionToken is read again here because it may have been cleared while the
                    // provider was being prepared.
                    listener.onTokenReady("")
                    return@launch
                }

                val requestTask: Task<StandardIntegrityManager.StandardIntegrityToken> =
                    tokenProvider.request(
                        StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                            .setRequestHash(localToken)
                            .build()
                    )

                val integrityToken = awaitTaskResult(requestTask)

                listener.onTokenReady(integrityToken.token())

            } catch (e: Exception) {
                // Any exception thrown by the factory or by either Play task ends up here and is
                // reported as an empty token.
                Timber.tag("PlayIntegrityToken")
                    .e(e, "Error getting integrity token")
                listener.onTokenReady("")
            }
        }
    }

    // Suspend helper for StandardIntegrityManager tasks (provider and token)
    private suspend fun <T> awaitTaskResult(task: Task<T>): T =
        suspendCancellableCoroutine { continuation ->
            task.addOnSuccessListener { result ->
                continuation.resume(result, null)
            }
            task.addOnFailureListener { exception ->
                continuation.resumeWithException(exception)
            }
        }
}
