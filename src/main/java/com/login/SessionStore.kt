/*
 * Serialises a CachedGoogleSession to JSON with Moshi's reflective Kotlin adapter. It then writes
 * the JSON as a string through EncryptedPrefs, using the session's email as the key.
 */
package com.login

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import app.prefs.EncryptedPrefs

internal class SessionStore(private val context: Context) {

    private val encryptedPrefs = EncryptedPrefs()
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * The adapter is built once per store and reused for every save.
     */
    private val sessionAdapter: JsonAdapter<CachedGoogleSession> = moshi.adapter(CachedGoogleSession::class.java)

    // Stores the session as JSON, keyed by the session's email
    fun saveSession(session: CachedGoogleSession) {
        val json = sessionAdapter.toJson(session)
        encryptedPrefs.putString(context, session.email, json)
    }
}
