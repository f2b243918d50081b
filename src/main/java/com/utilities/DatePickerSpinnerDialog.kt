/*
 * Shows a date picker dialog with the calendar view turned off and a custom inflated title view in
 * place of the default title. Both constructors build the same title view. setPermanentTitle
 * stores a text, and onDateChanged writes that stored text back after every date change so the
 * title does not change with the date.
 */
package com.utilities

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import app.resources2.ResourceIds
import app.resources2.ValueIds

class DatePickerSpinnerDialog : DatePickerDialog {

  /**
   * Inflated once in each constructor and kept, so onDateChanged and setPermanentTitle both update
   * the text view inside the same title layout.
   */
  private var titleView: View
  private var title: CharSequence? = null

  @SuppressLint("InflateParams")
  constructor(context: Context?, callBack: OnDateSetListener?, year: Int, monthOfYear: Int, dayOfMonth: Int) : super(context!!, THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth) {
    titleView = layoutInflater.inflate(ValueIds.valueRes97, null)
    // Turns off the calendar view beside the spinner fields.
    datePicker.calendarViewShown = false
    setCustomTitle(titleView)
  }

  @SuppressLint("InflateParams")
  constructor(context: Context?, callBack: OnDateSetListener?, year: Int, monthOfYear: Int, dayOfMonth: Int, themeResId: Int) : super(context!!, themeResId, callBack, year, monthOfYear, dayOfMonth) {
    titleView = layoutInflater.inflate(ValueIds.valueRes97, null)
    datePicker.calendarViewShown = false
    setCustomTitle(titleView)
  }

  /**
   * After the superclass handles the change, the stored title goes to both the dialog title and
   * the custom title text. If setPermanentTitle was never called, both get null.
   */
  override fun onDateChanged(view: DatePicker, year: Int, month: Int, day: Int) {
    super.onDateChanged(view, year, month, day)

    setTitle(title)
    val titleTextView = titleView.findViewById<TextView>(ResourceIds.dialogTitleText)
    titleTextView.text = title
  }

  /**
   * Stores the text for later date changes and shows it at once in the custom title view.
   */
  fun setPermanentTitle(title: CharSequence?) {
    this.title = title
    val textView = titleView.findViewById<TextView>(ResourceIds.dialogTitleText)
    textView.text = title
  }
}
