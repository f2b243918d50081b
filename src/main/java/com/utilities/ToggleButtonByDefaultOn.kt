package com.utilities

import android.content.Context
import app.prefs.EncryptedPrefs

/**
 * On a new sign-in the widget's "show barcode" switch starts on, unless the user has set it
 * before.
 */
class ToggleButtonByDefaultOn {
    fun setToggleButtonByDefaultOn(context: Context?, prefs: EncryptedPrefs) {
        // Only a missing key is set, so a false the user saved is kept.
        if (!prefs.containsKey("ID_CARD_SHOW_BAR_CODE_ALLOW", context)) {
            prefs.putBoolean(context, "ID_CARD_SHOW_BAR_CODE_ALLOW", true)
        }
    }
}
