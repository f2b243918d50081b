package animation

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Moves a view round the border of a container that shares its parent, one lap every
 * durationMs, while the view is attached to a window; reverse runs the laps counter-clockwise.
 */
class BorderAnimator {

    /**
     * The animator starts at once, even before the view is attached.
     */
    fun animateAlongBorder(view: View, container: View, durationMs: Long, reverse: Boolean) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMs
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Ranges are re-read every frame, so a resize is picked up mid-lap. For example, a
                // 300×200 container and a 20×20 view give w 280, h 180 and a 920 px lap.
                val w = (container.width - view.width).toFloat()
                val h = (container.height - view.height).toFloat()
                val f = it.animatedValue as Float
                // Distance travelled along the border, clockwise from the top-left corner.
                val d = (if (reverse) 1 - f else f) * 2 * (w + h)
                val (x, y) = when {
                    d < w -> d to 0f
                    d < w + h -> w to d - w
                    // With those numbers, d 500 falls on the bottom edge: x = 280 − 40 = 240, y =
                    // 180.
                    d < 2 * w + h -> w - (d - w - h) to h
                    else -> 0f to h - (d - 2 * w - h)
                }
                // Adding container.x and container.y is valid only because the view and the
                // container share a parent's coordinates.
                view.x = container.x + x
                view.y = container.y + y
            }
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The isStarted check stops a reattach from restarting a lap that is already
                    // running.
                    if (!this@apply.isStarted) this@apply.start()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    this@apply.cancel()
                }
            })
            start()
        }
    }

    fun animate(view: View, container: View, durationMs: Long, reverse: Boolean) =
        animateAlongBorder(view, container, durationMs, reverse)
}
