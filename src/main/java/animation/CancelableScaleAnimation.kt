/*
 * A scale animation that lets callers read back whether cancel was called and the last
 * interpolated time it drew. initialize clears both, so a reused instance starts again at zero and
 * uncancelled.
 */
package animation

import android.view.animation.ScaleAnimation
import android.view.animation.Transformation

/** Scale animation that remembers whether it was cancelled and the last interpolated time it drew. */
class CancelableScaleAnimation(
  fromX: Float, toX: Float, fromY: Float, toY: Float,
  pivotXType: Int, pivotXValue: Float, pivotYType: Int, pivotYValue: Float
) : ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue) {
  var isCanceled = false
    private set
  private var lastInterpolatedTime = 0f

  fun getLastInterpolatedTime(): Float = lastInterpolatedTime

  override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
    super.initialize(width, height, parentWidth, parentHeight)
    isCanceled = false
    lastInterpolatedTime = 0f
  }

  override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
    // Recorded before drawing, so a read during this frame sees this frame's time.
    lastInterpolatedTime = interpolatedTime
    super.applyTransformation(interpolatedTime, t)
  }

  override fun cancel() {
    // Set before super.cancel, which can end the animation and call onAnimationEnd, so a listener
    // there already sees isCanceled true.
    isCanceled = true
    super.cancel()
  }
}
