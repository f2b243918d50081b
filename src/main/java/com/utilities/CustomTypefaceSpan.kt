package com.utilities

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/*
* Styles a text block with a new CustomTypefaceSpan
* */
class CustomTypefaceSpan(family: String?, newType: Typeface) : TypefaceSpan(family) {
    private val newType: Typeface

    init {
        this.newType = newType
    }

    /*
    * get the text element to be spanned and apply text style on it
    * */
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    /*
    * get the text element to be spanned and apply text style on it
    * */
    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        /**
         * Apply CustomTypeface
         *
         * @param paint  set the TextPaint Style
         * @param tf     set the TextPaint TypeFace
         */
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // A paint with no typeface counts as style 0, normal.
            var typeFace = paint.typeface
            var old = if (typeFace == null) 0 else typeFace.style

            // Keeps only the style bits the old typeface had and the new one lacks, and fakes
            // them. For example, old BOLD_ITALIC with new ITALIC gives fake BOLD.
            val fake = old and tf.style.inv()
            if ((fake and Typeface.BOLD) != 0) {
                paint.isFakeBoldText = true
            }

            if ((fake and Typeface.ITALIC) != 0) {
                // A -0.25 skew slants the text to imitate italic.
                paint.textSkewX = -0.25f
            }

            paint.typeface = tf
        }
    }
}
