package com.raltaria

import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout

import animation.EmptyAnimationListener

/**
 * Chains nextAnimation after the scale ends. view must be non-null and have
 * FrameLayout.LayoutParams.
 */
class ScaleEndListener(
  /**
   * The view to animate.
   */
  private val view: View?,
  /**
   * The animation to apply once the current one finishes.
   */
  private val nextAnimation: Animation
) : EmptyAnimationListener() {
  override fun onAnimationEnd(animation: Animation) {
    val params = view!!.layoutParams as FrameLayout.LayoutParams
    // Drops the touch-centred offset before the next animation.
    params.leftMargin = 0
    params.topMargin = 0
    view.requestLayout()
    view.startAnimation(nextAnimation)
  }
}
