/*
 * A view that records single-finger signature strokes as a list of FingerPath entries and redraws
 * them all into an offscreen bitmap on every onDraw. A touch down starts a new Path, moves add
 * smoothed quadratic segments, and up or scroll closes the stroke with a tiny extra segment. The
 * bitmap exists only after the layout listener set up by initWhenLaidOut sees a measured view, so
 * drawing before then renders nothing. An optional ActionListener is told when a stroke starts or
 * the canvas is cleared, and it receives every single-pointer touch event.
 */
package com.torrevel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import app.signature.FingerPath

import timber.log.Timber

class SignatureCanvas : View {

    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    private var path: Path? = null
    private var lastTouchX: Float = 0.toFloat()
    private var lastTouchY: Float = 0.toFloat()
    /**
     * Each entry owns its Path, color and width. Because onDraw replays the whole list, removing
     * entries is what erases the signature.
     */
    private var strokes: MutableList<FingerPath> = ArrayList()

    private val bitmapPaint = Paint(Paint.DITHER_FLAG)
    private val strokePaint: Paint
    private var strokeColor = -0x1000000
    private var penColor: Int = -0x1000000
    private var strokeWidth = 15
    /**
     * Becomes false on the first touch down and true again only through clear().
     */
    var isEmpty = true
        private set

    private var actionListener: ActionListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        strokePaint = Paint()
        strokePaint.isAntiAlias = true
        strokePaint.isDither = true
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.xfermode = null
        strokePaint.alpha = 0xff
    }

    /**
     * Points that move less than TOUCH_TOLERANCE on both axes are skipped. Otherwise the curve
     * ends at the midpoint, using the last point as its control. Example: last point (10,10), new
     * point (20,14): dx=10 ≥ 5, so quadTo uses control (10,10) and ends at (15,12).
     */
    private fun addQuadPoint(x: Float, y: Float) {
        val dx = Math.abs(x - lastTouchX)
        val dy = Math.abs(y - lastTouchY)
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            path!!.quadTo(lastTouchX, lastTouchY, (x + lastTouchX) / 2, (y + lastTouchY) / 2)
            lastTouchX = x
            lastTouchY = y
        }
    }

    /**
     * The Path is added to strokes before any points, so onDraw shows it while the finger moves.
     * It captures strokeColor and strokeWidth as they are at this moment.
     */
    private fun startStroke(x: Float, y: Float) {
        path = Path()
        val fp = FingerPath(strokeColor, strokeWidth, path!!)
        strokes.add(fp)

        path!!.reset()
        path!!.moveTo(x, y)
        lastTouchX = x
        lastTouchY = y

    }

    /**
     * Relies on startStroke having already created path for the current gesture.
     */
    private fun endStroke() {
        path!!.lineTo(lastTouchX, lastTouchY)
        // When ending a stroke, add a tiny segment where the user has touched the screen.
        // This allows a user to add a "dot" to their signature on an area.
        path!!.lineTo(lastTouchX + .5f, lastTouchY + .5f)
    }

    /**
     * Drops every stroke; the bitmap itself is wiped on the next onDraw, and the listener is
     * notified through onStrokeStart.
     */
    fun clear() {
        isEmpty = true
        penColor = -0x1000000
        strokes.clear()
        invalidate()
        if (actionListener != null) {
            actionListener!!.onStrokeStart()
        }
    }
    override fun onDraw(canvas: Canvas) {
        try {
            canvas.save()
            // The bitmap is wiped to transparent and every stroke redrawn. Each stroke sets its
            // own color and width on the shared strokePaint, so no paint state carries over
            // between strokes.
            bitmapCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            var fp: FingerPath
            run {
                var i = 0
                val len = strokes.size
                while (i < len) {
                    fp = strokes[i]
                    strokePaint.color = fp.color
                    strokePaint.strokeWidth = fp.strokeWidth.toFloat()
                    strokePaint.maskFilter = null
                    bitmapCanvas?.drawPath(fp.path, strokePaint)
                    i++
                }
            }
            // Until createBitmapForView has run, bitmap and bitmapCanvas are null and nothing
            // appears.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap!!, 0f, 0f, bitmapPaint)
            }
            canvas.restore()
        } catch (e:Exception){
            Timber.tag("SIGNATURE_ISSUE").d(e)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        //prevents multi finger sign.
        if (event.pointerCount > 1) {
            return true
        }
        val eventX = event.x
        val eventY = event.y
        // ACTION_SCROLL closes a stroke the same way as ACTION_UP.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.isEmpty = false
                if (actionListener != null) {
                    actionListener!!.onStrokeStart()
                }
                startStroke(eventX, eventY)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                addQuadPoint(eventX, eventY)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                endStroke()
                invalidate()
            }
            MotionEvent.ACTION_SCROLL -> {
                endStroke()
                invalidate()
            }
        }
        if (actionListener != null) {
            actionListener!!.onTouch(event)
        }
        // Returning true keeps this view receiving the rest of the gesture, including ignored
        // multi-pointer events.
        return true
    }

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The layout listener is removed on detach so the tree observer no longer calls into this
     * view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if ((layoutListener != null)) {
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        layoutListener = null
    }

    /**
     * The listener fires on every global layout pass and each time makes a new bitmap sized to the
     * given view's measured size. Strokes still show because onDraw replays them from the list.
     */
    fun initWhenLaidOut(view: View){
        val canvasView= this
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            createBitmapForView(view, canvasView)
        }
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setOnActionPerformListener(onActionPerformListener: SignatureCanvas.ActionListener) {
        actionListener = onActionPerformListener
    }

    interface ActionListener {
        fun onStrokeStart()
        fun onTouch(ev: MotionEvent)
    }

    companion object {
        private val TOUCH_TOLERANCE = 5
        /**
         * Zero-sized measurements are skipped, leaving any earlier bitmap in place. A new bitmap
         * also resets the color and width used by later strokes.
         */
        private fun createBitmapForView(view: View, canvas: SignatureCanvas){
            //prepare for drawing
            if (view.measuredHeight > 0 && view.measuredWidth > 0) {
                canvas.bitmap = Bitmap.createBitmap(
                    view.measuredWidth, view.measuredHeight,
                    Bitmap.Config.ARGB_8888)
                canvas.bitmapCanvas = Canvas(canvas.bitmap!!)
                canvas.strokeColor = -0x1000000
                canvas.strokeWidth = 15
            }
        }
    }

}
