/*
 * Decodes the image bytes into the view only when the view's tag still equals the requested tag,
 * and falls back to the error drawable when no bytes arrived.
 */
package app.cards.adapter

import android.graphics.BitmapFactory
import android.widget.ImageView

internal fun setImageIfTagMatches(view: ImageView, tag: String?, bytes: ByteArray?, errorResId: Int) {
    if (view.tag != tag) return
    if (bytes != null) {
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        view.setImageBitmap(bitmap)
    } else {
        view.setImageResource(errorResId)
    }
}
