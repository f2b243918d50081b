package res;

import com.dorbedex.dorbedex.R;

/**
 * Menu ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class MenuIds
  {
    /**
     * Not final, so callers read the R value at runtime instead of an inlined copy.
     */
    public static int menu_profile = R.menu.menu_profile;
  } // MenuIds
