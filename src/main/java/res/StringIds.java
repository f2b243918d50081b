package res;

import com.dorbedex.dorbedex.R;

/**
 * String ids read by name; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class StringIds
  {
    /**
     * Not final, so callers read the R value at runtime instead of an inlined copy.
     */
    public static int medium = R.string.medium;
  } // StringIds
