/*
 * Chooses between a profile update and auto-registration after a Microsoft sign-in, using two
 * flags. Only a new account without a dashboard posts a profile update and returns. Every other
 * combination falls through to auto-registration with the fragment's source IdP, a full name and
 * the given default region.
 */
package app.ui

import com.dorbedex.dorbedex.AppState
import com.utilities.UtilsNew
import timber.log.Timber

/**
 * Handles Microsoft user profile synchronization
 */
internal class MicrosoftProfileSync(
    private val isNewAccount: Boolean,
    private val hasDashboard: Boolean,
    private val fragment: IssueCardFragment,
    private val email: String,
    private val defaultRegion: String
) {
    suspend operator fun invoke() {
        // Branches are tested in order. (true,true) goes to auto-register, (true,false) goes to
        // update and return, (false,true) goes to auto-register, and (false,false) goes to
        // auto-register.
        when {
            isNewAccount && hasDashboard -> {
                Timber.tag(IssueCardFragment.TAG).d("Auto-register new Microsoft account")
                // Fall through to auto-register below
            }
            
            isNewAccount -> {
                Timber.tag(IssueCardFragment.TAG).d("Update Microsoft user profile")
                UtilsNew.userProfileUpdatePost(
                    fragment.requireContext(),
                    IssueCardFragment.getPrefs(fragment),
                    IssueCardFragment.getIdToken(fragment),
                    fragment
                )
                // Returning here keeps a profile-update account out of the auto-register call
                // below.
                return
            }
            
            hasDashboard -> {
                Timber.tag(IssueCardFragment.TAG).d("No dashboard - auto-register Microsoft")
                // Fall through to auto-register below
            }
            
            else -> {
                Timber.tag(IssueCardFragment.TAG).d("Default Microsoft path - auto-register")
                // Fall through to auto-register below
            }
        }
        
        // Auto-register
        val sourceIdp = IssueCardFragment.getSourceIdp(fragment)
        val fullName = AppState.getInstance()?.title?.takeIf { it.isNotEmpty() } ?: email.lowercase()
        IssueCardFragment.callAutoRegister(fragment, sourceIdp, fullName, defaultRegion)
    }
}
