/*
 * Text view that shows the ViewIds.brittanySignature font. The one- and two-argument constructors
 * pass a null attribute set and a zero style to the three-argument one. That constructor loads the
 * font on a new thread and posts setTypeface back to the main looper, so the view is drawn in its
 * default typeface until the post runs.
 */
package com.utilities.fonts

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.resources2.ViewIds

class BrittanySignatureTV : AppCompatTextView {

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context) : this(context, null, 0)

  private fun init(context: Context) {

    val threadHandler = Handler(Looper.getMainLooper())

    Thread {
      // Loading a font resource can read from disk, so this call runs off the main thread.
      val typeface = ResourcesCompat.getFont(context, ViewIds.brittanySignature)
      // A view may only change on the UI thread, so the typeface is applied through a Handler
      // bound to the main looper.
      threadHandler.post { setTypeface(typeface) }
    }.start()

  }

}
