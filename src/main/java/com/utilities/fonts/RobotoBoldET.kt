/*
 * Edit text that switches to the ViewIds.robotoBold font. Each constructor leads to init, which
 * loads the font on a background thread and then sets it on the main thread. Until that post runs,
 * text shows in the inherited typeface.
 */
package com.utilities.fonts

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import app.resources2.ViewIds

@Suppress("NAME_SHADOWING")
class RobotoBoldET : AppCompatEditText {

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  ) {
    init(context)
  }

  /**
   * Passing the editTextStyle attribute keeps the theme's edit-text look when the view is inflated
   * from XML; passing zero here would drop it.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.editTextStyle)

  /**
   * The code-only constructor passes zero as the style, so it does not get the editTextStyle
   * default.
   */
  constructor(context: Context) : this(context, null, 0)

  private fun init(context: Context) {

    val threadHandler = Handler(Looper.getMainLooper())

    Thread {
      // A null result from getFont leads to setTypeface(null), which leaves the default typeface
      // in place.
      val typeface = ResourcesCompat.getFont(context, ViewIds.robotoBold)
      threadHandler.post { setTypeface(typeface) }
    }.start()

  }

}
