package resources;

import com.dorbedex.dorbedex.R;

/**
 * Layout ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class LayoutIds
  {
    /**
     * Not final, so callers read the R value at runtime instead of an inlined copy.
     */
    public static int activity_country_selection_list = R.layout.activity_country_selection_list;
  } // LayoutIds
