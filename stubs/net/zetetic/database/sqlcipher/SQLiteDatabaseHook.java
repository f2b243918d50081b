// Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), SQLiteDatabaseHook: the callbacks an app
// hands in to run around the keying of a connection. This stand-in keys nothing (see SQLiteDatabase).
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
