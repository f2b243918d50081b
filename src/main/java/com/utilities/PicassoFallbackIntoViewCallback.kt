/*
 * Picasso Callback that ignores success and, when a load fails, loads imageUrl again into view,
 * showing the placeholder while loading and the error drawable if that attempt also fails.
 */
package com.utilities

import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class PicassoFallbackIntoViewCallback(
    private val imageUrl: String,
    private val errorDrawableResource: Int,
    private val placeHolderDrawableResource: Int,
    private val view : AppCompatImageView
) : Callback {
    override fun onSuccess() {}

    override fun onError(e: Exception){
        //PICASSO FALLBACK
        Picasso.get().load(imageUrl).error(errorDrawableResource).placeholder(placeHolderDrawableResource).into(view)
    }
}
