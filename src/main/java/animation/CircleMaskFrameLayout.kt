package animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.widget.FrameLayout

/** Frame layout that draws its children clipped to the circle inscribed in its bounds. */
class CircleMaskFrameLayout(context: Context) : FrameLayout(context) {
  private val mask = Path()

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    mask.reset()
    // Rebuilt on each size change. The radius is half the shorter side, so a 200×100 view gives a
    // radius of 50.
    mask.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
  }

  override fun dispatchDraw(canvas: Canvas) {
    // The clip is restored after the children draw, so it does not reach later drawing.
    val save = canvas.save()
    canvas.clipPath(mask)
    super.dispatchDraw(canvas)
    canvas.restoreToCount(save)
  }
}
