package com.utilities

/**
 * Callback for the single action of DialogOneButton.
 */
interface DialogOneButtonClickListener {
  fun onButtonClicked()
}
