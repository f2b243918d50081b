// Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), SQLiteConnection: only the type that
// SQLiteDatabaseHook's callbacks take; the app calls none of its members.
package net.zetetic.database.sqlcipher;

public final class SQLiteConnection {
    private SQLiteConnection() {
    }
}
