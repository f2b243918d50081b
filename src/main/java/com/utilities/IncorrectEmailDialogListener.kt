/*
 * Adapts a two-button dialog's clicks to lambdas: positive runs onRetry, negative runs onCancel.
 */
package com.utilities

class IncorrectEmailDialogListener(
    private val onRetry: () -> Unit,
    private val onCancel: () -> Unit
) : DialogTwoButtonClickListener {

    override fun onNegativeClicked() {
        onCancel()
    }

    override fun onPositiveClicked() {
        onRetry()
    }
}
