/*
 * Holds resource ids: three consecutive fixed literals (2131296256 to 2131296258), then named
 * fields read from R.id and R.font as the class initializes, none of them final.
 */
package app.resources2;

import com.dorbedex.dorbedex.R;

public abstract class ViewIds
  {
    public static int viewRes1 = 2131296256;
    public static int viewRes2 = 2131296257;
    public static int viewRes3 = 2131296258;

    /**
     * Read by name; each holds the app's R value of the same resource.
     */
    public static int add_photo = R.id.add_photo;
    /**
     * brittanySignature reads R.font, so it is a font id rather than a view id and belongs with
     * font lookups, not findViewById.
     */
    public static int brittanySignature = R.font.brittany_signature;
    public static int cancel_photo = R.id.cancel_photo;
    public static int card_photo = R.id.card_photo;
    public static int delete_card = R.id.delete_card;
    public static int form_container = R.id.form_container;
    public static int get_help = R.id.get_help;
    public static int learn_more = R.id.learn_more;
    public static int menu_agree = R.id.menu_agree;
    public static int menu_confirm = R.id.menu_confirm;
    public static int menu_next = R.id.menu_next;
    /**
     * messageFont, roboto_regular and robotoRegular all read R.font.roboto_regular and so hold the
     * same id. Reassigning one of them leaves the other two unchanged.
     */
    public static int messageFont = R.font.roboto_regular;
    public static int retake_photo = R.id.retake_photo;
    public static int roboto_regular = R.font.roboto_regular;
    public static int robotoBold = R.font.roboto_bold;
    public static int robotoRegular = R.font.roboto_regular;
    public static int rotate_left = R.id.rotate_left;
    public static int rotate_right = R.id.rotate_right;
    public static int signature_button = R.id.signature_button;
    public static int signature_view = R.id.signature_view;
    public static int submit_card = R.id.submit_card;
    public static int submit_update = R.id.submit_update;
    public static int use_photo = R.id.use_photo;
  } // ViewIds
