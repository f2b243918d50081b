/*
 * Sends an SSO registration for the given name, e-mail, referral code and region through the
 * fragment's login service, with the fragment itself among the arguments.
 */
package app.ui

import android.content.Context
import com.dorbedex.dorbedex.R
import com.utilities.Utils

/**
 * Registers the user with the login service using the SSO details.
 */
internal class RegisterUserPost(
    private val fragment: IssueCardFragment,
    private val context: Context,
    private val email: String,
    private val firstName: String,
    private val lastName: String,
    private val referralCode: String,
    private val region: String
) {
    suspend operator fun invoke() {
        // Arguments go by position; the platform values and the "sso" source are fixed, and the
        // device name comes from Utils.getDeviceName.
        fragment.getLoginService().registerUser(
            context,
            "alumniid123",
            email,
            fragment.getString(R.string.app_name),
            firstName,
            lastName,
            "Android",
            Utils.getDeviceName(),
            "Android",
            fragment,
            referralCode,
            "sso",
            region
        )
    }
}
