/*
 * Image-loader callback tied to a CardCreateFragment that does nothing on prepare, on load or on
 * failure, so any loaded bitmap is ignored.
 */
package app.ui;

import android.graphics.Bitmap;

import com.utilities.imageloader.cache.ImageLoader;

class EmptyBitmapCallback implements ImageLoader.BitmapLoadCallback {
    final CardCreateFragment cardCreateFragment;

    @Override
    public void onBitmapFailed() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }

    @Override
    public void onPrepareLoad() {
    }

    EmptyBitmapCallback(CardCreateFragment cardCreateFragment) {
        this.cardCreateFragment = cardCreateFragment;
    }
}
