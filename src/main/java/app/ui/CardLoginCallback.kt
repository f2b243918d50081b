/*
 * Handles the result of a login prompt for one entry in the organization list. On success,
 * openCard decides the path. When it is true, a card screen opens for that organization's first
 * card. When it is false, the tap goes to the fragment's normal click handling. Exceptions are
 * logged, and cancel does nothing.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.regions.LoginCallback
import com.zenmedex.model.OrgCard
import com.zenmedex.model.Organization
import timber.log.Timber

class CardLoginCallback(
    private val openCard: Boolean,
    private val fragment: OrganizationResultFragment, private val position: Int
) : LoginCallback {
    override fun onLoginSuccess() {
        try {
            if (openCard) {
                // The organization at position must have at least one card, and that card must be
                // an OrgCard. If not, the cast or the index throws, and the catch below logs it.
                fragment.openOrganizationCard(
                    CardTemplateFragment(),
                    CardTemplateFragment.TAG, fragment.ctx as? FragmentActivity, Bundle(),
                    0, (fragment.organizationArrayList[position].cards[0] as OrgCard).cardName,
                    (fragment.organizationArrayList[position].cards[0] as OrgCard).termsConditions,
                    fragment.organizationArrayList[position] as Organization
                )
            } else {
                fragment.onOrganizationClicked(position)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in isLoginSuccess")
        }
    }

    override fun onCancel() {

    }
}
