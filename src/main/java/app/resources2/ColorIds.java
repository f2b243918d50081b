/*
 * Holds color resource ids as public static ints in two groups: fixed literals colorRes1 to
 * colorRes31, and named fields set from the app's R.color when the class initializes. No field is
 * final, so any code can reassign one and later reads see the new value, and no field can serve as
 * a switch case label.
 */
package app.resources2;

import com.dorbedex.dorbedex.R;

public abstract class ColorIds
  {
    /**
     * These literals stay as written whatever ids R assigns in a given build. Field number does
     * not follow value: in ascending order the run goes colorRes6 through colorRes31 (2131099675
     * up to 2131100597), then colorRes1 through colorRes5 (2131100601 up to 2131100622).
     */
    public static int colorRes1 = 2131100601;
    public static int colorRes2 = 2131100614;
    public static int colorRes3 = 2131100619;
    public static int colorRes4 = 2131100621;
    public static int colorRes5 = 2131100622;
    /**
     * colorRes6 (2131099675) is the smallest literal here, and colorRes6 to colorRes8 are three
     * consecutive values.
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
    /**
     * At colorRes25 the values jump from 2131099864 to 2131100525, then keep rising up to
     * colorRes31; no two literals in this class are equal.
     */
    public static int colorRes25 = 2131100525;
    public static int colorRes26 = 2131100546;
    public static int colorRes27 = 2131100547;
    public static int colorRes28 = 2131100558;
    public static int colorRes29 = 2131100582;
    public static int colorRes30 = 2131100585;
    public static int colorRes31 = 2131100597;

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int black = R.color.black;
    /**
     * Each named field from here on takes its value from R.color, so it follows the build's
     * resource ids, unlike the literals above.
     */
    public static int button_bg = R.color.button_bg;
    public static int card_inactive_text = R.color.card_inactive_text;
    public static int co55 = R.color.co55;
    public static int colorAccent = R.color.colorAccent;
    public static int countdownNormal = R.color.countdownNormal;
    public static int countdownWarning = R.color.countdownWarning;
    public static int darkThemeText = R.color.darkThemeText;
    public static int device_selected_background = R.color.device_selected_background;
    public static int dialog_button_text = R.color.dialog_button_text;
    public static int dividerColor = R.color.dividerColor;
    public static int forgot_pin_link = R.color.forgot_pin_link;
    public static int grey_dark_alt_scanner_text = R.color.grey_dark_alt_scanner_text;
    public static int highlight = R.color.highlight;
    public static int highlightText = R.color.highlightText;
    public static int inputCancelButton = R.color.inputCancelButton;
    public static int lightThemeAccent = R.color.lightThemeAccent;
    public static int lightThemeDivider = R.color.lightThemeDivider;
    public static int lightThemeMessage = R.color.lightThemeMessage;
    /**
     * link_color and linkColor read two separate R.color entries, so choose by the R name rather
     * than by how alike the field names look.
     */
    public static int link_color = R.color.link_color;
    public static int linkColor = R.color.linkColor;
    public static int list_active_item_view_color = R.color.list_active_item_view_color;
    public static int list_item_background = R.color.list_item_background;
    public static int listBackground = R.color.listBackground;
    public static int listItemTint = R.color.listItemTint;
    public static int menu_item_text = R.color.menu_item_text;
    public static int menuTitleColor = R.color.menuTitleColor;
    public static int negativeButton = R.color.negativeButton;
    public static int notification_selected_background = R.color.notification_selected_background;
    public static int positiveButton = R.color.positiveButton;
    public static int progressBackground = R.color.progressBackground;
    public static int red_alt_error_text = R.color.red_alt_error_text;
    public static int side_bar_letter_color = R.color.side_bar_letter_color;
    public static int snackbar_error = R.color.snackbar_error;
    public static int snackbar_success = R.color.snackbar_success;
    public static int status_bar = R.color.status_bar;
    public static int termsLink = R.color.termsLink;
  } // ColorIds
