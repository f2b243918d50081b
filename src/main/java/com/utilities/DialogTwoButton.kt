/*
 * Fragment dialog with a title, a message, an optional icon and two text buttons: subLabelText is
 * the positive button and labelText is the negative one. onCreateDialog sets the style and turns
 * off cancel, onCreateView inflates the binding, onViewCreated fills it through initView, and
 * onResume sets the width. Button colours are applied in layers: the defaults first, then the
 * destructiveButtonPos variant, then the signature override. Each button dismisses the dialog
 * before it calls the listener.
 */
package com.utilities

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.resources2.ColorIds
import app.resources2.ThemeIds
import app.resources2.ValueIds
import app.ui.binding.ListItemBinding

/**
 * Two-action confirmation dialog; destructiveButtonPos only takes effect when hasDestructiveAction
 * is true. Every parameter has a default, so the fragment manager can make it again after a
 * rotation or a process restart; that copy has lost its texts and listener and closes at once.
 */
class DialogTwoButton(
    private val activity: Activity? = null,
    private val title: String = "",
    private val subTitle: String = "",
    private val positiveText: String = "",
    private val negativeText: String = "",
    private val hasDestructiveAction: Boolean = false,
    private val destructiveButtonPos: Int = 0,
    @DrawableRes
    private var iconId: Int = 0,
    private val listener: DialogTwoButtonClickListener? = null,
    private val signatureAction: Boolean = false
) :
    DialogFragment(ValueIds.valueRes11) {

  /**
   * Set in onCreateView and cleared in onDestroy; reading binding outside that span throws.
   */
  private var _binding: ListItemBinding? = null
  private val binding get() = _binding!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) dismissAllowingStateLoss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    super.onCreateDialog(savedInstanceState)
    // setStyle runs before super.onCreateDialog builds the dialog, which uses the theme stored
    // here.
    setStyle(STYLE_NORMAL, ThemeIds.dialogStyle)
    // Back-key presses and outside taps are ignored, so only the two buttons close the dialog.
    isCancelable = false

    return super.onCreateDialog(savedInstanceState)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = ListItemBinding.inflate(layoutInflater, null, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume, after the dialog window exists.
    setWidthPercent(90)
  }

  private fun initView() {
    // positiveText goes to subLabelText and negativeText goes to labelText; the click handlers
    // below keep the same pairing.
    binding.titleText.text = title
    binding.valueText.text = subTitle
    binding.subLabelText.text = positiveText
    binding.labelText.text = negativeText

    //1. Title hide if empty.
    if (title.isEmpty()) binding.titleText.visibility = View.GONE
    else binding.titleText.visibility = View.VISIBLE
    //2. Icon visibility
    if (iconId == 0) binding.iconImage.visibility = View.GONE
    else {
      binding.iconImage.setImageResource(iconId)
      binding.iconImage.visibility = View.VISIBLE
    }
    //3. Positive and Negative Button Color
    binding.labelText.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.colorRes18))
    // Defaults; the blocks below may override one or both buttons.
    binding.subLabelText.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.colorRes19))

    /*
    DestructiveButtonPos
    0. Destructive colour Negative
    1. Destructive colour Positive
    2. Alternate colour Negative
    3. BOLD Positive
     */
    if (hasDestructiveAction) {
      // Cases: pos 1 gives the positive label colorRes16, pos 0 gives the negative label the same
      // colour, pos 2 gives the negative label colorRes28, and pos 3 keeps the colours but makes
      // the positive label bold. Any other value leaves the defaults.
      when (destructiveButtonPos) {
        1 -> {
          binding.subLabelText.setTextColor(
              ContextCompat.getColor(
                  requireActivity(),
                  ColorIds.colorRes16
              )
          )
        }

        2 -> {
          binding.labelText.setTextColor(
              ContextCompat.getColor(
                  requireActivity(),
                  ColorIds.colorRes28
              )
          )
        }

        3 -> {
          val typefaceBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
          binding.subLabelText.typeface = typefaceBold
        }

        0 -> {
          binding.labelText.setTextColor(
              ContextCompat.getColor(
                  requireActivity(),
                  ColorIds.colorRes16
              )
          )
        }
      }
    }

    // Runs after the destructive block, so it replaces both label colours, including any
    // destructive colour. A bold typeface from case 3 stays.
    if (signatureAction) {
      binding.labelText.setTextColor(
          ContextCompat.getColor(
              requireActivity(),
              ColorIds.co55
          )
      )
      binding.subLabelText.setTextColor(
          ContextCompat.getColor(
              requireActivity(),
              ColorIds.colorRes19
          )
      )
    }

    //4. Positive and Negative Button Click
    binding.subLabelText.setOnClickListener {
      this.dismiss()
      dismiss()
      listener?.onPositiveClicked()
    }

    binding.labelText.setOnClickListener {
      this.dismiss()
      dismiss()
      listener?.onNegativeClicked()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    _binding = null
  }
}
