package com.utilities

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import androidx.viewpager.widget.ViewPager
import timber.log.Timber
import java.lang.reflect.Field

class CustomViewPager : ViewPager {
    private var mScroller: ScrollerCustomDuration? = null

    /**
     *  Helper method to initialize the custom scroller.
     */
    private fun initializeCustomScroller() {
        // Replaces ViewPager's private scroller by reflection so the scroll duration can be
        // scaled. On failure mScroller stays null and duration changes are ignored.
        if (mScroller == null) {
            try {
                val scrollerField: Field = ViewPager::class.java.getDeclaredField("mScroller")
                scrollerField.isAccessible = true
                val sInterpolatorField: Field = ViewPager::class.java.getDeclaredField("sInterpolator")
                sInterpolatorField.isAccessible = true
                // sInterpolator is static, so it is read with a null receiver.
                val sInterpolatorValue = sInterpolatorField[null]
                val interpolator: Interpolator = sInterpolatorValue as Interpolator
                mScroller = ScrollerCustomDuration(context, interpolator)
                scrollerField.set(this, mScroller)
            } catch (e: Exception) {
                Timber.tag("CustomViewPager").e(e, "Error initializing scroller: ${e.message}")
            }
        }
    }

    /**
     * Handle touch events properly
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // This ensures parent view doesn't intercept touch events
            parent.requestDisallowInterceptTouchEvent(true)
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            Timber.tag("CustomViewPager").e(e, "Error dispatching touch event: ${e.message}")
            false
        }
    }

    /**
     * Handle fake drag
     */
    override fun fakeDragBy(xOffset: Float) {
        try {
            super.fakeDragBy(xOffset)
        } catch (e: IllegalStateException) {
            Timber.tag("CustomViewPager").e(e, "Error in fake drag: ${e.message}")
        }
    }

    /**
     * Handle touch events properly
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = event.x
                    initialY = event.y
                    // After the first ACTION_DOWN the flag stays true and is never reset.
                    if (!parentInterceptFlag) {
                        parent.requestDisallowInterceptTouchEvent(true)
                        parentInterceptFlag = true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val xDiff = Math.abs(event.x - initialX)
                    val yDiff = Math.abs(event.y - initialY)

                    // A mainly vertical move beyond the slop goes back to the parent so it can
                    // scroll.
                    if (yDiff > xDiff && yDiff > touchSlop) {
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }

                    // A horizontal move beyond 2 px is taken for paging; that is far smaller than
                    // the system touch slop.
                    if (xDiff > touchSlop) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag("CustomViewPager").e(e, "Error intercepting touch event: ${e.message}")
        }
        return super.onInterceptTouchEvent(event)
    }
    /**
     * Declared after the init code but still set before any touch event arrives.
     */
    private var initialX = 0f
    private var initialY = 0f
    private val touchSlop = 2
    private var parentInterceptFlag = false

    /**
     * Handle touch events properly
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(event)
        } catch (e: Exception) {
            Timber.tag("CustomViewPager").e(e, "Error in touch event: ${e.message}")
            false
        }
    }

    /**
     * We can set the scroll duration of view pager as per scroll duration factor.
     * In this method validate scroll duration factor value .
     * Then we call  setScrollDurationFactor() on instance of ScrollerCustomDuration.
     *
     * @param scrollFactor  value to set scroll duration.
     */
    fun setScrollDurationFactor(scrollFactor: Double) {
        // Factors outside 0.1 to 3.0 are ignored without any error.
        if (scrollFactor in 0.1..3.0) {
            mScroller?.setScrollDurationFactor(scrollFactor)
        }
    }

    // Constructor.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // on below line we are calling a method to initialize our scroller.
        initializeCustomScroller()
    }

    constructor(context: Context) : this(context, null)
}
