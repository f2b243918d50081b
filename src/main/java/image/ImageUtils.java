/*
 * Loads and locates images referenced by a Uri for display. Sample sizes are powers of two chosen
 * so decoded dimensions fit within the screen diagonal from getScreenDiagonal. decodeRegion undoes
 * a display rotation on the requested rectangle, decodes it, then rotates and optionally scales
 * the result. getFileFromUri resolves a Uri to a File through its path, the media store or a
 * temporary cache copy, and getExifRotation turns the orientation tag into degrees.
 */
package image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageUtils {

    /**
     * Reads only the bounds, then doubles the sample size until both dimensions divided by it fit
     * within the screen diagonal. Example: a 4000x3000 image on a 1080x1920 screen (diagonal 2202)
     * gives 2, because 4000/2=2000. If the bounds cannot be read, the dimensions are not positive
     * and 1 is returned.
     */
    public static int calculateInSampleSize(Context context, Uri imageUri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            closeQuietly(inputStream);
        }

        int screenDiagonal = getScreenDiagonal(context);

        int inSampleSize = 1;
        // Integer division, so the result is always a power of two and a quotient equal to the
        // diagonal stops the loop.
        while (options.outHeight / inSampleSize > screenDiagonal || options.outWidth / inSampleSize > screenDiagonal) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Decodes the part of the image given by viewRect, which is in the coordinates of the image
     * after turning it by rotation degrees. The result is rotated and, when both view sizes are
     * positive, stretched to viewWidth by viewHeight. Returns null on an I/O error, out-of-memory,
     * or an IllegalArgumentException from the decoder.
     */
    public static Bitmap decodeRegion(Context context, Uri uri, Rect viewRect, int viewWidth, int viewHeight, int rotation) {

        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            final int width = regionDecoder.getWidth();
            final int height = regionDecoder.getHeight();

            Rect rect;
                // Rotating by -rotation about the origin leaves negative coordinates, which the
                // offset by image width or height brings back into range. Example: rotation 90 and
                // viewRect (0,0,100,50) give bounds (0,-100,50,0), then (0,height-100,50,height).
                if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(-rotation);
                RectF points = new RectF();
                matrix.mapRect(points, new RectF(viewRect));
                points.offset(points.left < 0 ? width : 0, points.top < 0 ? height : 0);
                rect = new Rect((int) points.left, (int) points.top, (int) points.right, (int) points.bottom);
            } else {
                rect = viewRect;
            }
            try {

                int screenDiagonal = getScreenDiagonal(context);
                int sampleSize = 1;

                // Same power-of-two rule as calculateInSampleSize, applied to the region only.
                while (rect.width() / sampleSize > screenDiagonal || rect.height() / sampleSize > screenDiagonal) {
                    sampleSize <<= 1;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;

                Bitmap regionBitmap = regionDecoder.decodeRegion(rect, options);
                Matrix matrix = new Matrix();
                boolean bitmapNeedsTobeTransformed = false;
                if (rotation != 0) {
                    matrix.postRotate(rotation);
                    bitmapNeedsTobeTransformed = true;
                }
                if (viewWidth > 0 && viewHeight > 0) {
                    // Rotated dimensions swap for quarter turns, so scaling matches the displayed
                    // orientation. Example: a 400x200 region rotated 90 becomes 200x400, and a
                    // 100x200 view scales both axes by 0.5.
                    RotatedBitmap rotatedBitmap = new RotatedBitmap(regionBitmap, rotation);
                    matrix.postScale((float) viewWidth / rotatedBitmap.getRotatedWidth(), (float) viewHeight / rotatedBitmap.getRotatedHeight());
                    bitmapNeedsTobeTransformed = true;
                }
                // With neither rotation nor a target size, the decoded region is returned without
                // a copy.
                if (bitmapNeedsTobeTransformed) {
                    return Bitmap.createBitmap(regionBitmap, 0, 0, regionBitmap.getWidth(), regionBitmap.getHeight(), matrix, true);
                }
                return regionBitmap;
            } catch (IllegalArgumentException ignore) { }
        } catch (IOException | OutOfMemoryError ignore) {
        } finally {
            closeQuietly(inputStream);
        }
        // Reached only after a caught failure; bitmap is never assigned, so this returns null.
        return bitmap;
    }

    /**
     * Example: 1080x1920 gives sqrt(4852800), about 2202.9, truncated to 2202.
     */
    public static int getScreenDiagonal(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        int height = point.y;

        double power = Math.pow(width, 2) + Math.pow(height, 2);
        return (int) Math.sqrt(power);
    }

    /**
     * File URIs map straight to their path. Content URIs try getMediaFilePath first, then a query
     * of DATA, or DISPLAY_NAME for gallery3d URIs. Null, other schemes, or no usable row give
     * null.
     */
    public static File getFileFromUri(Context context, Uri uri) {

        Cursor cursor = null;
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if ("content".equals(uri.getScheme())) {
            String[] fileColumns = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
            try {
                try {
                    // Any exception here, including a null cursor, falls through to the direct
                    // query below.
                    return new File(getMediaFilePath(context, uri));
                } catch (Exception e) {
                    cursor = context.getContentResolver().query(uri, fileColumns, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex;
                        if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        } else {
                            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        }

                        if (columnIndex != -1) {
                            String filePath = cursor.getString(columnIndex);
                            if (!TextUtils.isEmpty(filePath)) {
                                return new File(filePath);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (IllegalArgumentException ex) {
                return copyUriToTempFile(context, uri);
            } catch (SecurityException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Takes the first column of the first row as a document id and keeps the text after its last
     * colon. It then reads the DATA path of the external image with that _ID. Example: "image:42"
     * looks up 42. Failures throw and are handled by the caller.
     */
    private static String getMediaFilePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        String id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * A null file or a read failure returns 0.
     */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // We only recognize a subset of orientation tag values.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return ExifInterface.ORIENTATION_UNDEFINED;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * createTempFile puts a unique part between the "image" prefix and the "tmp" suffix and
     * creates the empty file.
     */
    private static String createTempImageFile(Context context) throws IOException {
        return File.createTempFile("image", "tmp", context.getCacheDir()).getAbsolutePath();
    }

    /**
     * Copies the Uri's content in 4096-byte chunks into a new cache file. Any I/O failure,
     * including a Uri that cannot be opened, returns null; both streams are closed either way.
     */
    private static File copyUriToTempFile(Context context, Uri uri) {

        if (uri == null) return null;

        InputStream instream = null;
        FileOutputStream outStream = null;
        try {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            instream = new FileInputStream(fileDescriptor);
            String desFileName = createTempImageFile(context);
            outStream = new FileOutputStream(desFileName);
            byte[] buffer = new byte[4096];
            int byteCount;
            while ((byteCount = instream.read(buffer)) != -1) outStream.write(buffer, 0, byteCount);
            return new File(desFileName);
        } catch (IOException ex) {
            return null;
        } finally {
            closeQuietly(instream);
            closeQuietly(outStream);
        }
    }
}
