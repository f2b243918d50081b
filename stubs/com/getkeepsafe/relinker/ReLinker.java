// Stand-in for ReLinker (com.getkeepsafe.relinker:relinker), which the registry serves: the only library the
// app asks it for is SQLCipher's native "sqlcipher", and SQLCipher is itself a stand-in here
// (stubs/net/zetetic/database/sqlcipher) that needs no native code, so the real loader would fail on it.
// Any other library is loaded with System.loadLibrary.
package com.getkeepsafe.relinker;

import android.content.Context;

public final class ReLinker {
    /** Native libraries whose Java side is a stand-in in stubs/ and needs no native code. */
    private static final String STAND_IN_SQLCIPHER = "sqlcipher";

    private ReLinker() {
    }

    public static void loadLibrary(Context context, String library) {
        // Unlike ReLinker, sqlcipher is skipped instead of loaded.
        if (!STAND_IN_SQLCIPHER.equals(library)) {
            System.loadLibrary(library);
        }
    }
}
