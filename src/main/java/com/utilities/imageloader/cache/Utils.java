/*
 * Provides static helpers for an on-disk image cache: picking a cache folder, sizing it from
 * filesystem statistics, closing streams and wiping cached files. getCacheDirectory prefers the
 * external app cache when storage is mounted and otherwise falls back to internal storage. Its
 * result can be passed to getCacheSizeInBytes, which creates the folder if it is missing.
 * clearImageCache recursively deletes the external cache directory through deleteDir, then asks
 * the ImageLoader singleton to clear its own cache.
 */
package com.utilities.imageloader.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.dorbedex.dorbedex.Id123Application;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class Utils {
    /**
     * Closes the specified stream.
     *
     * @param stream The stream to close.
     */
    static void closeQuietly(final Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (final IOException ignore) {
            // Ignore
        }
    }

    /**
     * Returns a subfolder named cacheDir under the chosen base directory without creating it, or
     * null when cacheDir is null or no base directory is available.
     */
    static File getCacheDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                appCacheDir = context.getExternalCacheDir();
            } catch (NullPointerException e) {
                // Fall back to the internal cache directory below
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir != null && cacheDir != null) {
            File individualCacheDir = new File(appCacheDir, cacheDir);
            return individualCacheDir;
        }
        return null;
    }

    static long getCacheSizeInBytes(File cacheDirFile, float cacheRatio, long maxAbsoluteLimitInBytes) {
        if (cacheDirFile != null && (cacheDirFile.exists() || cacheDirFile.mkdir())) {
            try {
                StatFs statFs = new StatFs(cacheDirFile.getPath());
                // The budget is cacheRatio of the whole volume, capped by maxAbsoluteLimitInBytes,
                // and halved free space is used if the budget exceeds free space. For example,
                // 1,000,000 blocks of 4096 bytes at ratio 0.02 gives about 81.9 MB, which a 50 MB
                // limit caps to 50 MB, and with only 40 MB free the result becomes 20 MB.
                long diskCacheSize = (long)(getBlockCount(statFs) * getBlockSize(statFs) *
                        cacheRatio);
                diskCacheSize = Math.min(diskCacheSize, maxAbsoluteLimitInBytes);
                long totalAvailableSize = getAvailableBlocks(statFs)*getBlockSize(statFs);

                if (diskCacheSize > totalAvailableSize) {
                    diskCacheSize = totalAvailableSize/2;
                }

                return diskCacheSize;

            } catch (IllegalArgumentException ex) {
                // StatFs throws IllegalArgumentException for an unusable path, so zero signals
                // failure here, as it does for a folder that could not be created.
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Deletes children depth-first and stops at the first failure, so a directory is removed only
     * once it is empty; a null or nonexistent path returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static void clearImageCache() {
        try {
            File cacheFileDir = Id123Application.Companion.getAppContext().getExternalCacheDir();

            if(cacheFileDir != null && cacheFileDir.isDirectory()) {
                deleteDir(cacheFileDir);
            } else {
                Timber.e("Cache directory is null or not a directory.");
            }
            // Runs whether or not the directory deletion succeeded, because the result of
            // deleteDir is ignored; any exception from either step is only logged.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.clearCache();
        } catch (Exception e) {
            Timber.e(e, "Failed to clear image cache.");
        }
    }

    private static long getAvailableBlocks(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }

    private static long getBlockCount(StatFs statFs) {
        return statFs.getBlockCountLong();
    }

    private static long getBlockSize(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }
}
