package app.resources2;

/**
 * Color ids; abstract so it is never instantiated, and every field is public and mutable.
 */
public abstract class ColorIds
  {
    /**
     * Values are not sorted. Entries 1 to 5 are larger than entries 6 to 31, so nothing may assume
     * ascending order by field number.
     */
    public static int colorRes1 = 2131100601;
    public static int colorRes2 = 2131100614;
    public static int colorRes3 = 2131100619;
    public static int colorRes4 = 2131100621;
    public static int colorRes5 = 2131100622;
    /**
     * From here the values rise again, from 2131099675 up to 2131100597.
     */
    public static int colorRes6 = 2131099675;
    public static int colorRes7 = 2131099676;
    public static int colorRes8 = 2131099677;
    public static int colorRes9 = 2131099686;
    public static int colorRes10 = 2131099695;
    public static int colorRes11 = 2131099696;
    public static int colorRes12 = 2131099738;
    public static int colorRes13 = 2131099740;
    public static int colorRes14 = 2131099741;
    public static int colorRes15 = 2131099792;
    public static int colorRes16 = 2131099804;
    public static int colorRes17 = 2131099805;
    public static int colorRes18 = 2131099806;
    public static int colorRes19 = 2131099807;
    public static int colorRes20 = 2131099818;
    public static int colorRes21 = 2131099828;
    public static int colorRes22 = 2131099843;
    public static int colorRes23 = 2131099853;
    public static int colorRes24 = 2131099864;
    public static int colorRes25 = 2131100525;
    public static int colorRes26 = 2131100546;
    public static int colorRes27 = 2131100547;
    public static int colorRes28 = 2131100558;
    public static int colorRes29 = 2131100582;
    public static int colorRes30 = 2131100585;
    public static int colorRes31 = 2131100597;
  } // ColorIds
