package resources;

import com.dorbedex.dorbedex.R;

/**
 * Style ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class StyleIds
  {
    /**
     * Not final, so callers read the R value at runtime instead of an inlined copy.
     */
    public static int customDialog = R.style.customDialog;
  } // StyleIds
