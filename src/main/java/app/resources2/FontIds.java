package app.resources2;

import com.dorbedex.dorbedex.R;

/**
 * Font ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class FontIds
  {
    /**
     * Not final, so the value is read at run time.
     */
    public static int roboto_regular = R.font.roboto_regular;
  } // FontIds
