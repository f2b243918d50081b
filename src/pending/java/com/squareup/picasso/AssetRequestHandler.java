/*
 * Serves image requests whose URI is a file URI rooted at android_asset by opening the named asset
 * as an Okio source and reporting it as loaded from disk.
 */
package com.squareup.picasso;

import static com.squareup.picasso.Picasso.LoadedFrom.DISK;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import okio.Okio;
import okio.Source;

import java.io.IOException;

/** A {@link RequestHandler} for retrieving images from the assets directory. */
class AssetRequestHandler extends RequestHandler {
    // Length of the "file:///android_asset/" prefix
    private static final int PREFIX_LENGTH = 22;

    private final Context context;
    private AssetManager assetManager;
    private final Object lock = new Object();

    AssetRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // Requires the file scheme and a first path segment of exactly android_asset; an empty
        // path fails the isEmpty check before get(0) is reached.
        return ("file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {

        // The AssetManager is fetched from the context on the first load and reused afterwards.
        if (assetManager == null) {
            synchronized (lock) {
                if (assetManager == null) {
                    assetManager = context.getAssets();
                }
            }
        }

        Source source = Okio.source(assetManager.open(getFilePath(request)));
        return new Result(source, DISK);
    }

    static String getFilePath(Request request) {
        return request.uri.toString().substring(PREFIX_LENGTH);
    }
}
