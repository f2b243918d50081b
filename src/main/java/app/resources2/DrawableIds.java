/*
 * Holds drawable resource ids as public static ints: fixed literals drawableRes1 to drawableRes57,
 * then named fields set from the app's R.drawable as the class initializes. No field is final, so
 * callers read whatever value a field holds at that moment, and none can be used as a switch case
 * label.
 */
package app.resources2;

import com.dorbedex.dorbedex.R;

public abstract class DrawableIds
  {
    /**
     * drawableRes1 to drawableRes26 rise from 2131231062 to 2131231299 with gaps, for example
     * 2131231065 then 2131231067, so consecutive field numbers are not consecutive ids.
     */
    public static int drawableRes1 = 2131231062;
    public static int drawableRes2 = 2131231063;
    public static int drawableRes3 = 2131231064;
    public static int drawableRes4 = 2131231065;
    public static int drawableRes5 = 2131231067;
    public static int drawableRes6 = 2131231072;
    public static int drawableRes7 = 2131231081;
    public static int drawableRes8 = 2131231082;
    public static int drawableRes9 = 2131231106;
    public static int drawableRes10 = 2131231116;
    public static int drawableRes11 = 2131231127;
    public static int drawableRes12 = 2131231128;
    public static int drawableRes13 = 2131231141;
    public static int drawableRes14 = 2131231142;
    public static int drawableRes15 = 2131231147;
    public static int drawableRes16 = 2131231171;
    public static int drawableRes17 = 2131231189;
    public static int drawableRes18 = 2131231190;
    public static int drawableRes19 = 2131231191;
    public static int drawableRes20 = 2131231192;
    public static int drawableRes21 = 2131231290;
    public static int drawableRes22 = 2131231292;
    public static int drawableRes23 = 2131231294;
    public static int drawableRes24 = 2131231297;
    public static int drawableRes25 = 2131231298;
    public static int drawableRes26 = 2131231299;
    /**
     * From drawableRes27 to drawableRes36 the literals alternate. Odd fields hold a low run
     * (2131230840, 2131230841, 2131230874, and so on), and even fields hold a high run
     * (2131231300, 2131231301, 2131231306, and so on). drawableRes27 holds the smallest value in
     * the class and drawableRes36 (2131231328) the largest.
     */
    public static int drawableRes27 = 2131230840;
    public static int drawableRes28 = 2131231300;
    public static int drawableRes29 = 2131230841;
    public static int drawableRes30 = 2131231301;
    public static int drawableRes31 = 2131230874;
    public static int drawableRes32 = 2131231306;
    public static int drawableRes33 = 2131230897;
    public static int drawableRes34 = 2131231309;
    public static int drawableRes35 = 2131230899;
    public static int drawableRes36 = 2131231328;
    /**
     * From drawableRes37 the literals rise in one run up to drawableRes57 = 2131231061, one below
     * drawableRes1. Sorted by value, the odd fields 27 to 35 and this run come before drawableRes1
     * to drawableRes26, and the even fields 28 to 36 come last. No two literals here are equal.
     */
    public static int drawableRes37 = 2131230911;
    public static int drawableRes38 = 2131230939;
    public static int drawableRes39 = 2131230982;
    public static int drawableRes40 = 2131230984;
    public static int drawableRes41 = 2131230985;
    public static int drawableRes42 = 2131230987;
    public static int drawableRes43 = 2131230989;
    public static int drawableRes44 = 2131230992;
    public static int drawableRes45 = 2131231003;
    public static int drawableRes46 = 2131231014;
    public static int drawableRes47 = 2131231030;
    public static int drawableRes48 = 2131231031;
    public static int drawableRes49 = 2131231032;
    public static int drawableRes50 = 2131231035;
    public static int drawableRes51 = 2131231037;
    public static int drawableRes52 = 2131231043;
    public static int drawableRes53 = 2131231044;
    public static int drawableRes54 = 2131231055;
    public static int drawableRes55 = 2131231056;
    public static int drawableRes56 = 2131231057;
    public static int drawableRes57 = 2131231061;

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int bannerPlaceholder = R.drawable.banner_placeholder;
    /**
     * Each named field from here on reads R.drawable, so editing the literal fields above never
     * changes any of them.
     */
    public static int bgImageDialogDark = R.drawable.bg_image_dialog_dark;
    public static int bgImageDialogLight = R.drawable.bg_image_dialog_light;
    public static int bullet_empty = R.drawable.bullet_empty;
    public static int bullet_filled = R.drawable.bullet_filled;
    public static int cardImageFrameBackground = R.drawable.card_image_frame_background;
    public static int circle = R.drawable.circle;
    public static int circle_user_primary = R.drawable.circle_user_primary;
    public static int drawable_edittext_with_border = R.drawable.drawable_edittext_with_border;
    public static int drawable_edittext_with_borderblack = R.drawable.drawable_edittext_with_borderblack;
    /**
     * edittext_backgroud_error keeps the spelling of the R entry it reads. Renaming the R entry
     * without the field breaks the build, since a reference to a missing R field does not compile.
     */
    public static int edittext_backgroud_error = R.drawable.edittext_backgroud_error;
    public static int edittext_background = R.drawable.edittext_background;
    public static int flashAuto = R.drawable.flash_auto;
    public static int flashOff = R.drawable.flash_off;
    public static int flashOn = R.drawable.flash_on;
    public static int googleIcon = R.drawable.google_icon;
    public static int home_as_up_indicator = R.drawable.home_as_up_indicator;
    public static int ic_device_android = R.drawable.ic_device_android;
    public static int ic_device_other = R.drawable.ic_device_other;
    public static int ic_notification_read = R.drawable.ic_notification_read;
    public static int ic_notification_unread = R.drawable.ic_notification_unread;
    public static int ic_notification_unread_responder = R.drawable.ic_notification_unread_responder;
    public static int ic_region_logged_in = R.drawable.ic_region_logged_in;
    public static int ic_region_selected = R.drawable.ic_region_selected;
    public static int ic_verified = R.drawable.ic_verified;
    public static int icCamera = R.drawable.ic_camera;
    public static int icGallery = R.drawable.ic_gallery;
    public static int icon_person_photo = R.drawable.icon_person_photo;
    public static int icRemovePhoto = R.drawable.ic_remove_photo;
    public static int icViewPhoto = R.drawable.ic_view_photo;
    public static int logoPlaceholder = R.drawable.logo_placeholder;
    public static int microsoftIcon = R.drawable.microsoft_icon;
    public static int ssoIcon = R.drawable.sso_icon;
    public static int tab_selected_background = R.drawable.tab_selected_background;
    public static int tab_unselected_background = R.drawable.tab_unselected_background;
  } // DrawableIds
