/*
 * Sends each click from the two-button dialog to the dialog view model: positive to onPositive,
 * negative to onNegative.
 */
package com.utilities

import dialog.DialogViewModel

class UnsavedChangesDialogListener(private val dialogViewModel: DialogViewModel) :
  DialogTwoButtonClickListener {
  override fun onPositiveClicked() {
    dialogViewModel.onPositive()
  }

  override fun onNegativeClicked() {
    dialogViewModel.onNegative()
  }
}
