/*
 * Holds a single fixed menu resource id literal as a static int that is not final.
 */
package app.resources2;

public abstract class MenuIds
  {
    public static int menuRes1 = 2130969706;
  } // MenuIds
