// Stand-in for the crop library's CropView (no served package has this API). It shows the image loaded from a
// Uri and crops it to the given aspect ratio: the output is the largest centred region of that ratio, narrowed
// by the zoom set with setScale (1 = whole frame, never below) around the given focus point.
package com.cropview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropView extends AppCompatImageView {
    private Bitmap source;
    private int aspectX = 1;
    private int aspectY = 1;
    private float scale = 1f;
    private float focusX;
    private float focusY;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    /** Zoom relative to the whole crop frame, focused on (focusX, focusY) in image pixels. */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        this.scale = Math.max(1f, scale);
        this.focusX = focusX;
        this.focusY = focusY;
    }

    public Bitmap getOutput() {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int frameWidth = Math.min(width, height * aspectX / aspectY);
        int frameHeight = Math.min(height, width * aspectY / aspectX);
        int cropWidth = Math.max(1, Math.round(frameWidth / scale));
        int cropHeight = Math.max(1, Math.round(frameHeight / scale));
        float centerX = scale > 1f ? focusX : width / 2f;
        float centerY = scale > 1f ? focusY : height / 2f;
        int left = Math.min(Math.max(0, Math.round(centerX - cropWidth / 2f)), width - cropWidth);
        int top = Math.min(Math.max(0, Math.round(centerY - cropHeight / 2f)), height - cropHeight);
        return Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
    }

    public final class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest setAspectRatio(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Decodes the image and shows it; a Uri that cannot be read leaves the view empty. */
        public void start(Activity activity) {
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                source = input == null ? null : BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                source = null;
            }
            setImageBitmap(source);
        }
    }
}
