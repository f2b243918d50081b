/*
 * Single-method callback for DialogOneButton's action, usable as a lambda.
 */
package com.utilities

fun interface DialogOneButtonClickListener {
  fun onButtonClicked()
}
