/*
 * Wraps the pager's height to its first page and lets callers turn off touch paging. disableScroll
 * sets a flag that both touch handlers read; while it is true, touches are neither intercepted nor
 * handled. IllegalArgumentExceptions from the base touch handling are logged and reported as not
 * handled.
 */
package com.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import timber.log.Timber

class FirstPageHeightViewPager : ViewPager {

    private var disable = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun disableScroll(disable: Boolean) {
        this.disable = disable
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            return if (disable) {
                false
            } else {
                super.onInterceptTouchEvent(event)
            }
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Pointer index out of range in onInterceptTouchEvent")
            false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // measure the first child and wrap to its height
            val child = getChildAt(0)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            // A zero child height keeps the parent's spec; otherwise 20 is added to the encoded
            // EXACTLY spec, which raises its size bits, so a 300 px child gives an exact 320 px
            // height.
            val mul = if (h == 0) heightMeasureSpec else MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) + 20
            super.onMeasure(widthMeasureSpec, mul)
        }catch (e:Exception){
            Timber.d(e)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            return if (disable) {
                false
            } else {
                super.onTouchEvent(event)
            }
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Pointer index out of range in onTouchEvent")
            return false
        }
    }

}
