package app.resources2;

/**
 * String ids; abstract so it is never instantiated, and its fields are public and mutable.
 */
public abstract class StringIds
  {
    /**
     * Values rise with field number but skip some numbers, for example 2131689476 and 2131689477
     * fall between entries 2 and 3.
     */
    public static int stringRes1 = 2131689474;
    public static int stringRes2 = 2131689475;
    public static int stringRes3 = 2131689478;
    public static int stringRes4 = 2131689479;
    public static int stringRes5 = 2131689481;
    public static int stringRes6 = 2131689482;
    public static int stringRes7 = 2131689483;
    public static int stringRes8 = 2131689486;
    public static int stringRes9 = 2131689487;
  } // StringIds
