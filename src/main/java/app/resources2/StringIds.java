/*
 * Holds string resource ids as public static ints: nine fixed literals, stringRes1 to stringRes9,
 * then named fields set from the app's R as the class initializes. One of the named fields reads
 * R.menu rather than R.string. No field is final, so a reassignment anywhere changes what later
 * reads see.
 */
package app.resources2;

import com.dorbedex.dorbedex.R;

public abstract class StringIds
  {
    /**
     * The literals rise with gaps, for example 2131689474 and 2131689475 followed by 2131689478,
     * so field numbers do not map to consecutive ids.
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

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int accessibility_button_description = R.string.accessibility_button_description;
    public static int accessibility_country_region = R.string.accessibility_country_region;
    public static int accessibility_edit_phone_number = R.string.accessibility_edit_phone_number;
    public static int accessibility_email = R.string.accessibility_email;
    public static int accessibility_form_entry_description = R.string.accessibility_form_entry_description;
    public static int accessibility_full_name = R.string.accessibility_full_name;
    public static int accessibility_info_text = R.string.accessibility_info_text;
    public static int accessibility_profile_photo = R.string.accessibility_profile_photo;
    public static int addcredential_selection_barcode = R.string.addcredential_selection_barcode;
    public static int app_type = R.string.app_type;
    public static int caption_hint = R.string.caption_hint;
    public static int caption_label = R.string.caption_label;
    public static int collapsed = R.string.collapsed;
    public static int common_info = R.string.common_info;
    public static int cta_cancel = R.string.cta_cancel;
    public static int delete_app_account = R.string.delete_app_account;
    public static int edit_profile = R.string.edit_profile;
    public static int enter_phone_number = R.string.enter_phone_number;
    public static int expanded = R.string.expanded;
    public static int first_name = R.string.first_name;
    public static int full_name = R.string.full_name;
    public static int language = R.string.language;
    public static int last_name = R.string.last_name;
    public static int my_account = R.string.my_account;
    public static int remove = R.string.remove;
    public static int remove_email_message = R.string.remove_email_message;
    public static int remove_email_title = R.string.remove_email_title;
    public static int select_country = R.string.select_country;
    public static int select_gender = R.string.select_gender;
    public static int select_photo = R.string.select_photo;
    public static int take_photo = R.string.take_photo;
    /**
     * termsConditionsMenu takes its value from R.menu.terms_conditions_menu, so it holds a menu
     * resource id, and code that reads it must treat it as a menu id rather than a string id.
     */
    public static int termsConditionsMenu = R.menu.terms_conditions_menu;
    public static int this_account_registered_in = R.string.this_account_registered_in;
    /**
     * The field keeps the spelling of the R entry it reads; the two names must change together,
     * since a reference to a missing R field does not compile.
     */
    public static int three_month_activitiy_switch_no = R.string.three_month_activitiy_switch_no;
    public static int title_take_photo = R.string.title_take_photo;
    public static int widgets_settings = R.string.widgets_settings;
  } // StringIds
