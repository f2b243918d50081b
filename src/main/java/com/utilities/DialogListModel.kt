/*
 * Holds one list row's text, icon and background colour.
 */
package com.utilities

import android.graphics.drawable.Drawable

class DialogListModel(@JvmField var text: String, @JvmField var icon: Drawable, var backgroundColor: Int)
