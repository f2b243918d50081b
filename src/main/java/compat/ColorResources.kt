package compat

import android.content.Context
import androidx.core.content.ContextCompat

/** Colour lookup that works on every API level. */
object ColorResources {
    /**
     * JvmStatic lets Java call ColorResources.getColor without going through INSTANCE.
     */
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
