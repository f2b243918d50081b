/*
 * Handles a cancelled Microsoft sign-in. It logs the event, sets the current source identity
 * provider to the NONE provider's name and sets the card action to NONE, then calls the dashboard.
 * Any exception is caught and logged, including the one thrown when the fragment has no app
 * context.
 */
package app.ui

import com.login.LoginProvider
import com.utilities.AddCardEnum
import com.utilities.Constants
import com.utilities.UtilsNew
import timber.log.Timber

/**
 * Handles Microsoft auth cancellation by user
 */
class MicrosoftCancelHandler(private val fragment: IssueCardFragment) {
    suspend operator fun invoke() {
        try {
            Timber.tag(IssueCardFragment.TAG).d("Microsoft Auth: Canceled by user")
            UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
            Constants.cardActionEnum = AddCardEnum.NONE
            // The reset runs before this call. A null app context throws here, so the dashboard is
            // not called and only the catch block's log is written.
            UtilsNew.callDashboard(IssueCardFragment.getPrefs(fragment), 
                IssueCardFragment.getAppContext(fragment) 
                    ?: throw UninitializedPropertyAccessException("lateinit property mContext has not been initialized"))
        } catch (e: Exception) {
            Timber.tag(IssueCardFragment.TAG).e(e, "Error handling Microsoft Auth cancellation")
        }
    }
}
