/*
 * Copies view ids from the app's generated R.id into public static fields when the class is first
 * loaded. The fields are not final, so they are not compile-time constants and cannot serve as
 * switch case labels.
 */
package res;

import com.dorbedex.dorbedex.R;

/**
 * View ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class ViewIds
  {
    /**
     * Fields run alphabetically by name, ignoring case, and each name equals its R.id name; keep
     * new ids in that order.
     */
    public static int address_complete_layout = R.id.address_complete_layout;
    public static int address_table_layout = R.id.address_table_layout;
    public static int arrow_icon = R.id.arrow_icon;
    public static int arrow_sign = R.id.arrow_sign;
    /**
     * CamelCase names such as this one sort among the snake_case names by their letters alone.
     */
    public static int coordinatorLayout = R.id.coordinatorLayout;
    public static int country_name = R.id.country_name;
    public static int date_of_birth_text = R.id.date_of_birth_text;
    /**
     * Keeps the resource's camelCase spelling rather than the snake_case of its neighbors.
     */
    public static int emailParentContainer = R.id.emailParentContainer;
    public static int first_name_text = R.id.first_name_text;
    public static int full_name_bottom_view = R.id.full_name_bottom_view;
    public static int full_name_table_layout = R.id.full_name_table_layout;
    public static int full_name_text = R.id.full_name_text;
    public static int gender_linear_layout = R.id.gender_linear_layout;
    public static int gender_text = R.id.gender_text;
    public static int icon_camera = R.id.icon_camera;
    public static int icon_lock = R.id.icon_lock;
    public static int img_email_arrow_icon = R.id.img_email_arrow_icon;
    public static int last_name_text = R.id.last_name_text;
    public static int layout_update = R.id.layout_update;
    public static int linear_name = R.id.linear_name;
    public static int linear_rotate_left = R.id.linear_rotate_left;
    public static int linear_rotate_right = R.id.linear_rotate_right;
    public static int profile_image = R.id.profile_image;
    public static int rv_additional_email_address = R.id.rv_additional_email_address;
    public static int save = R.id.save;
    public static int scroll_view_profile = R.id.scroll_view_profile;
    public static int state_text = R.id.state_text;
    public static int street_text = R.id.street_text;
    public static int table_layout_country = R.id.table_layout_country;
    public static int table_layout_edit_email = R.id.table_layout_edit_email;
    public static int table_layout_edit_phone = R.id.table_layout_edit_phone;
    public static int take_profile = R.id.take_profile;
    public static int text_accept = R.id.text_accept;
    public static int text_cancel = R.id.text_cancel;
    public static int text_change = R.id.text_change;
    public static int toolbar = R.id.toolbar;
    public static int town_city_text = R.id.town_city_text;
    public static int tv_delete_account = R.id.tv_delete_account;
    public static int tv_profile_data = R.id.tv_profile_data;
    public static int update_button = R.id.update_button;
    public static int user_email = R.id.user_email;
    public static int user_phone = R.id.user_phone;
    /**
     * Adding a field here does not create the id: the R.id entry must already exist in a resource
     * file, or this line fails to compile.
     */
    public static int zip_code_text = R.id.zip_code_text;
  } // ViewIds
