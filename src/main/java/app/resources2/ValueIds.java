/*
 * Holds resource ids as public static ints: 110 fixed literals, valueRes1 to valueRes110, then
 * named fields that each read the app's R.layout as the class initializes. Every named field is a
 * layout id, so it fits calls that take a layout resource, such as inflating a view. No field is
 * final, so later reads see any reassignment, and no field can be a switch case label.
 */
package app.resources2;

import com.dorbedex.dorbedex.R;

public abstract class ValueIds
  {
    /**
     * Field order does not follow value. From valueRes1 to valueRes51, odd fields climb from
     * 2131558493 to 2131558530 while even fields climb from 2131558562 to 2131558601, so valueRes1
     * and valueRes2 are already 69 apart.
     */
    public static int valueRes1 = 2131558493;
    public static int valueRes2 = 2131558562;
    public static int valueRes3 = 2131558494;
    public static int valueRes4 = 2131558563;
    public static int valueRes5 = 2131558495;
    public static int valueRes6 = 2131558564;
    public static int valueRes7 = 2131558496;
    public static int valueRes8 = 2131558565;
    public static int valueRes9 = 2131558497;
    /**
     * valueRes10 jumps the even series from 2131558565 to 2131558571; gaps like this run through
     * every series in the class.
     */
    public static int valueRes10 = 2131558571;
    public static int valueRes11 = 2131558498;
    public static int valueRes12 = 2131558573;
    public static int valueRes13 = 2131558499;
    public static int valueRes14 = 2131558574;
    public static int valueRes15 = 2131558500;
    public static int valueRes16 = 2131558575;
    /**
     * valueRes17 jumps the odd series from 2131558500 to 2131558505.
     */
    public static int valueRes17 = 2131558505;
    public static int valueRes18 = 2131558576;
    public static int valueRes19 = 2131558506;
    public static int valueRes20 = 2131558579;
    public static int valueRes21 = 2131558507;
    public static int valueRes22 = 2131558580;
    public static int valueRes23 = 2131558508;
    public static int valueRes24 = 2131558581;
    public static int valueRes25 = 2131558509;
    public static int valueRes26 = 2131558582;
    public static int valueRes27 = 2131558510;
    public static int valueRes28 = 2131558583;
    public static int valueRes29 = 2131558511;
    public static int valueRes30 = 2131558585;
    public static int valueRes31 = 2131558512;
    public static int valueRes32 = 2131558586;
    public static int valueRes33 = 2131558513;
    public static int valueRes34 = 2131558587;
    public static int valueRes35 = 2131558514;
    public static int valueRes36 = 2131558588;
    public static int valueRes37 = 2131558517;
    public static int valueRes38 = 2131558590;
    public static int valueRes39 = 2131558519;
    public static int valueRes40 = 2131558591;
    public static int valueRes41 = 2131558521;
    public static int valueRes42 = 2131558594;
    public static int valueRes43 = 2131558523;
    public static int valueRes44 = 2131558598;
    public static int valueRes45 = 2131558524;
    public static int valueRes46 = 2131558599;
    public static int valueRes47 = 2131558526;
    public static int valueRes48 = 2131558600;
    public static int valueRes49 = 2131558528;
    public static int valueRes50 = 2131558601;
    public static int valueRes51 = 2131558530;
    /**
     * From valueRes52 to valueRes70 the pattern becomes a cycle of three. First comes a high value
     * (2131558680, 2131558682, 2131558699, and so on), then a value from a series starting at
     * 2131558429, then a value from a series starting at 2131558532.
     */
    public static int valueRes52 = 2131558680;
    /**
     * valueRes53 = 2131558429 is the smallest literal in the class, and valueRes70 = 2131558714 is
     * the largest.
     */
    public static int valueRes53 = 2131558429;
    public static int valueRes54 = 2131558532;
    public static int valueRes55 = 2131558682;
    public static int valueRes56 = 2131558430;
    public static int valueRes57 = 2131558534;
    public static int valueRes58 = 2131558699;
    public static int valueRes59 = 2131558431;
    public static int valueRes60 = 2131558535;
    public static int valueRes61 = 2131558700;
    public static int valueRes62 = 2131558432;
    public static int valueRes63 = 2131558536;
    public static int valueRes64 = 2131558702;
    public static int valueRes65 = 2131558433;
    public static int valueRes66 = 2131558537;
    public static int valueRes67 = 2131558712;
    public static int valueRes68 = 2131558434;
    public static int valueRes69 = 2131558538;
    public static int valueRes70 = 2131558714;
    public static int valueRes71 = 2131558435;
    /**
     * From valueRes71 the two-way alternation returns: odd fields climb from 2131558435 to
     * 2131558492, and even fields climb from 2131558539 to 2131558560.
     */
    public static int valueRes72 = 2131558539;
    public static int valueRes73 = 2131558436;
    public static int valueRes74 = 2131558540;
    public static int valueRes75 = 2131558440;
    public static int valueRes76 = 2131558541;
    public static int valueRes77 = 2131558441;
    public static int valueRes78 = 2131558542;
    public static int valueRes79 = 2131558442;
    public static int valueRes80 = 2131558544;
    public static int valueRes81 = 2131558443;
    public static int valueRes82 = 2131558545;
    public static int valueRes83 = 2131558445;
    public static int valueRes84 = 2131558546;
    public static int valueRes85 = 2131558446;
    public static int valueRes86 = 2131558547;
    public static int valueRes87 = 2131558447;
    public static int valueRes88 = 2131558548;
    public static int valueRes89 = 2131558449;
    public static int valueRes90 = 2131558549;
    public static int valueRes91 = 2131558450;
    public static int valueRes92 = 2131558551;
    public static int valueRes93 = 2131558456;
    public static int valueRes94 = 2131558552;
    public static int valueRes95 = 2131558465;
    public static int valueRes96 = 2131558553;
    public static int valueRes97 = 2131558466;
    public static int valueRes98 = 2131558554;
    public static int valueRes99 = 2131558482;
    public static int valueRes100 = 2131558555;
    public static int valueRes101 = 2131558483;
    public static int valueRes102 = 2131558556;
    public static int valueRes103 = 2131558484;
    public static int valueRes104 = 2131558557;
    public static int valueRes105 = 2131558485;
    public static int valueRes106 = 2131558558;
    public static int valueRes107 = 2131558486;
    public static int valueRes108 = 2131558559;
    /**
     * valueRes109 = 2131558492 sits one below valueRes1 = 2131558493, so the low series that ends
     * here leads straight into the one that opens the class. All 110 literals are distinct.
     */
    public static int valueRes109 = 2131558492;
    public static int valueRes110 = 2131558560;

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int activity_login_email_phone_numer = R.layout.activity_login_email_phone_numer;
    public static int activity_media_player = R.layout.activity_media_player;
    public static int activity_no_internet_connection = R.layout.activity_no_internet_connection;
    public static int activity_pass_code = R.layout.activity_pass_code;
    public static int activity_phone_verify_code = R.layout.activity_phone_verify_code;
    /**
     * Many fields from here on use camel-case names for snake-case R entries; for example,
     * activityCameraOverlay reads activity_camera_overlay. Search by the R name when tracing a
     * layout back to its field.
     */
    public static int activityCameraOverlay = R.layout.activity_camera_overlay;
    public static int add_request_layout = R.layout.add_request_layout;
    public static int avatarItemLayout = R.layout.avatar_item_layout;
    public static int barCodeScannerIdentityRequest = R.layout.bar_code_scanner_identity_request;
    public static int buttonListItem = R.layout.button_list_item;
    public static int cardItemLayout = R.layout.card_item_layout;
    /**
     * cardItemLayout2 reads card_item_layout2, an R entry separate from card_item_layout, so the
     * two fields are not interchangeable.
     */
    public static int cardItemLayout2 = R.layout.card_item_layout2;
    public static int constraintBold = R.layout.constraint_bold;
    public static int constraintTitles = R.layout.constraint_titles;
    public static int cropViewLayout = R.layout.crop_view_layout;
    public static int detailLayout = R.layout.detail_layout;
    public static int detailRowLayout = R.layout.detail_row_layout;
    public static int detailScreenLayout = R.layout.detail_screen_layout;
    public static int dialog_enter_code = R.layout.dialog_enter_code;
    public static int dialogBadRating = R.layout.dialog_bad_rating;
    public static int dialogButtonsLayout = R.layout.dialog_buttons_layout;
    public static int dialogGoodRating = R.layout.dialog_good_rating;
    public static int dialogImage = R.layout.dialog_image;
    public static int dialogLayout = R.layout.dialog_layout;
    public static int dialogListItem = R.layout.dialog_list_item;
    public static int dialogRateApp = R.layout.dialog_rate_app;
    public static int dialogTextInput = R.layout.dialog_text_input;
    public static int dialogYesNo = R.layout.dialog_yes_no;
    public static int fragment_about = R.layout.fragment_about;
    public static int fragment_add_signature = R.layout.fragment_add_signature;
    public static int fragment_app_stats = R.layout.fragment_app_stats;
    public static int fragment_change_email = R.layout.fragment_change_email;
    public static int fragment_id_card_widget = R.layout.fragment_id_card_widget;
    public static int fragment_learn_more = R.layout.fragment_learn_more;
    public static int fragment_my_cards = R.layout.fragment_my_cards;
    public static int fragment_my_devices = R.layout.fragment_my_devices;
    public static int fragment_region_list = R.layout.fragment_region_list;
    public static int fragmentTermsConditions = R.layout.fragment_terms_conditions;
    public static int frame_progress = R.layout.frame_progress;
    public static int gridItemLayout = R.layout.grid_item_layout;
    public static int includedListLayout = R.layout.included_list_layout;
    public static int instructionsDialog = R.layout.instructions_dialog;
    public static int item_card = R.layout.item_card;
    public static int item_region = R.layout.item_region;
    public static int linearBoldRegular = R.layout.linear_bold_regular;
    public static int linearImageTitle = R.layout.linear_image_title;
    public static int linearTitle = R.layout.linear_title;
    public static int listItemLayout = R.layout.list_item_layout;
    public static int listScreenLayout = R.layout.list_screen_layout;
    /**
     * listScreenLayout2 reads list_screen_layout2, an R entry separate from the one behind
     * listScreenLayout.
     */
    public static int listScreenLayout2 = R.layout.list_screen_layout2;
    public static int main_screen = R.layout.main_screen;
    public static int organisation_result = R.layout.organisation_result;
    public static int organizationRegionSwitchDialog = R.layout.organization_region_switch_dialog;
    public static int overlayLayout = R.layout.overlay_layout;
    public static int phoneLoginFragment = R.layout.phone_login_fragment;
    public static int profileHeaderLayout = R.layout.profile_header_layout;
    public static int progressDialog = R.layout.progress_dialog;
    public static int region_list_item = R.layout.region_list_item;
    public static int relativeDetail = R.layout.relative_detail;
    public static int relativeIconRow = R.layout.relative_icon_row;
    public static int relativeTwoTitle = R.layout.relative_two_title;
    public static int rippleItemLayout = R.layout.ripple_item_layout;
    public static int screenLayout = R.layout.screen_layout;
    public static int scrollListLayout = R.layout.scroll_list_layout;
    public static int scrollPanel = R.layout.scroll_panel;
    public static int signatureLayout = R.layout.signature_layout;
    public static int tab_pager = R.layout.tab_pager;
    public static int tab_pager_content = R.layout.tab_pager_content;
    public static int textRowLayout = R.layout.text_row_layout;
    /**
     * widgetIdCardLayout is the only named field here whose name does not echo its R entry; it
     * reads R.layout.mobile_card_widgets_id_card.
     */
    public static int widgetIdCardLayout = R.layout.mobile_card_widgets_id_card;
  } // ValueIds
