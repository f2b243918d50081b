package app.ui

import android.content.Context
import com.utilities.DeviceID
import com.utilities.Utils

/**
 * Not-registered flow: stores the email if none is saved yet, sets the
 * not-registered flag, and collects version name, device ID and current region.
 */
internal class NotRegisteredSetup(
    private val fragment: IssueCardFragment,
    private val context: Context,
    private val email: String
) {
    /**
     * Returns (version name, device ID, current region) in that order; callers destructure by
     * position.
     */
    suspend operator fun invoke(): Triple<String, String, String> {
        val prefs = fragment.getPrefs()
        // An existing saved email is never overwritten; only an empty one is filled.
        if (prefs.getString2(fragment.context, "EMAIL_ID").length == 0) {
            prefs.putString2(context, "EMAIL_ID", email)
        }
        // Set on every call, even when the email was already saved.
        prefs.putBoolean2(context, "IS_NOT_REGISTERED", true)

        return Triple(
            Utils.getVersionCodeName(context, false),
            DeviceID().getDeviceId(context),
            prefs.getString2(context, "CURRENT_REGION")
        )
    }
}
