package app.resources2;

/**
 * Holds ids only; the class is abstract so it is never instantiated.
 */
public abstract class LayoutIds
  {
    /**
     * Not final, so any code that assigns this changes it for every later reader.
     */
    public static int layoutRes1 = 2130903045;
    public static int layoutRes2 = 2130903046;
  } // LayoutIds
