/*
 * Saves every bitmap the image loader delivers through Utils.saveImage, with the context
 * CardCreateFragment.getSaveContext gives for the held fragment; prepare and failure events are
 * ignored.
 */
package app.ui;

import android.graphics.Bitmap;

import com.utilities.Utils;
import com.utilities.imageloader.cache.ImageLoader;

class SaveBitmapCallbackAlt implements ImageLoader.BitmapLoadCallback {
    final CardCreateFragment cardCreateFragment;

    @Override
    public void onBitmapFailed() {
    }

    @Override
    public void onPrepareLoad() {
    }

    SaveBitmapCallbackAlt(CardCreateFragment cardCreateFragment) {
        this.cardCreateFragment = cardCreateFragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Utils.saveImage(CardCreateFragment.getSaveContext(cardCreateFragment), bitmap);
    }
}
