/*
 * Holds two consecutive fixed style resource id literals as static ints that are not final.
 */
package app.resources2;

public abstract class StyleIds
  {
    public static int styleRes1 = 2131886080;
    public static int styleRes2 = 2131886081;
  } // StyleIds
