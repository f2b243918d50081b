/*
 * Dialog callbacks for CardFeedbackTermsFragment, used when the terms page fails again after its
 * cache retry. Cancel pops the activity's fragment back stack. The other callbacks do nothing.
 */
package app.ui

import com.zenmedex.model.Organization
import com.utilities.IDialogBoxListener

class CardTermsDialogListener(f1: CardFeedbackTermsFragment) : IDialogBoxListener {
    val fragment: CardFeedbackTermsFragment

    init {
        fragment = f1
    }

    override fun onDialogCancelPressed() {
        // Needs the fragment still attached, because activity!! throws otherwise.
        fragment.activity!!.supportFragmentManager.popBackStack()
    }

    override fun onDialogOkPressed() {

    }

    override fun getListSelectData(
        selectOption: Int,
        selectData: String,
        selectDataUrl: String,
        organization: Organization
    ) {
    }

    override fun getInputData(input: CharSequence) {
    }


}
