package interactor

import android.content.Context
import com.login.LoginView

/**
 * Fetches the card token for an account and a card template; the reply comes on the bus as
 * app.token.GetTokenResponseEvent or GetTokenErrorEvent. app.token.TokenInteractor does the work.
 */
interface AuthSuccessEvent {
    /**
     * The reply arrives on the bus, not as a return value. Any argument may be null.
     */
    fun getToken(
        context: Context?, app: String?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?,
        accountId: String?, templateId: String?, view: LoginView?, region: String?
    )

    /**
     * Forwards to getToken with the same arguments.
     */
    fun requestToken(
        context: Context?, app: String?, appVersion: String?, appType: String?, userToken: String?, deviceToken: String?,
        accountId: String?, templateId: String?, view: LoginView?, region: String?
    ) = getToken(context, app, appVersion, appType, userToken, deviceToken, accountId, templateId, view, region)
}
