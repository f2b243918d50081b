package app.resources2;

import com.dorbedex.dorbedex.R;

/**
 * Holds one id only; the class is abstract so it is never instantiated.
 */
public abstract class DimenIds
  {
    /**
     * Public and not final, so any code can reassign this value at run time.
     */
    public static int dimenRes1 = 2131165333;

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int dividerHeight = R.dimen.dividerHeight;
  } // DimenIds
