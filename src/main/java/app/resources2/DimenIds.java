package app.resources2;

/**
 * Holds one id only; the class is abstract so it is never instantiated.
 */
public abstract class DimenIds
  {
    /**
     * Public and not final, so any code can reassign this value at run time.
     */
    public static int dimenRes1 = 2131165333;
  } // DimenIds
