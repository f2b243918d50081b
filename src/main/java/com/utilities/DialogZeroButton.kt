/*
 * Fragment dialog showing a title, an optional description and an optional icon whose background
 * and padding come from constructor values. onCreateDialog sets the style and makes the dialog
 * cancelable, onCreateView inflates the binding, onViewCreated fills it through initView, and
 * onResume sets the width. The binding exists only between onCreateView and onDestroyView.
 */
package com.utilities

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.view.setPadding
import androidx.fragment.app.DialogFragment
import app.resources2.ThemeIds
import app.resources2.ValueIds
import app.ui.binding.CardItemBinding

/**
 * Cancelable, button-less message dialog with an optional icon, an icon background and padding.
 * Every parameter has a default, so the fragment manager can make it again after a rotation or a
 * process restart; that copy has lost its texts and closes at once.
 */
class DialogZeroButton(
    private val title: String = "",
    private val subTitle: String = "",
    @DrawableRes
    private var iconId: Int = 0,
    private var iconBackgroundId: Int = 0,
    private val iconPadding: Int = 0
) :
    DialogFragment(ValueIds.valueRes13) {
  private var _binding: CardItemBinding? = null
  private val binding get() = _binding!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) dismissAllowingStateLoss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

    // setStyle runs before super.onCreateDialog builds the dialog, which uses this theme.
    setStyle(STYLE_NORMAL, ThemeIds.dialogStyle)
    isCancelable = true
    return super.onCreateDialog(savedInstanceState)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = CardItemBinding.inflate(layoutInflater, null, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initView()
  }

  override fun onResume() {
    super.onResume()

    setWidthPercent(85)
  }

  private fun initView() {
    binding.titleText.text = title
    // isBlank hides a description made only of whitespace; the title is set as given, even when
    // empty.
    if (!subTitle.isBlank()) {
      binding.descriptionText.visibility = View.VISIBLE
      binding.descriptionText.text = subTitle
    } else binding.descriptionText.visibility = View.GONE

    if (iconId == 0) binding.iconImage.visibility = View.GONE else {
      binding.iconImage.setImageResource(iconId)
      binding.iconImage.visibility = View.VISIBLE
    }

    // A zero id removes any background the layout gave the icon, instead of keeping it.
    if (iconBackgroundId == 0) binding.iconImage.setBackgroundResource(0) else binding.iconImage.setBackgroundResource(
        iconBackgroundId
    )

    // Zero resets the padding on all four sides. Any other iconPadding goes through
    // Utils.getDpFromPixel, and the result is used on all four sides.
    if (iconPadding == 0) binding.iconImage.setPadding(0) else {
      val dp = Utils.getDpFromPixel(requireContext(), iconPadding)
      binding.iconImage.setPadding(dp, dp, dp, dp)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }
}
