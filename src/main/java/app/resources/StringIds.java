package app.resources;

import com.dorbedex.dorbedex.R;

/**
 * String ids read by name; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class StringIds
  {
    /**
     * These fields are not final, so Java callers read the value at run time instead of a constant
     * inlined at compile time.
     */
    public static int errorDialogButton = R.string.errorDialogButton;
    public static int errorDialogTitle = R.string.errorDialogTitle;
    public static int networkErrorMessage = R.string.networkErrorMessage;
    public static int requestTimeoutMessage = R.string.requestTimeoutMessage;
  } // StringIds
