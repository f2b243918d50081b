package com.utilities

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo

/**
 * Downloads a card logo from the given URL, converts it to a byte array, and inserts it into the database.
 *
 * @param cardLogoUrl URL of the card logo image
 * @param databaseHelper Database helper used to perform the insert operation
 * @param cardId Associated card id
 * @param cardLogoType The type of the card logo
 * @param callback A callback returning success or failure with message
 */
suspend fun downloadAndInsertCardLogo(
    cardLogoUrl: String,
    databaseHelper: DatabaseHelperDashBoardInfo,
    cardId: String,
    cardLogoType: String,
    callback: (Boolean, String?) -> Unit
) {
    // Any exception is reported through callback as false with its message, not rethrown.
    try {
        // Null means the download failed; nothing is inserted then.
        val imageBytes = UtilsNew.getImageBytesFromUrl(cardLogoUrl)

        if (imageBytes != null) {
            // cardLogoUrl is passed in two positions, so both columns receive the same URL.
            databaseHelper.insertIntoCardLogo(
                cardId,
                cardLogoUrl,
                imageBytes,        // binary image
                cardLogoType,
                cardLogoUrl
            )
            // The callback runs exactly once on every path.
            callback(true, null)
        } else {
            callback(false, "Failed to download card logo.")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        callback(false, e.message)
    }
}
