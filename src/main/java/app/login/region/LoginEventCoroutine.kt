/*
 * Acts on an authentication result. Only a status of "success", compared ignoring case, saves the
 * login email, builds the auth bundle, flags AppState as exported and opens the verification
 * screen. Any other status does nothing. Exceptions are logged, not rethrown.
 */
package app.login.region

import com.dorbedex.dorbedex.AppState
import com.login.AuthenticateResultHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class LoginEventCoroutine(
    private val authHolder: AuthenticateResultHolder,
    private val fragment: RegionSwitchMenuFragment
) {
    
    suspend fun run() {
        try {
            if (authHolder.authenticateResponse.status.equals("success", true)) {
                fragment.saveLoginEmail(authHolder)
                val bundle = fragment.createAuthBundle(authHolder)
                // getInstance may return null, in which case the flag is skipped.
                AppState.getInstance()?.setExported(true)
                
                // Start activity on Main thread
                withContext(Dispatchers.Main) {
                    // The activity is started on the Main dispatcher whatever dispatcher run was
                    // called on.
                    StartVerifyActivityCoroutine(fragment, bundle).run()
                }
            }
        } catch (e: Exception) {
            Timber.tag("RegionSwitchMenuFragmen").e(e, "Error in onAuthenticationEvent")
        }
    }
}
