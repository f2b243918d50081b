package app.resources2;

import com.dorbedex.dorbedex.R;

/**
 * Style ids of the dialog themes; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class ThemeIds
  {
    /**
     * Not final, so callers read the id at run time and it can be reassigned.
     */
    public static int dialogStyle = R.style.dialogStyle;
  } // ThemeIds
