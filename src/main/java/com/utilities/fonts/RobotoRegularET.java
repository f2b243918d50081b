/*
 * Edit text that switches to a font resource after construction; each of the three constructors
 * calls init once the superclass is set up.
 */
package com.utilities.fonts;

import app.resources2.ViewIds;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

public class RobotoRegularET extends AppCompatEditText {

    public RobotoRegularET(Context context) {
        super(context);
        init( context);

    }

    public RobotoRegularET(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);

    }

    public RobotoRegularET(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init( context);

    }

    private void init(  Context context) {
        Handler handler = new Handler(Looper.getMainLooper());

        // Load the font off the main thread, then apply it on the main thread
        new Thread(() -> {
            // Each instance starts its own thread for this lookup, and until the posted task runs
            // the view shows its default typeface.
            Typeface typeFace = ResourcesCompat.getFont(context, ViewIds.viewRes3);
            handler.post(() -> setTypeface(typeFace));
        }).start();
    }
}
