package app.ui

import android.content.Context

/**
 * Calls the login service with the fragment's stored app and device details
 * and the given user name and password.
 */
internal fun IssueCardFragment.submitAppInfo(
    context: Context, userName: String, userPassword: String,
) {
    // Arguments are positional, so their order must match the service signature; "Android" is
    // passed twice in separate slots.
    loginService.authenticateUser(
        context, mApp, mAppVersion, mAppType, mAuthToken, mAction,
        mDeviceId, "Android", mDeviceModel, "Android",
        this, userName, userPassword
    )
}
