/*
 * Non-cancelable alert dialog with an optional title, a subtitle and one action label, all set
 * from constructor values in onCreate. Tapping the label closes the dialog and then calls the
 * listener.
 */
package com.utilities

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.resources2.ColorIds
import app.ui.binding.DetailRowBinding
import compat.ColorResources

class DialogOneButton(
    private val activity: Activity,
    private val title: String,
    private val subTitle: String,
    private val actionText: String,
    private val listener: DialogOneButtonClickListener
) :
    AlertDialog(activity)
{
  private lateinit var binding: DetailRowBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DetailRowBinding.inflate(layoutInflater, null, false)
    setContentView(binding.root)

    window?.setBackgroundDrawableResource(android.R.color.transparent)
    // With cancel turned off, the back key and outside taps do not close it, so the action label
    // is the only way out.
    setCancelable(false)

    binding.titleText.setTextColor(ColorResources.getColor(activity, ColorIds.colorRes10))

    //1. Title Can be empty, in that case we need to hide this view
    if (title.isNotEmpty()) {
      binding.titleText.visibility = View.VISIBLE
      binding.titleText.text = title
    } else binding.titleText.visibility = View.GONE

    //2. SubTitle is always available
    binding.subValueText.text = subTitle
    //3. Single button with label
    binding.valueText.text = actionText
    //4. Listener
    binding.valueText.setOnClickListener {
      // The dialog is dismissed before the listener runs.
      dismiss()
      listener.onButtonClicked()
    }
  }
}
