package app.resources2;

/**
 * View ids; the three values are consecutive, 2131296256 to 2131296258.
 */
public abstract class ViewIds
  {
    /**
     * Public and not final, so any code can reassign these values at run time.
     */
    public static int viewRes1 = 2131296256;
    public static int viewRes2 = 2131296257;
    public static int viewRes3 = 2131296258;
  } // ViewIds
