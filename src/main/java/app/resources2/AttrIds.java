package app.resources2;

import com.dorbedex.dorbedex.R;

/**
 * Holds ids only; the class is abstract so it is never instantiated.
 */
public abstract class AttrIds
  {
    /**
     * Fields are public and not final, so any code can reassign them at run time.
     */
    public static int attrRes1 = 2130772020;
    public static int attrRes2 = 2130772025;

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int slideIn = R.anim.slide_in;
  } // AttrIds
