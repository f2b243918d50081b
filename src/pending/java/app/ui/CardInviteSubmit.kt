/*
 * Sends a card invite through the fragment's login service, passing the contact fields and region
 * plus fixed product, promo and invitation values. Exceptions are not caught here.
 */
package app.ui

import android.content.Context

/**
 * Submits a card invite
 */
class CardInviteSubmit(private val fragment: IssueCardFragment,
    private val context: Context,
    private val email: String,
    private val firstName: String,
    private val lastName: String,
    private val phone: String,
    private val street: String,
    private val city: String,
    private val zip: String,
    private val region: String
) {
    suspend operator fun invoke() {
        // Some fields are renamed: phone becomes phoneNumber, street becomes streetAddr and zip
        // becomes postalCode. Product and promoCode are always "Android", and invitationId is
        // always "card-invite".
        IssueCardFragment.getLoginService(fragment).submitCardInvite(
            context = context,
            email = email,
            firstName = firstName,
            lastName = lastName,
            phoneNumber = phone,
            streetAddr = street,
            cardNickName = city, // Note: using cardNickName as city
            product = "Android",
            postalCode = zip,
            promoCode = "Android",
            fragment = fragment,
            region = region,
            invitationId = "card-invite"
        )
    }
}
