package com.utilities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup

/**
 * Obtaining parcelables from intents need to differentiate between platforms.
 *
 * This method surpresses the warning and determines the correct version of the method
 * to use at runtime based on Android SDK level
 */
@SuppressLint("InlinedApi")
inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? {
    // From API 33 the typed overload checks the class itself. Older levels fall back to the
    // untyped call, whose result is cast to T.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra(key)
    }
}

/**
 * Obtaining parcelables from bundles need to differentiate between platforms.
 *
 * This method surpresses the warning and determines the correct version of the method
 * to use at runtime based on Android SDK level
 */
@SuppressLint("InlinedApi")
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? {
    // Same split as the Intent version. Below API 33 a stored value of another type fails only at
    // the cast to T.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }
}

/**
 * set Fragment Full Screen
 */
fun androidx.fragment.app.DialogFragment.setFullScreen() {
    // Width fills the window and height follows the content. Nothing is done while the dialog is
    // null, for example before onCreateDialog.
    dialog?.window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
}

/**
 * set Fragment Percent Width Screen
 */
fun androidx.fragment.app.DialogFragment.setWidthPercent(percentage: Int) {
    // Integer percent turned into a fraction, so 80 gives 0.8. Values over 100 make the dialog
    // wider than the screen.
    val percent = percentage.toFloat() / 100
    // The system display metrics give the full screen width, not the width of the window.
    val dm = Resources.getSystem().displayMetrics
    val rect = dm.run { Rect(0, 0, widthPixels, heightPixels) }
    // For example, 1080 px wide at 80 percent gives 864 px, cut to a whole number on the next
    // line.
    val percentWidth = rect.width() * percent
    dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}
