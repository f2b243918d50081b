package app.ui;

import interactor.AuthSuccessEvent;
import app.token.GetTokenErrorEvent;
import app.token.TokenInteractor;
import app.resources2.ResourceIds;
import com.dorbedex.dorbedex.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.token.GetTokenResponseEvent;

import app.resources2.ColorIds;
import app.resources2.DrawableIds;
import app.resources2.LayoutIds;
import app.resources2.StringIds2;
import app.resources2.ViewIds;

import jwt.JwtParser;

import app.pelberen.CardDetailErrorEvent;
import app.pelberen.CardIssueListener;
import app.pelberen.CardIssuePresenter;
import app.pelberen.CardIssueResult;
import app.pelberen.CardIssueSuccess;
import app.pelberen.WorkflowQueue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.camera.overlay.CameraOverlayActivity;
import com.valvaren.model.Fields;
import com.valvaren.model.IssueCardResponse;
import com.seltatec.model.submodel.CardInfoCard;
import com.telsanor.model.submodel.Card;
import com.telsanor.model.submodel.CardFields;
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.dorbedex.dorbedex.AppState;
import com.dorbedex.dorbedex.CropperActivity;
import com.dorbedex.dorbedex.DashboardNativeActivity;
import com.dorbedex.dorbedex.EmailVerifyCodeActivity;
import com.dorbedex.dorbedex.WelcomeAddIdCard;
import com.login.AuthRepositoryImpl;
import com.login.AuthenticateErrorEvent;
import com.login.AuthenticateResultHolder;
import com.login.AutoRegisterDataErrorEvent;
import com.login.AutoRegisterSuccessEvent;
import com.login.ErrorInfo;
import com.login.LoginEmailDataResponseEvent;
import com.login.PlayIntegrityToken;
import com.zenmedex.model.OrgCard;
import com.zenmedex.model.Organization;
import com.utilities.AppLockScreenOpen;
import com.utilities.AskPermission;
import com.utilities.Constants;
import com.utilities.DateFormats;
import com.utilities.DeviceID;
import com.utilities.DialogBox;
import com.utilities.ErrorCodeJson;
import com.utilities.IDialogAskPermission;
import com.utilities.IDialogBoxListener;
import com.utilities.IDialogPermissionListener;
import com.utilities.SignInType;
import com.utilities.SourceKeyValue;
import com.utilities.Utils;
import com.utilities.UtilsNew;
import com.utilities.imageloader.cache.ImageLoader;

import app.auth.session.DeviceSessionClient;
import app.auth.session.UnLinkResult;
import app.auth.session.UnlinkErrorEvent;

import app.dashboard.DashboardPresenter;

import app.prefs.EncryptedPrefs;

import app.signature.SignatureFileManager;

import timber.log.Timber;

import app.adapters.CardCreateFieldAdapter;

import com.squareup.otto.Subscribe;

import analytics.Analytics;

import app.viewmodel.CropViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class CardCreateFragment extends BaseFragment implements IDialogAskPermission, CardIssueListener, View.OnClickListener, PlayIntegrityToken.SessionTokenListener {
    public static final String TAG = "CardCreateFragment";
    /**
     * Passed as the caller tag to DashboardPresenter.unlinkCard in onTokenReady; it is public,
     * static and not final, so any assignment changes that tag for every instance.
     */
    public static String cardCreateField = "CardCreateField";
    /**
     * Together with actionType, deviceToken and userToken, holds the arguments of startEmailLogin
     * or onMessage until onTokenReady sends them; deviceToken holds a device id, and userToken,
     * set only by startEmailLogin, the device name.
     */
    private String authToken;
    /**
     * Activity-scoped view model from onCreate, handed to every CardCreateFieldAdapter; hasChanges
     * reads its field values, and clearData and onDestroy empty it, so its contents can outlive
     * one view of this fragment.
     */
    private CropViewModel cardViewModel;
    private String actionType;
    private String deviceToken;
    private String userToken;
    /**
     * Copied by onMessage from the stored user and device tokens.
     */
    private String savedUserToken;
    private String savedDeviceToken;
    /**
     * The token onMessage receives; onTokenReady passes it to unlinkCard when autoRegister is set.
     */
    private String deepLinkToken;
    private TextView termsInfoText;
    private TextView textView_requiredFields;
    private TextView textView_titleLabel;
    private TextView textView_uploadTitleLabel;
    private TextView textView_cardMainTitleLabel;
    private TextView textView_uploadMainTitleLabel;
    private LinearLayout cropperLayout;
    private LinearLayout checkCardLayout;
    private LinearLayout updateCardLayout;
    private LinearLayout confirmUpdateLayout;
    private LinearLayout uploadPhotoLayout;
    private LinearLayout photoLayout;
    private CoordinatorLayout coordinator;
    private RecyclerView recyclerView_cardFields;
    private RecyclerView confirmFieldsRecycler;
    private ImageView cardPhotoImage;
    /**
     * Built as a TokenInteractor in createContentView; callCardRepository asks it for a token for
     * an account id and template id, with this fragment as listener.
     */
    private AuthSuccessEvent cardRepository;
    private ImageView cropImage;
    /**
     * Public and possibly unset, so each use checks it for null; the cropper hides it, and the
     * photo preview, cropper reset and the return from the terms page show it again, the first two
     * only once termsVisible is true.
     */
    public MenuItem menuItemSave;
    private ImageView image1_printPreview1;
    private ImageView uploadPhotoImage;
    private RelativeLayout termsLayout;
    private RelativeLayout photoContainer;
    private RelativeLayout confirmPhotoContainer;
    /**
     * Set only when a card is added from an organization's template list: cardPosition indexes its
     * cards, and its presence makes the toolbar read add_card_title, which submitCardAction and
     * submitWithPicture later compare against.
     */
    private Organization organization;
    private CardView termsCard;
    /**
     * Card info handed in as an argument; where present, its getCardEditable decides whether the
     * field adapters and the card photo accept edits, and it is the last fallback for help, learn
     * more and the terms text.
     */
    private CardInfoCard cardInfo;
    private NestedScrollView scroll;
    private SignatureFileManager supportManager;
    private WebView termsWebView;
    /**
     * Receives the delete dialog's linkEmail call, the unlink call from onTokenReady, and the
     * check-user and unlink events.
     */
    private DashboardPresenter presenter;
    private DeviceSessionClient deviceIdHelper;
    /**
     * Sends the issue, update and stepped issue requests; every call passes this fragment as its
     * CardIssueListener.
     */
    private CardIssuePresenter cardApiService;
    /**
     * Login repository used for email authentication and auto-registration, and handed to the
     * delete dialog's linkEmail call.
     */
    private AuthRepositoryImpl loginPresenter;
    /**
     * Set in onAttach and nulled in onDetach; nearly every method reads it without a null check,
     * so they may only run while attached, and several casts assume the host is an
     * AppCompatActivity.
     */
    private Context context;
    /**
     * Created in createContentView; holds tokens, region, profile photo and flags under string
     * keys shared with other screens.
     */
    private EncryptedPrefs sharedPrefs;
    /**
     * Adapter of the update-card step, built over formFieldList by showEditCardForm; its rows must
     * match formFieldList in order, since collectFormValues and formatDateFields pair them by
     * index.
     */
    private CardCreateFieldAdapter editAdapter;
    /**
     * Adapter of the check-card-exists step over checkFieldList; built once in createContentView
     * and always editable.
     */
    private CardCreateFieldAdapter checkAdapter;
    /**
     * Display adapter of the confirm-update step, rebuilt over cardFieldsList each time that step
     * is shown.
     */
    private CardCreateFieldAdapter formAdapter;
    /**
     * Upper-cased card name shown as the small title of the upload and confirm steps.
     */
    private String cardName2;
    /**
     * Scroll offset saved before help or learn more opens, and scrolled back to 50 ms after the
     * view is created again.
     */
    private int scrollPosition;
    private String organizationName;
    /**
     * Bitmap last chosen from the camera or library; updatePhotoView prefers it over a server URL,
     * but drops it when the top step is create-card or update-card.
     */
    private Bitmap photoBitmap;
    private String cardTitle;
    public Menu menu;
    private String profileImageUrl;
    /**
     * firstName, lastName and email hold no name: startEmailLogin and onMessage store the app id,
     * version name and client key in them for onTokenReady's authenticateUser call.
     */
    private String firstName;
    /**
     * Photo URL last shown by updatePhotoView; profileImageUrl holds the stored profile photo read
     * at that same moment.
     */
    private String currentPhotoUrl;
    private String lastName;
    private Toolbar toolbar;
    private String email;
    /**
     * CardFields of the update-card step, filled by showEditCardForm; formatDateFields reads each
     * date's format and visibility from it by index, whichever adapter it uses.
     */
    private final ArrayList formFieldList = new ArrayList();
    /**
     * File name of the last saved crop, set by saveImageFromView; collectFormValues sends its last
     * path segment as the value of thumb and logo fields, and updates pass it as the photo path.
     */
    private String photoPath = "";
    /**
     * Template id of the card, from the chosen OrgCard in createContentView or from the issued
     * card; cardIdValue holds the id of the card instance itself.
     */
    private String cardId = "";
    /**
     * Fields built by collectFormValues in the update step and sent by submitCardData;
     * submitNewCard also clears it before collecting.
     */
    private final ArrayList requiredFields = new ArrayList();
    /**
     * Scratch list for the photo upload: uploadCardPhoto clears it and leaves one thumb field in
     * it.
     */
    private final ArrayList tempFieldList = new ArrayList();
    /**
     * Name of the chosen template, matched case-insensitively against the organization's cards by
     * getCardIds.
     */
    private String selectedCardName = "";
    /**
     * Index into organization.getCards() held as a decimal string; every use parses it, so a
     * missing or non-numeric value throws wherever an organization is present.
     */
    private String cardPosition = "";
    /**
     * Card type sent with each issue request.
     */
    private String cardType = "search";
    /**
     * EditTexts of the current step's adapter, copied in by formatDateFields; collectFormValues
     * takes a row's view from it to mark a too-short optional value.
     */
    private ArrayList formFields = new ArrayList();
    private ArrayList formValid = new ArrayList();
    /**
     * Nine validation flags, this one through invalidNumeric, which collectFormValues only ever
     * sets; any true flag makes submit show the error dialog, and only that dialog's cancel or
     * setErrorEnabledCase clears them, so they carry over into the next submit attempt.
     */
    private boolean fieldsEmptyError = false;
    private boolean fieldsEmptyError2 = false;
    private boolean requiredError = false;
    private boolean lengthError = false;
    /**
     * When true, the next menu item does nothing but report itself handled.
     */
    private boolean actionLock = false;
    private boolean numericError = false;
    private boolean dateError = false;
    private boolean barcodeError = false;
    private boolean formatError = false;
    private boolean invalidNumeric = false;
    /**
     * True when the card's thumb field is required; populateFromCard sets it either way,
     * collectFormValues only turns it on.
     */
    private boolean thumbRequired = false;
    /**
     * True unless the ADD_CARD argument is true; chooses update over issue requests and the
     * analytics event names.
     */
    private boolean isEditing = false;
    /**
     * Chooses the gallery over the camera when a photo is taken again; onActivityResult sets it
     * from the result that came back.
     */
    private boolean fromGallery = false;
    private boolean cameraFlag = false;
    /**
     * Set by formatDateFields when a date fails its field's format; checked right after it and
     * cleared by the error dialog's cancel.
     */
    private boolean dateInvalid = false;
    /**
     * Last answer to the storage permission dialog, set by its allow and deny callbacks.
     */
    private boolean permissionGranted = false;
    /**
     * formChanged and navigationPending are set when this step hands over to help, learn more or
     * the signature screen; navigationPending also when a card's photo is set up.
     */
    private boolean formChanged = false;
    private boolean navigationPending = false;
    /**
     * Becomes true once the terms text is shown and never goes back; until then the photo preview
     * and cropper reset keep the save item hidden.
     */
    private boolean termsVisible = false;
    private boolean moderationFlag = false;
    /**
     * True when the last login or auto-registration was a registration rather than a restore;
     * passed to the code screen as IS_NOT_REGISTERED.
     */
    private boolean registerFlag = false;
    /**
     * Set once the terms are agreed to or the form is resumed after a failed request; from then on
     * confirm sends at once instead of opening the terms page.
     */
    private boolean saveFlag = false;
    /**
     * API token of the issued card, sent as the picture argument of requests; when set,
     * submitCardAction sends the stepped request instead of asking for a token first.
     */
    private String pictureSource = "";
    /**
     * Analytics parameter maps, reused so later puts overwrite earlier values: cameraParams for a
     * failed new card, libraryParams for a failed update, profileParams for a new card's success
     * and successParams for an update's success.
     */
    private final HashMap cameraParams = new HashMap();
    private final HashMap libraryParams = new HashMap();
    private final HashMap profileParams = new HashMap();
    private final HashMap successParams = new HashMap();
    /**
     * Set by the two submit methods and cleared one second later by a posted runnable, so a second
     * tap within that second is ignored whether or not the first request has finished.
     */
    private boolean isFetching = false;
    /**
     * Picture source for the success analytics; onActivityResult sets library after a gallery
     * pick, and anything other than library or camera is logged as profile-pic.
     */
    private String pictureSourceName = "";
    /**
     * Photo state: formDirty is set by a picked photo or a card photo URL, photoDirty and
     * photoUploaded only by a picked photo, photoReady when the card has its own photo URL, and
     * photoRemoved by checkThumbField for a read-only or optional thumb, cleared again by a picked
     * photo.
     */
    private boolean formDirty = false;
    private boolean photoDirty = false;
    private boolean photoReady = false;
    private boolean photoUploaded = false;
    private boolean photoRemoved = false;
    /**
     * Records whether the last photo or data request was an update (true) or an issue (false).
     */
    private boolean photoEdited = false;
    /**
     * Set when the card's thumb needs moderation (getPictureUrl); cleared when updatePhotoView
     * falls back to the profile photo.
     */
    private boolean moderationPending = false;
    private boolean submitPending = false;
    private String pictureUrl = "";
    /**
     * Typed values of the update step here and of the check step in editValues, keyed by row index
     * and saved before help or learn more opens.
     */
    private SparseArray formValues = new SparseArray();
    /**
     * True from the delete dialog's OK until its unlink result or error arrives; while set,
     * onErrorEvent and onServerEvent do nothing.
     */
    private boolean dialogPending = false;
    /**
     * Public; when true, a title-based choice of action always gives update-card, whatever the
     * toolbar shows.
     */
    public boolean editMode = false;
    private final ArrayList checkFieldList = new ArrayList();
    private final ArrayList tempFieldList2 = new ArrayList();
    private String cardIdValue = "";
    private CharSequence stepTitle;
    private SparseArray editValues = new SparseArray();
    /**
     * Step history as strings, whose top is the current step; createContentView, populateFromCard
     * (once only), showEditCardForm and handleConfirmUpdate push, only handleBack pops, and many
     * methods peek it without checking for an empty stack.
     */
    private Stack actionStack = new Stack();
    /**
     * The CARD argument, kept until onCreateOptionsMenu, which clears it after opening the card's
     * next step so a later menu rebuild does not open it again.
     */
    private Card issuedCard;
    // The card this step is for (the CARD argument): its help and issuance type when no organization is handed on.
    private Card card;
    /**
     * Step count sent with the check-card-exists stepped request.
     */
    private int maxSteps = 2;
    /**
     * Fields of the card in the last confirm-update reply, shown read-only by
     * showConfirmUpdateView.
     */
    private List cardFieldsList = new ArrayList();
    private String cardTitleValue = "";
    /**
     * Value of the picture-type thumb field of the last confirm-update reply, shown in the confirm
     * step's preview.
     */
    private String photoUrlValue = "";
    /**
     * True when the thumb is required but neither the card nor the stored profile has a photo;
     * shows the required-fields label on the upload step.
     */
    private boolean photoRequired = false;
    private boolean photoMissing = false;
    /**
     * Chooses onTokenReady's call: true, set by onMessage, unlinks with the deep link token;
     * false, set by startEmailLogin, authenticates.
     */
    private boolean autoRegister = false;

    /**
     * Prepares and shows the upload-photo step for a card from the server: sets the thumb flags,
     * loads the card's or profile photo, copies the titles, and pushes upload-photo unless it is
     * already on the stack.
     */
    private void populateFromCard(Card card) {
        this.cardTitleValue = card.getCardTitle();
        this.cardIdValue = card.getCardId();
        // Only the first field keyed thumb, in any case, is looked at; with no thumb field,
        // thumbRequired and photoRequired keep their earlier values.
        for (Object item : card.getCardFieldsList()) {
            CardFields field = (CardFields) item;
            if (!field.getFieldKey().equalsIgnoreCase("thumb")) {
                continue;
            }
            if (field.getFieldRequired()) {
                this.thumbRequired = true;
            } else {
                this.thumbRequired = false;
            }
            // A required thumb with no value and no stored profile photo means one must be picked:
            // photoRequired shows the label, and clearing formDirty and photoUploaded lets
            // checkPhotoPermissions ask for it. With either photo present the label stays hidden.
            if (field.getFieldRequired() && Utils.isNull(field.getFieldValue()) && Utils.isNull(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO"))) {
                this.photoRequired = true;
                this.formDirty = false;
                this.photoUploaded = false;
            } else {
                this.photoRequired = false;
            }
            break;
        }

        this.photoBitmap = null;
        // Shows the placeholder first; updatePhotoView may replace it with the card or profile
        // photo once loaded.
        this.cardPhotoImage.setImageDrawable(this.getContext().getResources().getDrawable(DrawableIds.icon_person_photo));
        // getPictureUrl may set moderationPending, and updatePhotoView below may clear it again
        // when it falls back to the profile photo, so the two must stay in this order.
        this.pictureUrl = this.getPictureUrl(card);
        // Stored for other screens; an empty string when the card has no picture-type thumb.
        this.sharedPrefs.putString2(this.context, "CARD_ENTER_YOUR_INFORMATION_PHOTO", this.pictureUrl);
        this.navigationPending = true;
        this.updatePhotoView(this.pictureUrl, this.cardPhotoImage);
        // Runs after updatePhotoView, so a photoRemoved it sets steers later loads and uploads,
        // not the load just started.
        this.checkThumbField(card.getCardFieldsList());
        this.cardName2 = card.getCardName().toUpperCase();
        this.cardTitle = card.getCardTitle();
        this.organizationName = card.getOrganization();
        // Without this guard a repeated upload-photo reply would push the step twice, and back
        // would need two presses to leave it.
        if (!this.actionStack.contains("upload-photo")) {
            this.actionStack.add("upload-photo");
        }

        this.showUploadPhotoView();
    }

    /**
     * Leaves the flow by popping the activity's fragment back stack. Returns true when there are
     * no fragments or the pop was queued, false after logging any exception, such as when
     * getActivity() returns null for a detached fragment.
     */
    private boolean popBackStackAll() {
        try {
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            // Counts the fragments the manager holds, not back stack entries.
            if (fragmentManager.getFragments().size() == 0) {
                return true;
            }
            fragmentManager.popBackStack(null, 1);
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Next on the check-card-exists step: validates the check fields into tempFieldList2, then
     * either shows the error dialog or asks for a token for the chosen template.
     */
    private void submitNewCard() {
        // isFetching blocks a repeat; the runnable posted here clears it after one second,
        // whatever the outcome.
        if (!this.isFetching) {
            (new Handler()).postDelayed(this::clearDialogPendingFlagSecond, 1000L);
            this.isFetching = true;

            // If collecting throws, the exception is only logged and the flags as left decide what
            // follows.
            try {
                this.requiredFields.clear();
                this.formFields.clear();
                // The check step pairs checkAdapter's rows with checkFieldList; the throwaway list
                // passed second is only cleared.
                this.collectFormValues(this.tempFieldList2, new ArrayList(), this.checkFieldList, this.checkAdapter);
            } catch (Exception e) {
                Timber.e(e);
            }

            // All nine flags must be false; one left set by an earlier attempt blocks this one
            // too.
            if (!this.fieldsEmptyError && !this.fieldsEmptyError2 && !this.requiredError && !this.lengthError && !this.numericError && !this.dateError && !this.barcodeError && !this.formatError && !this.invalidNumeric) {
                this.formatDateFields(this.requiredFields);
                Utils.hideSoftKeyboard(this.context);
                // dateInvalid is as formatDateFields just left it.
                if (this.dateInvalid) {
                    // Only cancel clears dateInvalid; OK just closes the dialog.
                    new DialogBox(this.context, this.getResources().getString(StringIds2.error_title), this.getResources().getString(StringIds2.invalid_fields_message), this.context.getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                        @Override
                        public void getInputData(CharSequence sequence) {
                        }

                        @Override
                        public void getListSelectData(int position, String key, String value, Organization selected) {
                        }

                        @Override
                        public void onDialogCancelPressed() {
                            CardCreateFragment.this.dateInvalid = false;
                        }

                        @Override
                        public void onDialogOkPressed() {
                        }
                    });
                } else {
                    // Index 0 of getCardIds is the organization's account id and index 1 the
                    // template id matched by name; it is called twice, looping over the cards each
                    // time, and needs a non-null organization.
                    this.callCardRepository(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), this.getCardIds(this.organization, this.selectedCardName)[0], this.getCardIds(this.organization, this.selectedCardName)[1]);
                }
            } else {
                Utils.hideSoftKeyboard(this.context);
                // Only the cancel callback clears the nine flags; after OK they stay set,
                // isErrorEnabledCase keeps returning true, and the next submit shows this dialog
                // again without reaching the request.
                new DialogBox(this.context, this.getResources().getString(StringIds2.error_title), this.getResources().getString(StringIds2.invalid_fields_message), this.context.getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                    @Override
                    public void getInputData(CharSequence sequence) {
                    }

                    @Override
                    public void getListSelectData(int position, String key, String value, Organization selected) {
                    }

                    @Override
                    public void onDialogCancelPressed() {
                        CardCreateFragment.this.fieldsEmptyError = false;
                        CardCreateFragment.this.fieldsEmptyError2 = false;
                        CardCreateFragment.this.requiredError = false;
                        CardCreateFragment.this.lengthError = false;
                        CardCreateFragment.this.numericError = false;
                        CardCreateFragment.this.dateError = false;
                        CardCreateFragment.this.barcodeError = false;
                        CardCreateFragment.this.formatError = false;
                        CardCreateFragment.this.invalidNumeric = false;
                    }

                    @Override
                    public void onDialogOkPressed() {
                    }
                });
            }
        }
    }

    /**
     * Next on the update-card step: validates editAdapter's rows against formFieldList into
     * requiredFields, then shows the error dialog or submits through submitCardAction.
     */
    private void submitUpdatedCard() {
        // Same one-second guard as submitNewCard, through its own clearing runnable.
        if (!this.isFetching) {
            (new Handler()).postDelayed(this::clearDialogPendingFlagAlt, 1000L);
            this.isFetching = true;

            try {
                this.requiredFields.clear();
                this.formFields.clear();
                // Unlike the check step, the collected fields go straight into requiredFields,
                // which submitCardAction sends.
                this.collectFormValues(this.requiredFields, new ArrayList(), this.formFieldList, this.editAdapter);
            } catch (Exception e) {
                Timber.e(e);
            }

            if (!this.fieldsEmptyError && !this.fieldsEmptyError2 && !this.requiredError && !this.lengthError && !this.numericError && !this.dateError && !this.barcodeError && !this.formatError && !this.invalidNumeric) {
                // Checks and converts the date values in requiredFields in place, setting
                // dateInvalid when one fails its format.
                this.formatDateFields(this.requiredFields);
                Utils.hideSoftKeyboard(this.context);
                if (this.dateInvalid) {
                    new DialogBox(this.context, this.getResources().getString(StringIds2.error_title), this.getResources().getString(StringIds2.invalid_fields_message), this.context.getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                        @Override
                        public void getInputData(CharSequence sequence) {
                        }

                        @Override
                        public void getListSelectData(int position, String key, String value, Organization selected) {
                        }

                        @Override
                        public void onDialogCancelPressed() {
                            CardCreateFragment.this.dateInvalid = false;
                        }

                        @Override
                        public void onDialogOkPressed() {
                        }
                    });
                } else {
                    // Reached only with no flag set and every date valid.
                    this.submitCardAction();
                }
            } else {
                Utils.hideSoftKeyboard(this.context);
                // Same error dialog as the check step: only cancel clears the flags.
                new DialogBox(this.context, this.getResources().getString(StringIds2.error_title), this.getResources().getString(StringIds2.invalid_fields_message), this.context.getResources().getString(android.R.string.ok), new IDialogBoxListener() {
                    @Override
                    public void getInputData(CharSequence sequence) {
                    }

                    @Override
                    public void getListSelectData(int position, String key, String value, Organization selected) {
                    }

                    @Override
                    public void onDialogCancelPressed() {
                        CardCreateFragment.this.fieldsEmptyError = false;
                        CardCreateFragment.this.fieldsEmptyError2 = false;
                        CardCreateFragment.this.requiredError = false;
                        CardCreateFragment.this.lengthError = false;
                        CardCreateFragment.this.numericError = false;
                        CardCreateFragment.this.dateError = false;
                        CardCreateFragment.this.barcodeError = false;
                        CardCreateFragment.this.formatError = false;
                        CardCreateFragment.this.invalidNumeric = false;
                    }

                    @Override
                    public void onDialogOkPressed() {
                    }
                });
            }
        }
    }

    /**
     * Shows the confirm-update step: the read-only field list, the card photo preview and the
     * titles, with only confirm in the menu.
     */
    private void showConfirmUpdateView() {
        this.checkCardLayout.setVisibility(View.GONE);
        this.updateCardLayout.setVisibility(View.GONE);
        this.uploadPhotoLayout.setVisibility(View.GONE);
        this.confirmUpdateLayout.setVisibility(View.VISIBLE);
        this.menu.findItem(ViewIds.menu_agree).setVisible(false);
        this.menu.findItem(ViewIds.menu_confirm).setVisible(true);
        this.menu.findItem(ViewIds.menu_next).setVisible(false);
        // cardFieldsList starts as an empty list, so the adapter is built even before any confirm
        // reply; it is null only when a reply's card gave null for its fields.
        if (this.cardFieldsList != null) {
            // Without cardInfo the rows are built as editable.
            if (this.cardInfo != null) {
                this.formAdapter = new CardCreateFieldAdapter(this.context, this.cardInfo.getCardEditable(), (ArrayList) this.cardFieldsList, false, false, "en", this.cardViewModel);
            } else {
                this.formAdapter = new CardCreateFieldAdapter(this.context, Boolean.TRUE, (ArrayList) this.cardFieldsList, false, false, "en", this.cardViewModel);
            }

            this.confirmFieldsRecycler.setAdapter(this.formAdapter);
        }

        if (this.photoUrlValue != null && !this.photoUrlValue.equals("")) {
            this.confirmPhotoContainer.setVisibility(View.VISIBLE);
            // Posted so the preview has been laid out and loadEmbeddedPhoto reads its real height
            // and width.
            this.image1_printPreview1.post(this::loadEmbeddedPhoto);
        }

        // A null or empty title leaves the previous text in place.
        if (this.cardTitle != null && !this.cardTitle.equals("")) {
            this.textView_cardMainTitleLabel.setText(this.cardTitle);
        }

        if (this.cardName2 != null && !this.cardName2.equals("")) {
            this.textView_titleLabel.setText(this.cardName2);
        }
    }

    /**
     * Shows the update-card step again without rebuilding its adapter, so values typed earlier are
     * still there when handleBack returns to it.
     */
    private void showUpdateCardView() {
        this.checkCardLayout.setVisibility(View.GONE);
        this.updateCardLayout.setVisibility(View.VISIBLE);
        this.confirmUpdateLayout.setVisibility(View.GONE);
        this.uploadPhotoLayout.setVisibility(View.GONE);
        this.menu.findItem(ViewIds.menu_agree).setVisible(false);
        this.menu.findItem(ViewIds.menu_confirm).setVisible(false);
        this.menu.findItem(ViewIds.menu_next).setVisible(true);
    }

    /**
     * Opens the update-card step with a fresh adapter over the given fields; unlike
     * populateFromCard it pushes without checking, so each call adds one more entry that back must
     * pop.
     */
    private void showEditCardForm(List fields) {
        this.actionStack.add("update-card");
        this.checkCardLayout.setVisibility(View.GONE);
        this.updateCardLayout.setVisibility(View.VISIBLE);
        this.uploadPhotoLayout.setVisibility(View.GONE);
        this.confirmUpdateLayout.setVisibility(View.GONE);
        this.menu.findItem(ViewIds.menu_agree).setVisible(false);
        this.menu.findItem(ViewIds.menu_confirm).setVisible(false);
        this.menu.findItem(ViewIds.menu_next).setVisible(true);
        // formFieldList is cleared and refilled rather than replaced, and the adapter gets this
        // same list, so adapter rows and formFieldList stay paired by index for collectFormValues
        // and formatDateFields.
        this.formFieldList.clear();
        this.formFieldList.addAll(fields);
        if (this.cardInfo != null) {
            this.editAdapter = new CardCreateFieldAdapter(this.context, this.cardInfo.getCardEditable(), this.formFieldList, false, false, "en", this.cardViewModel);
        } else {
            this.editAdapter = new CardCreateFieldAdapter(this.context, Boolean.TRUE, this.formFieldList, false, false, "en", this.cardViewModel);
        }

        this.recyclerView_cardFields.setAdapter(this.editAdapter);
    }

    /**
     * Use photo in the cropper: saves the cropped, rotated image to a file, shows that file as the
     * card photo and returns to the photo layout.
     */
    private void showPhotoPreview() {
        this.setHasOptionsMenu(true);
        this.menu.findItem(ViewIds.menu_next).setVisible(true);
        if (this.menuItemSave != null && this.termsVisible) {
            this.menuItemSave.setVisible(true);
        }

        this.setupToolbarTitle();
        // Must run before decodeFile, since it sets photoPath to the file just written.
        this.saveImageFromView(this.cropImage);
        this.cardPhotoImage.setImageBitmap(BitmapFactory.decodeFile((new File(this.photoPath)).getAbsolutePath()));
        // Marks a new local photo: hasChanges reads photoDirty, checkPhotoPermissions and
        // uploadCardPhoto read formDirty and photoUploaded, and clearing photoRemoved keeps the
        // photo in the next upload.
        this.formDirty = true;
        this.photoDirty = true;
        this.photoUploaded = true;
        this.photoRemoved = false;
        this.photoLayout.setVisibility(View.VISIBLE);
        this.termsCard.setVisibility(View.GONE);
        this.cropperLayout.setVisibility(View.GONE);
    }

    /**
     * After a camera result: takes the captured bitmap from AppState, not from the result intent,
     * and opens the cropper with the save item hidden; an exception is logged and the remaining
     * steps skipped.
     */
    private void showCapturedPhoto() {
        try {
            this.photoBitmap = AppState.getSharedInstance().getCapturedBitmap();
            this.cropImage.setImageBitmap(this.photoBitmap);
            this.photoLayout.setVisibility(View.GONE);
            this.termsCard.setVisibility(View.GONE);
            this.cropperLayout.setVisibility(View.VISIBLE);
            this.setActionBarTitle(this.context.getResources().getString(StringIds2.crop_photo_title));
            this.setHasOptionsMenu(true);
            if (this.menuItemSave != null) {
                this.menuItemSave.setVisible(false);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Shows the storage permission request and returns permissionGranted as it stands when the
     * AskPermission constructor returns; the allow and deny callbacks update it, so the result
     * reflects the latest answer given so far.
     */
    private boolean requestStoragePermission() {
        new AskPermission(Constants.storagePermissionsRequired, Integer.valueOf(7), this.context, true, this.getString(StringIds2.storage_permission_title), this.getString(StringIds2.storage_permission_message), new IDialogPermissionListener() {
            @Override
            public void onDialogAllowPressed() {
                CardCreateFragment.this.permissionGranted = true;
            }

            @Override
            public void onDialogDenyPressed() {
                CardCreateFragment.this.permissionGranted = false;
            }
        });
        return this.permissionGranted;
    }

    /**
     * Takes the photo again from the same source as before: the gallery with request code 1 or the
     * camera overlay with request code 2, both answered in onActivityResult.
     */
    private void launchPhotoPicker() {
        if (this.fromGallery) {
            Utils.galleryOpen(this.context, 1);
        } else {
            Utils.startActivityResult(this.getActivity(), CameraOverlayActivity.class, 2, true);
        }
    }

    /**
     * Starts login for a register or restore: logs the attempt, stores the arguments for
     * onTokenReady, and asks PlayIntegrityToken for a token under the given session token, with
     * this fragment as listener.
     */
    private void startEmailLogin(Context context, String appId, String versionName, String clientKey, String token, String action, String deviceId, String deviceName) {
        String eventName;
        // Any action other than register, in any case, counts as a restore.
        if (action.equalsIgnoreCase("register")) {
            this.registerFlag = true;
            eventName = Analytics.EVENT_REGISTER;
        } else {
            this.registerFlag = false;
            eventName = Analytics.EVENT_RESTORE;
        }

        Analytics.logEvent(eventName, "status", "attempt");
        // False routes onTokenReady to authenticateUser rather than the unlink call.
        this.autoRegister = false;
        PlayIntegrityToken tokenProvider = PlayIntegrityToken.INSTANCE;
        tokenProvider.setSessionToken(token);
        // The app id, version name and client key land in firstName, lastName and email, and the
        // device id and device name in deviceToken and userToken; onTokenReady passes them back in
        // the same order.
        this.firstName = appId;
        this.lastName = versionName;
        this.email = clientKey;
        this.authToken = token;
        this.actionType = action;
        this.deviceToken = deviceId;
        this.userToken = deviceName;
        // Uses requireContext, not the context argument.
        tokenProvider.requestIntegrityToken(this.requireContext(), this);
    }

    /**
     * After a crop result: loads the cropped image from its content URI and shows it in the
     * cropper with the save item hidden; a failed load is logged and the rest skipped.
     */
    private void showLibraryImage(Uri uri) {
        try {
            this.photoBitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), uri);
            this.cropImage.setImageBitmap(this.photoBitmap);
            this.photoLayout.setVisibility(View.GONE);
            this.termsCard.setVisibility(View.GONE);
            this.cropperLayout.setVisibility(View.VISIBLE);
            this.setActionBarTitle(this.context.getResources().getString(StringIds2.crop_photo_title));
            this.setHasOptionsMenu(true);
            if (this.menuItemSave != null) {
                this.menuItemSave.setVisible(false);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Auto-registers a new user from a card invite in the stored region, with this fragment as
     * listener.
     */
    private void registerNewUser(Context context, String appId, String versionName, String clientKey, String token, String deepLink, String deviceId, String deviceName) {
        this.loginPresenter.autoRegister(context, appId, versionName, clientKey, token, deepLink, deviceId, "Android", deviceName, "Android", this, this.sharedPrefs.getString2(context, "DEFAULT_REGION"), "card-invite");
    }

    /**
     * Turns the crop view a quarter turn and re-saves it, so photoPath follows every turn; the
     * angle is not wrapped, so from 0 three left turns give -270 and four right turns 360.
     */
    private void rotateImage(boolean counterClockwise) {
        float rotation;
        if (counterClockwise) {
            rotation = this.cropImage.getRotation() - 90.0f;
        } else {
            rotation = this.cropImage.getRotation() + 90.0f;
        }

        this.cropImage.setRotation(rotation);
        this.saveImageFromView(this.cropImage);
    }

    /**
     * Sends the validated fields: a new card through issueCard with the given type and action, an
     * edited one through updateCard with the photo path and the fixed update-card action;
     * photoEdited records which.
     */
    private void submitCardData(Context context, String appId, String versionName, String clientKey, String type, String picture, String cardRef, String userTok, String deviceTok, ArrayList fields, String path, String action) {
        if (!this.isEditing) {
            this.photoEdited = false;
            // formatDateFields runs first because it pairs list positions with formFieldList;
            // filterPhotoFields may then remove entries and shift those positions.
            this.cardApiService.issueCard(context, appId, versionName, clientKey, type, picture, cardRef, userTok, deviceTok, this.filterPhotoFields(this.formatDateFields(fields)), new HashMap(), true, this.cardIdValue, action, "", this, this.sharedPrefs.getString2(context, "DEFAULT_REGION"), "");
            // Only the issue path logs an attempt here.
            Analytics.logEvent(Analytics.EVENT_CARD_CREATE, "status", "attempt");
        } else {
            this.photoEdited = true;
            this.cardApiService.updateCard(context, appId, versionName, clientKey, picture, this.cardIdValue, cardRef, userTok, deviceTok, this.filterPhotoFields(this.formatDateFields(fields)), path, false, "update-card", this, this.sharedPrefs.getString2(context, "DEFAULT_REGION"));
        }
    }

    /**
     * Shows the card photo, choosing in this order a local bitmap, the card's photo URL, then the
     * stored profile photo, else hides the container. Loads are posted so each target has its
     * measured size when ImageLoader reads its height and width.
     */
    private void updatePhotoView(String photoUrl, ImageView view) {
        // On the create-card and update-card steps the server photo wins, so the local bitmap is
        // dropped first.
        if (this.actionStack != null && this.actionStack.size() > 0 && (((String) this.actionStack.peek()).equalsIgnoreCase("create-card") || ((String) this.actionStack.peek()).equalsIgnoreCase("update-card"))) {
            this.photoBitmap = null;
        }

        // With a bitmap it fills the card image, and the upload image gets the card URL or,
        // failing that, the profile photo unless photoRemoved is set.
        if (this.photoBitmap != null) {
            this.cardPhotoImage.setImageBitmap(this.photoBitmap);
            if (!Utils.isNull(photoUrl)) {
                this.uploadPhotoImage.post(() -> this.loadUploadPhotoWithBitmap(photoUrl));
                this.photoContainer.setVisibility(View.VISIBLE);
                return;
            }
            if (!Utils.isNull(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO")) && !this.photoRemoved) {
                this.photoContainer.setVisibility(View.VISIBLE);
                this.uploadPhotoImage.post(this::loadProfilePhotoWithBitmap);
                return;
            }
        } else {
            // No bitmap but a card URL: the URL is recorded under CARD_PHOTO and in
            // currentPhotoUrl, and formDirty and photoReady are set, whichever branch loads it.
            if (!Utils.isNull(photoUrl)) {
                this.photoContainer.setVisibility(View.VISIBLE);
                // With photoRemoved set the container stays visible, but the images load only when
                // the URL differs from the profile photo; when they match, the images keep what
                // they showed.
                if (this.photoRemoved) {
                    if (!photoUrl.equalsIgnoreCase(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO"))) {
                        view.post(() -> this.loadCardPhotoForEdit(photoUrl, view));
                        this.uploadPhotoImage.post(() -> this.loadUploadPhotoForEdit(photoUrl));
                    }
                } else {
                    // Otherwise the container is hidden and shown again 200 ms later while both
                    // loads run, the card image's with a SaveBitmapCallback for this fragment.
                    this.photoContainer.setVisibility(View.GONE);
                    (new Handler()).postDelayed(this::showPhotoContainer, 200L);
                    view.post(() -> this.loadCardPhoto(photoUrl, view));
                    this.uploadPhotoImage.post(() -> this.loadUploadPhoto(photoUrl));
                }
                this.sharedPrefs.putString2(this.context, "CARD_PHOTO", photoUrl);
                this.profileImageUrl = this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO");
                this.currentPhotoUrl = photoUrl;
                this.formDirty = true;
                this.photoReady = true;
                return;
            }
            // Neither bitmap nor URL: photoReady drops, and a stored profile photo with
            // photoRemoved false fills all three views and clears moderationPending; example:
            // empty URL, a stored profile photo and photoRemoved false give three loads, while
            // with no profile photo the container is hidden.
            this.photoContainer.setVisibility(View.VISIBLE);
            this.photoReady = false;
            if (!Utils.isNull(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO")) && !this.photoRemoved) {
                view.post(() -> this.loadProfilePhotoInto(view));
                this.cardPhotoImage.post(this::loadProfilePhotoIntoCard);
                this.uploadPhotoImage.post(this::loadProfilePhotoIntoUpload);
                this.moderationPending = false;
                return;
            }
        }
        this.photoContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the account id and the template id of the card whose name matches, ignoring case;
     * the loop does not stop at a match, so with duplicate names the last wins, and with none
     * index 1 stays null.
     */
    private String[] getCardIds(Organization organization, String cardName) {
        String[] ids = new String[2];
        ids[0] = organization.getAccountId();

        for (int i = 0; i < organization.getCards().size(); ++i) {
            if (((OrgCard) organization.getCards().get(i)).getCardName().equalsIgnoreCase(cardName)) {
                ids[1] = ((OrgCard) organization.getCards().get(i)).getCardTemplateId();
            }
        }

        return ids;
    }

    /**
     * Writes the view's bitmap to storage and reads the resulting file name back into photoPath;
     * both calls take the activity.
     */
    private void saveImageFromView(ImageView view) {
        Utils.saveImage(this.getActivity(), Utils.getImageBitmapFromImageView(view));
        this.photoPath = Utils.getFilename(this.getActivity());
    }

    /**
     * Asks to confirm deleting the card; on yes, marks dialogPending and has the presenter link
     * the stored email id, the device id and cardInfo's card id, so cardInfo must be set. No does
     * nothing.
     */
    private void showRegisterDeviceDialog() {
        new DialogBox(this.getActivity(), this.getResources().getString(StringIds2.delete_card_title), this.getResources().getString(StringIds2.delete_card_message), this.getResources().getString(StringIds2.yes), this.getResources().getString(StringIds2.no), new IDialogBoxListener() {
            @Override
            public void getInputData(CharSequence sequence) {
            }

            @Override
            public void getListSelectData(int position, String key, String value, Organization selected) {
            }

            @Override
            public void onDialogCancelPressed() {
            }

            @Override
            public void onDialogOkPressed() {
                CardCreateFragment.this.dialogPending = true;
                FragmentActivity activity = CardCreateFragment.this.getActivity();
                CardCreateFragment.this.presenter.linkEmail(activity, CardCreateFragment.this.sharedPrefs, CardCreateFragment.this.loginPresenter, "YOUR_APP_ID", Utils.getVersionCodeName(CardCreateFragment.this.getActivity(), false), CardCreateFragment.this.getResources().getString(StringIds2.client_key), CardCreateFragment.this.sharedPrefs.getString2(CardCreateFragment.this.getActivity(), "EMAIL_ID"), (new DeviceID()).getDeviceId(CardCreateFragment.this.getActivity()), CardCreateFragment.this.cardInfo.getCardId(), CardCreateFragment.this.coordinator, CardCreateFragment.this, CardCreateFragment.this);
            }
        });
    }

    /**
     * Restores scrollPosition 50 ms later so the form has been laid out first; on a first creation
     * it is 0.
     */
    private void scheduleScrollRestore() {
        (new Handler()).postDelayed(this::restoreScrollPosition, 50L);
    }

    /**
     * Checks each date or date-and-time value in fieldList against its field's format and rewrites
     * it through DateFormats, in place, returning the same list; also refreshes formFields from
     * the current step's adapter.
     */
    private ArrayList formatDateFields(ArrayList fieldList) {
        this.formFields.clear();
        CardCreateFieldAdapter adapter;
        // update-card uses editAdapter and every other step checkAdapter; the stack must not be
        // empty here.
        if (((String) this.actionStack.peek()).equals("update-card")) {
            adapter = this.editAdapter;
        } else {
            adapter = this.checkAdapter;
        }
        // formFields is rebuilt on each call, so its positions match the adapter's current rows.
        this.formFields.addAll(adapter.getEditTexts());

        // Position i indexes fieldList, formFields and formFieldList at once, so for every date
        // field those lists must line up and be long enough.
        for (int i = 0; i < fieldList.size(); ++i) {
            if (!Utils.isNull(((Fields) fieldList.get(i)).getFieldType()) && (((Fields) fieldList.get(i)).getFieldType().equalsIgnoreCase("date and time") || ((Fields) fieldList.get(i)).getFieldType().equalsIgnoreCase("date"))) {
                String isoValue;
                // Empty values and the text null are left untouched; a Java null becomes an empty
                // string below.
                if (((Fields) fieldList.get(i)).getFieldValue() != null && !((Fields) fieldList.get(i)).getFieldValue().isEmpty() && !((Fields) fieldList.get(i)).getFieldValue().equals("null")) {
                    // A hidden field whose box is blank is passed over without a check.
                    if (!((CardFields) this.formFieldList.get(i)).getFieldVisible() && ((EditText) this.formFields.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                        this.dateInvalid = false;
                    } else {
                        // The first failing date sets dateInvalid and ends the loop, leaving later
                        // dates unconverted; e.g. with dates at positions 1 and 3, a bad value at
                        // 1 leaves position 3 as typed.
                        if (!(new DateFormats()).isDateValidate(((Fields) fieldList.get(i)).getFieldValue().trim(), ((CardFields) this.formFieldList.get(i)).getFieldFormat())) {
                            this.dateInvalid = true;
                            break;
                        }

                        // Each valid date sets dateInvalid false again; since a failure breaks
                        // out, it ends true only when a date failed.
                        this.dateInvalid = false;
                        // The dob branch and the other branch run the same two DateFormats
                        // conversions with the field's format.
                        if (((CardFields) this.formFieldList.get(i)).getFieldSourceKey() != null && ((CardFields) this.formFieldList.get(i)).getFieldSourceKey().equalsIgnoreCase("dob")) {
                            isoValue = (new DateFormats()).convertDateInToIsoFormat((new DateFormats()).convertIsoFormatToDate(((Fields) fieldList.get(i)).getFieldValue(), ((CardFields) this.formFieldList.get(i)).getFieldFormat()), ((CardFields) this.formFieldList.get(i)).getFieldFormat());
                            ((Fields) fieldList.get(i)).setFieldValue(isoValue);
                        } else {
                            isoValue = (new DateFormats()).convertDateInToIsoFormat((new DateFormats()).convertIsoFormatToDate(((Fields) fieldList.get(i)).getFieldValue(), ((CardFields) this.formFieldList.get(i)).getFieldFormat()), ((CardFields) this.formFieldList.get(i)).getFieldFormat());
                            ((Fields) fieldList.get(i)).setFieldValue(isoValue);
                        }
                    }
                } else if (((Fields) fieldList.get(i)).getFieldValue() == null) {
                    this.dateInvalid = false;
                    ((Fields) fieldList.get(i)).setFieldValue("");
                }
            }
        }

        return fieldList;
    }

    /**
     * Shows the check-card-exists step with only next in the menu.
     */
    private void showCheckCardState() {
        this.menu.findItem(ViewIds.menu_agree).setVisible(false);
        this.menu.findItem(ViewIds.menu_confirm).setVisible(false);
        this.menu.findItem(ViewIds.menu_next).setVisible(true);
        this.checkCardLayout.setVisibility(View.VISIBLE);
        this.updateCardLayout.setVisibility(View.GONE);
        this.confirmUpdateLayout.setVisibility(View.GONE);
        this.uploadPhotoLayout.setVisibility(View.GONE);
    }

    /**
     * Drops photo fields that must not be sent, in place, and returns the same list; at most one
     * thumb is removed, and the method returns as soon as it handles one.
     */
    private ArrayList filterPhotoFields(ArrayList fieldList) {
        for (int i = 0; i < fieldList.size(); i++) {
            // Editing without a new photo: logo fields before the first thumb go, and that thumb
            // goes too only when required and awaiting moderation. Editing with a new photo: only
            // the first logo goes. A new card: nothing unless photoRemoved, then logos and the
            // first thumb. Example: editing, no new photo, thumbRequired and moderationPending,
            // [name, logo, thumb, date] becomes [name, date].
            if (this.isEditing) {
                if (!this.photoUploaded) {
                    if (((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("logo")) {
                        // After a removal the element that slides into position i is checked only
                        // as a thumb, and the loop's increment then passes it, so of two logo
                        // fields in a row the second stays.
                        fieldList.remove(i);
                    }
                    if (i >= fieldList.size() || !((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("thumb")) {
                        continue;
                    }
                    if (!this.thumbRequired || !this.moderationPending) {
                        return fieldList;
                    }
                } else if (!((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("logo")) {
                    continue;
                }
            } else {
                if (!this.photoRemoved) {
                    continue;
                }
                if (((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("logo")) {
                    fieldList.remove(i);
                }
                if (i >= fieldList.size() || !((Fields) fieldList.get(i)).getFieldKey().equalsIgnoreCase("thumb")) {
                    continue;
                }
            }
            fieldList.remove(i);
            return fieldList;
        }
        return fieldList;
    }

    /**
     * Loads the terms URL: new-window requests go to the chrome client from Utils, the loader
     * shows while a page loads, and cached pages are used first when offline; any exception is
     * logged and nothing is loaded.
     */
    private void loadTermsPage(WebView webView, String url) {
        try {
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(Utils.redirectWebViewBlankTargetToBrowser());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    CardCreateFragment.this.hideLoading2();
                }

                @Override
                public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                    CardCreateFragment.this.showLoading2();
                    CardCreateFragment.this.setCancelable(true);
                }
            });
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            if (!Utils.isNetworkAvailable(this.getActivity())) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            UtilsNew.INSTANCE.setWebSettings(webView.getSettings());
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.loadUrl(url);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Opens help for this card after saving the scroll offset and the typed text of both steps;
     * help data comes from the organization's card at cardPosition, else the card argument, else
     * cardInfo, and only the last two send a feedback URL.
     */
    private void openSupportFragment() {
        Utils.hideSoftKeyboard(this.context);
        this.formChanged = true;
        this.navigationPending = true;
        this.scrollPosition = this.scroll.getScrollY();
        // SparseArray.append replaces an existing key, so a second visit overwrites the rows saved
        // by the first.
        if (this.editAdapter != null && this.editAdapter.getEditTexts() != null) {
            ArrayList editTexts = this.editAdapter.getEditTexts();
            for (int i = 0; i < editTexts.size(); ++i) {
                this.formValues.append(i, ((EditText) editTexts.get(i)).getText().toString());
            }
        }

        if (this.checkAdapter != null && this.checkAdapter.getEditTexts() != null) {
            ArrayList editTexts = this.checkAdapter.getEditTexts();
            for (int i = 0; i < editTexts.size(); ++i) {
                this.editValues.append(i, ((EditText) editTexts.get(i)).getText().toString());
            }
        }

        if (this.organization != null) {
            Utils.callFragmentForSupportBundle(new GetHelpFragment(), this.getActivity(), new Bundle(), ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.cardPosition))).getSupport(), this.organization.getName(), "", GetHelpFragment.defaultTitle, ((OrgCard) this.organization.getCards().get(Integer.parseInt(this.cardPosition))).getContactList());
        } else if (this.card != null) {
            Utils.callFragmentForSupportBundle(new GetHelpFragment(), this.getActivity(), new Bundle(), this.card.getSupport(), this.card.getOrganization(), this.card.getCardFeedbackUrl(), GetHelpFragment.defaultTitle, this.card.getContactList());
        } else {
            Utils.callFragmentForSupportBundle(new GetHelpFragment(), this.getActivity(), new Bundle(), this.cardInfo.getSupport(), this.cardInfo.getOrganization(), this.cardInfo.getCardFeedbackUrl(), GetHelpFragment.defaultTitle, this.cardInfo.getContactList());
        }
    }

    /**
     * Same snapshot as openSupportFragment, then opens learn more with the issuance type from the
     * same three sources in the same order.
     */
    private void openLearnMore() {
        Utils.hideSoftKeyboard(this.context);
        this.formChanged = true;
        this.navigationPending = true;
        this.scrollPosition = this.scroll.getScrollY();
        if (this.editAdapter != null && this.editAdapter.getEditTexts() != null) {
            ArrayList editTexts = this.editAdapter.getEditTexts();
            for (int i = 0; i < editTexts.size(); ++i) {
                this.formValues.append(i, ((EditText) editTexts.get(i)).getText().toString());
            }
        }

        if (this.checkAdapter != null && this.checkAdapter.getEditTexts() != null) {
            ArrayList editTexts = this.checkAdapter.getEditTexts();
            for (int i = 0; i < editTexts.size(); ++i) {
                this.editValues.append(i, ((EditText) editTexts.get(i)).getText().toString());
            }
        }

        if (this.organization != null) {
            Utils.callFragmentWithPassData(new LearnMoreFragment(), this.getActivity(), LearnMoreFragment.learnMore, new Bundle(), "CARD_ISSUANCE_TYPE", ((OrgCard) this.organization.getCards().get(Integer.valueOf(this.cardPosition).intValue())).getIssuanceType());
        } else if (this.card != null) {
            Utils.callFragmentWithPassData(new LearnMoreFragment(), this.getActivity(), LearnMoreFragment.learnMore, new Bundle(), "CARD_ISSUANCE_TYPE", this.card.getIssuanceType());
        } else {
            Utils.callFragmentWithPassData(new LearnMoreFragment(), this.getActivity(), LearnMoreFragment.learnMore, new Bundle(), "CARD_ISSUANCE_TYPE", this.cardInfo.getIssuanceType());
        }
    }

    /**
     * Sets a bold title with the back arrow and makes the toolbar an accessibility heading
     * described by the plain title; context is cast to AppCompatActivity, so the host must be one.
     */
    private void setActionBarTitle(String title) {
        ((AppCompatActivity) this.context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.context).getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.toolbar.setNavigationContentDescription(this.getString(StringIds2.navigate_back));
        SpannableString spannable = new SpannableString(title);
        // The span covers the whole title; submitCardAction later compares the title's toString,
        // which drops the span.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 33);
        if (((AppCompatActivity) this.context).getSupportActionBar() != null) {
            ((AppCompatActivity) this.context).setTitle(spannable);
        }

        this.toolbar.setContentDescription(title);
        ViewCompat.setAccessibilityHeading(this.toolbar, true);
    }

    /**
     * Looks at the first picture-type field keyed thumb and sets photoRemoved when it is
     * read-only, or editable but optional; only an editable required thumb leaves photoRemoved as
     * it was, since this never clears it.
     */
    private void checkThumbField(ArrayList fields) {
        int i = 0;
        while (i < fields.size()) {
            if (!((CardFields) fields.get(i)).getFieldType().equalsIgnoreCase("picture") || !((CardFields) fields.get(i)).getFieldKey().equalsIgnoreCase("thumb")) {
                ++i;
                continue;
            }

            if (!((CardFields) fields.get(i)).getFieldEditable()) {
                this.photoRemoved = true;
            }

            if (((CardFields) fields.get(i)).getFieldEditable() && !((CardFields) fields.get(i)).getFieldRequired()) {
                this.photoRemoved = true;
            }
            break;
        }
    }

    /**
     * Next on the upload-photo step: uploads through setupCameraPrompt or shows a snackbar that a
     * photo is needed, each only after the storage permission check returns true.
     */
    private void checkPhotoPermissions() {
        // With an organization and no photo picked, loaded or marked read-only, nothing is sent;
        // the photo-required snackbar appears when permission holds.
        if (this.organization != null && !this.formDirty && !this.photoUploaded && !this.photoRemoved) {
            if (!this.requestStoragePermission()) {
                return;
            }

            Utils.showSnackBar(this.coordinator, this.context.getString(StringIds2.photo_required_message), true);
        } else {
            // Otherwise the upload goes ahead when a profile photo is stored, the thumb is
            // optional, a photo was picked or loaded, or moderation is pending; e.g. a required
            // thumb, no profile photo, nothing picked and no moderation give the profile-photo
            // snackbar instead.
            if (!Utils.isNull(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO")) || !this.thumbRequired || this.formDirty || this.moderationPending) {
                if (this.requestStoragePermission()) {
                    this.setupCameraPrompt();
                }
                return;
            }

            if (!this.requestStoragePermission()) {
                return;
            }

            Utils.showSnackBar(this.coordinator, this.context.getString(StringIds2.profile_photo_required_message), true);
        }
    }

    /**
     * Returns the value of the first picture-type thumb field, or an empty string for a null card
     * or no such field; sets moderationPending when that field needs moderation and never clears
     * it.
     */
    private String getPictureUrl(Card card) {
        if (card != null) {
            for (int i = 0; i < card.getCardFieldsList().size(); ++i) {
                if (!Utils.isNull(((CardFields) card.getCardFieldsList().get(i)).getFieldType()) && ((CardFields) card.getCardFieldsList().get(i)).getFieldType().equalsIgnoreCase("picture") && ((CardFields) card.getCardFieldsList().get(i)).getFieldKey().equalsIgnoreCase("thumb")) {
                    String value = ((CardFields) card.getCardFieldsList().get(i)).getFieldValue();
                    if (((CardFields) card.getCardFieldsList().get(i)).getFieldModerationRequired()) {
                        this.moderationPending = true;
                    }

                    return value;
                }
            }
        }

        return "";
    }

    /**
     * Shows the upload-photo step with only next in the menu, its titles, and the required label
     * when photoRequired.
     */
    private void showUploadPhotoView() {
        this.checkCardLayout.setVisibility(View.GONE);
        this.updateCardLayout.setVisibility(View.GONE);
        this.confirmUpdateLayout.setVisibility(View.GONE);
        this.uploadPhotoLayout.setVisibility(View.VISIBLE);
        this.menu.findItem(ViewIds.menu_agree).setVisible(false);
        this.menu.findItem(ViewIds.menu_confirm).setVisible(false);
        this.menu.findItem(ViewIds.menu_next).setVisible(true);
        if (this.cardTitle != null && !this.cardTitle.equals("")) {
            this.textView_uploadMainTitleLabel.setText(this.cardTitle);
        }

        if (this.cardName2 != null && !this.cardName2.equals("")) {
            this.textView_uploadTitleLabel.setText(this.cardName2);
        }

        if (this.photoRequired) {
            this.textView_requiredFields.setVisibility(View.VISIBLE);
        } else {
            this.textView_requiredFields.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the token interactor for a token for this account and template in the stored region,
     * with this fragment as listener.
     */
    private void callCardRepository(Context context, String appId, String versionName, String clientKey, String userTok, String deviceTok, String accountId, String templateId) {
        this.cardRepository.requestToken(context, appId, versionName, clientKey, userTok, deviceTok, accountId, templateId, this, this.sharedPrefs.getString2(context, "DEFAULT_REGION"));
    }

    /**
     * Hides the given card view and fills termsInfoText with a prefix, a space and a suffix for
     * the issuance type; termsVisible turns true for good.
     */
    private void showTermsText(CardView view) {
        this.termsVisible = true;
        view.setVisibility(View.GONE);
        StringBuilder builder = new StringBuilder();
        builder.append(this.getString(StringIds2.terms_prefix));
        builder.append(" ");
        int suffixId;
        if (this.organization != null) {
            // Only institution-issued, in any case, gets the institution suffix; any other value
            // gets the self-issued one. Without an organization the type comes from cardInfo,
            // which must then be set.
            if (!((OrgCard) this.organization.getCards().get(Integer.parseInt(this.cardPosition))).getIssuanceType().equalsIgnoreCase("institution-issued")) {
                suffixId = StringIds2.terms_self_issued;
            } else {
                suffixId = StringIds2.terms_institution_issued;
            }
        } else if (!this.cardInfo.getIssuanceType().equalsIgnoreCase("institution-issued")) {
            suffixId = StringIds2.terms_self_issued;
        } else {
            suffixId = StringIds2.terms_institution_issued;
        }
        String text = builder.append(this.getString(suffixId)).toString();
        this.termsInfoText.setText(text);
    }

    /**
     * Cancel in the cropper: clears the crop image, returns to the photo layout with confirm shown
     * and resets the title; rotation 360 is a full turn that draws upright, so the next turn gives
     * 270 or 450.
     */
    private void resetPhotoView() {
        this.cropImage.setImageBitmap(null);
        this.cropImage.setRotation(360.0F);
        this.photoLayout.setVisibility(View.VISIBLE);
        this.termsCard.setVisibility(View.GONE);
        this.cropperLayout.setVisibility(View.GONE);
        this.setHasOptionsMenu(true);
        this.menu.findItem(ViewIds.menu_confirm).setVisible(true);
        if (this.menuItemSave != null && this.termsVisible) {
            this.menuItemSave.setVisible(true);
        }
        this.setupToolbarTitle();
    }

    /**
     * Switches between the terms page and the form; does nothing when the fragment is not added.
     */
    private void showTerms(boolean show) {
        if (this.isAdded()) {
            // Showing terms: only agree stays in the menu, and the URL is the terms of the
            // organization's card at cardPosition, so an organization is required.
            if (show) {
                if (this.menuItemSave != null) {
                    this.menuItemSave.setVisible(false);
                }
                this.resetState();
                this.termsLayout.setVisibility(View.VISIBLE);
                this.termsCard.setVisibility(View.GONE);
                this.setActionBarTitle(this.context.getResources().getString(StringIds2.terms_title));
                this.loadTermsPage(this.termsWebView, ((OrgCard) this.organization.getCards().get(Integer.valueOf(this.cardPosition))).getTermsConditions());
                this.menu.findItem(ViewIds.menu_confirm).setVisible(false);
                this.menu.findItem(ViewIds.menu_next).setVisible(false);
                this.menu.findItem(ViewIds.menu_agree).setVisible(true);
            } else {
                // Hiding terms: confirm shows on the confirm-update step and next on any other,
                // then the terms text replaces the terms card.
                if (((String) this.actionStack.peek()).equals("confirm-update")) {
                    this.menu.findItem(ViewIds.menu_next).setVisible(false);
                    this.menu.findItem(ViewIds.menu_confirm).setVisible(true);
                } else {
                    this.menu.findItem(ViewIds.menu_next).setVisible(true);
                    this.menu.findItem(ViewIds.menu_confirm).setVisible(false);
                }
                this.menu.findItem(ViewIds.menu_agree).setVisible(false);
                if (this.menuItemSave != null) {
                    this.menuItemSave.setVisible(true);
                }
                this.termsLayout.setVisibility(View.GONE);
                this.showTermsText(this.termsCard);
                this.setupToolbarTitle();
            }
        }
    }

    private void finishActivity() {
        this.getActivity().finish();
    }

    /**
     * Stores the check-user reply's credentials, cards, photo, name and auth token; called when
     * the reply's registered value is neither true nor false.
     */
    private void saveCheckUserData(LoginEmailDataResponseEvent event, EncryptedPrefs prefs) {
        prefs.putString2(this.getActivity(), "CREDENTIALS", event.getCheckUserDataResponse().getData().credentials);
        prefs.putString2(this.getActivity(), "CARDS", event.getCheckUserDataResponse().getData().cards);
        prefs.putString2(this.getActivity(), "PHOTO", event.getCheckUserDataResponse().getData().photo);
        prefs.putString2(this.getActivity(), "NAME", event.getCheckUserDataResponse().getData().name);
        prefs.putString2(this.getActivity(), "AUTH_TOKEN", event.getCheckUserDataResponse().getData().authToken);
    }

    /**
     * Posted one second after a failed card request on confirm-update; saveFlag makes the next
     * confirm send directly, and the form returns from the terms view.
     */
    private void resumeFormAfterFailure() {
        this.saveFlag = true;
        this.showTerms(false);
    }

    /**
     * Sends the photo step: the fields list is replaced by one thumb field, the upload-in-progress
     * flag is set, and an update request goes out only for an edited card; for a new card nothing
     * is sent here.
     */
    private void uploadCardPhoto(Context context, String appId, String versionName, String clientKey, String type, String picture, String cardRef, String userTok, String deviceTok, ArrayList fields, String path, String action) {
        // The caller's list is cleared, so whatever it held is lost.
        fields.clear();
        Fields thumb = new Fields();
        thumb.setFieldKey("thumb");
        thumb.setFieldValue("image.png");
        thumb.setFieldType("photo");
        fields.add(thumb);
        AppState.getSharedInstance().setPhotoUploadInProgress(true);
        // With photoRemoved set, an edit sends the update with the thumb flag false and no
        // permission check; a new card only records photoEdited false.
        if (this.photoRemoved) {
            if (!this.isEditing) {
                this.photoEdited = false;
            } else {
                this.photoEdited = true;
                this.cardApiService.updateCard(context, appId, versionName, clientKey, picture, this.cardIdValue, cardRef, userTok, deviceTok, this.filterPhotoFields(this.formatDateFields(fields)), path, false, action, this, this.sharedPrefs.getString2(context, "DEFAULT_REGION"));
            }
        } else if (this.requestStoragePermission() && this.isEditing) {
            this.photoEdited = true;
            boolean required = this.thumbRequired;
            boolean proceed;
            boolean thumbFlag;
            // For a required thumb, moderation pending without a new photo sends false, and
            // moderation pending with a new photo, or a new photo alone, sends true; an optional
            // thumb always sends true.
            if (required && this.moderationPending && !this.photoUploaded) {
                proceed = this.requestStoragePermission();
                thumbFlag = false;
            } else if (required && this.moderationPending) {
                proceed = this.requestStoragePermission();
                thumbFlag = this.thumbRequired;
            } else if (required && this.photoUploaded) {
                proceed = this.requestStoragePermission();
                thumbFlag = this.thumbRequired;
            } else if (required) {
                // no moderation and no uploaded photo: a missing profile photo or a ready card photo sends no thumb flag
                if (this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO").isEmpty() || this.photoReady) {
                    proceed = this.requestStoragePermission();
                    thumbFlag = false;
                } else {
                    proceed = this.requestStoragePermission();
                    thumbFlag = true;
                }
            } else {
                proceed = true;
                thumbFlag = true;
            }

            // filterPhotoFields may still take the thumb out: when editing with no new photo, a
            // required thumb awaiting moderation is removed and the update goes with an empty
            // field list.
            if (proceed) {
                this.cardApiService.updateCard(context, appId, versionName, clientKey, picture, this.cardIdValue, cardRef, userTok, deviceTok, this.filterPhotoFields(this.formatDateFields(fields)), path, thumbFlag, action, this, this.sharedPrefs.getString2(context, "DEFAULT_REGION"));
            }
            // Logged for every edited attempt here, including when the permission check failed and
            // nothing was sent.
            Analytics.logEvent(Analytics.EVENT_CARD_UPDATE, "status", "attempt");
        }
    }

    private void openWelcomeCard() {
        Utils.openWelcomeIdCardActivity(this.getActivity(), WelcomeAddIdCard.class);
    }

    /**
     * Same as resumeFormAfterFailure, posted after a token error on confirm-update.
     */
    private void resumeFormAfterError() {
        this.saveFlag = true;
        this.showTerms(false);
    }

    /**
     * Same as resumeFormAfterFailure, posted after a server rejection of confirm-update.
     */
    private void resumeForm() {
        this.saveFlag = true;
        this.showTerms(false);
    }

    private void showCardList() {
        this.recyclerView_cardFields.setVisibility(View.VISIBLE);
    }

    /**
     * Clears isFetching, ending the one-second guard set by submitNewCard.
     */
    private void clearDialogPendingFlagSecond() {
        this.isFetching = false;
    }

    /**
     * Clears isFetching, ending the one-second guard set by submitUpdatedCard.
     */
    private void clearDialogPendingFlagAlt() {
        this.isFetching = false;
    }

    /**
     * Loads the confirm step's photo at the preview's measured size.
     */
    private void loadEmbeddedPhoto() {
        ImageLoader.getInstance().loadImage(this.photoUrlValue, this.image1_printPreview1, this.image1_printPreview1.getHeight(), this.image1_printPreview1.getWidth(), 0, new EmptyBitmapCallback(this));
    }

    private void showPhotoContainer() {
        this.photoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the card photo into the given view with a SaveBitmapCallback for this fragment.
     */
    private void loadCardPhoto(String url, ImageView view) {
        ImageLoader.getInstance().loadImage(url, view, view.getHeight(), view.getWidth(), 0, new SaveBitmapCallback(this));
    }

    private void loadUploadPhoto(String url) {
        ImageLoader.getInstance().loadImage(url, this.uploadPhotoImage, this.uploadPhotoImage.getHeight(), this.uploadPhotoImage.getWidth(), 0);
    }

    /**
     * Reads USER_PROFILE_PHOTO when the posted load runs, not when it was posted; the same holds
     * for the profile loaders below.
     */
    private void loadProfilePhotoInto(ImageView view) {
        ImageLoader.getInstance().loadImage(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO"), view, view.getHeight(), view.getWidth(), 0);
    }

    private void loadProfilePhotoIntoCard() {
        ImageLoader.getInstance().loadImage(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO"), this.cardPhotoImage, this.cardPhotoImage.getHeight(), this.cardPhotoImage.getWidth(), DrawableIds.icon_person_photo);
    }

    private void loadProfilePhotoIntoUpload() {
        ImageLoader.getInstance().loadImage(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO"), this.uploadPhotoImage, this.uploadPhotoImage.getHeight(), this.uploadPhotoImage.getWidth(), DrawableIds.icon_person_photo);
    }

    private void loadUploadPhotoWithBitmap(String url) {
        ImageLoader.getInstance().loadImage(url, this.uploadPhotoImage, this.uploadPhotoImage.getHeight(), this.uploadPhotoImage.getWidth(), 0);
    }

    private void loadProfilePhotoWithBitmap() {
        ImageLoader.getInstance().loadImage(this.sharedPrefs.getString2(this.context, "USER_PROFILE_PHOTO"), this.uploadPhotoImage, this.uploadPhotoImage.getHeight(), this.uploadPhotoImage.getWidth(), DrawableIds.icon_person_photo);
    }

    private void loadCardPhotoForEdit(String url, ImageView view) {
        ImageLoader.getInstance().loadImage(url, view, view.getHeight(), view.getWidth(), 0, new SaveBitmapCallbackAlt(this));
    }

    private void loadUploadPhotoForEdit(String url) {
        ImageLoader.getInstance().loadImage(url, this.uploadPhotoImage, this.uploadPhotoImage.getHeight(), this.uploadPhotoImage.getWidth(), 0);
    }

    private void restoreScrollPosition() {
        this.scroll.smoothScrollTo(0, this.scrollPosition);
    }

    /**
     * Submits the validated form: an edited card goes to submitCardData with requiredFields, a new
     * card with a picture token to submitWithPicture, and otherwise a token is requested for the
     * template first, which needs an organization.
     */
    void submitCardAction() {
        if (this.isEditing) {
            String action;
            // The title here is the one setupToolbarTitle set, add_card_title only when an
            // organization was given; toString drops the bold span before comparing, and editMode
            // forces update-card.
            if (((AppCompatActivity) this.context).getSupportActionBar().getTitle().toString().equals(this.context.getResources().getString(StringIds2.add_card_title)) && !this.editMode) {
                action = "create-card";
            } else {
                action = "update-card";
            }

            this.submitCardData(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.cardType, this.pictureSource, this.cardId, this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), this.requiredFields, this.photoPath, action);
        } else if (this.pictureSource != null && !this.pictureSource.equalsIgnoreCase("")) {
            this.submitWithPicture(this.pictureSource);
        } else {
            this.callCardRepository(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), this.getCardIds(this.organization, this.selectedCardName)[0], this.getCardIds(this.organization, this.selectedCardName)[1]);
        }
    }

    /**
     * Routes taps by view id; ids not handled here do nothing.
     */
    private void handleClick(View view) {
        if (!this.isAdded()) {
            return;
        }
        int id = view.getId();
        if (id == ViewIds.retake_photo) {
            this.launchPhotoPicker();
        } else if (id == ViewIds.cancel_photo) {
            this.resetPhotoView();
        } else if (id == ViewIds.rotate_left) {
            this.rotateImage(true);
        } else if (id == ViewIds.rotate_right) {
            this.rotateImage(false);
        } else if (id == ViewIds.use_photo) {
            this.showPhotoPreview();
        } else {
            // An editable card's photo falls through to the photo choice below, the same as
            // add_photo; a read-only card's photo, or one with no cardInfo, ignores the tap.
            if (id == ViewIds.card_photo) {
                if (this.cardInfo == null || !this.cardInfo.getCardEditable()) {
                    return;
                }
            } else if (id != ViewIds.add_photo) {
                if (id == ViewIds.form_container) {
                    return;
                }
                // With photoRemoved set the permission check is skipped.
                if (id == ViewIds.submit_update) {
                    if (this.photoRemoved || this.requestStoragePermission()) {
                        this.submitUpdatedCard();
                    }
                    return;
                }
                if (id == ViewIds.submit_card) {
                    this.submitCardAction();
                    return;
                }
                if (id == ViewIds.get_help) {
                    this.openSupportFragment();
                    return;
                }
                // Both signature ids open the signature screen with the card's instance and
                // template ids, only when supportManager exists.
                if (id != ViewIds.signature_view && id != ViewIds.signature_button) {
                    if (id == ViewIds.delete_card) {
                        this.showRegisterDeviceDialog();
                        return;
                    }
                    if (id == ViewIds.learn_more) {
                        this.openLearnMore();
                    }
                    return;
                }
                if (this.supportManager != null) {
                    this.formChanged = true;
                    this.navigationPending = true;
                    this.supportManager.showFragmentWithArgs(this.getContext(), new DigitalSignatureFragment(), DigitalSignatureFragment.Companion.getLogTag(), this.cardIdValue, this.cardId);
                }
                return;
            }
            this.showPhotoChoice();
        }
    }

    /**
     * Hides the field list for 50 ms and opens the photo source dialog with this fragment as its
     * IDialogAskPermission.
     */
    void showPhotoChoice() {
        this.recyclerView_cardFields.setVisibility(View.GONE);
        (new Handler()).postDelayed(this::showCardList, 50L);
        new DialogBox(this.context, this);
    }

    /**
     * Sends the upload-photo step with tempFieldList as scratch and the last saved photoPath.
     */
    void setupCameraPrompt() {
        this.uploadCardPhoto(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.cardType, this.pictureSource, this.cardId, this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), this.tempFieldList, this.photoPath, "upload-photo");
    }

    /**
     * Opens the confirm-update step from a reply: pushes the step without a duplicate check, keeps
     * the card id and fields, and takes the first picture-type thumb's value for the preview; with
     * no such field the earlier photoUrlValue stays.
     */
    private void handleConfirmUpdate(CardIssueSuccess event) {
        this.actionStack.add("confirm-update");
        this.cardIdValue = event.getResponse().getCard().getCardId();
        this.cardFieldsList = event.getResponse().getCard().getCardFieldsList();

        for (int i = 0; i < event.getResponse().getCard().getCardFieldsList().size(); ++i) {
            if (!Utils.isNull(((CardFields) event.getResponse().getCard().getCardFieldsList().get(i)).getFieldType()) && ((CardFields) event.getResponse().getCard().getCardFieldsList().get(i)).getFieldType().equalsIgnoreCase("picture") && ((CardFields) event.getResponse().getCard().getCardFieldsList().get(i)).getFieldKey().equalsIgnoreCase("thumb")) {
                this.photoUrlValue = ((CardFields) event.getResponse().getCard().getCardFieldsList().get(i)).getFieldValue();
                break;
            }
        }

        this.cardName2 = event.getResponse().getCard().getCardName().toUpperCase();
        this.cardTitle = event.getResponse().getCard().getCardTitle();
        this.organizationName = event.getResponse().getCard().getOrganization();
        this.showConfirmUpdateView();
    }

    /**
     * Validates each adapter row against cardFieldList and adds a Fields entry to fieldList for
     * each accepted value; a rejected row is painted red and sets one of the nine error flags,
     * which this method never clears. Rows pair by index, so cardFieldList needs at least as many
     * entries as the adapter has EditTexts.
     */
    private void collectFormValues(ArrayList fieldList, ArrayList extraList, ArrayList cardFieldList, CardCreateFieldAdapter adapter) {
        // Both lists are cleared first; extraList is not written again.
        fieldList.clear();
        extraList.clear();
        ArrayList editTexts = adapter.getEditTexts();
        ArrayList labels = adapter.getLabelViews();
        // With no EditTexts, fieldList stays empty and no flag changes.
        if (!editTexts.isEmpty()) {
            for (int i = 0; i < editTexts.size(); i++) {
                // Each row's error text is cleared and hidden before it is judged.
                TextView errorView = adapter.getErrorViews()[i];
                String value = "";
                errorView.setText("");
                adapter.getErrorViews()[i].setVisibility(View.GONE);
                Fields field = new Fields();
                CardFields cardField = (CardFields) cardFieldList.get(i);
                // A row whose field key is null adds nothing and sets no flag.
                if (cardField.getFieldKey() != null) {
                    // The thumb row sends the photo file's name, whatever the box shows, and turns
                    // thumbRequired on for a required field; an empty photoPath gives an empty
                    // name.
                    if (cardField.getFieldKey().equalsIgnoreCase("thumb")) {
                        field.setFieldKey(cardField.getFieldKey());
                        field.setFieldValue(new File(this.photoPath).getName());
                        field.setFieldType(cardField.getFieldType());
                        fieldList.add(field);
                        if (cardField.getFieldRequired()) {
                            this.thumbRequired = true;
                        }
                    } else {
                        // The labelled blocks are shared tails reached by break: addField sets the
                        // type and appends; setValue first sets the value from value; acceptInput
                        // restores the normal style and takes the typed text; markInvalidInput and
                        // markInvalid paint a box red and skip the row; addTyped sets the type,
                        // appends and restores the style; minLengthError sets numericError and
                        // goes on to markInvalidInput.
                        addField:
                        {
                            setValue:
                            {
                                // A logo row reaches setValue's tail with the photo file's name,
                                // like thumb but without touching thumbRequired.
                                if (!cardField.getFieldKey().equalsIgnoreCase("logo")) {
                                    Object invalidView;
                                    markInvalid:
                                    {
                                        markInvalidInput:
                                        {
                                            acceptInput:
                                            {
                                                // Optional rows: an empty box never fails them, but
                                                // typed values are still checked.
                                                if (!cardField.getFieldRequired()) {
                                                    addTyped:
                                                    {
                                                        // Read-only or hidden optional rows.
                                                        if (!cardField.getFieldEditable() || !cardField.getFieldVisible()) {
                                                            minLengthError:
                                                            {
                                                                // Read-only rows, visible or hidden, go here; the
                                                                // editable hidden case is handled below.
                                                                if (!cardField.getFieldEditable() || cardField.getFieldVisible()) {
                                                                    // Read-only visible row: numeric text is sent when
                                                                    // all digits, else null; a date when it passes its
                                                                    // format, else null; anything else as typed. None of
                                                                    // these sets an error flag.
                                                                    if (!cardField.getFieldEditable() && !cardField.getFieldRequired() && cardField.getFieldVisible()) {
                                                                        if (!Utils.isNull(cardField.getFieldType()) && cardField.getFieldType().equalsIgnoreCase("numeric")
                                                                                || !Utils.isNull(cardField.getFieldType()) && cardField.getFieldType().equalsIgnoreCase("date")) {
                                                                            // Numeric rows are appended here and end at the
                                                                            // check below; date rows go on.
                                                                            if (cardField.getFieldType().equalsIgnoreCase("numeric")) {
                                                                                if (!TextUtils.isDigitsOnly(((EditText) editTexts.get(i)).getText().toString().trim())) {
                                                                                    field.setFieldValue(null);
                                                                                } else {
                                                                                    field.setFieldValue(((EditText) editTexts.get(i)).getText().toString().trim());
                                                                                }
                                                                                ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                                                ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                                                field.setFieldKey(cardField.getFieldKey());
                                                                                field.setFieldType(cardField.getFieldType());
                                                                                fieldList.add(field);
                                                                            }
                                                                            // Rows that are not dates stop here.
                                                                            if (!cardField.getFieldType().equalsIgnoreCase("date") || !cardField.getFieldType().equalsIgnoreCase("date")) {
                                                                                continue;
                                                                            }
                                                                            if (!new DateFormats().isDateValidate(((EditText) editTexts.get(i)).getText().toString().trim(), cardField.getFieldFormat())) {
                                                                                field.setFieldValue(null);
                                                                            } else {
                                                                                value = ((EditText) editTexts.get(i)).getText().toString().trim();
                                                                                field.setFieldValue(value);
                                                                            }
                                                                        } else {
                                                                            value = ((EditText) editTexts.get(i)).getText().toString().trim();
                                                                            field.setFieldValue(value);
                                                                        }
                                                                    } else if (cardField.getFieldEditable() || !cardField.getFieldRequired() || !cardField.getFieldVisible()) {
                                                                        if (cardField.getFieldRequired()) {
                                                                            continue;
                                                                        }
                                                                        if (cardField.getFieldEditable() || cardField.getFieldVisible()) {
                                                                            field.setFieldKey(cardField.getFieldKey());
                                                                            if (cardField.getFieldValue() != null) {
                                                                                value = cardField.getFieldValue();
                                                                            }
                                                                            break setValue;
                                                                        }
                                                                        // Text rows: a field source of external:deeplink
                                                                        // takes its value from the deep link, any other
                                                                        // non-null source gives an empty value, and a null
                                                                        // source asks SourceKeyValue with the dashboard
                                                                        // database; an empty result falls back to the stored
                                                                        // value, then to empty.
                                                                        if ((Utils.isNull(cardField.getFieldType()) || !cardField.getFieldType().equalsIgnoreCase("numeric"))
                                                                                && (Utils.isNull(cardField.getFieldType()) || !cardField.getFieldType().equalsIgnoreCase("date"))) {
                                                                            field.setFieldKey(cardField.getFieldKey());
                                                                            String sourceValue;
                                                                            if (cardField.getFieldSource() != null) {
                                                                                if (cardField.getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                                                                    sourceValue = SourceKeyValue.getSourceValueForExternalDeepLink(cardField.getFieldSourceKey());
                                                                                } else {
                                                                                    sourceValue = "";
                                                                                }
                                                                            } else {
                                                                                sourceValue = SourceKeyValue.getSourceKeyValue(cardField.getFieldSource(), cardField.getFieldSourceKey(), cardField.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.context));
                                                                            }
                                                                            // A non-empty source value skips setValue, so value
                                                                            // is not used for this row.
                                                                            if (!sourceValue.isEmpty()) {
                                                                                field.setFieldValue(sourceValue);
                                                                                break addField;
                                                                            }
                                                                            if (cardField.getFieldValue() != null) {
                                                                                value = cardField.getFieldValue();
                                                                            }
                                                                            break setValue;
                                                                        }
                                                                        // Numeric rows: digits in the hidden box allow the
                                                                        // source value, falling back to the stored value,
                                                                        // and non-digits send null; an empty box counts as
                                                                        // digits, since TextUtils.isDigitsOnly is true for
                                                                        // an empty string. Either way the row is appended
                                                                        // and ends here.
                                                                        if (cardField.getFieldType().equalsIgnoreCase("numeric")) {
                                                                            if (!TextUtils.isDigitsOnly(((EditText) editTexts.get(i)).getText().toString().trim())) {
                                                                                field.setFieldValue(null);
                                                                            } else {
                                                                                String sourceValue;
                                                                                if (cardField.getFieldSource() != null) {
                                                                                    if (cardField.getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                                                                        sourceValue = SourceKeyValue.getSourceValueForExternalDeepLink(cardField.getFieldSourceKey());
                                                                                    } else {
                                                                                        sourceValue = "";
                                                                                    }
                                                                                } else {
                                                                                    sourceValue = SourceKeyValue.getSourceKeyValue(cardField.getFieldSource(), cardField.getFieldSourceKey(), cardField.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.context));
                                                                                }
                                                                                if (sourceValue.isEmpty()) {
                                                                                    sourceValue = cardField.getFieldValue();
                                                                                }
                                                                                field.setFieldValue(sourceValue);
                                                                            }
                                                                            ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                                            ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                                            field.setFieldKey(cardField.getFieldKey());
                                                                            field.setFieldType(cardField.getFieldType());
                                                                            fieldList.add(field);
                                                                        }
                                                                        if (!cardField.getFieldType().equalsIgnoreCase("date") || !cardField.getFieldType().equalsIgnoreCase("date")) {
                                                                            continue;
                                                                        }
                                                                        // Date rows: a deep-link source is converted through
                                                                        // DateFormats, a null source is looked up, any other
                                                                        // source leaves value empty; an empty value falls
                                                                        // back to a typed date that passes its format, else
                                                                        // to a stored value passing the ISO check with
                                                                        // 00:00:00 replaced by the current time, else null.
                                                                        field.setFieldKey(cardField.getFieldKey());
                                                                        if (cardField.getFieldSource() != null) {
                                                                            if (cardField.getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                                                                String deepLinkValue = SourceKeyValue.getSourceValueForExternalDeepLink(cardField.getFieldSourceKey());
                                                                                value = new DateFormats().convertDateInToIsoFormat(new DateFormats().convertIsoFormatToDate(deepLinkValue, cardField.getFieldFormat()), cardField.getFieldFormat());
                                                                            }
                                                                        } else {
                                                                            value = SourceKeyValue.getSourceKeyValue(cardField.getFieldSource(), cardField.getFieldSourceKey(), cardField.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.context));
                                                                        }
                                                                        if (!value.isEmpty()) {
                                                                            field.setFieldValue(value);
                                                                        } else if (!new DateFormats().isDateValidate(((EditText) editTexts.get(i)).getText().toString().trim(), cardField.getFieldFormat())) {
                                                                            if (new DateFormats().isIsoFormatValidate(cardField.getFieldValue())) {
                                                                                value = cardField.getFieldValue().replace("00:00:00", Utils.getCurrentTime());
                                                                                field.setFieldValue(value);
                                                                            } else {
                                                                                field.setFieldValue(null);
                                                                            }
                                                                        } else {
                                                                            value = ((EditText) editTexts.get(i)).getText().toString().trim();
                                                                            field.setFieldValue(value);
                                                                        }
                                                                    } else {
                                                                        if ((Utils.isNull(cardField.getFieldType()) || !cardField.getFieldType().equalsIgnoreCase("numeric"))
                                                                                && (Utils.isNull(cardField.getFieldType()) || !cardField.getFieldType().equalsIgnoreCase("date"))) {
                                                                            field.setFieldKey(cardField.getFieldKey());
                                                                            String sourceKeyValue = SourceKeyValue.getSourceKeyValue(cardField.getFieldSource(), cardField.getFieldSourceKey(), cardField.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.context));
                                                                            if (!sourceKeyValue.isEmpty()) {
                                                                                field.setFieldValue(sourceKeyValue);
                                                                            } else {
                                                                                if (cardField.getFieldValue() != null) {
                                                                                    value = cardField.getFieldValue();
                                                                                }
                                                                                field.setFieldValue(value);
                                                                            }
                                                                            if (cardField.getFieldMinLength() > ((EditText) editTexts.get(i)).getText().toString().trim().length()) {
                                                                                break minLengthError;
                                                                            }
                                                                            break addTyped;
                                                                        }
                                                                        if (cardField.getFieldType().equalsIgnoreCase("numeric")) {
                                                                            if (!TextUtils.isDigitsOnly(((EditText) editTexts.get(i)).getText().toString().trim())) {
                                                                                field.setFieldValue(null);
                                                                            } else {
                                                                                field.setFieldValue(((EditText) editTexts.get(i)).getText().toString().trim());
                                                                            }
                                                                            ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                                            ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                                            field.setFieldKey(cardField.getFieldKey());
                                                                            field.setFieldType(cardField.getFieldType());
                                                                            fieldList.add(field);
                                                                        }
                                                                        if (!cardField.getFieldType().equalsIgnoreCase("date") || !cardField.getFieldType().equalsIgnoreCase("date")) {
                                                                            continue;
                                                                        }
                                                                        if (!new DateFormats().isDateValidate(((EditText) editTexts.get(i)).getText().toString().trim(), cardField.getFieldFormat())) {
                                                                            field.setFieldValue(null);
                                                                        } else {
                                                                            value = ((EditText) editTexts.get(i)).getText().toString().trim();
                                                                            field.setFieldValue(value);
                                                                        }
                                                                    }
                                                                    ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                                    ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                                    field.setFieldKey(cardField.getFieldKey());
                                                                    break addField;
                                                                }
                                                                // editable but hidden field
                                                                field.setFieldKey(cardField.getFieldKey());
                                                                // Value from the source lookup, else the stored
                                                                // value, else empty; the hidden box must still hold
                                                                // at least the field's minimum length, e.g. minimum
                                                                // 4 with "12" in the box sets numericError and marks
                                                                // the row.
                                                                String sourceKeyValue = SourceKeyValue.getSourceKeyValue(cardField.getFieldSource(), cardField.getFieldSourceKey(), cardField.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.context));
                                                                if (!sourceKeyValue.isEmpty()) {
                                                                    field.setFieldValue(sourceKeyValue);
                                                                } else {
                                                                    if (cardField.getFieldValue() != null) {
                                                                        value = cardField.getFieldValue();
                                                                    }
                                                                    field.setFieldValue(value);
                                                                }
                                                                if (cardField.getFieldMinLength() <= ((EditText) editTexts.get(i)).getText().toString().trim().length()) {
                                                                    break addTyped;
                                                                }
                                                            }
                                                            // Reached when an editable hidden row's box is
                                                            // shorter than its minimum length.
                                                            this.numericError = true;
                                                            break markInvalidInput;
                                                        }
                                                        // editable and visible optional field
                                                        if (!((EditText) editTexts.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                                                            // Typed numeric values must be all digits and meet
                                                            // the minimum length, else invalidNumeric; typed
                                                            // dates must pass their format, else formatError.
                                                            // Only the type date is checked here, so
                                                            // date-and-time rows are treated as text.
                                                            if (!Utils.isNull(cardField.getFieldType()) && cardField.getFieldType().equalsIgnoreCase("numeric")
                                                                    || !Utils.isNull(cardField.getFieldType()) && cardField.getFieldType().equalsIgnoreCase("date")) {
                                                                if (cardField.getFieldType().equalsIgnoreCase("numeric")) {
                                                                    if (!TextUtils.isDigitsOnly(((EditText) editTexts.get(i)).getText().toString().trim())
                                                                            || cardField.getFieldMinLength() > ((EditText) editTexts.get(i)).getText().toString().trim().length()) {
                                                                        this.invalidNumeric = true;
                                                                        ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_backgroud_error));
                                                                        ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.red_alt_error_text));
                                                                    } else {
                                                                        ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                                        ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                                        field.setFieldKey(cardField.getFieldKey());
                                                                        field.setFieldValue(((EditText) editTexts.get(i)).getText().toString().trim());
                                                                        field.setFieldType(cardField.getFieldType());
                                                                        fieldList.add(field);
                                                                    }
                                                                }
                                                                if (cardField.getFieldType().equalsIgnoreCase("date") && cardField.getFieldType().equalsIgnoreCase("date")) {
                                                                    if (!new DateFormats().isDateValidate(((EditText) editTexts.get(i)).getText().toString().trim(), cardField.getFieldFormat())) {
                                                                        this.formatError = true;
                                                                        break markInvalidInput;
                                                                    }
                                                                    break acceptInput;
                                                                }
                                                                continue;
                                                            }
                                                            // Other typed text shorter than its minimum length
                                                            // sets requiredError and marks the row.
                                                            if (cardField.getFieldMinLength() > ((EditText) editTexts.get(i)).getText().toString().trim().length()) {
                                                                this.requiredError = true;
                                                                invalidView = this.formFields.get(i);
                                                                break markInvalid;
                                                            }
                                                            field.setFieldKey(cardField.getFieldKey());
                                                            value = ((EditText) editTexts.get(i)).getText().toString().trim();
                                                        } else {
                                                            // An empty optional box is sent with an empty value
                                                            // and the row's type.
                                                            field.setFieldKey(cardField.getFieldKey());
                                                        }
                                                        field.setFieldValue(value);
                                                    }
                                                    field.setFieldType(cardField.getFieldType());
                                                    fieldList.add(field);
                                                    ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                    ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                    continue;
                                                }
                                                // required field
                                                if (((EditText) editTexts.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                                                    // Required but empty: a hidden row is filled from
                                                    // its source, else its stored value, else empty, and
                                                    // passes; a visible one sets fieldsEmptyError2 and
                                                    // is marked.
                                                    if (!cardField.getFieldVisible() && ((EditText) editTexts.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                                                        ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                        ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                        String sourceKeyValue = SourceKeyValue.getSourceKeyValue(cardField.getFieldSource(), cardField.getFieldSourceKey(), cardField.getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(this.context));
                                                        if (sourceKeyValue.isEmpty()) {
                                                            if (cardField.getFieldValue() == null) {
                                                                field.setFieldValue("");
                                                            } else {
                                                                sourceKeyValue = cardField.getFieldValue();
                                                                field.setFieldValue(sourceKeyValue);
                                                            }
                                                        } else {
                                                            field.setFieldValue(sourceKeyValue);
                                                        }
                                                        // Without an organization, a hidden barcode-id row
                                                        // takes its stored value, or empty, over the source
                                                        // value.
                                                        if (this.organization == null && cardField.getFieldKey().equalsIgnoreCase("barcode-id")) {
                                                            if (cardField.getFieldValue() != null) {
                                                                value = cardField.getFieldValue();
                                                            }
                                                            field.setFieldValue(value);
                                                        }
                                                        field.setFieldKey(cardField.getFieldKey());
                                                        break addField;
                                                    }
                                                    this.fieldsEmptyError2 = true;
                                                    break markInvalidInput;
                                                }
                                                // Required numeric values must be all digits and
                                                // meet the minimum length, else dateError; required
                                                // dates must pass their format, else barcodeError.
                                                // Example: minimum 5 and "12a45" sets dateError.
                                                if (!Utils.isNull(cardField.getFieldType()) && cardField.getFieldType().equalsIgnoreCase("numeric")
                                                        || !Utils.isNull(cardField.getFieldType()) && cardField.getFieldType().equalsIgnoreCase("date")) {
                                                    if (cardField.getFieldType().equalsIgnoreCase("numeric")) {
                                                        if (!TextUtils.isDigitsOnly(((EditText) editTexts.get(i)).getText().toString().trim())
                                                                || cardField.getFieldMinLength() > ((EditText) editTexts.get(i)).getText().toString().trim().length()) {
                                                            this.dateError = true;
                                                            ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_backgroud_error));
                                                            ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.red_alt_error_text));
                                                        } else {
                                                            ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                                            ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                                            field.setFieldKey(cardField.getFieldKey());
                                                            field.setFieldValue(((EditText) editTexts.get(i)).getText().toString().trim());
                                                            field.setFieldType(cardField.getFieldType());
                                                            fieldList.add(field);
                                                        }
                                                    }
                                                    if (!cardField.getFieldType().equalsIgnoreCase("date") || !cardField.getFieldType().equalsIgnoreCase("date")) {
                                                        continue;
                                                    }
                                                    if (!new DateFormats().isDateValidate(((EditText) editTexts.get(i)).getText().toString().trim(), cardField.getFieldFormat())) {
                                                        this.barcodeError = true;
                                                        break markInvalidInput;
                                                    }
                                                } else if (cardField.getFieldMinLength() > ((EditText) editTexts.get(i)).getText().toString().trim().length()) {
                                                    ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_backgroud_error));
                                                    ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.red_alt_error_text));
                                                    this.fieldsEmptyError = true;
                                                    continue;
                                                }
                                            }
                                            ((EditText) editTexts.get(i)).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_background));
                                            ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.grey_dark_alt_scanner_text));
                                            // Accepted typed rows send the trimmed text of the
                                            // box.
                                            field.setFieldKey(cardField.getFieldKey());
                                            value = ((EditText) editTexts.get(i)).getText().toString().trim();
                                            break setValue;
                                        }
                                        // Every path through markInvalidInput paints the row's own
                                        // box.
                                        invalidView = editTexts.get(i);
                                    }
                                    ((EditText) invalidView).setBackground(this.context.getResources().getDrawable(DrawableIds.edittext_backgroud_error));
                                    ((TextView) labels.get(i)).setTextColor(this.context.getResources().getColor(ColorIds.red_alt_error_text));
                                    continue;
                                }
                                field.setFieldKey(cardField.getFieldKey());
                                value = new File(this.photoPath).getName();
                            }
                            field.setFieldValue(value);
                        }
                        field.setFieldType(cardField.getFieldType());
                        fieldList.add(field);
                    }
                }
            }
        }
    }

    /**
     * Called with the integrity token: after onMessage it unlinks this device with the stored
     * tokens and the deep link token; after startEmailLogin it authenticates with the stored
     * arguments in their original order.
     */
    @Override
    public void onTokenReady(String token) {
        if (this.autoRegister) {
            this.presenter.unlinkCard(this.getActivity(), this.deviceIdHelper, CardCreateFragment.cardCreateField, "YOUR_APP_ID", Utils.getVersionCodeName(this.getActivity(), false), this.getActivity().getResources().getString(StringIds2.client_key), this.sharedPrefs.getString2(this.getActivity(), "AUTH_TOKEN"), (new DeviceID()).getDeviceId(this.getActivity()), this.sharedPrefs.getString2(this.getActivity(), "USER_TOKEN"), this.sharedPrefs.getString2(this.getActivity(), "DEVICE_TOKEN"), this.deepLinkToken, this, token);
        } else {
            this.loginPresenter.authenticateUser(this.requireContext(), this.firstName, this.lastName, this.email, this.authToken, this.actionType, this.deviceToken, "Android", this.userToken, "Android", this, token, this.sharedPrefs.getString2(this.requireContext(), "DEFAULT_REGION"));
        }
    }

    /**
     * Steps back one screen: returns true, after clearing the card-flow flag, when the stack holds
     * one step or none, so the caller can leave; otherwise pops when asked, re-shows the new top
     * and returns false. Example: [check-card-exists, update-card, confirm-update] with pop shows
     * update-card with its typed values.
     */
    public boolean handleBack(boolean pop) {
        if (this.actionStack.size() == 1 | this.actionStack.size() == 0) {
            AppState.getSharedInstance().setCardFlowActive(false);
            return true;
        } else {
            if (pop) {
                this.actionStack.pop();
            }

            // An unknown top changes no view but still returns false.
            if (((String) this.actionStack.peek()).equals("check-card-exists")) {
                this.showCheckCardState();
            } else if (((String) this.actionStack.peek()).equals("update-card")) {
                this.showUpdateCardView();
            } else if (((String) this.actionStack.peek()).equals("confirm-update")) {
                this.showConfirmUpdateView();
            } else if (((String) this.actionStack.peek()).equals("upload-photo")) {
                this.showUploadPhotoView();
            }

            return false;
        }
    }

    /**
     * Inflates and binds the view, builds the collaborators, reads the arguments and prepares the
     * check step; onAttach and onCreate must have run, since the check adapter takes context and
     * cardViewModel.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_form, container, false);
        // Bound first because the lines below use the recycler views it finds.
        onViewReady(view);
        this.sharedPrefs = new EncryptedPrefs();
        this.presenter = new DashboardPresenter();
        this.deviceIdHelper = new DeviceSessionClient();
        this.cardApiService = new CardIssuePresenter();
        this.loginPresenter = new AuthRepositoryImpl();
        this.cardRepository = new TokenInteractor();
        this.supportManager = new SignatureFileManager();
        // Without arguments nothing is selected and isEditing stays false; with them, a missing
        // ADD_CARD reads as false, so the card counts as edited.
        if (getArguments() != null) {
            this.selectedCardName = getArguments().getString("CARD_NAME");
            this.cardPosition = getArguments().getString("SELECT_DATA_POSITION");
            this.organization = getArguments().getParcelable("ORGANIZATION_MODEL");
            this.cardInfo = getArguments().getParcelable("CARD_INFO_CARD");
            this.card = this.issuedCard = getArguments().getParcelable("CARD");
            // A card opened from its own screens (ADD_CARD false) is an existing card being edited.
            this.isEditing = !getArguments().getBoolean("ADD_CARD");
        }
        // A new card starts at the check step with the auth fields of the chosen template.
        if (this.organization != null) {
            // cardPosition must parse as an index into the organization's cards.
            OrgCard orgCard = (OrgCard) this.organization.getCards().get(Integer.parseInt(this.cardPosition));
            this.cardId = orgCard.getCardTemplateId();
            this.checkFieldList.addAll(orgCard.getAuthenticationFields());
        }
        // Built even when the check list is empty, so later code can use checkAdapter without a
        // null check.
        this.checkAdapter = new CardCreateFieldAdapter(this.context, Boolean.TRUE, this.checkFieldList, false, false, "en", this.cardViewModel);
        RecyclerView checkFields = view.findViewById(R.id.check_card_fields);
        checkFields.setLayoutManager(new LinearLayoutManager(this.context));
        checkFields.setAdapter(this.checkAdapter);
        this.recyclerView_cardFields.setLayoutManager(new LinearLayoutManager(this.context));
        this.confirmFieldsRecycler.setLayoutManager(new LinearLayoutManager(this.context));
        // A card the server already answered for starts at its next step (onCreateOptionsMenu);
        // otherwise the chosen template's check step comes first.
        if (this.issuedCard != null) {
            this.cardId = this.issuedCard.getCardTemplateId();
            this.cardIdValue = this.issuedCard.getCardId();
            this.pictureSource = this.issuedCard.getApiToken();
        } else {
            // With an issued card the stack stays empty until onCreateOptionsMenu pushes
            // upload-photo or update-card.
            this.actionStack.add("check-card-exists");
        }
        // Cleared again when handleBack leaves the flow or a card is issued.
        AppState.getSharedInstance().setCardFlowActive(true);
        setHasOptionsMenu(true);
        setupToolbarTitle();
        return view;
    }

    @Override
    public void onViewReady(View view) {
        // The toolbar belongs to the activity, not to this fragment's layout.
        this.toolbar = requireActivity().findViewById(ResourceIds.toolbar);
        this.coordinator = view.findViewById(R.id.coordinatorLayout);
        this.scroll = view.findViewById(R.id.form_scroll);
        this.checkCardLayout = view.findViewById(R.id.check_card_layout);
        this.updateCardLayout = view.findViewById(R.id.update_card_layout);
        this.uploadPhotoLayout = view.findViewById(R.id.upload_photo_layout);
        this.confirmUpdateLayout = view.findViewById(R.id.confirm_update_layout);
        this.textView_cardMainTitleLabel = view.findViewById(R.id.card_main_title);
        this.textView_titleLabel = view.findViewById(R.id.card_title_label);
        this.textView_uploadMainTitleLabel = view.findViewById(R.id.upload_main_title);
        this.textView_uploadTitleLabel = view.findViewById(R.id.upload_title_label);
        this.textView_requiredFields = view.findViewById(R.id.required_fields);
        this.recyclerView_cardFields = view.findViewById(R.id.card_fields);
        this.confirmFieldsRecycler = view.findViewById(R.id.confirm_fields);
        this.photoLayout = view.findViewById(R.id.photo_layout);
        this.photoContainer = view.findViewById(R.id.photo_container);
        this.cardPhotoImage = view.findViewById(R.id.card_photo);
        this.uploadPhotoImage = view.findViewById(R.id.upload_photo_image);
        this.cropperLayout = view.findViewById(R.id.cropper_layout);
        this.cropImage = view.findViewById(R.id.crop_image);
        this.confirmPhotoContainer = view.findViewById(R.id.confirm_photo_container);
        this.image1_printPreview1 = view.findViewById(R.id.print_preview);
        this.termsCard = view.findViewById(R.id.terms_card);
        this.termsInfoText = view.findViewById(R.id.terms_info_text);
        this.termsLayout = view.findViewById(R.id.terms_layout);
        this.termsWebView = view.findViewById(R.id.terms_web_view);
        // Each id must exist in the layout, or findViewById returns null and setting the listener
        // throws.
        for (int id : new int[]{ViewIds.retake_photo, ViewIds.cancel_photo, ViewIds.rotate_left, ViewIds.rotate_right, ViewIds.use_photo, ViewIds.card_photo, ViewIds.add_photo, ViewIds.submit_update, ViewIds.submit_card, ViewIds.get_help, ViewIds.signature_button, ViewIds.delete_card, ViewIds.learn_more}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Read by the dashboard's back handling: whether the form shows a field error (cleared with
     * setErrorEnabledCase(false), the typed values with clearData), and whether there are unsaved
     * changes, a new photo or typed values.
     */
    public boolean isErrorEnabledCase() {
        return this.fieldsEmptyError || this.fieldsEmptyError2 || this.requiredError || this.lengthError || this.numericError || this.dateError || this.barcodeError || this.formatError || this.invalidNumeric;
    }

    public void setErrorEnabledCase(boolean enabled) {
        // Chained assignment gives all nine flags the same value; passing true would block every
        // submit until cleared.
        this.fieldsEmptyError = this.fieldsEmptyError2 = this.requiredError = this.lengthError = this.numericError = this.dateError = this.barcodeError = this.formatError = this.invalidNumeric = enabled;
    }

    public void clearData() {
        this.cardViewModel.clearData();
    }

    public boolean hasChanges() {
        // photoDirty is set only when a cropped photo is used here.
        return this.photoDirty || !this.cardViewModel.getFieldValues().isEmpty();
    }

    /**
     * Inflates the options menu again, so onCreateOptionsMenu sets the items of the current step.
     */
    public void restoreOptionsMenu() {
        this.requireActivity().invalidateOptionsMenu();
    }

    /**
     * The photo step may go on only for an editable card (as a tap on card_photo) whose thumb is
     * not read-only or optional (photoRemoved).
     */
    boolean canUpdateProfile() {
        return this.cardInfo != null && this.cardInfo.getCardEditable();
    }

    boolean isReadOnly() {
        return this.photoRemoved;
    }

    /**
     * Returns the fragment's context, which is null once detached.
     */
    static Context getSaveContext(CardCreateFragment fragment) {
        return fragment.context;
    }

    /**
     * Sets add_card_title when an organization was given, else update_card_title; any exception,
     * such as a null context before attach, is swallowed and the title left unchanged.
     */
    public void setupToolbarTitle() {
        try {
            this.setActionBarTitle(this.organization != null ? this.context.getResources().getString(StringIds2.add_card_title) : this.context.getResources().getString(StringIds2.update_card_title));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStateChanged(boolean loading) {
    }

    /**
     * The step keeps the title it first showed, which submitCardAction and submitWithPicture read,
     * and gets it back after a screen it opened (help, learn more, signature) set its own.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.stepTitle == null) {
            this.stepTitle = ((AppCompatActivity) this.context).getSupportActionBar().getTitle();
        } else {
            ((AppCompatActivity) this.context).getSupportActionBar().setTitle(this.stepTitle);
        }
    }

    /**
     * Receives a deep link token and starts the unlink path: stores the app details and stored
     * tokens in the fields onTokenReady reads, sets autoRegister, and requests an integrity token
     * with the stored auth token as session token.
     */
    @Override
    public void onMessage(String token) {
        this.firstName = "YOUR_APP_ID";
        this.lastName = Utils.getVersionCodeName(this.getActivity(), false);
        this.email = this.getActivity().getResources().getString(StringIds2.client_key);
        this.authToken = this.sharedPrefs.getString2(this.getActivity(), "AUTH_TOKEN");
        this.actionType = "";
        this.deviceToken = (new DeviceID()).getDeviceId(this.getActivity());
        this.savedUserToken = this.sharedPrefs.getString2(this.getActivity(), "USER_TOKEN");
        this.savedDeviceToken = this.sharedPrefs.getString2(this.getActivity(), "DEVICE_TOKEN");
        this.deepLinkToken = token;
        this.autoRegister = true;
        PlayIntegrityToken tokenProvider = PlayIntegrityToken.INSTANCE;
        tokenProvider.setSessionToken(this.authToken);
        tokenProvider.requestIntegrityToken(this.requireContext(), this);
    }

    /**
     * Handles the photo, crop and code-screen results; -1 is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Next is shown again even when the gallery pick was cancelled.
                this.menu.findItem(ViewIds.menu_next).setVisible(true);
                if (resultCode == -1 && this.context != null) {
                    this.pictureSourceName = "library";
                    this.fromGallery = true;
                    // A picked image goes to the cropper with request code 16, handled below; data
                    // must be non-null on an OK result.
                    Utils.startActivityResultPassUri(this.getActivity(), CropperActivity.class, data.getData(), 16, true, false);
                    return;
                }
                break;
            case 2:  // camera photo result
                if (resultCode == -1) {
                    this.fromGallery = false;
                    this.menu.findItem(ViewIds.menu_next).setVisible(false);
                    this.showCapturedPhoto();
                }
                break;
            case 16:
                if (resultCode == -1) {
                    // The cropped image's URI comes from AppState, not from the result intent.
                    this.menu.findItem(ViewIds.menu_next).setVisible(false);
                    this.showLibraryImage(AppState.getSharedInstance().getCroppedImageUri());
                    break;
                }
                break;
            case 26:
                // For request 26, result code 27 closes every activity of the task.
                if (resultCode == 27) {
                    this.getActivity().finishAffinity();
                    return;
                }
                break;
            case 33:
                // Request 33 is the code screen opened by onAuthenticationEvent; anything but OK
                // closes this activity.
                if (resultCode != -1) {
                    this.getActivity().finish();
                    return;
                }
        }
    }

    @Override
    public void onAskPermissionDialogForCamera() {
        // Clears the upload flag and opens the permission flow with true here and false for the
        // gallery below.
        AppState.getSharedInstance().setPhotoUploadInProgress(false);
        new AskPermission(this.getActivity(), true);
    }

    @Override
    public void onAskPermissionDialogForGallery() {
        AppState.getSharedInstance().setPhotoUploadInProgress(false);
        new AskPermission(this.getActivity(), false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * On a successful authentication, stores the email claim of the deep link token, marks the
     * login as from email and opens the code screen with request 33, passing registerFlag and,
     * when present, the OTP time stamp with its sign-in type; other statuses do nothing, and
     * exceptions go to the caller.
     */
    @Subscribe
    public void onAuthenticationEvent(AuthenticateResultHolder event) throws Exception {
        if (event.getResult().status.equalsIgnoreCase("success")) {
            String emailId = JwtParser.INSTANCE.getClaim(Utils.getDeepLinkingDataFromUri(this.context, "token"), "email");
            if (emailId != null) {
                this.sharedPrefs.putString2(this.getActivity(), "EMAIL_ID", emailId);
            }
            this.sharedPrefs.putBoolean2(this.getActivity(), "IS_FROM_LOGIN_EMAIL", true);
            Bundle bundle = new Bundle();
            if (event.getResult().otpTimeStamp != null && !event.getResult().otpTimeStamp.isEmpty()) {
                bundle.putString("OTP_TIME_STAMP", event.getResult().otpTimeStamp);
                bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.getType());
            }
            Utils.startActivityResultBoolean(this.getActivity(), EmailVerifyCodeActivity.class, bundle, "IS_NOT_REGISTERED", this.registerFlag, "IS_FROM_DEEP_LINKING", true, 33, true);
        }
    }

    @Subscribe
    public void onAuthenticationEventError(AuthenticateErrorEvent event) {
        Utils.showSnackBar(this.coordinator, ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(this.getActivity(), event.getCode(), event.getMessage()), true);
    }

    /**
     * On success, logs register or restore, and stores the email claim (errors only logged), the
     * new user and device tokens, and the SUCCESS_DASHBOARD marker that the error handlers read to
     * decide on unlinking.
     */
    @Subscribe
    public void onAutoRegistrationEvent(AutoRegisterSuccessEvent event) {
        if (event.getAutoRegisterResponse().getStatus().equalsIgnoreCase("success")) {
            String eventName;
            if (event.getAutoRegisterResponse().getAction().equalsIgnoreCase("register")) {
                this.registerFlag = true;
                eventName = Analytics.EVENT_REGISTER;
            } else {
                this.registerFlag = false;
                eventName = Analytics.EVENT_RESTORE;
            }

            Analytics.logEvent(eventName, "status", "attempt");

            try {
                String emailId = JwtParser.INSTANCE.getClaim(Utils.getDeepLinkingDataFromUri(this.context, "token"), "email");
                if (emailId != null) {
                    this.sharedPrefs.putString2(this.getActivity(), "EMAIL_ID", emailId);
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            this.sharedPrefs.putBoolean2(this.getActivity(), "IS_FROM_LOGIN_EMAIL", true);
            this.sharedPrefs.putString2(this.getActivity(), "USER_TOKEN", event.getAutoRegisterResponse().getUserToken());
            this.sharedPrefs.putString2(this.getActivity(), "DEVICE_TOKEN", event.getAutoRegisterResponse().getDeviceToken());
            this.sharedPrefs.putString2(this.getActivity(), "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD");
        }
    }

    @Subscribe
    public void onAutoRegistrationEventError(AutoRegisterDataErrorEvent event) {
        // Shows the error, then closes the activity 500 ms later.
        Utils.showSnackBar(this.coordinator, ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(this.getActivity(), event.getCode(), event.getMessage()), true);
        (new Handler()).postDelayed(this::finishActivity, 500L);
    }

    /**
     * A listed error code on a device with SUCCESS_DASHBOARD stored starts the
     * unlink-from-other-device flow, and any other error shows as a snackbar; the failure is
     * logged for update or create, and on confirm-update the form returns after one second.
     */
    @Subscribe
    public void onCardDetailErrorEvent(CardDetailErrorEvent event) throws Exception {
        ErrorCodeJson errorCodes = ErrorCodeJson.INSTANCE;
        if (errorCodes.getErrorsCodeList().contains(event.getCode()) && !this.sharedPrefs.getString2(this.context, "SUCCESS_DASHBOARD").isEmpty()) {
            Utils.unLinkDeviceFromOtherDevice(this.context, this.sharedPrefs, event.getCode(), event.getMessage(), this.coordinator);
        } else {
            Utils.showSnackBar(this.coordinator, errorCodes.getJsonErrorMsgFromAssetsFolderError(this.context, event.getCode(), event.getMessage()), true);
        }

        String eventName;
        HashMap params;
        if (this.isEditing) {
            this.libraryParams.put("status", "failure");
            this.libraryParams.put("cause", errorCodes.getJsonErrorMsgFromAssetsFolderError(this.context, event.getCode(), event.getMessage()));
            eventName = Analytics.EVENT_CARD_UPDATE;
            params = this.libraryParams;
        } else {
            this.cameraParams.put("status", "failure");
            this.cameraParams.put("cause", errorCodes.getJsonErrorMsgFromAssetsFolderError(this.context, event.getCode(), event.getMessage()));
            eventName = Analytics.EVENT_CARD_CREATE;
            params = this.cameraParams;
        }

        Analytics.logEventWithParams(eventName, params);
        if (((String) this.actionStack.peek()).equals("confirm-update")) {
            (new Handler()).postDelayed(this::resumeFormAfterFailure, 1000L);
        }
    }

    /**
     * Both this method and onErrorEvent subscribe to ErrorInfo, so each posted ErrorInfo reaches
     * both.
     */
    @Subscribe
    public void onCheckUserErrorEvent(ErrorInfo event) throws Exception {
        this.presenter.onCheckUserError(event);
    }

    /**
     * onServerEvent also subscribes to LoginEmailDataResponseEvent, so the presenter and that
     * method both handle each one.
     */
    @Subscribe
    public void onCheckUserServerEvent(LoginEmailDataResponseEvent event) {
        this.presenter.onEmailLoginResponse(event);
    }

    @Override
    public void onClick(View view) {
        // handleClick checks isAdded again.
        if (this.isAdded()) {
            this.handleClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so fragments of that activity share this instance, and its data
        // stays until onDestroy clears it.
        this.cardViewModel = (CropViewModel) (new ViewModelProvider(this.requireActivity())).get(CropViewModel.class);
    }

    /**
     * Stores the menu the step views use, re-inflates it, and opens the first step: an issued card
     * goes once to upload-photo when the workflow queue starts with it, else to its edit form;
     * otherwise a check-card-exists top sets its items, and any other top keeps the items as
     * inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        menu.clear();
        inflater.inflate(R.menu.card_create_menu, menu);
        if (this.issuedCard != null) {
            Card card = this.issuedCard;
            this.issuedCard = null;
            // Only the first queued step is checked; an empty queue leads to the edit form.
            if (!WorkflowQueue.INSTANCE.getQueue().isEmpty() && "upload-photo".equals(WorkflowQueue.INSTANCE.getQueue().get(0))) {
                this.populateFromCard(card);
            } else {
                this.cardTitleValue = card.getCardTitle();
                this.showEditCardForm(card.getCardFieldsList());
            }
        } else if ("check-card-exists".equals(this.actionStack.peek())) {
            this.showCheckCardState();
        }
    }

    @Subscribe
    public void onDeleteCardEvent(UnLinkResult event) {
        // The unlink answer ends the delete dialog's wait, so error and server events are handled
        // again.
        this.dialogPending = false;
        this.presenter.onOtpSent(event);
    }

    @Subscribe
    public void onDeleteCardEventError(UnlinkErrorEvent event) throws Exception {
        this.dialogPending = false;
        this.presenter.onUnlinkResponse(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared view model so the next flow in this activity starts without these
        // values.
        this.cardViewModel.clearData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Subscribe
    public void onErrorEvent(ErrorInfo event) {
        // Does nothing while a delete is pending; otherwise shows the message and opens the
        // welcome screen 500 ms later.
        if (!this.dialogPending) {
            Utils.showMessage(ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(this.getActivity(), event.getCode(), event.getMessage()), this.getActivity(), false);
            (new Handler()).postDelayed(this::openWelcomeCard, 500L);
        }
    }

    /**
     * Same handling as onCardDetailErrorEvent, without the analytics.
     */
    @Subscribe
    public void onGetTokenErrorEvent(GetTokenErrorEvent event) throws Exception {
        ErrorCodeJson errorCodes = ErrorCodeJson.INSTANCE;
        if (errorCodes.getErrorsCodeList().contains(event.getCode()) && !this.sharedPrefs.getString2(this.context, "SUCCESS_DASHBOARD").isEmpty()) {
            Utils.unLinkDeviceFromOtherDevice(this.context, this.sharedPrefs, event.getCode(), event.getMessage(), this.coordinator);
        } else {
            Utils.showSnackBar(this.coordinator, errorCodes.getJsonErrorMsgFromAssetsFolderError(this.context, event.getCode(), event.getMessage()), true);
        }

        if (((String) this.actionStack.peek()).equals("confirm-update")) {
            (new Handler()).postDelayed(this::resumeFormAfterError, 1000L);
        }
    }

    @Subscribe
    public void onGetTokenResponseEvent(GetTokenResponseEvent event) {
        event.getResponse();
        throw null;
    }

    /**
     * Server rejections: confirm-update errors go to editAdapter and the form returns after one
     * second, check-card-exists errors go to checkAdapter, upload-photo shows the first error's
     * message, and other actions are ignored.
     */
    @Subscribe
    public void onIssueCardServerErrorEvent(CardIssueResult event) {
        CardCreateFieldAdapter adapter;
        if (event.getAction().equalsIgnoreCase("confirm-update")) {
            (new Handler()).postDelayed(this::resumeForm, 1000L);
            adapter = this.editAdapter;
        } else {
            if (!event.getAction().equalsIgnoreCase("check-card-exists")) {
                if (event.getAction().equalsIgnoreCase("upload-photo")) {
                    // Needs at least one error entry.
                    Utils.showSnackBar(this.coordinator, ((IssueCardResponse.ErrorInfo) event.getErrorInfo().get(0)).getErrorMessage(), true);
                }

                return;
            }

            adapter = this.checkAdapter;
        }

        adapter.showApiErrors(event.getErrorInfo());
    }

    /**
     * Handles a successful issue reply: replaces the workflow queue when steps come back, then
     * opens the next step or, for a final reply, closes the flow.
     */
    @Subscribe
    public void onIssueCardServerEvent(CardIssueSuccess event) {
        Timber.tag("OnIssueCardServerEvent").d("Call CreateCardFormInputFragment()12");
        // A reply without steps keeps the earlier queue, which onCreateOptionsMenu reads.
        if (event.getResponse().getWorkflowSteps() != null && !event.getResponse().getWorkflowSteps().isEmpty()) {
            WorkflowQueue workflowQueue = WorkflowQueue.INSTANCE;
            workflowQueue.clear();
            workflowQueue.addSteps(event.getResponse().getWorkflowSteps());
        }

        // After the check step the reply's next action picks confirm-update, upload-photo, or
        // otherwise the edit form with the card's photo.
        if (event.getAction().equalsIgnoreCase("check-card-exists")) {
            if (event.getResponse().getNextStepAction().equalsIgnoreCase("confirm-update")) {
                this.handleConfirmUpdate(event);
            } else if (event.getResponse().getNextStepAction().equalsIgnoreCase("upload-photo")) {
                this.populateFromCard(event.getResponse().getCard());
            } else {
                this.cardTitleValue = event.getResponse().getCard().getCardTitle();
                this.cardIdValue = event.getResponse().getCard().getCardId();
                this.cardPhotoImage.setImageDrawable(this.getContext().getResources().getDrawable(DrawableIds.icon_person_photo));
                this.pictureUrl = this.getPictureUrl(event.getResponse().getCard());
                this.sharedPrefs.putString2(this.context, "CARD_ENTER_YOUR_INFORMATION_PHOTO", this.pictureUrl);
                this.navigationPending = true;
                this.updatePhotoView(this.pictureUrl, this.cardPhotoImage);
                this.showEditCardForm(event.getResponse().getCard().getCardFieldsList());
            }
        } else if (!event.getAction().equalsIgnoreCase("update-card") && !event.getAction().equalsIgnoreCase("create-card") && !event.getAction().equalsIgnoreCase("upload-photo")) {
            if (event.getResponse().getStatus().equalsIgnoreCase("success")) {
                AppState.getSharedInstance().setCardFlowActive(false);
                String eventName;
                HashMap params;
                if (this.isEditing) {
                    this.successParams.put("status", "success");
                    if (this.pictureSourceName.equalsIgnoreCase("library")) {
                        this.successParams.put("pic_source", "library");
                    } else if (this.pictureSourceName.equalsIgnoreCase("camera")) {
                        this.successParams.put("pic_source", "camera");
                    } else {
                        this.successParams.put("pic_source", "profile-pic");
                    }

                    eventName = Analytics.EVENT_CARD_UPDATE;
                    params = this.successParams;
                } else {
                    this.profileParams.put("status", "success");
                    if (this.pictureSourceName.equalsIgnoreCase("library")) {
                        this.profileParams.put("pic_source", "library");
                    } else if (this.pictureSourceName.equalsIgnoreCase("camera")) {
                        this.profileParams.put("pic_source", "camera");
                    } else {
                        this.profileParams.put("pic_source", "profile-pic");
                    }

                    eventName = Analytics.EVENT_CARD_CREATE;
                    params = this.profileParams;
                }

                Analytics.logEventWithParams(eventName, params);
                // Dropping organization and cardInfo makes a later setupToolbarTitle choose
                // update_card_title.
                this.organization = null;
                this.cardInfo = null;
                AppState.getSharedInstance().setRefreshCards(true);
                AppState.getSharedInstance().setRefreshDashboard(true);
                AppState.getSharedInstance().setRefreshNotifications(true);
                // Started from the welcome screen, the dashboard opens and this activity finishes;
                // otherwise the whole back stack is popped.
                if (AppLockScreenOpen.getCurrentActivityName(this.context).equalsIgnoreCase("com.dorbedex.dorbedex.WelcomeAddIdCard")) {
                    Utils.startActivityFinish(this.getActivity(), DashboardNativeActivity.class, (Bundle) null, true);
                } else {
                    this.popBackStackAll();
                }
            }
        } else if (event.getResponse().getNextStepAction().equalsIgnoreCase("upload-photo")) {
            this.populateFromCard(event.getResponse().getCard());
        } else if (event.getResponse().getNextStepAction().equalsIgnoreCase("confirm-update")) {
            this.handleConfirmUpdate(event);
        }
    }

    /**
     * Confirm opens the terms first when an organization's card has terms and saveFlag is unset;
     * agree sets saveFlag; both then send confirm-update. Next runs the current step's submit
     * unless actionLock is set. Example: a first confirm shows terms, agree sends, and later
     * confirms send at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.menu_confirm) {
            if (this.organization != null && !this.saveFlag && !Utils.isNull(((OrgCard) this.organization.getCards().get(Integer.parseInt(this.cardPosition))).getTermsConditions())) {
                this.showTerms(true);
                return true;
            }
        } else {
            if (itemId != ViewIds.menu_agree) {
                if (itemId == ViewIds.menu_next) {
                    if (!this.actionLock) {
                        // peek throws EmptyStackException on an empty stack; a top of
                        // confirm-update or any other step is consumed without action.
                        String action = (String) this.actionStack.peek();
                        if ("check-card-exists".equals(action)) {
                            this.submitNewCard();
                            return true;
                        }
                        if ("upload-photo".equals(action)) {
                            this.checkPhotoPermissions();
                            return true;
                        }
                        if ("update-card".equals(action)) {
                            this.submitUpdatedCard();
                            return true;
                        }
                    }
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
            this.saveFlag = true;
        }
        this.confirmUpdate(this.pictureSource);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the check-user reply unless a delete is pending: stores the auth token and the
     * profile photo, removed when empty or the text null, then offers a registered user a restore,
     * registers an unregistered one, and otherwise stores the reply's data.
     */
    @Subscribe
    public void onServerEvent(LoginEmailDataResponseEvent event) {
        if (!this.dialogPending) {
            this.sharedPrefs.putString2(this.getActivity(), "AUTH_TOKEN", event.getCheckUserDataResponse().getData().authToken);
            AppState.getSharedInstance().setAuthenticated(true);
            if (event.getCheckUserDataResponse().getData().photo != null && !event.getCheckUserDataResponse().getData().photo.isEmpty() && !event.getCheckUserDataResponse().getData().photo.equalsIgnoreCase("null")) {
                this.sharedPrefs.putString2(this.getActivity(), "USER_PROFILE_PHOTO", event.getCheckUserDataResponse().getData().photo);
            } else {
                this.sharedPrefs.remove2(this.getActivity(), "USER_PROFILE_PHOTO");
            }

            if (event.getCheckUserDataResponse().getData().registered.equalsIgnoreCase("true")) {
                String message;
                if (!Utils.isNull(event.getCheckUserDataResponse().getMessage())) {
                    message = event.getCheckUserDataResponse().getMessage();
                } else {
                    message = this.getActivity().getResources().getString(StringIds2.already_registered_message);
                }

                // Yes restores with the reply's auth token; no returns to the welcome screen.
                new DialogBox(this.getActivity(), this.getActivity().getResources().getString(StringIds2.already_registered_title), message, this.getActivity().getResources().getString(StringIds2.yes), this.getActivity().getResources().getString(StringIds2.no), new IDialogBoxListener() {
                    @Override
                    public void getInputData(CharSequence sequence) {
                    }

                    @Override
                    public void getListSelectData(int position, String key, String value, Organization selected) {
                    }

                    @Override
                    public void onDialogCancelPressed() {
                        Utils.openWelcomeIdCardActivity(CardCreateFragment.this.getActivity(), WelcomeAddIdCard.class);
                    }

                    @Override
                    public void onDialogOkPressed() {
                        CardCreateFragment.this.startEmailLogin(CardCreateFragment.this.getActivity(), "YOUR_APP_ID", Utils.getVersionCodeName(CardCreateFragment.this.getActivity(), false), CardCreateFragment.this.getActivity().getResources().getString(StringIds2.client_key), event.getCheckUserDataResponse().getData().authToken, "restore", (new DeviceID()).getDeviceId(CardCreateFragment.this.getActivity()), Utils.getDeviceName());
                    }
                });
            } else if (event.getCheckUserDataResponse().getData().registered.equalsIgnoreCase("false")) {
                // The deep link token is read again from the URI for the invite.
                this.registerNewUser(this.getActivity(), "YOUR_APP_ID", Utils.getVersionCodeName(this.getActivity(), false), this.getActivity().getResources().getString(StringIds2.client_key), event.getCheckUserDataResponse().getData().authToken, Utils.getDeepLinkingDataFromUri(this.context, "token"), (new DeviceID()).getDeviceId(this.getActivity()), Utils.getDeviceName());
            } else {
                this.saveCheckUserData(event, this.sharedPrefs);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the saved scroll offset when the view comes back from help or learn more.
        this.scheduleScrollRestore();
    }

    /**
     * Sends the current step with the given picture token: the check step's validated fields go as
     * a stepped request, and later steps pick create-card or update-card from the toolbar title
     * and go through submitCardData; e.g. with an organization and editMode false the title is
     * add_card_title, so create-card.
     */
    public void submitWithPicture(String picture) {
        if (((String) this.actionStack.peek()).equals("check-card-exists")) {
            this.cardApiService.issueCardWithSteps(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.cardType, picture, this.cardIdValue, this.cardId, this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), this.tempFieldList2, this, "check-card-exists", this.maxSteps, null, null, this.sharedPrefs.getString2(this.context, "DEFAULT_REGION"));
        } else {
            String action;
            if (((AppCompatActivity) this.context).getSupportActionBar().getTitle().toString().equals(this.context.getResources().getString(StringIds2.add_card_title)) && !this.editMode) {
                action = "create-card";
            } else {
                action = "update-card";
            }

            this.submitCardData(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.cardType, picture, this.cardId, this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), this.requiredFields, this.photoPath, action);
        }
    }

    /**
     * Sends the confirm-update step for this card with no fields and a step count of 2.
     */
    public void confirmUpdate(String picture) {
        this.cardApiService.issueCardWithSteps(this.context, "YOUR_APP_ID", Utils.getVersionCodeName(this.context, false), this.context.getResources().getString(StringIds2.client_key), this.cardType, picture, this.cardIdValue, this.cardId, this.sharedPrefs.getString2(this.context, "USER_TOKEN"), this.sharedPrefs.getString2(this.context, "DEVICE_TOKEN"), new ArrayList(), this, "confirm-update", 2, null, null, this.sharedPrefs.getString2(this.context, "DEFAULT_REGION"));
    }
}
