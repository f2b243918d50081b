/*
 * Text view that shows the ViewIds.robotoRegular font. The constructors chain to the
 * three-argument one, which calls init. Init loads the font on a new thread and posts the typeface
 * change to the main looper, so the default typeface shows until then.
 */
package com.utilities.fonts

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.resources2.ViewIds

class RobotoRegularTV : AppCompatTextView {

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    init(context)
  }

  /**
   * Zero means no default style attribute is used when the view is inflated from XML.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context) : this(context, null, 0)

  private fun init(context: Context) {

    val threadHandler = Handler(Looper.getMainLooper())

    Thread {
      // getFont may do disk I/O, so it runs on this worker thread rather than during inflation.
      val typeface = ResourcesCompat.getFont(context, ViewIds.robotoRegular)
      // setTypeface has to run on the UI thread, so it is posted to the main-looper Handler.
      threadHandler.post { setTypeface(typeface) }
    }.start()

  }

}
