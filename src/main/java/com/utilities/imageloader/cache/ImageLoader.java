package com.utilities.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

import timber.log.Timber;

/**
 * The app's image loader, over Picasso: loads a URL into an ImageView or hands the bitmap to a
 * callback. init builds the one Picasso instance, with a disk cache in the cache directory when
 * asked, and makes it Picasso's singleton too.
 */
public class ImageLoader {
    /**
     * Name passed to Utils.getCacheDirectory for the disk cache's directory.
     */
    private static final String CACHE_DIR = "images";
    /**
     * Upper bound of the disk cache: 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private static final long MAX_CACHE_BYTES = 50L * 1024 * 1024;
    private static ImageLoader instance;

    private final Picasso picasso;
    private final LruCache memoryCache;
    private final File cacheDir;

    /** Receives the bitmap of getBitmap, or of loadImage when one is passed. */
    public interface BitmapLoadCallback {
        void onPrepareLoad();

        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapFailed();
    }

    private ImageLoader(Context context, boolean diskCache) {
        // The memory cache is kept in a field so clearCache can empty it, and Picasso is given
        // this same instance.
        memoryCache = new LruCache(context.getApplicationContext());
        Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext()).memoryCache(memoryCache);
        // Without a disk cache, cacheDir stays null and clearCache then empties memory only.
        File dir = diskCache ? Utils.getCacheDirectory(context, CACHE_DIR) : null;
        if (dir != null) {
            // The disk cache size comes from Utils.getCacheSizeInBytes with a fraction of 0.1 and
            // the 50 MB cap.
            builder.downloader(new OkHttp3Downloader(dir, Utils.getCacheSizeInBytes(dir, 0.1f, MAX_CACHE_BYTES)));
        }
        cacheDir = dir;
        picasso = builder.build();
    }

    /**
     * Only the first call builds the loader; later calls change nothing, whatever their arguments.
     */
    public static synchronized void init(Context context, boolean diskCache) {
        if (instance == null) {
            instance = new ImageLoader(context, diskCache);
            try {
                // setSingletonInstance throws when Picasso's singleton already exists; the loader
                // then keeps its own instance and only logs.
                Picasso.setSingletonInstance(instance.picasso);
            } catch (IllegalStateException e) {
                Timber.d(e);
            }
        }
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            // Any use before init fails here with a clear message.
            throw new IllegalStateException("ImageLoader.init was not called");
        }
        return instance;
    }

    public void loadImage(String url, ImageView view, int height, int width, int placeholder) {
        loadImage(url, view, height, width, placeholder, null);
    }

    /** A zero size or placeholder is not applied; an empty URL shows the placeholder only. */
    public void loadImage(String url, ImageView view, int height, int width, int placeholder, BitmapLoadCallback callback) {
        // An empty URL becomes null, because Picasso rejects an empty path but shows the
        // placeholder for null.
        RequestCreator request = picasso.load(url == null || url.isEmpty() ? null : url);
        if (placeholder != 0) {
            request.placeholder(placeholder).error(placeholder);
        }
        // centerInside keeps the aspect ratio within width by height, and onlyScaleDown leaves a
        // smaller image at its own size.
        if (width > 0 && height > 0) {
            request.resize(width, height).centerInside().onlyScaleDown();
        }
        if (callback == null) {
            request.into(view);
            return;
        }
        // Called here, before the request, because Picasso's Callback has no prepare step.
        callback.onPrepareLoad();
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                Drawable drawable = view.getDrawable();
                // The bitmap is handed on only when the view holds a BitmapDrawable; otherwise the
                // callback hears nothing after onPrepareLoad.
                if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
                    callback.onBitmapLoaded(((android.graphics.drawable.BitmapDrawable) drawable).getBitmap());
                }
            }

            @Override
            public void onError(Exception e) {
                Timber.d(e);
                callback.onBitmapFailed();
            }
        });
    }

    /** Loads the bitmap of the URL and hands it to the callback. */
    public void getBitmap(String url, BitmapLoadCallback callback) {
        // An empty URL fails at once, without sending a request.
        if (url == null || url.isEmpty()) {
            callback.onBitmapFailed();
            return;
        }
        picasso.load(url).into(new BitmapTarget(callback));
    }

    /** Empties the memory cache and the disk cache. */
    public void clearCache() {
        // The memory cache is emptied even when there is no disk cache.
        memoryCache.clear();
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Picasso keeps only a weak reference to a Target, so each one is held here until it has
     * answered.
     */
    private static final java.util.Set<Target> PENDING = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    private static final class BitmapTarget implements Target {
        private final BitmapLoadCallback callback;

        BitmapTarget(BitmapLoadCallback callback) {
            this.callback = callback;
            // The target stays in PENDING until onBitmapLoaded or onBitmapFailed; onPrepareLoad
            // keeps it there.
            PENDING.add(this);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // It is removed before the callback runs, so the target is released even if the
            // callback throws.
            PENDING.remove(this);
            callback.onBitmapLoaded(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            PENDING.remove(this);
            Timber.d(e);
            callback.onBitmapFailed();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            callback.onPrepareLoad();
        }
    }
}
