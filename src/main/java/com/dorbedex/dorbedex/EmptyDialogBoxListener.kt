/*
 * Implements IDialogBoxListener with every callback doing nothing, so it can be passed wherever a
 * listener is required but no reaction to the dialog is wanted.
 */
package com.dorbedex.dorbedex

import com.zenmedex.model.Organization
import com.utilities.IDialogBoxListener

class EmptyDialogBoxListener internal constructor() : IDialogBoxListener {
    override fun onDialogOkPressed() = Unit

    override fun onDialogCancelPressed() = Unit

    override fun getInputData(input: CharSequence) = Unit

    override fun getListSelectData(
        selectedId: Int,
        selectData: String,
        selectDataUrl: String,
        organization: Organization,
    ) = Unit
}
