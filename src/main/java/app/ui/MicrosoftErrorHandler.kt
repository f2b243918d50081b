/*
 * Handles a failed Microsoft sign-in with the given MsalException. It logs the error, sets the
 * source identity provider and card action to NONE, and calls the dashboard. Afterwards it checks
 * for an "already signed in" client error, but that check only adds a debug log. Every exception
 * is caught and logged.
 */
package app.ui

import com.login.LoginProvider
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.utilities.AddCardEnum
import com.utilities.Constants
import com.utilities.UtilsNew
import timber.log.Timber

/**
 * Handles Microsoft auth errors
 */
class MicrosoftErrorHandler(
    private val exception: MsalException,
    private val fragment: IssueCardFragment
) {
    suspend operator fun invoke() {
        try {
            Timber.tag(IssueCardFragment.TAG).e(exception, "Microsoft Auth: Error")
            UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
            // These resets always happen before the dashboard call. If the app context is null,
            // that call throws and the "already signed in" check below is skipped.
            Constants.cardActionEnum = AddCardEnum.NONE
            
            // Call dashboard on error
            UtilsNew.callDashboard(IssueCardFragment.getPrefs(fragment), 
                IssueCardFragment.getAppContext(fragment) 
                    ?: throw UninitializedPropertyAccessException("lateinit property mContext has not been initialized"))
            
            // Check if user is already signed in
            if (exception is MsalClientException) {
                // The message is matched ignoring case, so "Already Signed In" matches too. A null
                // message gives null, and null == true is false, so the log line is skipped. This
                // branch changes no flow.
                if (exception.message?.contains("already signed in", ignoreCase = true) == true) {
                    Timber.tag(IssueCardFragment.TAG).d("User already signed in")
                }
            }
        } catch (e: Exception) {
            Timber.tag(IssueCardFragment.TAG).e(e, "Error handling Microsoft Auth exception")
        }
    }
}
