package com.raltaria

import android.view.View
import android.view.animation.Animation

import animation.EmptyAnimationListener

/**
 * Starts nextAnimation once the current one ends. view must be non-null.
 */
class FadeEndListener(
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
    view!!.startAnimation(nextAnimation)
  }
}
