/*
 * Pairs a bitmap with a rotation reduced modulo 360 (sign kept), and reports the dimensions and
 * drawing matrix of the bitmap as turned by that rotation.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotatedBitmap {

	private Bitmap bitmap;
	private int rotation;

	public RotatedBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	/**
	 * Odd multiples of 90 swap width and height; -90 gives -1, which also counts.
	 */
	private final boolean isQuarterTurned() {
		return (rotation / 90) % 2 != 0;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final int getRotatedHeight() {

		if (bitmap != null) {
			return isQuarterTurned() ? bitmap.getWidth() : bitmap.getHeight();
		}
		return 0;
	}

	/**
	 * Moves the bitmap's center to the origin, rotates, then moves it to the rotated center so the
	 * result starts at the top-left.
	 */
	public final Matrix getMatrix() {

		Matrix m = new Matrix();
		
		if (bitmap == null || rotation == 0) 
			return m;

		m.preTranslate(-(float)(bitmap.getWidth() / 2), -(float)(bitmap.getHeight() / 2));
		
		m.postRotate(rotation);
		
		m.postTranslate(getRotatedWidth() / 2f, getRotatedHeight() / 2f);
		
		return m;
	}

	public final int getRotation() {
		return rotation;
	}

	public final int getRotatedWidth() {
		if (bitmap != null) {
			return isQuarterTurned() ? bitmap.getHeight() : bitmap.getWidth();
		}
		return 0;
	}

	public final void recycle() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
