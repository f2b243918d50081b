/*
 * Moves the dashboard database to SQLCipher encryption in a single call. encrypt loads the native
 * library and makes sure a random UUID passphrase is kept in the encrypted preferences. It then
 * attaches a new encrypted database keyed with that passphrase to the existing file and copies
 * everything across with sqlcipher_export. Only after a successful export is the plain file
 * deleted, the encrypted file renamed onto DATABASE_NAME, and a PREF_OPEN flag set. Exceptions at
 * each stage are caught and logged rather than passed to the caller.
 */
package com.beldezo.sqlitedb

import com.getkeepsafe.relinker.ReLinker

import android.content.Context
import android.content.SharedPreferences

import app.prefs.EncryptedPrefs

import java.util.UUID

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

object SQLCipherUtils {
     private const val encDbName = "iDee_enc.db"
     private const val TAG = "SQLCipherUtils"
    fun encrypt(ctx: Context) {
        try {
            // The native library must be loaded before any SQLiteDatabase call below.
            ReLinker.loadLibrary(ctx, "sqlcipher")
            val appSharedPref = EncryptedPrefs().getPreferences(ctx)

            // The passphrase is made once and reused on later calls; a missing entry reads as the
            // default and gets a fresh random UUID.
            var loadUUID: String? = appSharedPref.getString("DBPassPhrase", "")
            if (loadUUID!!.isEmpty()) {
                val uuid: UUID = UUID.randomUUID()
                loadUUID = uuid.toString()
                var editor: SharedPreferences.Editor? = appSharedPref.edit()
                editor?.putString("DBPassPhrase", loadUUID)
                editor?.apply()
            }
            // The encrypted copy is first written under encDbName, so the original file stays
            // untouched until the export has succeeded.
            val unencryptedDB = ctx.getDatabasePath(DatabaseHelperDashBoardInfo.DATABASE_NAME)
            val encryptedDB = ctx.getDatabasePath(encDbName)
            var exported = false

            try {
                if (unencryptedDB.exists() && !unencryptedDB.isDirectory) {
                    var database = SQLiteDatabase.openOrCreateDatabase(
                        unencryptedDB,
                        "",
                        null,
                        null
                    )
                    // The export runs only if a non-empty passphrase can be read back from the
                    // preferences.
                    val readPresentPass = appSharedPref.getString("DBPassPhrase", "")
                    if (readPresentPass!!.length > 0) {
                        try {
                            // The alias is the part of encDbName before its first dot, and the
                            // attach, export and detach statements must all use the same alias.
                            // The path and key are placed straight into the SQL text.
                            val query = String.format("ATTACH DATABASE '%s' AS "+encDbName.split(".")[0]+" KEY '%s'", encryptedDB.absolutePath, appSharedPref.getString("DBPassPhrase", ""))
                            database.rawExecSQL(query)
                            // sqlcipher_export copies the schema and data of the main database
                            // into the attached encrypted one.
                            database.rawExecSQL("select sqlcipher_export('"+encDbName.split(".")[0]+"')")
                            database.rawExecSQL("DETACH DATABASE "+encDbName.split(".")[0])
                            exported = true
                            database.close()
                        } catch (e: Exception) {
                            Timber.d(e)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.d(e)
            }
            // The plain database is removed only once an encrypted copy was written.
            if (exported) {
                unencryptedDB?.delete()
            }

            //setting up new database
            try {
                var dbDashBoardInternal = ctx.getDatabasePath(DatabaseHelperDashBoardInfo.DATABASE_NAME)
                // Renaming onto the original name lets existing helpers open the encrypted file by
                // DATABASE_NAME; a copy whose export failed is not moved there.
                var newDab = exported && encryptedDB.renameTo(dbDashBoardInternal)
                if (newDab) {
                    val shared = ctx.getSharedPreferences("PREF_OPEN", Context.MODE_PRIVATE)
                    // The flag is set only when both the export and the rename succeeded.
                    shared?.edit()?.putBoolean("isDBEncrypted", true)?.apply()
                }
            } catch (e: Exception) {
                Timber.d(e)
            }
        }catch (e:Exception){
            Timber.d(e)
        }
    }
}
