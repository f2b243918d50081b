package com.utilities

/**
 * Callbacks for the two actions of DialogTwoButton.
 */
interface DialogTwoButtonClickListener {
  fun onPositiveClicked()

  fun onNegativeClicked()
}
