/*
 * Registers a user by resolving a context, reading the CURRENT_REGION pref and running
 * CardInviteSubmit on the main dispatcher with the given contact fields. Failures are logged, not
 * rethrown.
 */
package app.ui

import android.content.Context
import com.dorbedex.dorbedex.Id123Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class AutoRegistration(private val context: Context?,
    private val fragment: IssueCardFragment,
    private val email: String,
    private val firstName: String,
    private val lastName: String,
    private val phone: String,
    private val street: String,
    private val city: String,
    private val zip: String
) {
    suspend operator fun invoke() {
        try {
            // The given context is preferred, then the application context. If both are null, the
            // method returns without submitting or logging anything.
            val mContext = context ?: Id123Application.getAppContext() ?: return
            // The region is read with the same resolved context, so it follows whichever context
            // won above.
            val region = IssueCardFragment.getPrefs(fragment).getString2(mContext, "CURRENT_REGION")
            
            // The invite submission runs on the main thread, and the call suspends until it
            // finishes. Its exceptions reach the catch below.
            withContext(Dispatchers.Main) {
                CardInviteSubmit(fragment = fragment,
                    context = mContext,
                    email = email,
                    firstName = firstName,
                    lastName = lastName,
                    phone = phone,
                    street = street,
                    city = city,
                    zip = zip,
                    region = region
                ).invoke()
            }
        } catch (e: Exception) {
            Timber.tag(IssueCardFragment.TAG).e(e, "Error during autoRegistration")
        }
    }
}
