/*
 * Handles the OK button of the SSO prompt. It marks the app state as exported, then starts single
 * sign-on for the organization. With exactly one card, that card's SSO URL, institute id and
 * template id go to the invitation login. With any other card count, an SSO URL is built from the
 * list position and opened in a browser or app. The other dialog callbacks do nothing.
 */
package app.ui

import com.zenmedex.model.OrgCard
import com.zenmedex.model.Organization
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.dorbedex.dorbedex.AppState

class SsoLoginDialogListener(
    private val organization: Organization,
    private val fragment: OrganizationResultFragment, private val position: Int
) : IDialogBoxListener {
    override fun onDialogOkPressed() {

        AppState.getInstance()?.isExported = true

        if (organization.cards.size == 1) {
            Utils.loginSSOInvitation(
                fragment.activity,
                (organization.cards[0] as OrgCard).ssoSettings.ssoUrl.toString(),
                organization.instituteId, (organization.cards[0] as OrgCard).cardTemplateId,
                "", fragment.preferences
            )
        } else {
            val ssoUrl = Utils.loginSSOWithSSOUrl(
                fragment.activity, position,
                organization, fragment.preferences
            )
            Utils.callBrowserOrAppByLink(
                fragment.activity,
                ssoUrl
            )
        }
    }

    override fun getInputData(input: CharSequence) {
    }

    override fun onDialogCancelPressed() {
    }

    override fun getListSelectData(
        position: Int,
        selectData: String, selectDataUrl: String, organization: Organization
    ) {
    }
}
