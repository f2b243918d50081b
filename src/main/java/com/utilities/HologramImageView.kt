package com.utilities

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

class HologramImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var hologramMatrix: Matrix = Matrix()
    private lateinit var hologramShader: Shader
    private var shaderOffsetX = 0f
    private var shaderOffsetY = 0f
    private var valueAnimator: ValueAnimator? = null

    // Corner radius in pixels
    private val cornerRadius = 60f
    private val path = Path()
    private val overlayRect = RectF()

    // Hologram colors with reduced alpha for blending
    private val hologramColors = intArrayOf(
        Color.parseColor("#CCFF0000"),  // Red - Softer
        Color.parseColor("#CCFF7F00"),  // Orange - Softer
        Color.parseColor("#CCFFFF00"),  // Yellow - Softer
        Color.parseColor("#CC00FFFF"),  // Cyan - Softer
        Color.parseColor("#CC00FF00"),  // Green - Softer
        Color.parseColor("#CC8A2BE2"),  // Purple - Softer
        Color.parseColor("#CCFF1493"),  // Pink - Softer
        Color.parseColor("#CC32CD32")   // Lime - Softer
    )

    // Color stop positions of the gradient
    private val positions =
        floatArrayOf(0.0f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 1.0f)

    /**
     * The shader is created here so that it is never uninitialised if a draw happens before a size
     * is known.
     */
    init {
        // Start with a unit-sized gradient; it is resized in onSizeChanged
        hologramShader = LinearGradient(
            0f,
            0f,
            1f,
            1f,
            hologramColors,
            positions,
            Shader.TileMode.MIRROR
        )

        // Start the hologram animation
        startHologramAnimation()
    }

    private fun startHologramAnimation() {
        // Each instance runs its own infinite animator, cancelled when the view is detached.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 8000 // 8 seconds per full cycle
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()

            addUpdateListener { animator ->
                val progress = animator.animatedValue as Float
                // Move the shader offset with the animation progress
                shaderOffsetX = width * progress % width
                shaderOffsetY = height * progress % height
                // Redraws on every frame, so the overlay drifts diagonally once each cycle.
                invalidate()
            }

            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // If there's no drawable, we don't need to draw anything
        if (drawable == null) {
            // With no drawable, nothing is drawn at all, not even the background that super.onDraw
            // would draw.
            return
        }

        // Save the canvas state
        val saveCount = canvas.save()

        // Apply the rounded corners clip using the path instead of regular rect
        canvas.clipPath(path)

        // Draw the original image only within the clip area
        super.onDraw(canvas)

        // Create a matrix for the hologram effect
        hologramMatrix.reset()
        // Moving the shader by offset, together with MIRROR tiling, scrolls the gradient smoothly
        // with no hard seam.
        hologramMatrix.setTranslate(shaderOffsetX, shaderOffsetY)
        hologramShader.setLocalMatrix(hologramMatrix)

        // Set the shader to the paint
        paint.shader = hologramShader

        // Blend the hologram over the image with OVERLAY
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)

        // Draw the hologram effect on top of the image, still clipped to the rounded rectangle
        val bounds = drawable.bounds
        // The drawable's bounds are mapped through the image matrix and padding to match the image.
        overlayRect.set(bounds)
        imageMatrix.mapRect(overlayRect)
        overlayRect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.drawRect(overlayRect, paint)

        // Restore the canvas state
        canvas.restoreToCount(saveCount)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (valueAnimator == null) startHologramAnimation()
    }

    override fun onDetachedFromWindow() {
        valueAnimator?.cancel()
        valueAnimator = null
        super.onDetachedFromWindow()
    }

    /**
     * Both the gradient and the clip path depend on the view size, so both are rebuilt here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val width = w.toFloat()
        val height = h.toFloat()

        // Update the shader with the new size
        hologramShader = LinearGradient(
            0f, 0f, width, height,
            hologramColors,
            positions,
            Shader.TileMode.MIRROR
        )

        // Before the first size change the path is empty, and clipping to it hides everything.
        path.reset()
        // Create a rounded rectangle path
        path.addRoundRect(
            0f,
            0f,
            width,
            height,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

}
