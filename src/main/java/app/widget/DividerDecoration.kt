/*
 * Reserves space after each row in getItemOffsets and paints a rectangle of the paint colour into
 * that space in onDraw. Both steps ask hasDivider, so a row that gets no gap also gets no line.
 * The setters only change state that is read at the next layout or draw pass.
 */
package app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a line of the set size and colour after each row of a list laid out in [orientation]
 * (RecyclerView.VERTICAL or HORIZONTAL); with drawLast false the last row gets none.
 */
class DividerDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint()
    private var size = 1
    private var drawLast = true

    fun setColor(color: Int) {
        paint.color = color
    }

    fun setSize(size: Int) {
        this.size = size
    }

    fun setDrawLast(drawLast: Boolean) {
        this.drawLast = drawLast
    }

    /**
     * Compares the row's adapter position with the last index: with itemCount 5, position 4 is not
     * below 4, so with drawLast false that row gets no divider.
     */
    private fun hasDivider(view: View, parent: RecyclerView) =
        drawLast || parent.getChildAdapterPosition(view) < (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(view, parent)) return
        if (orientation == RecyclerView.VERTICAL) outRect.bottom = size else outRect.right = size
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (orientation == RecyclerView.VERTICAL) {
                // The line spans the parent's width inside its padding and starts at the child's
                // bottom edge, filling the offset that getItemOffsets added.
                c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (child.bottom + size).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), parent.paddingTop.toFloat(),
                    (child.right + size).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
