/*
 * Picasso Callback that ignores success and, on error, builds a fresh request for imageUrl with
 * the given error and placeholder drawables.
 */
package com.utilities

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class PicassoFallbackCallback(
    private val imageUrl: String,
    private val errorDrawableResource: Int,
    private val placeHolderDrawableResource: Int
) : Callback {
    override fun onSuccess() {}

    override fun onError(e: Exception){
        //PICASSO FALLBACK
        Picasso.get().load(imageUrl).error(errorDrawableResource).placeholder(placeHolderDrawableResource)
    }
}
