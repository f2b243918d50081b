/*
 * Runs phone-number sign-in: the user picks a country, types a number, and can submit once its
 * length reaches the country's minimum. Submitting sends a phone checkUser request through
 * LoginPresenter with the country text and the number joined. The CheckUserSuccessEvent handler
 * either shows a not-registered dialog, or stores the returned profile in EncryptedPrefs and sends
 * a restore authenticate request. AuthenticateSuccessEvent stores the new token and opens
 * PhoneVerifyCodeActivity with request code 33, and an OK result for that code finishes the host
 * activity. Country selection returns under request code 18, and error events are shown as
 * snackbars on rootLayout.
 */
package app.ui;

import app.resources2.ColorIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds2;
import app.resources2.ValueIds;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import com.squareup.otto.Subscribe;
import app.prefs.EncryptedPrefs;
import app.settings.InfoWebViewFragment;

import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList;
import com.dorbedex.dorbedex.AppState;
import com.dorbedex.dorbedex.PhoneVerifyCodeActivity;
import com.login.AuthenticateErrorEvent;
import com.login.AuthenticateSuccessEvent;
import com.login.CheckUserSuccessEvent;
import com.login.ErrorResponseEvent;
import com.login.LoginPresenter;
import com.zenmedex.model.Organization;
import com.utilities.DeviceID;
import com.utilities.DialogBox;
import com.utilities.ErrorCodeJson;
import com.utilities.IDialogBoxListener;
import com.utilities.ToggleButtonByDefaultOn;
import com.utilities.Utils;

import java.io.IOException;

import timber.log.Timber;

public class PhoneLoginFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private ImageView flagView;
    private LinearLayout countryLayout;
    private TextView countryNameView;
    private TextView headerView;
    /**
     * Kept as text and parsed with Integer.valueOf at each check. It is set to "10" in
     * onCreateView and replaced by the chosen country's third result element.
     */
    private String minLength = "";
    private EditText phoneInput;
    private LoginPresenter loginApi;
    private CoordinatorLayout rootLayout;
    private EncryptedPrefs prefs;
    private TextView submitView;
    /**
     * Mirrors the submit alpha; onClick ignores submit taps while it is false.
     */
    private boolean submitEnabled = false;
    private TextView termsView;

    /**
     * Sends an authenticate request in "restore" mode, with "Android" as both platform strings, an
     * empty extra argument and the stored default region, then logs an attempt event. The
     * AuthenticateSuccessEvent and AuthenticateErrorEvent subscribers below handle the outcome.
     */
    private void startRestore(Context context, String alumniId, String versionName, String organizationName, String authToken, String deviceId, String deviceName) {
        loginApi.authenticateUser(context, alumniId, versionName, organizationName, authToken, "restore", deviceId, "Android", deviceName, "Android", this, "", prefs.getString2(context, "DEFAULT_REGION"));
        Analytics.logEvent(Analytics.RESTORE_EVENT, "status", "attempt");
    }

    /**
     * The title is wrapped in a bold, colored font tag, parsed as HTML and bolded again as a span,
     * then the plain text follows after a space. Both parts are appended, so this must run only
     * once per view, as onCreateView does.
     */
    private void showHeader() {
        SpannableString spannableString = new SpannableString(Html.fromHtml(boldHtml(getActivity().getString(StringIds2.phoneHeaderTitle))));
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
        headerView.append(spannableString);
        headerView.append(" " + getActivity().getString(StringIds2.phoneHeaderText));
    }

    private String boldHtml(String str) {
        return "<font color=#354352><b>" + str + "</b></font>";
    }

    /**
     * Reads flags/<str>.png from the assets. If the asset cannot be opened, the error is logged
     * and null is returned, which clears the flag image at the caller.
     */
    private Drawable loadFlag(Context context, String str) {
        AssetManager assetManager = context.getAssets();
        Drawable ds = null;
        try {
            ds = Drawable.createFromStream(assetManager.open("flags/" + str + ".png"), null);
        } catch (IOException e) {
            Timber.e(e);
        }
        return ds;
    }

    private void openTerms(View view) {
        // Shows the terms page in an InfoWebViewFragment, with the terms label passed under
        // INFO_KEY.
        replaceFragment(new InfoWebViewFragment(), InfoWebViewFragment.INFO_WEB_VIEW_TAG, new Bundle(), getResources().getString(StringIds2.termsLabel));
    }

    /**
     * Sends a checkUser request of type "phone" for the joined number with the stored default
     * region; onServerPhoneEvent and onErrorPhoneEvent take the answers.
     */
    private void requestOtp(Context context, String alumniId, String versionName, String organizationName, String phoneNumber, String deviceId) {
        loginApi.checkUser(context, alumniId, versionName, organizationName, phoneNumber, "phone", deviceId, this, prefs.getString2(context, "DEFAULT_REGION"));
    }

    private void updateSubmitDescription() {
        // The state is read back from alpha, so setSubmitEnabled must set alpha first; 0.5f
        // converts exactly to 0.5d, so the comparison matches. Before any text change, the
        // layout's own alpha decides the description.
        if (submitView.getAlpha() == 0.5d) {
            submitView.setContentDescription(getResources().getString(StringIds2.submitDisabledDescription));
        } else {
            submitView.setContentDescription(getResources().getString(StringIds2.submitEnabledDescription));
        }
    }

    private void setSubmitEnabled(boolean z) {
        if (z) {
            submitView.setAlpha(1.0f);
            updateSubmitDescription();
            z = true;
        } else {
            submitView.setAlpha(0.5f);
            updateSubmitDescription();
            z = false;
        }
        submitEnabled = z;
    }

    /**
     * The bundle gets str2 under INFO_KEY. The fragment is added on top of ResourceIds.container
     * rather than replacing what is there, and the back-stack entry named str lets Back remove it.
     */
    private void replaceFragment(Fragment fragment, String str, Bundle bundle, String str2) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        bundle.putString("INFO_KEY", str2);
        fragment.setArguments(bundle);
        transaction.addToBackStack(str);
        transaction.add(ResourceIds.container, fragment);
        transaction.commit();
    }

    /**
     * The label is styled as a bold, non-underlined link in termsLink color with flag 33,
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The span's own onClick does nothing, so opening the terms
     * relies on the view click listener set at the end.
     */
    private void setupTermsText() {
        SpannableString spannableString = new SpannableString(getString(StringIds2.termsLabel));
        spannableString.setSpan(new ClickableSpan() {

            public void onClick(View view) {
            }

            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
            }
        }, 0, spannableString.length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.termsLink)), 0, spannableString.length(), 33);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
        termsView.append(spannableString);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setOnClickListener(view -> openTerms(view));
    }

    /**
     * Copies five fields of the check-user data into encrypted prefs under fixed keys; AUTH_TOKEN
     * must be written before startRestore reads it back.
     */
    private void saveUserData(CheckUserSuccessEvent checkUserSuccessEvent, EncryptedPrefs encryptedPrefs) {
        encryptedPrefs.putString2(getActivity(), "CREDENTIALS", checkUserSuccessEvent.getCheckUserResponse().getData().credentials);
        encryptedPrefs.putString2(getActivity(), "CARDS", checkUserSuccessEvent.getCheckUserResponse().getData().cards);
        encryptedPrefs.putString2(getActivity(), "PHOTO", checkUserSuccessEvent.getCheckUserResponse().getData().photo);
        encryptedPrefs.putString2(getActivity(), "NAME", checkUserSuccessEvent.getCheckUserResponse().getData().name);
        encryptedPrefs.putString2(getActivity(), "AUTH_TOKEN", checkUserSuccessEvent.getCheckUserResponse().getData().authToken);
    }

    /**
     * Must run first in onCreateView, because every later setup step uses these fields.
     */
    @Override
    public void onViewReady(View view) {
        headerView = view.findViewById(ResourceIds.phoneHeader);
        submitView = view.findViewById(ResourceIds.phoneSubmit);
        flagView = view.findViewById(ResourceIds.countryFlag);
        countryNameView = view.findViewById(ResourceIds.countryCodeText);
        phoneInput = view.findViewById(ResourceIds.phoneNumberInput);
        rootLayout = view.findViewById(ResourceIds.phoneRootLayout);
        termsView = view.findViewById(ResourceIds.termsText);
        countryLayout = view.findViewById(ResourceIds.countryLayout);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(ValueIds.phoneLoginFragment, viewGroup, false);
        onViewReady(rootView);
        // Order matters here: the click listeners and the header need the views found above, and
        // loginApi and prefs stay null until the lines that follow.
        onInitialized();
        showHeader();
        loginApi = new LoginPresenter();
        prefs = new EncryptedPrefs();
        new ToggleButtonByDefaultOn().setToggleButtonByDefaultOn(getActivity(), prefs);
        // Minimum phone number length until a country is picked
        minLength = "10";
        // Added only after minLength is set, since the initial empty string would make
        // Integer.valueOf throw on a text change.
        phoneInput.addTextChangedListener(this);
        Utils.setContentDescriptionForHint(getActivity(), phoneInput, getActivity().getString(StringIds2.phoneHintText), getActivity().getString(StringIds2.phoneHintDescription));
        // Until a country is chosen, the description announces defaultCountryCode.
        countryLayout.setContentDescription(getActivity().getResources().getString(StringIds2.countryLayoutLabel) + "\n" + getActivity().getResources().getString(StringIds2.countryCodeLabel) + " " + getActivity().getResources().getString(StringIds2.defaultCountryCode));
        setupTermsText();
        updateSubmitDescription();
        return rootView;
    }

    @Override
    public void onInitialized() {
        submitView.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
    }

    public void afterTextChanged(Editable editable) {
        // With minLength "10", nine characters keep submit dimmed and the tenth enables it;
        // deleting back to nine disables it again.
        setSubmitEnabled(phoneInput.getText().toString().length() >= Integer.valueOf(minLength).intValue());
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK. The country list returns a string list: element 0 names the
        // flag asset, element 1 is shown in countryNameView and prefixed to the number, element 2
        // is the new minimum length, and element 3 is spoken in the description.
        if (i == 18 && i2 == -1) {
            countryNameView.setText((CharSequence) intent.getStringArrayListExtra("KEY_ARRAY_DATA").get(1));
            flagView.setImageDrawable(loadFlag(getActivity(), (String) intent.getStringArrayListExtra("KEY_ARRAY_DATA").get(0)));
            minLength = (String) intent.getStringArrayListExtra("KEY_ARRAY_DATA").get(2);
            countryLayout.setContentDescription(getActivity().getResources().getString(StringIds2.countryLayoutLabel) + "\n" + getActivity().getResources().getString(StringIds2.countryCodeLabel) + " " + intent.getStringArrayListExtra("KEY_ARRAY_DATA").get(3));
            try {
                // Rechecks the typed number against the new minimum. A non-numeric minimum throws
                // here and is only logged, leaving submit as it was.
                if (phoneInput.getText().toString().length() >= Integer.valueOf(minLength).intValue()) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        // 33 is the verify-code screen started from onAuthenticationEvent; its OK result hides the
        // app state and closes the host activity.
        if (i == 33 && i2 == -1) {
            AppState.getSharedInstance().setVisible(false);
            getActivity().finish();
        }
    }

    @Subscribe
    public void onAuthenticationEvent(AuthenticateSuccessEvent authenticateSuccessEvent) {
        // Only a status of "success", in any case, moves on; other statuses are ignored.
        if (authenticateSuccessEvent.getAuthenticateResponse().status.equalsIgnoreCase("success")) {
            prefs.putString2(getActivity(), "AUTH_TOKEN", authenticateSuccessEvent.getAuthenticateResponse().authToken);
            // The new token overwrites the one saved from check-user. The verify screen gets the
            // joined phone number and a class tag, and its result comes back under request code
            // 33.
            Utils.startActivityResult(getActivity(), PhoneVerifyCodeActivity.class, new Bundle(), "PHONE_NUMBER_BUNDLE_KEY", countryNameView.getText().toString() + phoneInput.getText().toString(), "CLASS_TAG", "LoginPhoneFragment", 33, true);
        }
    }

    @Subscribe
    public void onAuthenticationEventError(AuthenticateErrorEvent authenticateErrorEvent) {
        // ErrorCodeJson turns the code and message into the text shown.
        Utils.showSnackBar(rootLayout, ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(getActivity(), authenticateErrorEvent.getErrorCode(), authenticateErrorEvent.getErrorMessage()), true);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.phoneSubmit) {
            Utils.hideKeyboardFrom(getActivity(), view);
            // A disabled submit only hides the keyboard. Since enabling needs a length of at least
            // minLength, the empty check below fires only if the minimum is 0 or less.
            if (submitEnabled) {
                if (phoneInput.getText().toString().isEmpty()) {
                    Utils.showSnackBar(rootLayout, getActivity().getResources().getString(StringIds2.emptyPhoneError), true);
                    return;
                } else {
                    // The number sent is countryNameView's text directly followed by the typed
                    // digits.
                    requestOtp(getActivity(), "APP_ID_PLACEHOLDER", Utils.getVersionCodeName(getActivity(), false), getActivity().getResources().getString(StringIds2.organizationName), countryNameView.getText().toString() + phoneInput.getText().toString(), new DeviceID().getDeviceId(getActivity()));
                    return;
                }
            }
            return;
        }
        if (id == ResourceIds.countryLayout) {
            Utils.hideKeyboardFrom(getActivity(), view);
            // Request code 18 is matched in onActivityResult.
            Utils.startActivityResult(getActivity(), CountrySelectionList.class, 18, true);
        }
    }

    @Subscribe
    public void onErrorPhoneEvent(ErrorResponseEvent errorResponseEvent) {
        Utils.showSnackBar(rootLayout, ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(getActivity(), errorResponseEvent.getErrorCode(), errorResponseEvent.getErrorMessage()), true);
    }

    @Subscribe
    public void onServerPhoneEvent(CheckUserSuccessEvent checkUserSuccessEvent) {
        // A registered value of "false", in any case, shows an OK-only dialog whose callbacks do
        // nothing and stops without saving; any other value continues.
        if (checkUserSuccessEvent.getCheckUserResponse().getData().registered.equalsIgnoreCase("false")) {
            new DialogBox(getActivity(), getActivity().getResources().getString(StringIds2.notRegisteredTitle), getActivity().getResources().getString(StringIds2.notRegisteredMessage), getActivity().getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                public void onDialogCancelPressed() {
                }

                public void onDialogOkPressed() {
                }

                public void getInputData(CharSequence charSequence) {
                }

                public void getListSelectData(int i, String str, String str2, Organization organization) {
                }
            });
            return;
        }
        // Saving comes first because the restore call reads AUTH_TOKEN back from prefs.
        saveUserData(checkUserSuccessEvent, prefs);
        startRestore(getActivity(), "APP_ID_PLACEHOLDER", Utils.getVersionCodeName(getActivity(), false), getActivity().getResources().getString(StringIds2.organizationName), prefs.getString2(getActivity(), "AUTH_TOKEN"), new DeviceID().getDeviceId(getActivity()), Utils.getDeviceName());
        AppState.getSharedInstance().setCaption("restore");
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
