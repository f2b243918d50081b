/*
 * Image-loader callback that saves each loaded bitmap with Utils.saveImage, using the context
 * CardCreateFragment.getSaveContext returns for the fragment given at construction; prepare and
 * failure do nothing.
 */
package app.ui;

import android.graphics.Bitmap;

import com.utilities.Utils;
import com.utilities.imageloader.cache.ImageLoader;

class SaveBitmapCallback implements ImageLoader.BitmapLoadCallback {
    final CardCreateFragment cardCreateFragment;

    @Override
    public void onBitmapFailed() {
    }

    @Override
    public void onPrepareLoad() {
    }

    SaveBitmapCallback(CardCreateFragment cardCreateFragment) {
        this.cardCreateFragment = cardCreateFragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Utils.saveImage(CardCreateFragment.getSaveContext(cardCreateFragment), bitmap);
    }
}
