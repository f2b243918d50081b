/*
 * Builds, shows and styles the app's dialogs, mostly from constructors, and also drives an
 * in-layout email chooser and a rating flow reached through openRatingDialog. Most constructors
 * follow one sequence: configure an AlertDialog.Builder or inflate a custom layout, create and
 * show the dialog, then restyle the message font and button colors, and call DialogHelper.secure
 * unless the package is "com.staging.id123.app". User choices go back through IDialogBoxListener,
 * IDialogAskPermission or IDialogRemoveProfilePhoto callbacks. Several custom dialogs share the
 * DashboardNativeActivity flag as a one-at-a-time lock: they show only while it is clear, set it
 * on show and clear it when a button closes them. The selectedData and position fields keep the
 * last list pick made on an instance.
 */
package com.utilities;

import app.resources2.AttrIds;
import app.resources2.ColorIds;
import app.resources2.DrawableIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds2;
import resources.StyleIds;
import app.resources2.ValueIds;
import app.resources2.ViewIds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.DialogListAdapter;
import app.prefs.EncryptedPrefs;
import app.settings.InfoWebViewFragment;

import com.dorbedex.dorbedex.DashboardNativeActivity;
import com.dorbedex.dorbedex.Id123Application;
import com.zenmedex.model.Organization;
import com.utilities.imageloader.cache.ImageLoader;

import helpers.DialogHelper;
import timber.log.Timber;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Constructors do their work as side effects; instance state is only the photo-option list dialog
 * reference and the last-pick fields.
 */
public class DialogBox
{
    /**
     * Holds the photo-option list dialog so its own item handler can dismiss it and remove its
     * listener; the email chooser constructor also checks it before adding a focus hook.
     */
    private DialogBoxList dialog = null;

    /**
     * Creates an instance without showing anything, which the instance methods openRatingDialog
     * and setDialogMessageTextViewFont need.
     */
    public DialogBox()
    {
    }

    /**
     * Fills an existing header rather than opening a dialog: heading becomes the text, and
     * subHeading is handed to the shared ImageLoader as the image source for detailHeaderImage.
     */
    public DialogBox(String heading, String subHeading,
                     ImageView detailHeaderImage, TextView detailHeaderTextView,
                     boolean addSpellingFor1Or2 )
    {
        if(addSpellingFor1Or2)
        {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < heading.length(); i++)
            {
                builder.append(heading.charAt(i)).append("\u00A0");
            }
            detailHeaderTextView.setContentDescription(builder);
        }
        detailHeaderTextView.setText(heading);
        // post defers the load until after layout, so getHeight and getWidth report the measured
        // size instead of 0.
        detailHeaderImage.post(() -> ImageLoader.getInstance().loadImage(subHeading, detailHeaderImage, detailHeaderImage.getHeight(), detailHeaderImage.getWidth(), 0));
    }

    /**
     * One-button message dialog that back presses and outside taps cannot dismiss; the button
     * reports onDialogOkPressed.
     */
    public DialogBox(Context mContext,String msg, String okText, final IDialogBoxListener dialogListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, StyleIds.customDialog);
        alert.setCancelable(false);
        alert.setMessage(msg);

        alert.setPositiveButton(okText, (dialog, whichButton) -> dialogListener.onDialogOkPressed());

        AlertDialog a = alert.create();
        // requestWindowFeature has to run before show, when the window's content is installed.
        a.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        // show must come before the font and color changes because AlertDialog builds its message
        // view and buttons only when shown; getButton returns null before that.
        a.show();
        setDialogMessageTextViewFont(a, mContext);
        a.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(ColorIds.positiveButton, null));
        // requireNonNull throws if the application instance is not available; DialogHelper.secure
        // runs for every package name except "com.staging.id123.app".
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(a);
        }
    }

    /**
     * Plain list dialog: a tap stores the item text and index in selectedData and position, then
     * reports both with null terms and organization; the builder's item handling closes the
     * dialog.
     */
    public DialogBox(Context context, String title, String[] values, final IDialogBoxListener dialogListener)
    {
        final CharSequence[] finalValues = values;
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        alert.setItems(values, (dialog, which) -> {
            selectedData = finalValues[which].toString();
            position = which;
            dialogListener.getListSelectData(which, selectedData, null, null);
        });
        alert.setTitle(title);

        AlertDialog a = alert.create();
        // FLAG_SECURE is set before show so the window is marked secure from its first frame,
        // which keeps its content out of screenshots and non-secure displays.
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            Objects.requireNonNull(a.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        a.show();
        // A list dialog has no message view, so the font call fails inside
        // setDialogMessageTextViewFont and is ignored there.
        setDialogMessageTextViewFont(a, context);
        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(a);
        }
    }

    /**
     * List-picking dialog with the value equal to checkedValue marked; a tap picks and closes, as
     * in the plain list dialog.
     */
    public DialogBox(Context context, String title, String[] values, String checkedValue, final IDialogBoxListener dialogListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        // indexOf returns -1 when checkedValue is absent or null, leaving no item marked; for
        // values {"A","B","C"} and checkedValue "B", item 1 starts marked.
        alert.setSingleChoiceItems(values, java.util.Arrays.asList(values).indexOf(checkedValue), (dialog, which) -> {
            selectedData = values[which];
            position = which;
            // Single-choice items do not close the dialog on a tap, so it is dismissed here before
            // the listener runs.
            dialog.dismiss();
            dialogListener.getListSelectData(which, selectedData, null, null);
        });
        alert.setTitle(title);

        AlertDialog a = alert.create();
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            Objects.requireNonNull(a.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        a.show();
        setDialogMessageTextViewFont(a, context);
        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(a);
        }
    }

    /**
     * Lists the organization's card names in card order, so the tapped index also indexes
     * getCards(); the callback passes that card's terms and conditions along with the
     * organization.
     */
    public DialogBox(Context context, String title, Organization organization, final IDialogBoxListener dialogListener)
    {
        ArrayList<String> cardTitles = new ArrayList<>();
        for (int i = 0; i < organization.getCards().size(); i++)
        {
            cardTitles.add(organization.getCards().get(i).getCardName());
        }
        CharSequence[] cardArr = cardTitles.toArray(new String[cardTitles.size()]);

        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        final CharSequence[] finalValues = cardArr;
        alert.setItems(cardArr, (dialog, which) -> {
            selectedData = finalValues[which].toString();
            position = which;
            // position is written just above, so get(position) is the tapped card.
            dialogListener.getListSelectData(which,
                    selectedData,
                    organization.getCards().get(position).getTermsConditions(),
                    organization);

        });
        alert.setTitle(title);

        AlertDialog a = alert.create();
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            Objects.requireNonNull(a.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        a.show();
        setDialogMessageTextViewFont(a, context);
        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(a);
        }
    }

    public DialogBox(Context context, String title, String message, String buttonText, final IDialogBoxListener dialogListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(message);

        // the single button reports as a cancel to the listener
        alert.setPositiveButton(buttonText, (dialog, whichButton) -> dialogListener.onDialogCancelPressed());

        // Nothing is shown when the host Activity is finishing; the context must be an Activity or
        // this cast throws ClassCastException.
        if(!((Activity) context).isFinishing())
        {
            AlertDialog dialog = alert.create();
            if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
            {
                Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            if(!dialog.isShowing())
            {
                dialog.show();
            }
            else
            {
                dialog.dismiss();
            }
            setDialogMessageTextViewFont(dialog, context);
            // The button exists only after show, so it is recolored here rather than on the
            // builder.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(ColorIds.positiveButton, null));
            if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
            {
                DialogHelper.secure(dialog);
            }
        }
    }

    /**
     * When isNoTitle is true the title is neither set nor given a title bar; otherwise dialogTitle
     * is passed through Utils.fontForTitle first.
     */
    public DialogBox(Context context, String dialogTitle, String dialogMessage, String okDesc, String noDesc, IDialogBoxListener dialogBoxListener, boolean isNoTitle)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        if(!isNoTitle)
        {
            alert.setTitle(Utils.fontForTitle(dialogTitle));
        }
        alert.setCancelable(false);
        alert.setMessage(dialogMessage);

        // OK maps to onDialogOkPressed and the negative button to onDialogCancelPressed;
        // AlertDialog closes the dialog after either button's handler.
        alert.setPositiveButton(okDesc, (dialog, whichButton) -> dialogBoxListener.onDialogOkPressed());

        alert.setNegativeButton(noDesc, (dialog, whichButton) -> dialogBoxListener.onDialogCancelPressed());


        AlertDialog dialog = alert.create();

        if(isNoTitle){
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.show();
        setDialogMessageTextViewFont(dialog, context);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(ColorIds.positiveButton, null));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(ColorIds.negativeButton, null));
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Same two-button confirm, but the title bar is dropped when dialogTitle is empty: "" gives a
     * message-only dialog, while "Delete" keeps its title.
     */
    public DialogBox(Context context, String dialogTitle, String dialogMessage, String okDesc, String noDesc, IDialogBoxListener dialogBoxListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        alert.setTitle(Utils.fontForTitle(dialogTitle));
        alert.setCancelable(false);
        alert.setMessage(dialogMessage);

        alert.setPositiveButton(okDesc, (dialog, whichButton) -> dialogBoxListener.onDialogOkPressed());

        alert.setNegativeButton(noDesc, (dialog, whichButton) -> dialogBoxListener.onDialogCancelPressed());


        AlertDialog dialog = alert.create();

        if (dialogTitle.isEmpty())
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // A dialog just returned by create is not yet showing, so this branch shows it and
        // recolors the buttons, which exist only after show.
        if (!dialog.isShowing())
        {
            dialog.show();
            dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(ColorIds.positiveButton, null));
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(ColorIds.negativeButton, null));
        }

        setDialogMessageTextViewFont(dialog, context);
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * okColor and noColor are ARGB color values applied straight to the button text, not color
     * resource ids.
     */
    public DialogBox(Context context, String dialogTitle,
                     String dialogMessage, String okDesc, String noDesc,
                     @ColorInt int okColor, @ColorInt int noColor,
                     IDialogBoxListener dialogBoxListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        alert.setTitle(Utils.fontForTitle(dialogTitle));
        alert.setCancelable(false);
        alert.setMessage(dialogMessage);

        alert.setPositiveButton(okDesc, (dialog, whichButton) -> dialogBoxListener.onDialogOkPressed());

        alert.setNegativeButton(noDesc, (dialog, whichButton) -> dialogBoxListener.onDialogCancelPressed());


        AlertDialog dialog = alert.create();
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        dialog.show();
        setDialogMessageTextViewFont(dialog, context);

        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(okColor);
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(noColor);
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Two-button titled confirm with FLAG_SECURE set before show outside staging and theme colors
     * on its buttons; the photo-option dialog uses it to confirm photo removal.
     */
    public DialogBox(Context context, String dialogTitle, String dialogMessage,
                     String okDesc, String noDesc, boolean devMode, IDialogBoxListener dialogBoxListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, StyleIds.customDialog);
        alert.setTitle(Utils.fontForTitle(dialogTitle));
        alert.setCancelable(false);
        alert.setMessage(dialogMessage);

        alert.setPositiveButton(okDesc, (dialog, whichButton) -> dialogBoxListener.onDialogOkPressed());

        alert.setNegativeButton(noDesc, (dialog, whichButton) -> dialogBoxListener.onDialogCancelPressed());


        AlertDialog dialog = alert.create();
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        dialog.show();
        setDialogMessageTextViewFont(dialog, context);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(ColorIds.positiveButton, null));
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(ColorIds.negativeButton, null));
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Custom image dialog from the dialogImage layout over a transparent window, so the layout's
     * own background drawable gives the visible frame; its single okay view reports
     * onDialogCancelPressed.
     */
    public DialogBox(Context context, String dialogMessage, Bitmap thumbnailImage, boolean darkTheme, boolean spellOut, boolean isSmallImage, IDialogBoxListener listener)
    {
        Dialog dialog = new Dialog(context, StyleIds.customDialog);
        Activity activity = (Activity) context;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(ValueIds.dialogImage);
        LinearLayout llBackgroundImageContainer = dialog.findViewById(ResourceIds.llBackgroundImageContainer);
        ImageView ivThumbnail = dialog.findViewById(ResourceIds.ivThumbnail);
        TextView tvMessage = dialog.findViewById(ResourceIds.tvMessage);
        View vDivider1 = dialog.findViewById(ResourceIds.vDivider1);
        View vDivider2 = dialog.findViewById(ResourceIds.vDivider2);
        TextView tvOkay = dialog.findViewById(ResourceIds.tvOkay);

        if(isSmallImage)
        {
            // For small images the thumbnail height is overridden with Utils.getDpFromPixel of 210
            // before the dialog is first laid out.
            ivThumbnail.getLayoutParams().height = Utils.getDpFromPixel(context, 210);
        }

        // The dark branch uses one text color for the message, both dividers and the okay text;
        // the light branch uses separate message, divider and accent colors and pads the thumbnail
        // 20 px on the left, right and bottom.
        if(darkTheme)
        {
            llBackgroundImageContainer.setBackgroundResource(DrawableIds.bgImageDialogDark);
            tvMessage.setTextColor(context.getResources().getColor(ColorIds.darkThemeText));
            vDivider1.setBackgroundColor(context.getResources().getColor(ColorIds.darkThemeText));
            vDivider2.setBackgroundColor(context.getResources().getColor(ColorIds.darkThemeText));
            tvOkay.setTextColor(context.getResources().getColor(ColorIds.darkThemeText));
        }
        else
        {
            llBackgroundImageContainer.setBackgroundResource(DrawableIds.bgImageDialogLight);
            tvMessage.setTextColor(context.getResources().getColor(ColorIds.lightThemeMessage));
            vDivider1.setBackgroundColor(context.getResources().getColor(ColorIds.lightThemeDivider));
            vDivider2.setBackgroundColor(context.getResources().getColor(ColorIds.lightThemeAccent));
            tvOkay.setTextColor(context.getResources().getColor(ColorIds.lightThemeAccent));
            ivThumbnail.setPadding(20, 0, 20, 20);
        }

        // Same per-character spelling as the header constructor, applied to the message's content
        // description.
        if(spellOut)
        {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < dialogMessage.length(); i++)
            {
                builder.append(dialogMessage.charAt(i)).append("\u00A0");
            }
            tvMessage.setContentDescription(builder);
        }

        tvMessage.setText(dialogMessage);

        tvOkay.setOnClickListener(v -> {
            listener.onDialogCancelPressed();
            // The listener runs first; the dismiss happens only while the activity is not
            // finishing.
            if(activity != null && !activity.isFinishing())
            {
                dialog.dismiss();
            }
        });

        ivThumbnail.setImageBitmap(thumbnailImage);
        dialog.show();
        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Drives an email chooser built into the activity's layout instead of a dialog: it fills views
     * already in the activity, shows rlMainContainer as a backdrop and slides
     * llEmailSelectorContainer in.
     */
    public DialogBox(Context context, String dialogMessage, String dialogTitle, RelativeLayout rlMainContainer, LinearLayout llEmailSelectorContainer)
    {
        Activity activity = (Activity) context;
        LinearLayout llUserId = activity.findViewById(ResourceIds.llUserId);
        TextView tvId = activity.findViewById(ResourceIds.tvId);
        tvId.setText(dialogMessage);
        UtilsNew.INSTANCE.delegateAccessibility(tvId, dialogMessage, null, null);
        TextView tvHereIs = activity.findViewById(ResourceIds.tvHereIs);
        // The heading is three pieces, the hereIs string plus a space, the title and a period,
        // passed to Utils.doubleColorText with index 1 and the color string.
        String[] hereIsText = {context.getResources().getText(StringIds2.hereIs) + " ", dialogTitle, "."};
        String sCustomFont = "#354352";
        Utils.doubleColorText(tvHereIs, 1, hereIsText, sCustomFont);
        UtilsNew.INSTANCE.delegateAccessibility(tvHereIs, context.getString(StringIds2.hereIs), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
        TextView tvViaEmail = activity.findViewById(ResourceIds.tvViaEmail);
        TextView tvViaEmailOption = activity.findViewById(ResourceIds.tvViaEmailOption);
        TextView tvViaGmail = activity.findViewById(ResourceIds.tvViaGmail);
        TextView tvDismiss = activity.findViewById(ResourceIds.tvDismiss);
        // Every choice hides both the backdrop and the sheet before acting, so the chooser closes
        // whichever option is taken; the three email options then hand off to Utils launch
        // helpers.
        tvViaEmailOption.setOnClickListener(v -> {
            rlMainContainer.setVisibility(View.GONE);
            llEmailSelectorContainer.setVisibility(View.GONE);
            Utils.callEmailApplications(context);
        });
        tvViaEmail.setOnClickListener(v -> {
            rlMainContainer.setVisibility(View.GONE);
            llEmailSelectorContainer.setVisibility(View.GONE);
            Utils.callOutLookApplication(context);
        });
        tvViaGmail.setOnClickListener(v -> {
            rlMainContainer.setVisibility(View.GONE);
            llEmailSelectorContainer.setVisibility(View.GONE);
            Utils.callGmailApplication(context);
        });
        tvDismiss.setOnClickListener(v -> {
            rlMainContainer.setVisibility(View.GONE);
            llEmailSelectorContainer.setVisibility(View.GONE);
        });
        UtilsNew.INSTANCE.delegateAccessibility(tvViaEmailOption, context.getString(StringIds2.viaEmail), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
        UtilsNew.INSTANCE.delegateAccessibility(tvViaGmail, context.getString(StringIds2.viaGmail), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
        UtilsNew.INSTANCE.delegateAccessibility(tvDismiss, context.getString(StringIds2.cancel), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
        rlMainContainer.setVisibility(View.VISIBLE);
        // The slide-in animation is started just before the sheet becomes visible, so it appears
        // already moving.
        llEmailSelectorContainer.startAnimation(AnimationUtils.loadAnimation(context, AttrIds.slideIn));
        llEmailSelectorContainer.setVisibility(View.VISIBLE);
        // Tapping the backdrop closes the chooser the same way as tvDismiss.
        rlMainContainer.setOnClickListener(v -> {
            rlMainContainer.setVisibility(View.GONE);
            llEmailSelectorContainer.setVisibility(View.GONE);
        });

        // Runs only when the dialog field holds a list dialog with a window: after the next layout
        // it requests focus on the decor view, then removes itself so it fires once.
        if(dialog != null && dialog.getWindow() != null)
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    if(dialog.getWindow() != null && dialog.getWindow().getDecorView() != null)
                    {
                        dialog.getWindow().getDecorView().requestFocus();
                        dialog.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
    }

    /**
     * Custom yes/no dialog from the dialogYesNo layout, guarded by the shared
     * DashboardNativeActivity flag.
     */
    public DialogBox(Context mContext, String dialogMessage, final IDialogBoxListener dialogListener)
    {
        Activity activity = (Activity)mContext;
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(ValueIds.dialogYesNo);

        TextView tvYes = dialog.findViewById(ResourceIds.tvYes);
        TextView tvNo = dialog.findViewById(ResourceIds.tvNo);

        // The listener runs before dismiss; if it throws, the error is logged and the dialog stays
        // open, but the finally still clears the shared flag so later guarded dialogs can show.
        tvYes.setOnClickListener(view -> {
            try
            {
                dialogListener.onDialogOkPressed();
                if(activity != null && !activity.isFinishing())
                {
                    dialog.dismiss();
                }
            }
            catch(Exception e)
            {
                Timber.e(e,"Error occurred while pressing Yes button in dialog");
            }
            finally
            {
                DashboardNativeActivity.Companion.setFlag(false);
            }
        });

        tvNo.setOnClickListener(view -> {
            try
            {
                dialogListener.onDialogCancelPressed();
                if(activity != null && !activity.isFinishing())
                {
                    dialog.dismiss();
                }
            }
            catch(Exception e)
            {
                Timber.e(e,"Error occurred while pressing No button in dialog");
            }
            finally
            {
                DashboardNativeActivity.Companion.setFlag(false);
            }
        });

        try
        {
            // The dialog shows only while the shared flag is clear, and showing sets it; if
            // another guarded dialog already holds the flag, this one is not shown although its
            // buttons are wired.
            if(!dialog.isShowing() && !DashboardNativeActivity.Companion.isFlagSet())
            {
                dialog.show();
                DashboardNativeActivity.Companion.setFlag(true);
            }
        }
        catch(Exception e)
        {
            Timber.e(e, "Error occurred while showing dialog");
        }
        // DialogHelper.secure runs whether or not the guard let the dialog show.
        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Text of the last item picked from a list dialog on this instance; empty until a pick
     * happens.
     */
    private String selectedData = "";
    /**
     * Single-line input dialog: title is the field's starting text, keyBoardType is used as its
     * input type, and Confirm hands the entered text to getInputData.
     */
    @SuppressLint("SetTextI18n")
    public DialogBox(Context mContext, String title, int keyBoardType, IDialogBoxListener dialogBoxListener)
    {
        int cursorPosition;
        AlertDialog alertDialog;
        // One-element arrays let the text watcher and button lambdas reach the views found after
        // inflation.
        final EditText[] edtPasscode = new EditText[1];
        final TextView[] tvCounter = new TextView[1];

        View view = LayoutInflater.from(mContext).inflate(ValueIds.dialogTextInput, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, StyleIds.customDialog);
        alertDialogBuilder.setView(view);

        edtPasscode[0] = view.findViewById(ResourceIds.edtPasscode);
        tvCounter[0] = view.findViewById(ResourceIds.tvCounter);

        // The length filter caps input at 15 characters, including text set in code, so a
        // 20-character title is cut to its first 15.
        edtPasscode[0].setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        edtPasscode[0].setInputType(keyBoardType);
        tvCounter[0].setText("0/15");

        // The watcher keeps the counter at "length/15"; typing "abc" shows "3/15".
        edtPasscode[0].addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                //do nothing
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tvCounter[0].setText(s.length() + "/15");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                //do nothing
            }
        });
        // The text is set after the watcher is attached, so the counter already reflects the
        // starting text, e.g. "hello" gives "5/15".
        edtPasscode[0].setText(title);
        // position is this new instance's field, still 0 here, so the cursor starts at the
        // beginning of the text.
        cursorPosition = position;

        Selection.setSelection(edtPasscode[0].getEditableText(), cursorPosition);

        alertDialogBuilder.setCancelable(false);

        // AlertDialog closes after this handler, so the full entered text is the only result
        // passed on.
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(StringIds2.confirm), (dialog, id) -> {
            dialogBoxListener.getInputData(edtPasscode[0].getText().toString());
        });

        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(android.R.string.cancel),
                (dialog, id) -> {
                    Utils.hideSoftKeyboard(mContext);
                    dialog.dismiss();
                });

        alertDialog = alertDialogBuilder.create();

        // These dialog-level calls come after create and override the builder's
        // setCancelable(false), so back presses and outside taps cancel the dialog, and the cancel
        // listener hides the soft keyboard in that case too.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(dialog -> Utils.hideSoftKeyboard(mContext));

        alertDialog.show();

        // Both buttons are recolored after show, when they exist.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(ColorIds.inputCancelButton));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(ColorIds.positiveButton));

        if(!Objects.requireNonNull(Id123Application.Companion.getInstance3()).getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(alertDialog);
        }
    }

    /**
     * Profile-photo options list: take photo and choose from gallery go to permissionDialog, view
     * opens the image dialog, and remove asks for confirmation before calling
     * removeProfilePhotoDialog.
     */
    public DialogBox(Context mContext, String mTitle, Bitmap imageBitmap, boolean isSaveButton, final IDialogAskPermission permissionDialog, final IDialogRemoveProfilePhoto removeProfilePhotoDialog)
    {
        EncryptedPrefs cryptedPrefs = new EncryptedPrefs();

        Activity activity = (Activity) mContext;
        ArrayList<DialogListModel> listPermission = new ArrayList<>();
        listPermission.add(new DialogListModel(mContext.getResources().getString(StringIds2.takePhoto), mContext.getResources().getDrawable(DrawableIds.icCamera, null), mContext.getResources().getColor(ColorIds.listItemTint)));
        listPermission.add(new DialogListModel(mContext.getResources().getString(StringIds2.chooseFromGallery), mContext.getResources().getDrawable(DrawableIds.icGallery, null), mContext.getResources().getColor(ColorIds.listItemTint)));

        // View and Remove are added only when the encrypted USER_PROFILE_PHOTO value is not
        // Utils.isNull and a bitmap was passed; otherwise only the two capture options appear.
        if( !Utils.isNull(cryptedPrefs.getString(activity, "USER_PROFILE_PHOTO")) && imageBitmap != null )
        {
            listPermission.add(new DialogListModel(mContext.getResources().getString(StringIds2.viewPhoto), mContext.getResources().getDrawable(DrawableIds.icViewPhoto, null), mContext.getResources().getColor(ColorIds.listItemTint)));
            listPermission.add(new DialogListModel(mContext.getResources().getString(StringIds2.removePhoto), mContext.getResources().getDrawable(DrawableIds.icRemovePhoto, null), mContext.getResources().getColor(ColorIds.listItemTint)));
        }

        DialogListAdapter listAdapter = new DialogListAdapter(mContext, listPermission);

        // The handler reads the dialog field, assigned when this DialogBoxList is constructed, so
        // it is set before any tap. It closes the list and removes its listener first, then picks
        // the action by matching the tapped text against the option strings ignoring case, so
        // option order does not matter.
        dialog = new DialogBoxList(activity, listAdapter, (parent, v, position, id) -> {
            if(activity != null && !activity.isFinishing())
            {
                if(dialog != null)
                {
                    dialog.dismiss();
                    dialog.removeListener();
                }
            }
            if(listPermission.get(position).text.equalsIgnoreCase(mContext.getResources().getString(StringIds2.takePhoto)))
            {
                permissionDialog.onAskPermissionDialogForCamera();
            }
            else if(listPermission.get(position).text.equalsIgnoreCase(mContext.getResources().getString(StringIds2.chooseFromGallery)))
            {
                permissionDialog.onAskPermissionDialogForGallery();
            }
            else if(listPermission.get(position).text.equalsIgnoreCase(mContext.getResources().getString(StringIds2.viewPhoto)))
            {
                Bitmap bitmap = imageBitmap;
                // View opens the image dialog with mTitle as its message and isSaveButton in the
                // darkTheme slot; all of its callbacks are empty.
                new DialogBox(mContext, mTitle, bitmap, isSaveButton, false, false, new IDialogBoxListener() {
                    @Override
                    public void onDialogOkPressed() {

                    }

                    @Override
                    public void onDialogCancelPressed() {

                    }

                    @Override
                    public void getInputData(CharSequence inputData) {

                    }

                    @Override
                    public void getListSelectData(int position, String cardName, String termsConditions, Organization organization) {

                    }
                });
            }
            else if(listPermission.get(position).text.equalsIgnoreCase(mContext.getResources().getString(StringIds2.removePhoto)))
            {
                // Remove uses the two-button confirm; only its OK calls doRemoveProfilePhoto.
                new DialogBox(activity, mContext.getString(StringIds2.removePhoto), mContext.getString(StringIds2.removePhotoMessage), mContext.getString(StringIds2.remove), mContext.getString(StringIds2.cancel), true, new IDialogBoxListener()
                {
                    @Override
                    public void onDialogOkPressed()
                    {
                        removeProfilePhotoDialog.doRemoveProfilePhoto();
                    }
                    @Override
                    public void onDialogCancelPressed(){/*do nothing*/}
                    @Override
                    public void getInputData(CharSequence inputData){/*do nothing*/}
                    @Override
                    public void getListSelectData(int position, String cardName, String termsConditions, Organization organization){/*do nothing*/}
                });
            }
        });
        dialog.show();
        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Two-option camera/gallery picker with the same close-then-dispatch handling; each item gets
     * -1 as its third DialogListModel argument.
     */
    public DialogBox(Context context, final IDialogAskPermission permissionDialog)
    {
        Activity activity = (Activity) context;
        ArrayList<DialogListModel> listPermission = new ArrayList<>();
        listPermission.add(new DialogListModel(context.getResources().getString(StringIds2.takePhoto), context.getResources().getDrawable(DrawableIds.icCamera, null), -1));
        listPermission.add(new DialogListModel(context.getResources().getString(StringIds2.chooseFromGallery), context.getResources().getDrawable(DrawableIds.icGallery, null), -1));

        DialogListAdapter listAdapter = new DialogListAdapter(context, listPermission);

        // The list closes only while the activity is not finishing, but the matching permission
        // callback runs either way.
        dialog = new DialogBoxList(activity, listAdapter, (parent, v, position, id) -> {
            if(!activity.isFinishing() && dialog != null)
            {
                dialog.dismiss();
                dialog.removeListener();
            }
            if(listPermission.get(position).text.equalsIgnoreCase(context.getResources().getString(StringIds2.takePhoto)))
            {
                permissionDialog.onAskPermissionDialogForCamera();
            }
            else if(listPermission.get(position).text.equalsIgnoreCase(context.getResources().getString(StringIds2.chooseFromGallery)))
            {
                permissionDialog.onAskPermissionDialogForGallery();
            }
        });
        dialog.show();
    }
    /**
     * Index of the last item picked from a list dialog on this instance; the text-input
     * constructor also reads it as the cursor position.
     */
    private int position = 0;

    /**
     * Gives the standard message view the messageFont typeface. Any failure, such as a dialog with
     * no android.R.id.message view leaving textView null, is swallowed, so callers can use it
     * after show on any dialog.
     */
    public void setDialogMessageTextViewFont(Dialog dialog, Context context)
    {
        try
        {
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setTypeface(ResourcesCompat.getFont(context, ViewIds.messageFont));
        }catch (Exception ignored){}
    }

    /**
     * Follow-up dialog for a thumbs-down rating, using the same flag guard; both buttons log a
     * RATING_ACTION event, dismiss and clear the flag.
     */
    private void openBadRatingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        dialog.setContentView(ValueIds.dialogBadRating);

        TextView tvNo = dialog.findViewById(ResourceIds.tvRatingNo);
        TextView tvYes = dialog.findViewById(ResourceIds.tvYes);

        tvNo.setOnClickListener(view -> {

            Analytics.logEvent(Analytics.RATING_ACTION,"sad","false");

            dialog.dismiss();
            DashboardNativeActivity.Companion.setFlag(false);
        });

        // Yes also opens InfoWebViewFragment with the ratingFeedback string as its info key; the
        // context must be a FragmentActivity for this cast.
        tvYes.setOnClickListener(view -> {
            Analytics.logEvent(Analytics.RATING_ACTION,"sad","true");
            dialog.dismiss();
            DashboardNativeActivity.Companion.setFlag(false);
            setFragment((FragmentActivity) context, new InfoWebViewFragment(), InfoWebViewFragment.INFO_WEB_VIEW_TAG, new Bundle(),
                    context.getResources().getString(StringIds2.ratingFeedback), null);
        });

        // Shows only while the shared flag is clear, then takes it; the rate dialog clears it
        // first so this can appear.
        if(!dialog.isShowing() && !DashboardNativeActivity.Companion.isFlagSet())
        {
            dialog.show();
            DashboardNativeActivity.Companion.setFlag(true);
        }

        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }


    /**
     * Follow-up dialog for a thumbs-up rating: No logs and closes, Continue logs, closes and hands
     * a fixed store link to Utils.callBrowserOrAppByLink.
     */
    private void openGoodRatingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        dialog.setContentView(ValueIds.dialogGoodRating);

        TextView tvNo = dialog.findViewById(ResourceIds.tvRatingNo);
        TextView tvYes = dialog.findViewById(ResourceIds.tvYes);

        tvNo.setOnClickListener(view -> {

            Analytics.logEvent(Analytics.RATING_ACTION,"cancel","false");

            dialog.dismiss();
            DashboardNativeActivity.Companion.setFlag(false);
        });

        tvYes.setOnClickListener(view -> {

            Analytics.logEvent(Analytics.RATING_ACTION,"Continue","true");

            dialog.dismiss();
            DashboardNativeActivity.Companion.setFlag(false);

            Utils.callBrowserOrAppByLink(context, "market://details?id=io.id123.id123app");

        });

        if(!dialog.isShowing() && !DashboardNativeActivity.Companion.isFlagSet())
        {
            dialog.show();
            DashboardNativeActivity.Companion.setFlag(true);
        }

        if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
        {
            DialogHelper.secure(dialog);
        }
    }

    /**
     * Replaces the fragment in ResourceIds.container, passing infoKey as INFO_KEY in the given
     * bundle.
     */
    private void setFragment(FragmentActivity activity,
                             Fragment fragment,
                             String tag,
                             Bundle bundle,
                             String infoKey, String selectedValue){
        FragmentTransaction fragmentTransaction =
                activity.getSupportFragmentManager().beginTransaction();

        bundle.putString("INFO_KEY",infoKey);
        // INSTITUTE_TYPE_REQUEST is added only when infoKey equals the instituteRequest string,
        // ignoring case.
        if(infoKey.equalsIgnoreCase(Objects.requireNonNull(Id123Application.Companion.getInstance3()).getResources().getString(StringIds2.instituteRequest))){
            bundle.putString("INSTITUTE_TYPE_REQUEST",selectedValue);
        }

        fragment.setArguments(bundle);

        // The transaction goes on the back stack under tag, so a back press restores the fragment
        // that was in the container.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(ResourceIds.container,
                fragment);
        fragmentTransaction.commit();

    }

    /**
     * Rate-app prompt with thumbs up, thumbs down and skip. Every choice records today's date as
     * LAST_LAUNCH_RESPONDS, the current time in ms as LAST_POPUP_DISPLAY_TIMESTAMP and
     * IS_RATE_APP_POPUP_CANCELED true, then closes the prompt; up and down open a follow-up
     * dialog.
     */
    void openRatingDialog(Activity activity){
            try {
                EncryptedPrefs cryptedPrefs = new EncryptedPrefs();
                //set up dialog
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.setContentView(ValueIds.dialogRateApp);

                TextView skipLaterTextView = dialog.findViewById(ResourceIds.tvSkipLater);
                ImageView topImageView = dialog.findViewById(ResourceIds.ivRateUp);

                topImageView.setOnClickListener(view -> {

                    Analytics.logEvent(Analytics.RATING_GOOD,"null", "null");

                    cryptedPrefs.putString(activity, "LAST_LAUNCH_RESPONDS", new DateFormats().getCurrentDate());
                    cryptedPrefs.putLong(activity, "LAST_POPUP_DISPLAY_TIMESTAMP", new Date().getTime());
                    cryptedPrefs.putBoolean(activity, "IS_RATE_APP_POPUP_CANCELED", true);

                    // The flag is cleared before openGoodRatingDialog because that method shows
                    // its dialog only while the flag is clear; the prompt is dismissed afterwards.
                    DashboardNativeActivity.Companion.setFlag(false);

                    openGoodRatingDialog(activity);
                    dialog.dismiss();
                });

                // Skip records the same three values and closes without a follow-up dialog.
                skipLaterTextView.setOnClickListener(view -> {
                    Analytics.logEvent(Analytics.RATING_LATER, "null", "null");

                    cryptedPrefs.putString(activity, "LAST_LAUNCH_RESPONDS", new DateFormats().getCurrentDate());
                    cryptedPrefs.putLong(activity, "LAST_POPUP_DISPLAY_TIMESTAMP", new Date().getTime());
                    cryptedPrefs.putBoolean(activity, "IS_RATE_APP_POPUP_CANCELED", true);
                    dialog.dismiss();

                    DashboardNativeActivity.Companion.setFlag(false);
                });

                ImageView downImageView = dialog.findViewById(ResourceIds.ivRateDown);
                downImageView.setOnClickListener(view -> {
                    Analytics.logEvent(Analytics.RATING_BAD, "null", "null");

                    cryptedPrefs.putString(activity, "LAST_LAUNCH_RESPONDS", new DateFormats().getCurrentDate());
                    Timber.tag("RATING").d("Last launch responds: %s", new DateFormats().getCurrentDate());
                    cryptedPrefs.putLong(activity, "LAST_POPUP_DISPLAY_TIMESTAMP", new Date().getTime());
                    Timber.tag("RATING").d("Last popup display timestamp: %s", new Date().getTime());
                    cryptedPrefs.putBoolean(activity, "IS_RATE_APP_POPUP_CANCELED", true);

                    // Cleared before openBadRatingDialog for the same reason as the thumbs-up
                    // path.
                    DashboardNativeActivity.Companion.setFlag(false);

                    openBadRatingDialog(activity);
                    dialog.dismiss();
                });
                // RATING_SHOWN is logged only when the guard let the prompt show, not on every
                // call.
                if(!dialog.isShowing() && !DashboardNativeActivity.Companion.isFlagSet()) {
                    dialog.show();

                    DashboardNativeActivity.Companion.setFlag(true);
                    Analytics.logEvent(Analytics.RATING_SHOWN, "null", "null");
                }

                if(!Id123Application.Companion.getInstance3().getPackageName().equals("com.staging.id123.app"))
                {
                    DialogHelper.secure(dialog);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
    }
}
