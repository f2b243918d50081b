/*
 * Issues a card through the fragment's helper with the given contact data, attachments and card
 * identifiers, posting to the server. The default region is read from prefs at call time. No
 * exceptions are caught here, so they reach the caller.
 */
package app.ui

import android.content.Context
import timber.log.Timber

/**
 * Posts card detail
 */
class CardDetailPost(private val fragment: IssueCardFragment,
    private val context: Context,
    private val email: String,
    private val firstName: String,
    private val lastName: String,
    private val phone: String,
    private val street: String,
    private val city: String,
    private val zip: String,
    private val country: String,
    private val attachments: ArrayList<*>,
    private val cardType: String,
    private val cardSubtype: String,
    private val cardId: String
) {
    suspend operator fun invoke() {
        Timber.tag(IssueCardFragment.TAG).d("CardDetailPost called")
        // The parameter mapping is not one-to-one by name. cardType becomes certName, cardSubtype
        // becomes keyTag and cardId becomes tempPwd. The call also passes an empty mutable map for
        // CSA post data, obj is null, and the fragment is the invoker.
        IssueCardFragment.getHelper(fragment).issueCard(
            mHostIntf = context,
            email = email,
            firstName = firstName,
            lastName = lastName,
            phone = phone,
            street = street,
            city = city,
            zip = zip,
            country = country,
            attachments = attachments,
            csaPostDataMap = mutableMapOf(),
            postToServer = true,
            obj = null,
            certName = cardType,
            keyTag = cardSubtype,
            invoker = fragment,
            defaultRegion = IssueCardFragment.getPrefs(fragment).getString2(context, "DEFAULT_REGION"),
            tempPwd = cardId
        )
    }
}
