package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.settings.AddPhoneFragment
import com.dorbedex.dorbedex.R

/**
 * Changes the account's phone number: the add-phone flow with the stored number shown as the
 * hint, under the tag PhoneVerifyCodeActivity reads as "change phone".
 */
class EditPhoneFragment : AddPhoneFragment() {

    /**
     * PhoneVerifyCodeActivity reads this tag to take the change-phone path.
     */
    override val classTag = "EditPhoneFragmentForEditPhone"
    override val titleRes = R.string.accessibility_edit_phone_number

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.createContentView(inflater, parent, savedInstanceState)
        // Set after super, which assigns phoneInput; before it the lateinit field would throw.
        phoneInput.hint = preferences.getString2(activity, "PHONE_NUMBER")
        return view
    }
}
