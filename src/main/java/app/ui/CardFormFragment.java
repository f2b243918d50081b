/*
 * Shows a card's authentication fields as a form, validates the input, submits it to issue or
 * update a card, and then opens the next workflow step from the reply. createContentView binds
 * views through onViewReady and, unless it is restoring without a pending refresh, builds the form
 * in initView. Submit runs validateFields, collectFieldValues and convertDateFields, then
 * checkCardExists and submitCardDetails; replies arrive as bus events at the @Subscribe methods.
 * For deep-link invitations, handleInvitation checks the user; startAuthentication and onMessage
 * each request an integrity token, which onTokenReady routes by isAutoRegister. Typed values go
 * into savedFieldValues, with refreshPending set, before the user navigates away, so initView can
 * refill them.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CardCreateFieldAdapter;
import analytics.Analytics;
import app.auth.session.DeviceSessionClient;
import app.auth.session.UnLinkResult;
import app.auth.session.UnlinkErrorEvent;
import com.squareup.otto.Subscribe;
import app.pelberen.CardDetailErrorEvent;
import app.pelberen.CardIssueListener;
import app.pelberen.CardIssuePresenter;
import app.pelberen.CardIssueResult;
import app.pelberen.CardIssueSuccess;
import app.pelberen.WorkflowQueue;
import app.dashboard.DashboardPresenter;
import jwt.JwtParser;
import app.prefs.EncryptedPrefs;
import app.resources2.ColorIds;
import app.resources2.DrawableIds;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds2;
import app.token.GetTokenErrorEvent;
import app.token.GetTokenResponseEvent;
import app.token.TokenInteractor;
import app.viewmodel.CropViewModel;

import com.valvaren.model.Fields;
import com.telsanor.model.submodel.Card;
import com.telsanor.model.submodel.CardFields;
import com.telsanor.model.submodel.Support;
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.dorbedex.dorbedex.AppState;
import com.dorbedex.dorbedex.DashboardNativeActivity;
import com.dorbedex.dorbedex.DataPrivacyActivity;
import com.dorbedex.dorbedex.EmailVerifyCodeActivity;
import com.dorbedex.dorbedex.WelcomeAddIdCard;
import com.login.AuthRepositoryImpl;
import com.login.AuthenticateResultHolder;
import com.login.AutoRegisterDataErrorEvent;
import com.login.AutoRegisterSuccessEvent;
import com.login.ErrorInfo;
import com.login.LoginEmailDataResponseEvent;
import com.login.LoginParams;
import com.login.PlayIntegrityToken;
import com.zenmedex.model.OrgCard;
import com.zenmedex.model.Organization;
import com.utilities.AccessibilityRolesEnum;
import com.utilities.AppLockScreenOpen;
import com.utilities.AskPermission;
import com.utilities.Constants;
import com.utilities.DateFormats;
import com.utilities.DeviceID;
import com.utilities.DialogBox;
import com.utilities.ErrorCodeJson;
import com.utilities.IDialogAskPermission;
import com.utilities.IDialogBoxListener;
import com.utilities.INonEditablePoup;
import com.utilities.SignInType;
import com.utilities.SourceKeyValue;
import com.utilities.Utils;
import com.utilities.UtilsNew;

import timber.log.Timber;

import com.utilities.NextStepFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardFormFragment extends OrganisationBaseFragment implements
        IDialogAskPermission, CardIssueListener,
        View.OnClickListener, INonEditablePoup,
        PlayIntegrityToken.SessionTokenListener {

    /**
     * Public and mutable static. Its value is passed as the screen tag both to
     * cardRepository.unlinkCard in onTokenReady and to Utils.setIssueCardResponseFragment in
     * onIssueCardServerEvent.
     */
    public static String screenTag = "m0";

    /**
     * Set in onAttach and set back to null in onDetach. Most helpers dereference it directly for
     * resources, preferences and keyboard hiding, so they must only run while the fragment is
     * attached.
     */
    private Context appContext;
    private RecyclerView recyclerView;
    /**
     * Scratch copy of the adapter's inputs. convertDateFields refills it and reads it by the same
     * position as the field list and cardFields, so entry i must belong to the same form row as
     * cardFields entry i.
     */
    private ArrayList editTexts = new ArrayList();
    private CardCreateFieldAdapter cardAdapter;
    private CropViewModel viewModel;
    /**
     * Chooses the branch in onTokenReady. onMessage sets it to true so the integrity token goes to
     * the unlink call; startAuthentication sets it to false so the token goes to authenticateUser.
     */
    private boolean isAutoRegister = false;
    /**
     * Text of every form input, keyed by its row position, captured before leaving for help,
     * learn-more, terms or the next step. initView hands it to the adapter through setSavedValues.
     * SparseArray.append replaces the value of an existing key, so a later snapshot overwrites an
     * earlier one position by position.
     */
    private SparseArray savedFieldValues = new SparseArray<String>();
    private Organization organization;
    private Card card;
    private LinearLayout loadingLayout;
    private NestedScrollView scrollView;
    private ImageView logoView;
    /**
     * Debounce guard for validateFields. It is set when a validation starts and cleared by a
     * Handler callback one second later, so repeated taps within that second do nothing.
     */
    private boolean isValidating;
    /**
     * Only dataPosition gets an initial value here; the others start as null. dataPosition is the
     * organization card index as text and is parsed with Integer.parseInt or Integer.valueOf
     * wherever organization.getCards() is read, so it must hold a valid index whenever
     * organization is set. clientId through deviceName are stored by startAuthentication for
     * onTokenReady to read after the token arrives.
     */
    private String clientId, appId, tenantId, authToken, action, requestSource, deviceName, dataPosition = "";
    private Toolbar toolbar;
    private CardIssuePresenter cardIssuer;
    private RelativeLayout headerLayout;
    private RelativeLayout rootLayout;
    /**
     * This group of validation flags, together with numericError, dateInvalid, dateFieldError and
     * numericFieldError, is written by collectFieldValues, which never resets them. validateFields
     * submits only when every one of them is false.
     */
    private boolean lengthError;
    private boolean emptyFieldError;
    private boolean requiredEmpty;
    private boolean formatError;
    private boolean minLengthError;
    /**
     * Set by convertDateFields, not by collectFieldValues. It is checked only after all the other
     * flags pass, and the cancel callback of its own dialog in validateFields is what clears it.
     */
    private boolean dateError;
    LinearLayout extraLayout;
    private boolean isNotRegistered;
    private TextView submitView;
    private String cardName = "";
    /**
     * Marks that the user left for another screen from this form. When it is set,
     * createContentView rebuilds the form through initView even on restoration and resets the
     * flag. When it is clear on a restored instance, the fragment leaves instead of rebuilding.
     */
    private boolean refreshPending;
    private boolean wasRestored;
    private TextView privacyLink;
    /**
     * The presenters and clients are created in createContentView, so nothing that calls them may
     * run before the view is created.
     */
    private DashboardPresenter cardRepository;
    private String customerRef;
    /**
     * True from the moment the delete confirmation is accepted until onDeleteCardEvent or
     * onDeleteCardEventError arrives. While it is set, onErrorEvent and onServerEvent ignore their
     * events.
     */
    private boolean deleting;
    private DeviceSessionClient cardDeleter;
    /**
     * pendingToken keeps the message from onMessage until onTokenReady passes it on. apiToken
     * starts empty so that readArguments may fill it; a null or empty value makes checkCardExists
     * request tokens instead of submitting. flow starts as "search", and handleInvitation switches
     * it to "invitation".
     */
    private String pendingToken, apiToken = "", cardTemplateId = "", cardId, flow = "search";
    private EncryptedPrefs prefs;
    private boolean submitted;
    /**
     * Set through onCardNothingEditable. While it is true, both the submit view and the edit menu
     * item skip validateFields.
     */
    private boolean nothingEditable = false;
    private TextView supportButton;
    private boolean allowEdit = true;
    private boolean dialogShowing = false;
    /**
     * True once readArguments has found an argument bundle; it is passed on to
     * Utils.setIssueCardResponseFragment when the next step opens.
     */
    private boolean argsLoaded = false;
    /**
     * Read from IS_FIRST_STEP. It is passed to the adapter, and it lets handleInvitation switch
     * flow to invitation once SUCCESS_DASHBOARD is stored.
     */
    private boolean isFirstStep;
    /**
     * Field configurations of the selected card, taken in initView from the card or from the
     * organization card at dataPosition. The adapter renders one row per entry, and
     * collectFieldValues reads entry i for input i.
     */
    private ArrayList authFields = new ArrayList();
    /**
     * Output of collectFieldValues: the key, value and type of each accepted input.
     * convertDateFields rewrites it in place, and checkCardExists submits it.
     */
    private final ArrayList validFields = new ArrayList();
    /**
     * Copy of authFields made when the adapter is created. convertDateFields reads visibility,
     * format and source key from it by position.
     */
    private final ArrayList cardFields = new ArrayList();
    private boolean firstStepFlag = false;
    private LinearLayout contentLayout2;
    private AuthRepositoryImpl loginService;
    private boolean isUpdate;
    private boolean numericError;
    private boolean dateFieldError;
    private boolean numericFieldError;
    private TextView tncView;
    private boolean dateInvalid;
    private String accessCode;
    private TextView titleView;
    private ArrayList fieldViews = new ArrayList();

    /**
     * Receives whether the form has nothing editable; the value gates submission through
     * nothingEditable.
     */
    @Override
    public void onCardNothingEditable(boolean bool) {
        nothingEditable = bool;
    }

    /**
     * Starts the unlink path: it keeps message as pendingToken, reloads the stored AUTH_TOKEN into
     * authToken and asks PlayIntegrityToken for a token, and onTokenReady completes the call once
     * the token arrives. isAutoRegister must be set before the request so the callback takes the
     * unlink branch.
     */
    @Override
    public void onMessage(String message) {
        isAutoRegister = true;
        authToken = prefs.getString2(getActivity(), "AUTH_TOKEN");
        pendingToken = message;
        PlayIntegrityToken sessionTokenClient = PlayIntegrityToken.INSTANCE;
        sessionTokenClient.setSessionToken(authToken);
        sessionTokenClient.requestIntegrityToken(requireContext(), this);
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    /**
     * Receives the integrity token and sends whichever request was waiting for it. The branch
     * depends, through isAutoRegister, on which method requested the token last.
     */
    @Override
    public void onTokenReady(String token) {
        if (isAutoRegister) {
            // Unlink branch. The auth, user and device tokens and the region are read fresh from
            // prefs, and pendingToken from onMessage is sent along with the integrity token.
            cardRepository.unlinkCard(getActivity(), cardDeleter, screenTag, "alumniid123",
                    Utils.getVersionCodeName(getActivity(), false),
                    requireActivity().getResources().getString(StringIds2.org_name),
                    prefs.getString2(getActivity(), "AUTH_TOKEN"),
                    new DeviceID().getDeviceId(requireContext()),
                    prefs.getString2(getActivity(), "USER_TOKEN"),
                    prefs.getString2(getActivity(), "DEVICE_TOKEN"),
                    pendingToken, this, token
            );
        } else {
            // Uses the values stored by startAuthentication rather than fresh ones, so a second
            // startAuthentication before the token arrives replaces what this call sends.
            loginService.authenticateUser(
                    requireContext(),
                    clientId,
                    appId,
                    tenantId,
                    authToken,
                    action,
                    requestSource,
                    "Android",
                    deviceName,
                    "Android",
                    this,
                    token,
                    prefs.getString2(requireContext(), "DEFAULT_REGION")
            );
        }
    }

    /**
     * Records whether the flow is a registration (action "register", any case) so that
     * onAuthenticationEvent can pass IS_NOT_REGISTERED on. It then tracks an attempt event, stores
     * the call parameters and requests an integrity token. From onServerEvent the action is
     * "restore", so isNotRegistered becomes false and LOGIN_EVENT is tracked. In that call the
     * positional arguments put the version name in appId, the organization name in tenantId and
     * the device id in requestSource.
     */
    private void startAuthentication(Context context, String clientId, String appId, String tenantId, String authToken, String action, String requestSource, String deviceName) {
        String analyticsEventName;
        if (action.equalsIgnoreCase("register")) {
            this.isNotRegistered = true;
            analyticsEventName = Analytics.REGISTER_EVENT;
        } else {
            this.isNotRegistered = false;
            analyticsEventName = Analytics.LOGIN_EVENT;
        }
        Analytics.trackEvent(analyticsEventName, "status", "attempt");
        // Cleared before the token request so onTokenReady takes the authenticate branch. The
        // fields below are also assigned before requestIntegrityToken, because the callback reads
        // them.
        this.isAutoRegister = false;
        PlayIntegrityToken sessionTokenClient = PlayIntegrityToken.INSTANCE;
        sessionTokenClient.setSessionToken(authToken);
        this.clientId = clientId;
        this.appId = appId;
        this.tenantId = tenantId;
        this.authToken = authToken;
        this.action = action;
        this.requestSource = requestSource;
        this.deviceName = deviceName;
        sessionTokenClient.requestIntegrityToken(requireContext(), this);
    }

    /**
     * Calls autoRegister with the "card-invite" source and the DEFAULT_REGION preference. When
     * called from onServerEvent, authToken is the check-user auth token and token is the deep-link
     * token.
     */
    private void registerNewUser(Context context, String clientId, String versionName, String appName, String authToken, String token, String deviceId, String deviceName) {
        this.loginService.autoRegister(
                context,
                clientId,
                versionName,
                appName,
                authToken,
                token,
                deviceId,
                "Android",
                deviceName,
                "Android",
                this,
                this.prefs.getString2(context, "DEFAULT_REGION"),
                "card-invite"
        );
    }

    /**
     * Sends the collected fields either as a new card through issueCard or as an update through
     * updateCard, chosen by isUpdate, which initView resets to false. Both paths run
     * convertDateFields before removeImageFields. Conversion looks up cardFields and editTexts by
     * the field list's positions, so the logo and thumb entries must still be in place. From
     * checkCardExists, requestAction is "check-card-exists".
     */
    private void submitCardDetails(Context context, String clientId, String versionName, String appName, String flowType, String token, String templateId, String userToken, String deviceToken, ArrayList fieldList, String cardData, String requestAction) {
        if (!this.isUpdate) {
            this.cardIssuer.issueCard(
                    context,
                    clientId,
                    versionName,
                    appName,
                    getFlowType(),
                    token,
                    templateId,
                    userToken,
                    deviceToken,
                    removeImageFields(convertDateFields(fieldList)),
                    new HashMap<>(),
                    true,
                    this.cardId,
                    requestAction,
                    "",
                    this,
                    this.prefs.getString2(context, "DEFAULT_REGION"),
                    ""
            );
            // The attempt event is tracked only for issuing, and the return keeps the update call
            // from also running.
            Analytics.trackEvent(Analytics.CARD_CREATE_EVENT, "status", "attempt");
            return;
        }
        // Update path. cardData and the fixed "update-card" action are sent in place of
        // requestAction.
        this.cardIssuer.updateCard(
                context,
                clientId,
                versionName,
                appName,
                token,
                this.cardId,
                templateId,
                userToken,
                deviceToken,
                removeImageFields(convertDateFields(fieldList)),
                cardData,
                false,
                "update-card",
                this,
                this.prefs.getString2(context, "DEFAULT_REGION")
        );
    }

    /**
     * Returns false without validating when any of the three parts is empty. Otherwise it joins
     * the parts with '-' in the given order and validates that string; for parts "12", "05",
     * "2020" the checked text is "12-05-2020".
     */
    private boolean isDateComplete(EditText firstPart, EditText secondPart, EditText thirdPart) {
        return (firstPart.getText().toString().isEmpty() || secondPart.getText().toString().isEmpty()
                || thirdPart.getText().toString().isEmpty())
                ? false
                : DateFormats.isDateValid(firstPart.getText().toString() + "-" + secondPart.getText().toString() + "-" + thirdPart.getText().toString());
    }

    /**
     * Runs the deep-link checks only until auto-registration has stored SUCCESS_DASHBOARD. With no
     * token but both ctid and iid present, it opens WelcomeAddIdCard. An expired token shows a
     * message and logs out, a live token asks the server whether the user exists, and no token at
     * all again opens WelcomeAddIdCard. Once SUCCESS_DASHBOARD is set, only a first-step launch
     * switches flow to invitation.
     */
    private void handleInvitation() {
        if (prefs.getString2(appContext, "SUCCESS_DASHBOARD").isEmpty()) {
            flow = "invitation";

            boolean isFinalStep =
                    Utils.getDeepLinkingDataFromUri(getActivity(), "token") == null && Utils.getDeepLinkingDataFromUri(getActivity(), "ctid") != null
                            && Utils.getDeepLinkingDataFromUri(getActivity(), "iid") != null;

            if (isFinalStep) {
                Bundle bundle = new Bundle();
                // Request code 26 is matched in onActivityResult, where result 27 calls
                // finishAffinity.
                bundle.putInt("REQUEST_CODE", 26);
                Utils.startActivityForResult(getActivity(), WelcomeAddIdCard.class, bundle, true, 26, "");
                AppState.getSharedInstance().setVisible(true);
                AppState.getSharedInstance().setPinned(true);
                return;
            }

            JwtParser jwtParser = JwtParser.INSTANCE;
            if (jwtParser.isExpired(Utils.getDeepLinkingDataFromUri(getActivity(), "token"))) {
                Utils.showMessage(requireActivity().getResources().getString(StringIds2.token_expired_error_message), getActivity(), false);
                // logoutToWelcome runs 100 ms later through a Handler on the current thread's
                // looper, after the message call has returned.
                new Handler().postDelayed(this::logoutToWelcome, 100);
            } else {
                String token = Utils.getDeepLinkingDataFromUri(appContext, "token");
                if (token != null) {
                    // Checks the user by the deep-link token with the "token" type, this device's
                    // id and the DEFAULT_REGION preference.
                    loginService.checkUser(
                            getActivity(), "alumniid123", Utils.getVersionCodeName(getActivity(), false), requireActivity().getResources().getString(StringIds2.org_name),
                            token, "token", new DeviceID().getDeviceId(getActivity()), this, prefs.getString2(getActivity(), "DEFAULT_REGION")
                    );
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("REQUEST_CODE", 26);
                    Utils.startActivityForResult(getActivity(), WelcomeAddIdCard.class, bundle,
                            true, 26, "");
                    AppState.getSharedInstance().setVisible(true);
                    AppState.getSharedInstance().setPinned(true);
                }
            }
        } else if (isFirstStep) {
            flow = "invitation";
        }
    }

    /**
     * Copies the launch arguments into fields. CARD_NAME, ORGANIZATION_MODEL,
     * SELECT_DATA_POSITION, CARD and IS_DEEP_LINK are read only when a bundle exists, and that is
     * also the only case that sets argsLoaded. API_TOKEN is taken only while apiToken is still
     * null or empty, so a token already held is kept; initView later replaces it from the card
     * when one is given. IS_FIRST_STEP fills both isFirstStep and firstStepFlag.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.cardName = getArguments().getString("CARD_NAME");
            this.organization = getArguments().getParcelable("ORGANIZATION_MODEL");
            this.dataPosition = getArguments().getString("SELECT_DATA_POSITION");
            this.card = getArguments().getParcelable("CARD");
            this.setInvitationFlow(getArguments().getBoolean("IS_DEEP_LINK"));
            this.argsLoaded = true;
            if (getArguments() != null) {
                if (this.apiToken == null || apiToken.equalsIgnoreCase("")) {
                    apiToken = getArguments().getString("API_TOKEN");
                }
            }
        }
        if (getArguments() != null) {
            isFirstStep = getArguments().getBoolean("IS_FIRST_STEP");
        }
        if (getArguments() != null) {
            firstStepFlag = getArguments().getBoolean("IS_FIRST_STEP");
        }
        if (getArguments() != null) {
            accessCode = getArguments().getString("ACCESS_CODE");
        }
        if (getArguments() != null) {
            customerRef = getArguments().getString("CUSTOMER_REF");
        }
    }

    /**
     * Asks for confirmation before deleting. Continue sets deleting first, so onErrorEvent and
     * onServerEvent ignore events that arrive during the request. It then calls
     * cardRepository.linkEmail with the stored EMAIL_ID, this device's id and the card id, so card
     * must be non-null here. Cancel does nothing.
     */
    private void showConfirmDialog() {
        new DialogBox(getActivity(), getResources().getString(StringIds2.delete_card), getResources().getString(StringIds2.delete_card_des), getResources().getString(StringIds2.continue_text), getResources().getString(StringIds2.cancel), new IDialogBoxListener() {
            @Override
            public void onDialogOkPressed() {
                deleting = true;
                cardRepository.linkEmail(
                        getActivity(), prefs,
                        loginService, "alumniid123",
                        Utils.getVersionCodeName(getActivity(),
                                false), getResources().getString(StringIds2.org_name), prefs.getString2(getActivity(), "EMAIL_ID"),
                        new DeviceID().getDeviceId(requireActivity()), card.getCardId(), CardFormFragment.super.getCoordinatorLayout(),
                        CardFormFragment.this, CardFormFragment.this);
            }

            @Override
            public void onDialogCancelPressed() {

            }

            @Override
            public void getInputData(CharSequence charSequence) {

            }

            @Override
            public void getListSelectData(int position, String id, String text, Organization response) {
            }
        });
    }

    // Converts valid date values to ISO format; flags dateError when a date does not match its format.
    private ArrayList convertDateFields(ArrayList fieldList) {
        // Refilled from the adapter so that position i here, in fieldList and in cardFields refers
        // to the same row.
        this.editTexts.clear();
        this.editTexts.addAll(this.cardAdapter.getEditTexts());
        String isoValue;
        for (int i = 0; i < fieldList.size(); i++) {
            // Only "date" and "date and time" fields (any case) are examined; other types pass
            // through unchanged.
            if (!Utils.isNull(((Fields) fieldList.get(i)).getFieldType()) && (((Fields) fieldList.get(i)).getFieldType().equalsIgnoreCase("date and time") || ((Fields) fieldList.get(i)).getFieldType().equalsIgnoreCase("date"))) {
                // A null value becomes "" and clears dateError. An empty value or the literal
                // "null" is left as it is, and the field is not checked.
                if (((Fields) fieldList.get(i)).getFieldValue() == null || ((Fields) fieldList.get(i)).getFieldValue().isEmpty() || ((Fields) fieldList.get(i)).getFieldValue().equals("null")) {
                    if (((Fields) fieldList.get(i)).getFieldValue() == null) {
                        this.dateError = false;
                        ((Fields) fieldList.get(i)).setFieldValue("");
                    }
                } else if (!((CardFields) this.cardFields.get(i)).getFieldVisible() && ((EditText) this.editTexts.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                    this.dateError = false;
                } else if (new DateFormats().isDateValidate(((Fields) fieldList.get(i)).getFieldValue().trim(), ((CardFields) this.cardFields.get(i)).getFieldFormat())) {
                    this.dateError = false;
                    if (((CardFields) this.cardFields.get(i)).getFieldSourceKey() == null || !((CardFields) this.cardFields.get(i)).getFieldSourceKey().equalsIgnoreCase("dob")) {
                        isoValue = new DateFormats().convertDateInToIsoFormat(new DateFormats().convertIsoFormatToDate(((Fields) fieldList.get(i)).getFieldValue(), ((CardFields) this.cardFields.get(i)).getFieldFormat()), ((CardFields) this.cardFields.get(i)).getFieldFormat());
                        ((Fields) fieldList.get(i)).setFieldValue(isoValue);
                    } else {
                        isoValue = new DateFormats().convertDateInToIsoFormat(new DateFormats().convertIsoFormatToDate(((Fields) fieldList.get(i)).getFieldValue(), ((CardFields) this.cardFields.get(i)).getFieldFormat()), ((CardFields) this.cardFields.get(i)).getFieldFormat());
                        ((Fields) fieldList.get(i)).setFieldValue(isoValue);
                    }
                } else {
                    // The first date that fails its format sets dateError and returns at once, so
                    // the fields after it keep their unconverted values.
                    this.dateError = true;
                    return fieldList;
                }
            }
        }
        return fieldList;
    }

    /**
     * Removes the field with key "logo" and the first with key "thumb". After a "logo" removal the
     * same index is checked again on the next pass. The loop stops after the first "thumb".
     */
    private ArrayList removeImageFields(ArrayList fieldList) {
        for (int i = 0; i < fieldList.size(); i++) {
            if (((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("logo")) {
                fieldList.remove(i);
                i--;
                continue;
            }
            if (((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("thumb")) {
                fieldList.remove(i);
                break;
            }
        }
        return fieldList;
    }

    /**
     * Saves the typed values and sets refreshPending so the form is rebuilt with them on return,
     * then opens GetHelpFragment. Support details come from the organization card at dataPosition
     * when an organization is set. Otherwise they come from the card, which also supplies its
     * feedback URL. With neither set, nothing opens.
     */
    private void showSupport() {
        Utils.hideSoftKeyboard(this.appContext);
        if (cardAdapter != null && cardAdapter.getEditTexts() != null) {
            ArrayList editTextList = this.cardAdapter.getEditTexts();
            for (int i = 0; i < editTextList.size(); i++) {
                savedFieldValues.append(i, ((EditText) editTextList.get(i)).getText().toString());
            }
        }
        refreshPending = true;
        if (this.organization != null) {
            Utils.callFragmentForSupportBundle(new GetHelpFragment(), requireActivity(), new Bundle(), ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getSupport(), this.organization.getName(), "", GetHelpFragment.defaultTitle, ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getContactList());
        } else if (this.card != null) {
            Utils.callFragmentForSupportBundle(new GetHelpFragment(), requireActivity(), new Bundle(), this.card.getSupport(), this.card.getOrganization(), this.card.getCardFeedbackUrl(), GetHelpFragment.defaultTitle, this.card.getContactList());
        }
    }

    /**
     * Installed on every device except a Chromebook, which gets a fixed margin in
     * createContentView. One LayoutParams instance (full width, wrap height) is reused, and
     * adjustForKeyboard runs on every global layout pass.
     */
    private void addKeyboardListener() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            CardFormFragment.this.adjustForKeyboard(layoutParams);
        });
    }

    /**
     * Takes the same snapshot as showSupport and also sets submitted, then opens LearnMoreFragment
     * with the issuance type under CARD_ISSUANCE_TYPE. Unlike showSupport, it prefers the card
     * over the organization card.
     */
    private void showIssuanceType() {
        Utils.hideSoftKeyboard(this.appContext);
        if (cardAdapter != null && cardAdapter.getEditTexts() != null) {
            ArrayList editTextList = this.cardAdapter.getEditTexts();
            for (int i = 0; i < editTextList.size(); i++) {
                savedFieldValues.append(i, ((EditText) editTextList.get(i)).getText().toString());
            }
        }
        refreshPending = true;
        submitted = true;
        if (this.card != null) {
            Utils.callFragmentWithPassData(new LearnMoreFragment(), requireActivity(), LearnMoreFragment.learnMore, new Bundle(), "CARD_ISSUANCE_TYPE", this.card.getIssuanceType());
        } else if (this.organization != null) {
            Utils.callFragmentWithPassData(new LearnMoreFragment(), requireActivity(), LearnMoreFragment.learnMore, new Bundle(), "CARD_ISSUANCE_TYPE", ((OrgCard) this.organization.getCards().get(Integer.valueOf(this.dataPosition))).getIssuanceType());
        }
    }

    private void logoutToWelcome() {
        Utils.startActivityFinishAfterLogout(getActivity(), WelcomeAddIdCard.class);
    }

    // Drops the bottom margin while the soft keyboard is shown.
    private void adjustForKeyboard(LinearLayout.LayoutParams layoutParams) {
        Rect rect = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(rect);
        int height = rootLayout.getRootView().getHeight();
        // The keyboard counts as shown when the hidden part of the root view exceeds 15% of its
        // height. With a 2000 px root and a visible frame ending at 1500 px, 500 > 300, so the
        // bottom margin drops to 0. With the frame ending at 1900 px, 100 < 300, so the 50-unit
        // margin from Utils.getDpFromPixel is set again.
        if (((double) (height - rect.bottom)) > ((double) height) * 0.15d) {
            layoutParams.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(layoutParams);
            return;
        }
        // requireContext throws when the fragment is detached, so a layout pass that arrives then
        // is ignored here instead of crashing.
        try {
            layoutParams.setMargins(0, 0, 0, Math.round(Utils.getDpFromPixel(requireContext(), 50)));
            scrollView.setLayoutParams(layoutParams);
        } catch (Exception ignored) {
        }
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    private void openWelcomeCard() {
        Utils.openWelcomeIdCardActivity(getActivity(), WelcomeAddIdCard.class);
    }

    /**
     * Posted from validateFields to run one second after a validation starts.
     */
    private void clearValidatingFlag() {
        isValidating = false;
    }

    private void onSupportClick(View view) {
        showSupport();
    }

    /**
     * When an API token is held, it submits validFields with the "check-card-exists" action and
     * the stored USER_TOKEN and DEVICE_TOKEN. Without a token it first asks for tokens, passing
     * the first two entries of getCardIdentifiers(organization, cardName) to identify the card.
     */
    private void checkCardExists() {
        if (apiToken != null && !apiToken.equalsIgnoreCase("")) {
            submitCardDetails(
                    appContext,
                    "alumniid123",
                    Utils.getVersionCodeName(appContext, false),
                    appContext.getResources().getString(StringIds2.org_name),
                    flow, apiToken, cardTemplateId,
                    prefs.getString2(appContext, "USER_TOKEN"),
                    prefs.getString2(appContext, "DEVICE_TOKEN"),
                    validFields, null, "check-card-exists");
        } else if (apiToken == null || apiToken.equalsIgnoreCase("")) {
            requestTokens(
                    appContext,
                    "alumniid123",
                    Utils.getVersionCodeName(appContext, false),
                    appContext.getResources().getString(StringIds2.org_name),
                    prefs.getString2(appContext, "USER_TOKEN"),
                    prefs.getString2(appContext, "DEVICE_TOKEN"),
                    getCardIdentifiers(organization, cardName)[0],
                    getCardIdentifiers(organization, cardName)[1],
                    prefs.getString2(appContext, "DEFAULT_REGION"));
        } else {
            checkCardExistsWithToken(apiToken);
        }
    }

    /**
     * Makes the same submission as checkCardExists, using a caller-supplied token in place of
     * apiToken.
     */
    private void checkCardExistsWithToken(String token) {
        submitCardDetails(
                appContext,
                "alumniid123",
                Utils.getVersionCodeName(appContext, false),
                appContext.getResources().getString(StringIds2.org_name),
                flow, token, cardTemplateId,
                prefs.getString2(appContext, "USER_TOKEN"),
                prefs.getString2(appContext, "DEVICE_TOKEN"),
                validFields, null, "check-card-exists");
    }

    // Checks every input against its field configuration, marks invalid inputs and collects the values to submit.
    private void collectFieldValues(ArrayList fieldList, ArrayList otherList, ArrayList fieldConfigs, CardCreateFieldAdapter adapter) {
        // Both output lists start empty on every call. Inputs, error views and date parts are read
        // from the adapter by position, and fieldConfigs must have an entry for every input. Each
        // input first returns to black text, with its error text hidden.
        fieldList.clear();
        otherList.clear();
        ArrayList editTextList = adapter.getEditTexts();
        adapter.getLabelViews();
        if (editTextList.size() > 0) {
            for (int i = 0; i < editTextList.size(); i++) {
                ((EditText) adapter.getEditTexts().get(i)).setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                TextView errorView = adapter.getErrorViews()[i];
                String value = "";
                errorView.setText("");
                adapter.getErrorViews()[i].setVisibility(View.GONE);
                Fields fields = new Fields();
                CardFields config = (CardFields) fieldConfigs.get(i);
                EditText editText = (EditText) editTextList.get(i);
                // Rows whose configuration has no key add nothing. Breaking addField adds the
                // entry with its type. Breaking setValueAndAdd first stores value as the entry's
                // value. Breaking addCheckedField adds the entry and restores the normal border. A
                // continue skips the add, either after an error or because the branch has already
                // added the entry.
                if (config.getFieldKey() != null) {
                    addField:
                    {
                        // Image fields get the placeholder value "Image.jpg"; removeImageFields
                        // drops them again before submission.
                        if (config.getFieldKey().equalsIgnoreCase("thumb") || config.getFieldKey().equalsIgnoreCase("logo")) {
                            fields.setFieldKey(config.getFieldKey());
                            fields.setFieldValue("Image.jpg");
                            break addField;
                        }
                        setValueAndAdd:
                        {
                            // Optional fields. Editable, visible rows are validated against the
                            // typed text. Non-editable rows take their value from the input, a
                            // data source or the configured default. Editable hidden rows take a
                            // source value or the default.
                            if (!config.getFieldRequired()) {
                                addCheckedField:
                                {
                                    if (config.getFieldEditable() && config.getFieldVisible()) {
                                        // An optional row is checked only when something was
                                        // typed; a blank one is added with an empty value.
                                        if (!editText.getText().toString().trim().equalsIgnoreCase("")) {
                                            if (!Utils.isNull(config.getFieldType()) && config.getFieldType().equalsIgnoreCase("numeric")
                                                    || !Utils.isNull(config.getFieldType()) && config.getFieldType().equalsIgnoreCase("date")) {
                                                // A numeric row with only digits and at least the
                                                // minimum length is added directly with its type;
                                                // anything else sets numericFieldError. With a
                                                // minimum of 4, "123" fails and "1234" is added.
                                                if (config.getFieldType().equalsIgnoreCase("numeric")) {
                                                    if (!TextUtils.isDigitsOnly(editText.getText().toString().trim())) {
                                                        numericFieldError = true;
                                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                                        editText.requestFocus();
                                                        editText.setFocusable(true);
                                                        editText.setFocusableInTouchMode(true);
                                                    } else if (config.getFieldMinLength() <= editText.getText().toString().trim().length()) {
                                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                        fields.setFieldKey(config.getFieldKey());
                                                        fields.setFieldValue(editText.getText().toString().trim());
                                                        fields.setFieldType(config.getFieldType());
                                                        fieldList.add(fields);
                                                    } else {
                                                        numericFieldError = true;
                                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                                        editText.requestFocus();
                                                        editText.setFocusable(true);
                                                        editText.setFocusableInTouchMode(true);
                                                    }
                                                }
                                                // A date row needs all three parts filled and a
                                                // value that matches the field format. A complete
                                                // but wrongly formatted date sets dateFieldError and
                                                // clears the parts without an error label. A date
                                                // with a missing part also sets dateFieldError,
                                                // clears the parts and shows date_invalid_label.
                                                if (config.getFieldType().equalsIgnoreCase("date") && config.getFieldType().equalsIgnoreCase("date")) {
                                                    if (!editText.getText().equals("00/00/0000")
                                                            && isDateComplete((EditText) adapter.getDateFieldParts()[i].get(0), (EditText) adapter.getDateFieldParts()[i].get(1), (EditText) adapter.getDateFieldParts()[i].get(2))) {
                                                        if (!new DateFormats().isDateValidate(editText.getText().toString().trim(), config.getFieldFormat())) {
                                                            editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                                            dateFieldError = true;
                                                            editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                                            editText.requestFocus();
                                                            editText.setFocusable(true);
                                                            editText.setFocusableInTouchMode(true);
                                                            resetDateFields(adapter, i, false);
                                                            continue;
                                                        }
                                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                        fields.setFieldKey(config.getFieldKey());
                                                        value = editText.getText().toString().trim();
                                                        break setValueAndAdd;
                                                    }
                                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                                    dateFieldError = true;
                                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                                    editText.requestFocus();
                                                    editText.setFocusable(true);
                                                    editText.setFocusableInTouchMode(true);
                                                    resetDateFields(adapter, i, true);
                                                }
                                                // Numeric rows were already added above, and any
                                                // date row that reaches this point has failed, so
                                                // the loop moves on.
                                                continue;
                                            }
                                            // Other optional text is accepted when it reaches the
                                            // minimum length; shorter text sets requiredEmpty.
                                            // With a minimum of 3, "ab" is rejected and "abc" is
                                            // added.
                                            if (config.getFieldMinLength() <= editText.getText().toString().trim().length()) {
                                                fields.setFieldKey(config.getFieldKey());
                                                fields.setFieldValue(editText.getText().toString().trim());
                                                break addCheckedField;
                                            }
                                            requiredEmpty = true;
                                            editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                            editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                            editText.requestFocus();
                                            editText.setFocusable(true);
                                            editText.setFocusableInTouchMode(true);
                                            continue;
                                        }
                                        fields.setFieldKey(config.getFieldKey());
                                        fields.setFieldValue("");
                                    } else if (!config.getFieldEditable() || config.getFieldVisible()) {
                                        // Visible read-only optional rows. Numeric text is kept
                                        // only when it is digits-only, and date text only when it
                                        // is valid for the format; a row that fails its check is
                                        // added with a null value. Other types are added with the
                                        // typed text.
                                        if (!config.getFieldEditable() && !config.getFieldRequired() && config.getFieldVisible()) {
                                            if (!Utils.isNull(config.getFieldType()) && config.getFieldType().equalsIgnoreCase("numeric")
                                                    || !Utils.isNull(config.getFieldType()) && config.getFieldType().equalsIgnoreCase("date")) {
                                                if (config.getFieldType().equalsIgnoreCase("numeric")) {
                                                    if (!TextUtils.isDigitsOnly(editText.getText().toString().trim())) {
                                                        fields.setFieldValue(null);
                                                    } else {
                                                        fields.setFieldValue(editText.getText().toString().trim());
                                                    }
                                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                    fields.setFieldKey(config.getFieldKey());
                                                    fields.setFieldType(config.getFieldType());
                                                    fieldList.add(fields);
                                                }
                                                if (!config.getFieldType().equalsIgnoreCase("date") || !config.getFieldType().equalsIgnoreCase("date")) {
                                                    continue;
                                                }
                                                if (new DateFormats().isDateValidate(editText.getText().toString().trim(), config.getFieldFormat())) {
                                                    fields.setFieldValue(editText.getText().toString().trim());
                                                } else {
                                                    fields.setFieldValue(null);
                                                }
                                                editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                                fields.setFieldKey(config.getFieldKey());
                                                break addField;
                                            }
                                            value = editText.getText().toString().trim();
                                            fields.setFieldValue(value);
                                        } else {
                                            if (!config.getFieldEditable() && config.getFieldRequired() && config.getFieldVisible()) {
                                                if ((Utils.isNull(config.getFieldType()) || !config.getFieldType().equalsIgnoreCase("numeric"))
                                                        && (Utils.isNull(config.getFieldType()) || !config.getFieldType().equalsIgnoreCase("date"))) {
                                                    fields.setFieldKey(config.getFieldKey());
                                                    String sourceKeyValue = SourceKeyValue.getSourceKeyValue(config.getFieldSource(), config.getFieldSourceKey(), config.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.appContext));
                                                    if (!sourceKeyValue.isEmpty()) {
                                                        fields.setFieldValue(sourceKeyValue);
                                                    } else {
                                                        if (config.getFieldValue() != null) {
                                                            value = config.getFieldValue();
                                                        }
                                                        fields.setFieldValue(value);
                                                    }
                                                    if (config.getFieldMinLength() > editText.getText().toString().trim().length()) {
                                                        minLengthError = true;
                                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                                        editText.requestFocus();
                                                        editText.setFocusable(true);
                                                        editText.setFocusableInTouchMode(true);
                                                        continue;
                                                    }
                                                    break addCheckedField;
                                                }
                                                if (config.getFieldType().equalsIgnoreCase("numeric")) {
                                                    if (!TextUtils.isDigitsOnly(editText.getText().toString().trim())) {
                                                        fields.setFieldValue(null);
                                                    } else {
                                                        fields.setFieldValue(editText.getText().toString().trim());
                                                    }
                                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                                    fields.setFieldKey(config.getFieldKey());
                                                    fields.setFieldType(config.getFieldType());
                                                    fieldList.add(fields);
                                                }
                                                if (!config.getFieldType().equalsIgnoreCase("date") || !config.getFieldType().equalsIgnoreCase("date")) {
                                                    continue;
                                                }
                                                if (new DateFormats().isDateValidate(editText.getText().toString().trim(), config.getFieldFormat())) {
                                                    fields.setFieldValue(editText.getText().toString().trim());
                                                } else {
                                                    fields.setFieldValue(null);
                                                }
                                                editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                                fields.setFieldKey(config.getFieldKey());
                                                break addField;
                                            }
                                            if (config.getFieldRequired()) {
                                                continue;
                                            }
                                            if (config.getFieldEditable() || config.getFieldVisible()) {
                                                fields.setFieldKey(config.getFieldKey());
                                                if (config.getFieldValue() != null) {
                                                    value = config.getFieldValue();
                                                }
                                                break setValueAndAdd;
                                            }
                                            // Hidden read-only rows of other types. An
                                            // external:deeplink source is read from the deep link,
                                            // and any other named source yields nothing. A row
                                            // without a source is looked up through SourceKeyValue
                                            // with DatabaseHelperDashBoardInfo. When that yields
                                            // nothing, the configured default is used, or "" when
                                            // there is none.
                                            if ((Utils.isNull(config.getFieldType()) || !config.getFieldType().equalsIgnoreCase("numeric"))
                                                    && (Utils.isNull(config.getFieldType()) || !config.getFieldType().equalsIgnoreCase("date"))) {
                                                fields.setFieldKey(config.getFieldKey());
                                                String sourceValueForExternalDeepLink;
                                                if (config.getFieldSource() != null) {
                                                    if (config.getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                                        sourceValueForExternalDeepLink = SourceKeyValue.getSourceValueForExternalDeepLink(config.getFieldSourceKey());
                                                    } else {
                                                        sourceValueForExternalDeepLink = "";
                                                    }
                                                } else {
                                                    sourceValueForExternalDeepLink = SourceKeyValue.getSourceKeyValue(config.getFieldSource(), config.getFieldSourceKey(), config.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.appContext));
                                                }
                                                if (!sourceValueForExternalDeepLink.isEmpty()) {
                                                    fields.setFieldValue(sourceValueForExternalDeepLink);
                                                    break addField;
                                                }
                                                if (config.getFieldValue() != null) {
                                                    value = config.getFieldValue();
                                                }
                                                break setValueAndAdd;
                                            }
                                            // Hidden read-only numeric rows. When the input text
                                            // is not digits-only, the value is null. Otherwise the
                                            // value comes from the same source lookup, falling
                                            // back to the configured default, and the entry is
                                            // added with its type.
                                            if (config.getFieldType().equalsIgnoreCase("numeric")) {
                                                if (!TextUtils.isDigitsOnly(editText.getText().toString().trim())) {
                                                    fields.setFieldValue(null);
                                                } else {
                                                    String sourceValueForExternalDeepLink;
                                                    if (config.getFieldSource() != null) {
                                                        if (config.getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                                            sourceValueForExternalDeepLink = SourceKeyValue.getSourceValueForExternalDeepLink(config.getFieldSourceKey());
                                                        } else {
                                                            sourceValueForExternalDeepLink = "";
                                                        }
                                                    } else {
                                                        sourceValueForExternalDeepLink = SourceKeyValue.getSourceKeyValue(config.getFieldSource(), config.getFieldSourceKey(), config.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.appContext));
                                                    }
                                                    if (sourceValueForExternalDeepLink.isEmpty()) {
                                                        sourceValueForExternalDeepLink = config.getFieldValue();
                                                    }
                                                    fields.setFieldValue(sourceValueForExternalDeepLink);
                                                }
                                                editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                                editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                                fields.setFieldKey(config.getFieldKey());
                                                fields.setFieldType(config.getFieldType());
                                                fieldList.add(fields);
                                            }
                                            // Hidden read-only date rows. A deep-link source value
                                            // is parsed with the field format and rewritten in ISO
                                            // form; another named source leaves the value empty,
                                            // and a row with no source takes the database value.
                                            // If the value is still empty, valid typed text is
                                            // used. Failing that, a configured value that passes
                                            // isIsoFormatValidate is used with "00:00:00" replaced
                                            // by the current time; anything else gives null.
                                            if (!config.getFieldType().equalsIgnoreCase("date") || !config.getFieldType().equalsIgnoreCase("date")) {
                                                continue;
                                            }
                                            fields.setFieldKey(config.getFieldKey());
                                            if (config.getFieldSource() != null) {
                                                if (config.getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                                    String sourceValueForExternalDeepLink = SourceKeyValue.getSourceValueForExternalDeepLink(config.getFieldSourceKey());
                                                    value = new DateFormats().convertDateInToIsoFormat(new DateFormats().convertIsoFormatToDate(sourceValueForExternalDeepLink, config.getFieldFormat()), config.getFieldFormat());
                                                }
                                            } else {
                                                value = SourceKeyValue.getSourceKeyValue(config.getFieldSource(), config.getFieldSourceKey(), config.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.appContext));
                                            }
                                            if (!value.isEmpty()) {
                                                fields.setFieldValue(value);
                                            } else if (!new DateFormats().isDateValidate(editText.getText().toString().trim(), config.getFieldFormat())) {
                                                if (new DateFormats().isIsoFormatValidate(config.getFieldValue())) {
                                                    value = config.getFieldValue().replace("00:00:00", Utils.getCurrentTime());
                                                    fields.setFieldValue(value);
                                                } else {
                                                    fields.setFieldValue(null);
                                                }
                                            } else {
                                                value = editText.getText().toString().trim();
                                                fields.setFieldValue(value);
                                            }
                                        }
                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                        fields.setFieldKey(config.getFieldKey());
                                        break addField;
                                    } else {
                                        fields.setFieldKey(config.getFieldKey());
                                        String sourceKeyValue = SourceKeyValue.getSourceKeyValue(config.getFieldSource(), config.getFieldSourceKey(), config.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.appContext));
                                        if (!sourceKeyValue.isEmpty()) {
                                            fields.setFieldValue(sourceKeyValue);
                                        } else {
                                            if (config.getFieldValue() != null) {
                                                value = config.getFieldValue();
                                            }
                                            fields.setFieldValue(value);
                                        }
                                        if (config.getFieldMinLength() > editText.getText().toString().trim().length()) {
                                            minLengthError = true;
                                            editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                            editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                            editText.requestFocus();
                                            editText.setFocusable(true);
                                            editText.setFocusableInTouchMode(true);
                                            continue;
                                        }
                                    }
                                    fields.setFieldType(config.getFieldType());
                                    fieldList.add(fields);
                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                    continue;
                                }
                                fields.setFieldType(config.getFieldType());
                                fieldList.add(fields);
                                editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                continue;
                            }
                            // Required rows from here on. Non-blank text of other types must reach
                            // the minimum length, or lengthError is set; accepted text becomes the
                            // value.
                            if (!editText.getText().toString().trim().equalsIgnoreCase("")) {
                                if ((Utils.isNull(config.getFieldType()) || !config.getFieldType().equalsIgnoreCase("numeric"))
                                        && (Utils.isNull(config.getFieldType()) || !config.getFieldType().equalsIgnoreCase("date"))) {
                                    if (config.getFieldMinLength() > editText.getText().toString().trim().length()) {
                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                        lengthError = true;
                                        editText.requestFocus();
                                        editText.setFocusable(true);
                                        editText.setFocusableInTouchMode(true);
                                        continue;
                                    }
                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                    editText.requestFocus();
                                    editText.setFocusable(true);
                                    editText.setFocusableInTouchMode(true);
                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                    fields.setFieldKey(config.getFieldKey());
                                    value = editText.getText().toString().trim();
                                    break setValueAndAdd;
                                }
                                // A required numeric row sets numericError when its text has a
                                // non-digit or is shorter than the minimum; otherwise it is added
                                // directly.
                                if (config.getFieldType().equalsIgnoreCase("numeric")) {
                                    if (!TextUtils.isDigitsOnly(editText.getText().toString().trim()) || config.getFieldMinLength() > editText.getText().toString().trim().length()) {
                                        numericError = true;
                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                        editText.requestFocus();
                                        editText.setFocusable(true);
                                        editText.setFocusableInTouchMode(true);
                                    } else {
                                        editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                        editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                        fields.setFieldKey(config.getFieldKey());
                                        fields.setFieldValue(editText.getText().toString().trim());
                                        fields.setFieldType(config.getFieldType());
                                        fieldList.add(fields);
                                    }
                                }
                                if (!config.getFieldType().equalsIgnoreCase("date") || !config.getFieldType().equalsIgnoreCase("date")) {
                                    continue;
                                }
                                // Required date rows. A missing part sets dateInvalid, clears the
                                // parts and shows date_invalid_label. A complete value that fails
                                // the format also sets dateInvalid and falls through to the shared
                                // error styling below, which clears the parts without the label.
                                if (editText.getText().equals("00/00/0000") || !isDateComplete((EditText) adapter.getDateFieldParts()[i].get(0), (EditText) adapter.getDateFieldParts()[i].get(1), (EditText) adapter.getDateFieldParts()[i].get(2))) {
                                    dateInvalid = true;
                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                                    editText.requestFocus();
                                    editText.setFocusable(true);
                                    editText.setFocusableInTouchMode(true);
                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                                    resetDateFields(adapter, i, true);
                                    continue;
                                }
                                if (new DateFormats().isDateValidate(editText.getText().toString().trim(), config.getFieldFormat())) {
                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                    editText.requestFocus();
                                    editText.setFocusable(true);
                                    editText.setFocusableInTouchMode(true);
                                    fields.setFieldKey(config.getFieldKey());
                                    value = editText.getText().toString().trim();
                                    break setValueAndAdd;
                                }
                                dateInvalid = true;
                            } else {
                                // A blank required row that is hidden is filled from its source or
                                // its configured value instead of failing. When no organization is
                                // set, a "barcode-id" row takes the configured value, or ""
                                // without one, even over a source value.
                                if (!config.getFieldVisible() && editText.getText().toString().trim().equalsIgnoreCase("")) {
                                    editText.setTextColor(this.appContext.getResources().getColor(ColorIds.black));
                                    editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_borderblack));
                                    String sourceKeyValue = SourceKeyValue.getSourceKeyValue(config.getFieldSource(), config.getFieldSourceKey(), config.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.appContext));
                                    if (sourceKeyValue.isEmpty()) {
                                        if (config.getFieldValue() == null) {
                                            fields.setFieldValue("");
                                        } else {
                                            sourceKeyValue = config.getFieldValue();
                                            fields.setFieldValue(sourceKeyValue);
                                        }
                                    } else {
                                        fields.setFieldValue(sourceKeyValue);
                                    }
                                    if (this.organization == null && config.getFieldKey().equalsIgnoreCase("barcode-id")) {
                                        if (config.getFieldValue() != null) {
                                            value = config.getFieldValue();
                                        }
                                        fields.setFieldValue(value);
                                    }
                                    fields.setFieldKey(config.getFieldKey());
                                    break addField;
                                }
                                // A blank required row that is visible sets emptyFieldError.
                                emptyFieldError = true;
                            }
                            // Shared error styling: red border and text, focus moved to this
                            // input, date parts cleared without the label, and the row is not
                            // added. Each requestFocus moves focus, so the last input in the loop
                            // that asks for focus keeps it.
                            editText.setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
                            editText.requestFocus();
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
                            resetDateFields(adapter, i, false);
                            continue;
                        }
                        fields.setFieldValue(value);
                    }
                    fields.setFieldType(config.getFieldType());
                    fieldList.add(fields);
                }
            }
        }
    }

    /**
     * Validates and submits the form at most once per second. Exceptions from collectFieldValues
     * are logged, and flags set before the failure still decide the outcome. With no flag set, the
     * collected values are converted to ISO dates in place; a date that fails its format shows the
     * error dialog, otherwise checkCardExists sends the values. If any flag is set, the same
     * dialog appears and nothing is sent.
     */
    private void validateFields() {
        if (!this.isValidating) {
            // The posted reset runs only after this method has returned to the looper, so it
            // cannot clear the flag while this validation is running.
            new Handler().postDelayed(() -> clearValidatingFlag(), 1000);
            isValidating = true;
            try {
                this.validFields.clear();
                // Cleared here and refilled by convertDateFields before anything reads it.
                this.editTexts.clear();
                collectFieldValues(this.validFields, new ArrayList<String>(), this.authFields, this.cardAdapter);
            } catch (Exception exception) {
                Timber.e(exception);
            }
            // These flags stay set until the error dialog's button, which reports as a cancel,
            // clears them.
            if (!this.lengthError && !this.emptyFieldError && !this.requiredEmpty && !this.formatError && !this.minLengthError && !this.numericError && !this.dateInvalid && !this.dateFieldError && !this.numericFieldError) {
                // Converts validFields in place, which is the list that checkCardExists submits,
                // and sets dateError.
                convertDateFields(this.validFields);
                Utils.hideSoftKeyboard(this.appContext);
                if (this.dateError) {
                    new DialogBox(this.appContext, getResources().getString(StringIds2.oops), getResources().getString(StringIds2.fields_incorrect), this.appContext.getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                        @Override
                        public void onDialogOkPressed() {
                            // The OK button moves focus through every input in turn, leaving it on
                            // the last one with its cursor shown.
                            for (int i = 0; i < CardFormFragment.this.cardAdapter.getEditTexts().size(); i++) {
                                ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).clearFocus();
                                ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).requestFocus();
                                ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).setFocusable(true);
                                ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).setFocusableInTouchMode(true);
                                ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).setCursorVisible(true);
                            }
                        }

                        @Override
                        public void onDialogCancelPressed() {
                            // Only dateError needs clearing here, because the other flags were all
                            // clear for this dialog to appear.
                            CardFormFragment.this.dateError = false;
                        }

                        @Override
                        public void getListSelectData(int i, String str, String str2, Organization organization) {

                        }

                        @Override
                        public void getInputData(CharSequence charSequence) {

                        }
                    });
                } else {
                    checkCardExists();
                }
            } else {
                Utils.hideSoftKeyboard(this.appContext);
                new DialogBox(this.appContext, getResources().getString(StringIds2.oops), getResources().getString(StringIds2.fields_incorrect), this.appContext.getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                    @Override
                    public void onDialogOkPressed() {
                        for (int i = 0; i < CardFormFragment.this.cardAdapter.getEditTexts().size(); i++) {
                            ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).clearFocus();
                            ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).requestFocus();
                            ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).setFocusable(true);
                            ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).setFocusableInTouchMode(true);
                            ((EditText) CardFormFragment.this.cardAdapter.getEditTexts().get(i)).setCursorVisible(true);
                        }
                    }

                    @Override
                    public void onDialogCancelPressed() {
                        CardFormFragment.this.lengthError = false;
                        CardFormFragment.this.emptyFieldError = false;
                        CardFormFragment.this.requiredEmpty = false;
                        CardFormFragment.this.formatError = false;
                        CardFormFragment.this.minLengthError = false;
                        CardFormFragment.this.numericError = false;
                        CardFormFragment.this.dateInvalid = false;
                        CardFormFragment.this.dateFieldError = false;
                        CardFormFragment.this.numericFieldError = false;
                    }

                    @Override
                    public void getListSelectData(int i, String str, String str2, Organization organization) {

                    }

                    @Override
                    public void getInputData(CharSequence charSequence) {

                    }
                });
            }
        }
    }

    /**
     * Builds the form. readArguments must run first, because card, organization and dataPosition
     * decide the template. A card wins over an organization: it supplies the template id, card id,
     * fields, API token and support details. Otherwise the organization card at dataPosition
     * supplies the template id and fields. A non-empty card name from either source replaces
     * CARD_NAME. handleInvitation runs after isFirstStep is read. The adapter and cardFields are
     * created only when fields exist.
     */
    private void initView() {
        setHasOptionsMenu(true);
        titleView.setText(appContext.getResources().getString(StringIds2.issue_card));
        readArguments();
        isUpdate = false;
        if (this.card != null) {
            this.cardTemplateId = this.card.getCardTemplateId();
            this.cardId = this.card.getCardId();
            this.authFields = this.card.getAuthenticationFields();
            if (this.card.getCardName() != null && !this.card.getCardName().equals("")) {
                this.cardName = this.card.getCardName();
            }
            // Replaces any API_TOKEN that readArguments took from the bundle.
            this.apiToken = this.card.getApiToken();
            validateSupport(this.card.getSupport());
        } else if (this.organization != null) {
            this.cardTemplateId = ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getCardTemplateId();
            this.authFields = ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getAuthenticationFields();
            if (((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getCardName() != null && !((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getCardName().equals("")) {
                this.cardName = ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getCardName();
            }
        }
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.appContext));

        handleInvitation();

        if (this.authFields != null) {
            // The language comes from card.getCardDesign() when a card is present, otherwise an
            // empty one (the default resources) is passed.
            this.cardAdapter = new CardCreateFieldAdapter(
                    this.appContext,
                    this.allowEdit,
                    this.authFields,
                    false,
                    this.isFirstStep,
                    card != null ? card.getCardDesign().getLanguage() : "",
                    accessCode,
                    customerRef,
                    viewModel
            );
            this.recyclerView.setAdapter(this.cardAdapter);
            this.cardFields.clear();
            this.cardFields.addAll(this.authFields);
        }
        if (cardAdapter != null) {
            // Values saved before an earlier navigation are pushed into the adapter once it
            // exists; on a first build savedFieldValues has no entries.
            cardAdapter.setSavedValues(savedFieldValues);
        }
    }

    /**
     * Marks the three date-part inputs of the given row in red and empties them, with focus on the
     * first part; showError also shows date_invalid_label in that row's error view. Rows whose
     * part list is empty are left alone, and a non-empty list is expected to hold at least three
     * inputs.
     */
    private void resetDateFields(CardCreateFieldAdapter adapter, int index, boolean showError) {
        if (adapter.getDateFieldParts()[index].size() > 0) {
            ((EditText) adapter.getDateFieldParts()[index].get(0)).setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
            ((EditText) adapter.getDateFieldParts()[index].get(0)).requestFocus();
            ((EditText) adapter.getDateFieldParts()[index].get(0)).setFocusable(true);
            ((EditText) adapter.getDateFieldParts()[index].get(0)).setFocusableInTouchMode(true);
            ((EditText) adapter.getDateFieldParts()[index].get(1)).setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
            ((EditText) adapter.getDateFieldParts()[index].get(2)).setBackground(this.appContext.getResources().getDrawable(DrawableIds.drawable_edittext_with_border));
            ((EditText) adapter.getDateFieldParts()[index].get(0)).setText("");
            ((EditText) adapter.getDateFieldParts()[index].get(1)).setText("");
            ((EditText) adapter.getDateFieldParts()[index].get(2)).setText("");
            ((EditText) adapter.getDateFieldParts()[index].get(0)).setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
            ((EditText) adapter.getDateFieldParts()[index].get(1)).setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
            ((EditText) adapter.getDateFieldParts()[index].get(2)).setTextColor(this.appContext.getResources().getColor(ColorIds.colorAccent));
            if (showError) {
                adapter.getErrorViews()[index].setVisibility(View.VISIBLE);
                adapter.getErrorViews()[index].setText(getActivity().getResources().getString(StringIds2.date_invalid_label));
            }
        }
    }

    /**
     * The base class gets this fragment as its click listener. Submit validates unless nothing is
     * editable. The support view's own listener replaces any earlier listener on that view and
     * calls showSupport without the visibility check that onClick applies to the same id.
     */
    private void setClickListeners() {
        super.setClickListener(this);
        this.privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardFormFragment.this.getActivity().startActivity(new Intent(CardFormFragment.this.getActivity(), DataPrivacyActivity.class));
            }
        });
        this.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CardFormFragment.this.nothingEditable) {
                    CardFormFragment.this.validateFields();
                }
            }
        });
        this.supportButton.setOnClickListener(view -> {
            onSupportClick(view);
        });
    }

    /**
     * Copies the credentials, cards, photo, name and auth token of a check-user reply into
     * encrypted preferences. onServerEvent uses it when registered is neither "true" nor "false".
     */
    private void saveLoginData(LoginEmailDataResponseEvent event, EncryptedPrefs preferenceStorage) {
        preferenceStorage.putString2(getActivity(),
                "CREDENTIALS",
                event.getCheckUserDataResponse().getData().credentials
        );
        preferenceStorage.putString2(getActivity(),
                "CARDS",
                event.getCheckUserDataResponse().getData().cards
        );
        preferenceStorage.putString2(getActivity(),
                "PHOTO",
                event.getCheckUserDataResponse().getData().photo
        );
        preferenceStorage.putString2(getActivity(),
                "NAME",
                event.getCheckUserDataResponse().getData().name
        );
        preferenceStorage.putString2(getActivity(),
                "AUTH_TOKEN",
                event.getCheckUserDataResponse().getData().authToken
        );
    }

    /**
     * The ViewModel is requested from the activity, so it is shared with the other fragments of
     * that activity; onDestroy clears its data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(CropViewModel.class);
    }

    /**
     * Inflates and binds the views before creating the presenters, clients and preferences that
     * initView and handleInvitation use.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.create_card_fragment, container, false);
        onViewReady(view);
        setTokenInteractor(new TokenInteractor());
        this.cardIssuer = new CardIssuePresenter();
        this.loginService = new AuthRepositoryImpl();
        this.cardRepository = new DashboardPresenter();
        this.cardDeleter = new DeviceSessionClient();
        this.prefs = new EncryptedPrefs();
        // A restored instance without a pending refresh leaves instead of rebuilding. When the
        // current activity is WelcomeAddIdCard, it starts DashboardNativeActivity through
        // Utils.startActivityFinish. Otherwise it pops one back-stack entry per current entry;
        // popBackStack is asynchronous, so the pops run after this method returns.
        if ((savedInstanceState != null || this.wasRestored) && !this.refreshPending) {
            if (AppLockScreenOpen.getCurrentActivityName(appContext).equalsIgnoreCase("com.dorbedex.dorbedex.WelcomeAddIdCard")) {
                Utils.startActivityFinish(getActivity(), DashboardNativeActivity.class, null, true);
            } else {
                FragmentManager childFragmentManager = requireActivity().getSupportFragmentManager();
                for (int i = 0; i < childFragmentManager.getBackStackEntryCount(); i++) {
                    childFragmentManager.popBackStack();
                }
            }
        } else {
            this.refreshPending = false;
            initView();
        }
        // Runs in both branches, so listeners and the title are set even when the form was not
        // rebuilt.
        setClickListeners();
        setTitleForFlow(this.appContext, true);
        // The issuance type follows the same precedence as initView: the card first, then the
        // organization card at dataPosition.
        if (this.card != null) {
            super.checkIssuanceType(this.card.getIssuanceType(), true);
        } else if (this.organization != null) {
            super.checkIssuanceType(((OrgCard) this.organization.getCards().get(Integer.parseInt(this.dataPosition))).getIssuanceType(), true);
        }
        // Chromebooks get a fixed bottom margin of 50 units through Utils.getDpFromPixel; all
        // other devices adjust the margin on every layout through addKeyboardListener.
        if (!Utils.getDeviceName().contains("Chromebook")) {
            addKeyboardListener();
        }
        if (Utils.getDeviceName().contains("Chromebook")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, 0, 0, Math.round(Utils.getDpFromPixel(requireContext(), 50)));
            scrollView.setLayoutParams(layoutParams);
        }
        // For a card without a terms URL, the terms link keeps its space but becomes invisible; on
        // the organization path it stays visible.
        if (card != null && Utils.isNull(card.getCardTncUrl())) {
            tncView.setVisibility(View.INVISIBLE);
        }

        boolean firstStepFlag = this.firstStepFlag;

        // Of these three containers, only the main form container ends up visible.
        extraLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout2.setVisibility(View.VISIBLE);
        Constants.isFromWithinApp = false;
        return view;
    }

    /**
     * Binds the views. The toolbar is looked up in the activity, not in this fragment's layout,
     * and the learn-more and terms views route their clicks to onClick.
     */
    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        this.toolbar = requireActivity().findViewById(ResourceIds.toolbar);
        this.scrollView = view.findViewById(ResourceIds.card_info_scroller);
        this.logoView = view.findViewById(ResourceIds.iv_app_logo);
        this.recyclerView = view.findViewById(ResourceIds.rv_card_create_fields);
        this.headerLayout = view.findViewById(ResourceIds.rv_header);
        this.rootLayout = view.findViewById(ResourceIds.parent_layout);
        this.tncView = view.findViewById(ResourceIds.tv_tnc);
        this.privacyLink = view.findViewById(ResourceIds.tv_privacy_link);
        this.loadingLayout = view.findViewById(ResourceIds.login_container);
        this.extraLayout = view.findViewById(ResourceIds.fragment_container);
        this.submitView = view.findViewById(ResourceIds.tv_submit);
        this.titleView = view.findViewById(ResourceIds.tv_hole_title);
        // The submit view is announced as the ic_submit text followed by " Button".
        Utils.delegateAccessibility(this.submitView, getString(StringIds2.ic_submit) + " Button");
        this.contentLayout2 = view.findViewById(ResourceIds.view_layout_2);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the privacy link is drawn underlined.
        this.privacyLink.setPaintFlags(this.privacyLink.getPaintFlags() | 8);
        Utils.delegateAccessibility(this.privacyLink, getString(StringIds2.ic_view) + getString(StringIds2.details) + getString(StringIds2.tap));
        this.supportButton = view.findViewById(ResourceIds.tv_support);
        view.findViewById(ResourceIds.btn_learn_more).setOnClickListener(this);
        this.tncView.setOnClickListener(this);
    }

    /**
     * Hides the support view when there is no support object, or when email, message and phone all
     * count as null for Utils.isNull. Otherwise it shows an underlined get_help label that is
     * announced as a button.
     */
    @Override
    public void validateSupport(final Support support) {
        if (support == null || (Utils.isNull(support.getEmail()) && Utils.isNull(support.getMessage()) && Utils.isNull(support.getPhone()))) {
            this.supportButton.setVisibility(View.GONE);
        } else {
            this.supportButton.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(this.appContext.getString(StringIds2.get_help));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            this.supportButton.setText(spannableString);
            UtilsNew.INSTANCE.delegateAccessibility((View) this.supportButton, getString(StringIds2.get_help), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
        }
    }

    @Override
    public void onShowForDialogBox(boolean bool) {
        this.dialogShowing = bool;
    }

    /**
     * Request 26 is the WelcomeAddIdCard launch from handleInvitation, and result 27 calls
     * finishAffinity. Request 33 is the email verification from onAuthenticationEvent, and any
     * result other than -1 (Activity.RESULT_OK) finishes the activity. Other codes and results do
     * nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 26) {
            if (requestCode == 33 && resultCode != -1) {
                requireActivity().finish();
            }
        } else if (resultCode == 27) {
            requireActivity().finishAffinity();
        }
    }

    /**
     * Both permission callbacks clear AppState's published flag and build an AskPermission,
     * passing true for the camera and false for the gallery.
     */
    @Override
    public void onAskPermissionDialogForCamera() {
        AppState.getSharedInstance().setPublished(false);
        new AskPermission(getActivity(), true);
    }

    @Override
    public void onAskPermissionDialogForGallery() {
        AppState.getSharedInstance().setPublished(false);
        new AskPermission(getActivity(), false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
    }

    /**
     * Acts only on a "success" status (any case). It saves the email claim from the deep-link
     * token when one is present. When an OTP timestamp came back, it passes that timestamp with
     * the NOTA sign-in type. It then opens EmailVerifyCodeActivity with request code 33 and the
     * isNotRegistered value set by startAuthentication.
     */
    @Subscribe
    public void onAuthenticationEvent(AuthenticateResultHolder authenticateResultHolder) throws Exception {
        if (authenticateResultHolder.getAuthenticateResponse().status.equalsIgnoreCase("success")) {
            String claim = JwtParser.INSTANCE.getClaim(Utils.getDeepLinkingDataFromUri(this.appContext, "token"), "email");
            if (claim != null) {
                this.prefs.putString2(getActivity(), "EMAIL_ID", claim);
            }
            Bundle bundle = new Bundle();
            if (authenticateResultHolder.getAuthenticateResponse().otpTimeStamp != null && !authenticateResultHolder.getAuthenticateResponse().otpTimeStamp.isEmpty()) {
                bundle.putString("OTP_TIME_STAMP", authenticateResultHolder.getAuthenticateResponse().otpTimeStamp);
                bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.getType());
            }
            this.prefs.putBoolean2(getActivity(), "IS_FROM_LOGIN_EMAIL", true);
            Utils.startActivityResultBoolean(getActivity(), EmailVerifyCodeActivity.class, bundle, "IS_NOT_REGISTERED", this.isNotRegistered, "IS_FROM_DEEP_LINKING", true, 33, true);
        }
    }

    /**
     * Shows the message that ErrorCodeJson maps from the error code and the server message.
     */
    @Subscribe
    public void onAuthenticationEventError(LoginParams loginParams) {
        Utils.showSnackBar(getCoordinatorLayout(), ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(getActivity(), loginParams.getCode(), loginParams.getMessage()), true);
    }

    /**
     * On success, it sets isNotRegistered from the reply's action and tracks the matching attempt
     * event. It then saves the email claim, only logging a parse failure, and stores USER_TOKEN,
     * DEVICE_TOKEN and SUCCESS_DASHBOARD. Once SUCCESS_DASHBOARD is stored, later handleInvitation
     * calls skip the deep-link checks, and the token and card-detail error handlers unlink the
     * device for listed codes.
     */
    @Subscribe
    public void onAutoRegistrationEvent(AutoRegisterSuccessEvent autoRegisterSuccessEvent) {
        if (autoRegisterSuccessEvent.getAutoRegisterResponse().getStatus().equalsIgnoreCase("success")) {
            String eventName;
            if (autoRegisterSuccessEvent.getAutoRegisterResponse().getAction().equalsIgnoreCase("register")) {
                this.isNotRegistered = true;
                eventName = Analytics.REGISTER_EVENT;
            } else {
                this.isNotRegistered = false;
                eventName = Analytics.LOGIN_EVENT;
            }
            Analytics.trackEvent(eventName, "status", "attempt");
            try {
                String claim = JwtParser.INSTANCE.getClaim(Utils.getDeepLinkingDataFromUri(this.appContext, "token"), "email");
                if (claim != null) {
                    this.prefs.putString2(getActivity(), "EMAIL_ID", claim);
                }
            } catch (Exception exception) {
                Timber.e(exception);
            }
            this.prefs.putBoolean2(getActivity(), "IS_FROM_LOGIN_EMAIL", true);
            this.prefs.putString2(getActivity(), "USER_TOKEN", autoRegisterSuccessEvent.getAutoRegisterResponse().getUserToken());
            this.prefs.putString2(getActivity(), "DEVICE_TOKEN", autoRegisterSuccessEvent.getAutoRegisterResponse().getDeviceToken());
            this.prefs.putString2(getActivity(), "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD");
        }
    }

    /**
     * Shows the mapped error, then finishes the activity 500 ms later.
     */
    @Subscribe
    public void onAutoRegistrationEventError(AutoRegisterDataErrorEvent autoRegisterDataErrorEvent) {
        Utils.showSnackBar(getCoordinatorLayout(), ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(getActivity(), autoRegisterDataErrorEvent.getCode(), autoRegisterDataErrorEvent.getMessage()), true);
        new Handler().postDelayed(this::finishActivity, 500);
    }

    /**
     * Shows the mapped error as a snackbar unless the code is in ErrorCodeJson's list and
     * SUCCESS_DASHBOARD is stored; only then is the device unlinked through
     * Utils.unLinkDeviceFromOtherDevice. onGetTokenErrorEvent applies the same rule.
     */
    @Subscribe
    public void onCardDetailErrorEvent(CardDetailErrorEvent cardDetailErrorEvent) throws Exception {
        ErrorCodeJson errorCodeJson = ErrorCodeJson.INSTANCE;
        if (!errorCodeJson.getErrorsCodeList().contains(cardDetailErrorEvent.getCode()) || this.prefs.getString2(this.appContext, "SUCCESS_DASHBOARD").isEmpty()) {
            super.showSnackBar(errorCodeJson.getJsonErrorMsgFromAssetsFolderError(this.appContext, cardDetailErrorEvent.getCode(), cardDetailErrorEvent.getMessage()), true);
            return;
        }
        Utils.unLinkDeviceFromOtherDevice(this.appContext, this.prefs, cardDetailErrorEvent.getCode(), cardDetailErrorEvent.getMessage());
    }

    /**
     * With this fragment registered on the bus, each ErrorInfo reaches both this method and
     * onErrorEvent; this one always forwards it to cardRepository.
     */
    @Subscribe
    public void onCheckUserErrorEvent(ErrorInfo errorInfo) throws Exception {
        this.cardRepository.handleUnlinkError(errorInfo);
    }

    /**
     * Forwards every check-user reply to cardRepository. onServerEvent subscribes to the same type
     * and handles each reply separately.
     */
    @Subscribe
    public void onCheckUserServerEvent(LoginEmailDataResponseEvent loginEmailDataResponseEvent) {
        this.cardRepository.onEmailLoginResponse(loginEmailDataResponseEvent);
    }

    /**
     * Handles clicks only while the fragment is added. The support view opens help only when
     * visible, and the unlink view asks before deleting. Learn-more opens the issuance info. Terms
     * saves the typed values, sets refreshPending and opens the card's terms URL, or else the
     * organization card's, with Utils.urlParams appended. Other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (isAdded()) {
            int itemId = view.getId();
            if (itemId != ResourceIds.tv_support) {
                if (itemId != ResourceIds.view_unlink_layout) {
                    if (itemId == ResourceIds.btn_learn_more) {
                        showIssuanceType();
                        return;
                    } else if (itemId == ResourceIds.tv_tnc) {
                        if (cardAdapter != null && cardAdapter.getEditTexts() != null) {
                            ArrayList editTextList = this.cardAdapter.getEditTexts();
                            for (int i = 0; i < editTextList.size(); i++) {
                                savedFieldValues.append(i, ((EditText) editTextList.get(i)).getText().toString());
                            }
                        }
                        refreshPending = true;
                        submitted = true;
                        if (this.card != null && !Utils.isNull(this.card.getCardTncUrl())) {
                            Utils.callBrowserOrAppByLink(getActivity(), this.card.getCardTncUrl() + Utils.urlParams());
                            return;
                        } else if (this.organization != null && !Utils.isNull(((OrgCard) this.organization.getCards().get(Integer.valueOf(this.dataPosition))).getTermsConditions())) {
                            Utils.callBrowserOrAppByLink(getActivity(), ((OrgCard) this.organization.getCards().get(Integer.valueOf(this.dataPosition))).getTermsConditions() + Utils.urlParams());
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                showConfirmDialog();
            } else if (view.getVisibility() == View.VISIBLE) {
                showSupport();
            }
        }
    }

    /**
     * deleting is cleared before the reply is passed on, so error and check-user events that
     * follow are handled again.
     */
    @Subscribe
    public void onDeleteCardEvent(UnLinkResult unLinkResult) {
        this.deleting = false;
        this.cardRepository.onOtpSent(unLinkResult);
    }

    /**
     * Clears deleting just as onDeleteCardEvent does, then forwards the error.
     */
    @Subscribe
    public void onDeleteCardEventError(UnlinkErrorEvent unlinkErrorEvent) throws Exception {
        this.deleting = false;
        this.cardRepository.onUnlinkResponse(unlinkErrorEvent);
    }

    /**
     * Clears the activity-scoped ViewModel's data when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewModel.clearData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.appContext = null;
    }

    /**
     * Ignored while a delete request is outstanding; otherwise it shows the mapped message and
     * opens WelcomeAddIdCard 500 ms later.
     */
    @Subscribe
    public void onErrorEvent(ErrorInfo errorInfo) {
        if (!this.deleting) {
            Utils.showMessage(ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(getActivity(), errorInfo.getCode(), errorInfo.getMessage()), getActivity(), false);
            new Handler().postDelayed(this::openWelcomeCard, 500);
        }
    }

    @Subscribe
    public void onGetTokenErrorEvent(GetTokenErrorEvent getTokenErrorEvent) throws Exception {
        ErrorCodeJson errorCodeJson = ErrorCodeJson.INSTANCE;
        if (!errorCodeJson.getErrorsCodeList().contains(getTokenErrorEvent.getCode()) || this.prefs.getString2(this.appContext, "SUCCESS_DASHBOARD").isEmpty()) {
            showSnackBar(errorCodeJson.getJsonErrorMsgFromAssetsFolderError(this.appContext, getTokenErrorEvent.getCode(), getTokenErrorEvent.getMessage()), true);
            return;
        }
        Utils.unLinkDeviceFromOtherDevice(this.appContext, this.prefs, getTokenErrorEvent.getCode(), getTokenErrorEvent.getMessage());
    }

    @Subscribe
    public void onGetTokenResponseEvent(GetTokenResponseEvent getTokenResponseEvent) {
        getTokenResponseEvent.getResponse();
        throw new NullPointerException();
    }

    /**
     * Passes the server's field errors to the adapter for display.
     */
    @Subscribe
    public void onIssueCardServerErrorEvent(CardIssueResult cardIssueResult) {
        this.cardAdapter.showApiErrors(cardIssueResult.getErrorInfo());
    }

    /**
     * Saves the typed values, trims the shared workflow queue to the step the server asks for, and
     * opens NextStepFragment with the card from the reply. The local card, apiToken and cardName
     * come from the response and leave this fragment's fields unchanged.
     */
    @Subscribe
    public void onIssueCardServerEvent(CardIssueSuccess cardIssueSuccess) {
        if (cardAdapter != null && cardAdapter.getEditTexts() != null) {
            ArrayList editTextList = this.cardAdapter.getEditTexts();
            for (int i = 0; i < editTextList.size(); i++) {
                savedFieldValues.append(i, ((EditText) editTextList.get(i)).getText().toString());
            }
        }
        Timber.tag("OnIssueCardServerEvent").d("Call CreateCardFormInputFragment()5");

        boolean isNext = cardIssueSuccess.getResponse().getNextStepRequired();
        String action = cardIssueSuccess.getResponse().getNextStepAction();

        WorkflowQueue workflow = WorkflowQueue.INSTANCE;
        // The queue is trimmed only when a next step is required, the queue is not empty and it
        // contains the action; it then becomes the sublist from that action to the end. With queue
        // [a, b, c] and action b, it becomes [b, c]; with action d, it stays [a, b, c].
        if (!workflow.getQueue().isEmpty() && isNext) {
            if (workflow.getQueue().contains(action)) {
                int index = workflow.getQueue().indexOf(action);
                List newList = workflow.getQueue().subList(index, workflow.getQueue().size());
                workflow.clearQueue();
                workflow.setQueue(newList);
            }
        }
        Card card = cardIssueSuccess.getResponse().getCard();
        String apiToken = card.getApiToken();
        String cardName = card.getCardName();

        NextStepFragment nextStepFragment = new NextStepFragment();
        Bundle args = new Bundle();
        Utils.setIssueCardResponseFragment(nextStepFragment, requireActivity(), screenTag, args, 0, this.organization, null, card, apiToken, this.argsLoaded, cardName, isInvitationFlowEnabled(), true, accessCode, customerRef);
    }

    /**
     * The edit item validates unless nothing is editable, and every item is still passed to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.name_edit && !this.nothingEditable) {
            validateFields();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Handles the check-user reply unless a delete is in progress. It stores the returned auth
     * token, marks AppState as checked, and keeps the profile photo unless it is empty or the text
     * "null". It then branches on registered: "true" offers a restore dialog, "false"
     * auto-registers with the deep-link token, and any other value saves the login data.
     */
    @Subscribe
    public void onServerEvent(LoginEmailDataResponseEvent resultHolder) {
        if (this.deleting) {
            return;
        }

        prefs.putString2(
                getActivity(),
                "AUTH_TOKEN",
                resultHolder.getCheckUserDataResponse().getData().authToken
        );
        AppState.getSharedInstance().setChecked(true);

        if (resultHolder.getCheckUserDataResponse().getData().photo != null
                && !resultHolder.getCheckUserDataResponse().getData().photo.isEmpty()
                && !resultHolder.getCheckUserDataResponse().getData().photo.equalsIgnoreCase("null")) {
            prefs.putString2(
                    getActivity(),
                    "USER_PROFILE_PHOTO",
                    resultHolder.getCheckUserDataResponse().getData().photo
            );
        } else {
            prefs.remove2(getActivity(), "USER_PROFILE_PHOTO");
        }

        if (resultHolder.getCheckUserDataResponse().getData().name != null
                && !resultHolder.getCheckUserDataResponse().getData().name.isEmpty()) {
            resultHolder.getCheckUserDataResponse().getData().name.equalsIgnoreCase("null");
        }

        if (resultHolder.getCheckUserDataResponse().getData().registered.equalsIgnoreCase("true")) {
            String message;
            if (!Utils.isNull(resultHolder.getCheckUserDataResponse().getMessage())) {
                message = resultHolder.getCheckUserDataResponse().getMessage();
            } else {
                message = requireActivity().getResources().getString(StringIds2.restore);
            }
            new DialogBox(getActivity(),
                    requireActivity().getResources().getString(StringIds2.try_restore_title),
                    message,
                    this.getActivity().getResources().getString(StringIds2.continue_text),
                    this.getActivity().getResources().getString(StringIds2.cancel),
                    new IDialogBoxListener() {
                        @Override
                        public void onDialogOkPressed() {
                            // Continue starts authentication with the reply's auth token and the
                            // "restore" action, which first waits for an integrity token. Cancel
                            // returns to WelcomeAddIdCard.
                            startAuthentication(
                                    CardFormFragment.this.getActivity(),
                                    "alumniid123",
                                    Utils.getVersionCodeName(CardFormFragment.this.getActivity(), false),
                                    requireActivity().getResources().getString(StringIds2.org_name),
                                    resultHolder.getCheckUserDataResponse().getData().authToken,
                                    "restore",
                                    new DeviceID().getDeviceId(CardFormFragment.this.getActivity()),
                                    Utils.getDeviceName()
                            );
                        }

                        @Override
                        public void onDialogCancelPressed() {
                            Utils.openWelcomeIdCardActivity(getActivity(), WelcomeAddIdCard.class);
                        }

                        @Override
                        public void getInputData(CharSequence charSequence) {
                        }

                        @Override
                        public void getListSelectData(int position, String id, String text, Organization response) {
                        }
                    });
        } else if (resultHolder.getCheckUserDataResponse().getData().registered.equalsIgnoreCase("false")) {
            registerNewUser(
                    getActivity(),
                    "alumniid123",
                    Utils.getVersionCodeName(getActivity(), false),
                    requireActivity().getResources().getString(StringIds2.org_name),
                    resultHolder.getCheckUserDataResponse().getData().authToken,
                    Utils.getDeepLinkingDataFromUri(appContext, "token"),
                    new DeviceID().getDeviceId(getActivity()),
                    Utils.getDeviceName()
            );
        } else {
            saveLoginData(resultHolder, this.prefs);
        }
    }

}
