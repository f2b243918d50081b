/*
 * A fade animation whose last applied alpha can be read mid-run, for example to start a reverse
 * fade from there.
 */
package animation

import android.view.animation.AlphaAnimation
import android.view.animation.Transformation

/** Alpha animation that remembers the last alpha it applied. */
class TrackingAlphaAnimation(private val fromAlpha: Float, private val toAlpha: Float) : AlphaAnimation(fromAlpha, toAlpha) {
  private var lastAlpha = fromAlpha

  fun getLastAlpha(): Float = lastAlpha

  override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
    // Linear blend: from 0.2 to 1.0 at time 0.5 gives 0.2 + 0.8 × 0.5 = 0.6.
    lastAlpha = fromAlpha + (toAlpha - fromAlpha) * interpolatedTime
    super.applyTransformation(interpolatedTime, t)
  }
}
