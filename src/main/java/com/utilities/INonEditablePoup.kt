package com.utilities

/**
 * Show Dialogbox for Non-Editable Card
 */
interface INonEditablePoup {
    /**
     * Do something if the card is not editable
     */
    fun onCardNothingEditable(isFromCardNothingEditable: Boolean)
    /**
     * Do something according to value for Dialogbox
     */
    fun onShowForDialogBox(isFromShowForDialogBox: Boolean)
}
