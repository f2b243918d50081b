package app.privacy

import android.graphics.drawable.Drawable

/**
 * One page of the data-privacy slides: its picture, its text and, when set, the link to read more.
 */
data class PrivacySlide(val image: Drawable, val text: String, val link: String?)
