package com.utilities

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The field for a verification code: digits only, six at most. */
class OtpEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        // Set after the XML attributes are applied, so this replaces any inputType given in a
        // layout.
        inputType = InputType.TYPE_CLASS_NUMBER
        // Replaces every filter, including a maxLength from XML. Pasted or typed text is cut at
        // six characters.
        filters = arrayOf(InputFilter.LengthFilter(6))
    }
}
