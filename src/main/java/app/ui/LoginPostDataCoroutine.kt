/*
 * Starts a login user check. It gets a token from loginContextCoroutine on the IO dispatcher, then
 * passes it with the org and user details and the fragment itself to
 * loginDataInteractor.checkUser. Any exception is logged at debug level and swallowed.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import android.content.Context

import com.dorbedex.dorbedex.Id123Application

import timber.log.Timber

internal suspend fun InvitationFragment.loginPostDataCoroutine(
    activity: Context?,
    orgId: String,
    userId: String,
    username: String,
    flowName: String,
    launchUrl: String
) {
    try {

        // Falls back to the application context. If both are null, the function returns without a
        // check.
        val context = activity ?: Id123Application.getAppContext() ?: return

        val basicAuthToken = withContext(Dispatchers.IO) {
            loginContextCoroutine(context)
        }

        loginDataInteractor.checkUser(
            context,
            orgId,
            userId,
            username,
            flowName,
            "email",
            launchUrl,
            this,
            basicAuthToken
        )

    } catch (e: Exception) {
        Timber.tag(InvitationFragment.TAG).d(e, "Error in loginPostData")
    }
}
