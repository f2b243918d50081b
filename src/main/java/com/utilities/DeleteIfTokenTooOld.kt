/*
 * Unconditionally deletes the stored SSO token for the given email.
 */
package com.utilities

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo

fun deleteIfTokenTooOld(
    databaseHelper: DatabaseHelperDashBoardInfo,
    email: String,
) {
    databaseHelper.deleteSsoToken(email)
}
