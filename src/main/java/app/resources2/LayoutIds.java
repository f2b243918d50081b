package app.resources2;

import com.dorbedex.dorbedex.R;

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

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int activity_verify_email_change_screen = R.layout.activity_verify_email_change_screen;
    public static int create_card_fragment = R.layout.create_card_fragment;
    public static int fragment_barcode_setting = R.layout.fragment_barcode_setting;
    public static int fragment_form = R.layout.fragment_form;
  } // LayoutIds
