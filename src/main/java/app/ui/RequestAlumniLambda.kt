package app.ui

import app.resources2.StringIds2
import com.utilities.DeviceID
import com.utilities.Utils

/**
 * Calls the login service's user check with the app version, device id and
 * the stored current region.
 */
internal fun IssueCardFragment.requestAlumni(alumniName: String) {
    // The device id is read from the hosting activity, so this must run while the fragment is
    // attached.
    val deviceId = DeviceID().getDeviceId(activity)
    // The region comes from stored preferences and may be absent if it was never saved.
    loginService.checkUser(
        activity, "alumniid123", Utils.getVersionCodeName(activity, false), 
        getString(StringIds2.app_type), alumniName, "token", deviceId, this, prefs.getString2(context, "CURRENT_REGION")
    )
}
