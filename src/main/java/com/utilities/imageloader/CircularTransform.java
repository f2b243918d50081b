/*
 * Picasso transformation that crops a bitmap to its centered square and draws that square as an
 * anti-aliased circle on a new bitmap of the same size.
 */
package com.utilities.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircularTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

        // These offsets center the crop: a 400x300 bitmap gives size 300, x 50 and y 0.
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
        // createBitmap can return the source itself when nothing is cropped, so the input is
        // recycled only when a separate copy was made.
        if (squaredBitmap != bitmap) {
            bitmap.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The square is no longer needed once it has been drawn into result, which is all Picasso
        // receives.
        squaredBitmap.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key is a constant, so Picasso's cache treats every use of this transform as the same
        // one.
        return "circle";
    }
}
