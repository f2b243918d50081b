/*
 * Draws a circular press ripple behind this layout's existing children: on touch-down it adds a
 * grey-tinted ripple circle inside a CircleMaskFrameLayout container and a second circle that
 * fades in. The ripple is centred on the touch point and grows, while the second circle fades in.
 * Touch-up, cancel, ACTION_OUTSIDE or a move beyond the bounds calls release, which speeds up or
 * finishes whatever is still running, fades both views out and then removes them. The scaling and
 * fading flags are set by the animation listeners and tell release which animations are still in
 * progress.
 */
package com.raltaria

import app.resources2.DrawableIds
import app.resources2.Styleable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout

import animation.CancelableScaleAnimation
import animation.CircleMaskFrameLayout
import animation.EmptyAnimationListener
import animation.TrackingAlphaAnimation

/**
 * Frame layout that shows a circular ripple from the touch point while it is pressed.
 */
class CircleRippleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  FrameLayout(context, attrs, defStyleAttr) {

  private var rippleView: View? = null
  private var fadeView: View? = null
  private var container: ViewGroup? = null
  /**
   * Diameter of the ripple circle in pixels: the layout's width, taken at the first layout pass
   * that has a nonzero width, and 0 until then.
   */
  private var rippleSize: Int = 0
  /**
   * Inset applied on all four sides of both the container and the fade view, read from the margin
   * attribute and 0 by default.
   */
  private var margin: Int = 0
  private var startColor: Int = 0
  private var endColor: Int = 0
  /**
   * True from the start of rippleAnimation until its end, including an end caused by cancel.
   */
  private var scaling = false
  private var fading = false
  private var released = false
  private var rippleAnimation: CancelableScaleAnimation? = null
  private var fadeAnimation: TrackingAlphaAnimation? = null
  private var interpolator: Interpolator? = null

  init {
    readAttributes(context, attrs)
  }

  /**
   * Each view is inserted at index 0, so it is drawn beneath the children already present; because
   * of this the view added last (fadeView) ends up lowest.
   */
  private fun addInsetView(view: View?) {
    val viewLayoutParams = LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT)
    viewLayoutParams.setMargins(margin, margin, margin, margin)
    addView(view, 0, viewLayoutParams)
  }

  /**
   * Runs on every ACTION_DOWN, so each press adds a fresh container and fade view; those from
   * earlier presses leave only through release's fade-out listeners.
   */
  private fun setupViews() {
    rippleView = createCircleView(startColor)
    fadeView = createCircleView(endColor)
    container = CircleMaskFrameLayout(context)
    (container as CircleMaskFrameLayout).addView(
        rippleView, LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT))
    addInsetView(container)
    addInsetView(fadeView)
  }

  /**
   * Creates the fade-out used when the touch is released.
   */
  private fun createFadeOutAnimation(): Animation {
    val fadeOut = AlphaAnimation(1.0f, 0.0f)
    fadeOut.interpolator = interpolator
    fadeOut.duration = 150L
    return fadeOut
  }

  private fun readAttributes(context: Context, attrs: AttributeSet?) {
    interpolator = LinearInterpolator()
    endColor = 0x409a989b
    startColor = 0x409a989b
    if (attrs != null) {
      val typedArray = context.obtainStyledAttributes(attrs, Styleable.CircleRippleLayout)
      startColor = typedArray.getColor(Styleable.startColor, startColor)
      endColor = typedArray.getColor(Styleable.endColor, endColor)
      margin = typedArray.getDimensionPixelSize(Styleable.margin, 0)
      typedArray.recycle()
    }
    // Width is 0 before the first layout, so the listener keeps waiting until width is nonzero,
    // then unregisters itself so rippleSize is captured only once.
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (width == 0) {
          return
        }
        viewTreeObserver.removeGlobalOnLayoutListener(this)
        rippleSize = width
      }
    })
    initAnimations()
  }

  private fun initAnimations() {
    // Scales from 0 to 3 times the view's size about its centre. With rippleSize 200, the circle
    // reaches 600 px across, large enough to cover the mask from any touch point.
    rippleAnimation = CancelableScaleAnimation(0f, 3f, 0f, 3f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f)
    rippleAnimation!!.interpolator = interpolator
    rippleAnimation!!.duration = 700L
    rippleAnimation!!.startOffset = 300L
    rippleAnimation!!.setAnimationListener(object : EmptyAnimationListener() {
      override fun onAnimationEnd(animation: Animation) {
        scaling = false
        // The margins are reset only on a natural end; when release cancels the animation,
        // ScaleEndListener resets them after the replacement scale finishes.
        if (!rippleAnimation!!.isCanceled) {
          val params = rippleView!!.layoutParams as FrameLayout.LayoutParams
          params.leftMargin = 0
          params.topMargin = 0
          rippleView!!.requestLayout()
        }
      }

      override fun onAnimationStart(animation: Animation) {
        rippleView!!.visibility = View.VISIBLE
        scaling = true
      }
    })
    fadeAnimation = TrackingAlphaAnimation(0f, 1f)
    fadeAnimation!!.interpolator = interpolator
    fadeAnimation!!.duration = 250L
    fadeAnimation!!.setAnimationListener(object : EmptyAnimationListener() {
      override fun onAnimationEnd(animation: Animation) {
        fading = false
      }

      override fun onAnimationStart(animation: Animation) {
        fadeView!!.visibility = View.VISIBLE
        fading = true
      }
    })
  }

  private fun createCircleView(color: Int): View {
    val view = View(context)
    view.setBackgroundResource(DrawableIds.circle)
    (view.background as GradientDrawable).setColor(color)
    view.visibility = View.INVISIBLE
    return view
  }

  /**
   * Animate the ripple views out.
   */
  private fun release() {
    released = true
    val ripple = rippleView
    val container: ViewGroup? = container
    val fade: View? = fadeView
    val outAnimation = createFadeOutAnimation()
    outAnimation.setAnimationListener(object : EmptyAnimationListener() {
      override fun onAnimationEnd(animation: Animation) {
        removeView(container)
      }
    })
    val fadeOutAnimation = createFadeOutAnimation()
    fadeOutAnimation.setAnimationListener(object : EmptyAnimationListener() {
      override fun onAnimationEnd(animation: Animation) {
        removeView(fade)
      }
    })
    // A ripple that is still growing jumps to a 250 ms scale that runs from its current progress
    // to 3. For example, a last interpolated time of 0.4 gives a start scale of 1.2.
    // ScaleEndListener then runs outAnimation, which removes the container.
    if (scaling) {
      rippleAnimation!!.cancel()
      rippleAnimation!!.reset()
      val startScale = rippleAnimation!!.getLastInterpolatedTime() * 3f
      val scale = ScaleAnimation(startScale, 3f, startScale, 3f,
          Animation.RELATIVE_TO_SELF,
          0.5f,
          Animation.RELATIVE_TO_SELF,
          0.5f)
      scale.interpolator = interpolator
      scale.duration = 250L
      scale.setAnimationListener(ScaleEndListener(ripple, outAnimation))
      ripple!!.startAnimation(scale)
      fadeOutAnimation.duration = 250L
      // A fade-in that is still running is finished from its last alpha up to 1 within 150 ms, and
      // FadeEndListener then starts the fade-out. The return skips the direct fade-out at the
      // bottom of the method.
      if (fading) {
        fadeAnimation!!.cancel()
        fadeAnimation!!.reset()
        val startAlpha = fadeAnimation!!.getLastAlpha()
        val alpha = AlphaAnimation(startAlpha, 1f)
        alpha.interpolator = interpolator
        alpha.duration = 150L
        alpha.setAnimationListener(FadeEndListener(fade, fadeOutAnimation))
        fade!!.startAnimation(alpha)
        return
      }
    } else {
      // If the ripple is no longer scaling, it fades out directly over 150 ms, and the container
      // is removed when that ends.
      ripple!!.startAnimation(outAnimation)
    }
    fade!!.startAnimation(fadeOutAnimation)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (isEnabled and isClickable) {
      val action: Int = event.actionMasked
      val outside = action == MotionEvent.ACTION_MOVE
          && (event.x < 0 || event.y < 0 || event.x > width || event.y > height)
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
          || action == MotionEvent.ACTION_OUTSIDE || outside
      ) { // release
        release()
      } else if (action == MotionEvent.ACTION_DOWN) { // start
        released = false
        setupViews()
        val params = rippleView!!.layoutParams as FrameLayout.LayoutParams
        params.width = rippleSize
        params.height = rippleSize
        // These margins centre the circle on the touch: with the touch at x = 150 and rippleSize
        // 200, leftMargin is 150 − 100 = 50.
        params.leftMargin = (event.x - params.width / 2).toInt()
        params.topMargin = (event.y - params.height / 2).toInt()
        rippleView!!.requestLayout()
        rippleView!!.startAnimation(rippleAnimation)
        fadeView!!.startAnimation(fadeAnimation)
      }
    }
    // The result always comes from super, so normal click and press handling still runs after the
    // ripple logic.
    return super.onTouchEvent(event)
  }

  companion object
}
