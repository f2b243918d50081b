/*
 * Sends card issue, update and upload requests and turns each reply into an event on the shared
 * bus. Each public entry stores the view, context and activity in fields and shows the loading
 * state. It then runs a private request builder on a fresh single-thread executor, and that
 * builder makes its own OkHttp client and Retrofit instance, fills a CardDetailBody and enqueues
 * one of the CardIssueApi calls. The callback class chosen for each call hides the loading state
 * on the main thread and hands the reply to one of the handle methods. Those methods post a
 * success, result or error event, log analytics and sometimes show a dialog.
 */
package app.pelberen;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;



import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import analytics.Analytics;

import app.prefs.EncryptedPrefs;

import com.valvaren.model.CardDetailBody;
import com.valvaren.model.IssueCardResponse;
import com.dorbedex.dorbedex.AppState;
import com.login.BusProvider;
import com.login.LoginUrls;
import com.login.LoginView;
import com.login.model.AuthIdentity;
import com.utilities.DialogOneButton;
import com.utilities.ErrorCodeJson;
import com.utilities.ImageType;
import com.utilities.LocaleManager;
import com.utilities.NullOnEmptyConverterFactory;
import com.utilities.TLSSocketFactory;
import com.utilities.Utils;
import com.utilities.X509TrustManagerClient;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Keeps per-request state in plain fields, so only one request is tracked at a time. An entry call
 * made before an earlier reply arrives replaces the view, context and activity that the pending
 * callback will read.
 */
public class CardIssuePresenter implements LoginUrls {

    LoginView view;
    /**
     * Also read by the response handlers for strings, for the error-text lookup and as the error
     * dialog's activity.
     */
    private Context context;
    /**
     * This is the same object as context, cast to Activity, so each entry method needs an Activity
     * context or it throws ClassCastException. Its isFinishing check gates the hideLoading2 calls
     * in the callbacks.
     */
    Activity activity;

    /**
     * Analytics parameters for the issue and create paths. The map is reused and never cleared, so
     * keys such as status-code stay in it for later events.
     */
    private final HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Analytics parameters for the update path's HTTP-error and message-error branches, reused
     * across calls in the same way.
     */
    private final HashMap<String, String> updateEventParams = new HashMap<>();

    /**
     * Resets and shows the loading state unless the activity is finishing. A BadTokenException,
     * which the window manager throws when the activity's window is no longer valid, is logged
     * rather than allowed to propagate.
     */
    private void showProgressSafely() {
        if (activity.isFinishing()) {
            return;
        }
        try {
            view.resetState();
            view.showLoading2();
        } catch (WindowManager.BadTokenException e) {
            Timber.e(e);
        }
    }

    /**
     * Hides the loading state under the same finishing and BadTokenException guards as
     * showProgressSafely.
     */
    private void hideProgressSafely() {
        if (activity.isFinishing()) {
            return;
        }
        try {
            view.hideLoading2();
        } catch (WindowManager.BadTokenException e) {
            Timber.e(e);
        }
    }

    private static void onDialogDismissed() {
    }

    private static void onUpdateDialogDismissed() {
    }

    /**
     * Builds the JSON-only createCard request on the executor thread, using a TLS socket factory
     * and 20 second timeouts, and enqueues it. IssueCardCallback then passes the reply to
     * handleIssueCardResponse, with action as its extra argument.
     */
    private void sendIssueCardRequest(Context context, String appVersion,
                                      String baseUrl, String installationType, String apiToken,
                                      String raasGroupId, String uniqueToken, String token,
                                      final ArrayList fields,
                                      int totalSteps, final String action, String instituteId,String region,String cardIssueId) {
        try {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request and response lines, not headers or bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
            // Builds a new client for every request. retryOnConnectionFailure lets OkHttp retry
            // connection problems on its own, and connect, read and write each allow up to 20
            // seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(tlsSocketFactory, X509TrustManagerClient.getTrustManager())
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            // NullOnEmptyConverterFactory is added before Gson so it gets the first chance at each
            // response body, because Retrofit tries converter factories in the order they were
            // added.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Utils.getBaseUrl(context))
                    .client(client)
                    .addConverterFactory(new NullOnEmptyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            EncryptedPrefs prefs = new EncryptedPrefs();
            // setDeviceTimezone and setRequestTimestamp take no argument, so their values come
            // from the builder itself.
            CardDetailBody cardDetailBody = new CardDetailBody.CardDetailBodyBuilder()
                    .setContext(context)
                    .setSharedPreferenceData(prefs)
                    .setLanguage(LocaleManager.getLanguage(context))
                    .setAppVersion(appVersion)
                    .setAppType(baseUrl)
                    .setInstallationType(installationType)
                    .setApiToken(apiToken)
                    .setCardTemplateId(raasGroupId)
                    .setUserToken(uniqueToken)
                    .setDeviceToken(token)
                    .setFields(fields)
                    .setDeviceTimezone()
                    .setTotalSteps(totalSteps)
                    .setStepAction(action)
                    .setInstituteId(instituteId)
                    .setRequestTimestamp()
                    .setRegion(region)
                    .build();
            // TextUtils.isEmpty treats null and an empty string alike, so either one leaves the
            // card id unset.
            if (!TextUtils.isEmpty(cardIssueId)) {
                cardDetailBody.setCardId(cardIssueId);
            }
            CardIssueApi cardIssueApi = retrofit.create(CardIssueApi.class);
            Call<IssueCardResponse> raasResponseCall = cardIssueApi.createCard(cardDetailBody);
            // enqueue returns at once and OkHttp runs the call on its own thread, so the executor
            // thread finishes here.
            raasResponseCall.enqueue(new IssueCardCallback(this, action));
        } catch (Exception e) {
            Timber.e(e);
            // A failure while building the client or the body only hides the loading state on the
            // main thread. No error event goes to the bus.
            new Handler(Looper.getMainLooper()).post(this::hideProgressSafely);
        }
    }

    /**
     * Builds the update request, made of a JSON body plus an optional thumbnail file, and enqueues
     * createCardWithThumb. ThumbCardCallback passes the reply to handleUpdateCardResponse. Unlike
     * sendIssueCardRequest, this client sets no custom socket factory, so the platform's TLS
     * defaults apply.
     */
    private void updateCardWithThumb(Context context, String appVersion, String appType, String apiToken,
                                     String cardIssueId, String raasGroupId, String uniqueToken, String token,
                                     final ArrayList fields, final String action, String region,
                                     boolean attachThumb, String thumbPath) {
        try {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Utils.getBaseUrl(context))
                    .client(client)
                    .addConverterFactory(new NullOnEmptyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            CardDetailBody cardDetailBody = new CardDetailBody.CardDetailBodyBuilder()
                    .setContext(context)
                    .setSharedPreferenceData(new EncryptedPrefs())
                    .setLanguage(LocaleManager.getLanguage(context))
                    .setAppVersion(appVersion)
                    .setAppType(appType)
                    .setApiToken(apiToken)
                    .setCardId(cardIssueId)
                    .setCardTemplateId(raasGroupId)
                    .setUserToken(uniqueToken)
                    .setDeviceToken(token)
                    .setFields(fields)
                    .setDeviceTimezone()
                    .setRequestTimestamp()
                    .setStepAction(action)
                    .setRegion(region)
                    .build();
            // The thumbnail is only attached when requested and the file is present
            MultipartBody.Part thumbPart = null;
            // When thumbPart stays null, Retrofit leaves that @Part out, so the request carries
            // only the json part.
            if (attachThumb && thumbPath != null) {
                File file = new File(thumbPath);
                if (file.exists()) {
                    // The file part is sent with multipart/form-data as its own content type,
                    // under the form field name thumb and the file's base name.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    thumbPart = MultipartBody.Part.createFormData("thumb", file.getName(), requestBody);
                }
            }
            CardIssueApi cardIssueApi = retrofit.create(CardIssueApi.class);
            cardIssueApi.createCardWithThumb(cardDetailBody, thumbPart).enqueue(new ThumbCardCallback(this, action));
        } catch (Exception e) {
            Timber.e(e);
            // On a build failure this only hides the loading state, with no finishing check and no
            // bus event.
            new Handler(Looper.getMainLooper()).post(view::hideLoading2);
        }
    }

    /**
     * Builds the create request with up to three image files and enqueues createCardWithImages.
     * UpdateCardCallback then sends the reply to handleCreateCardResponse, passing action and
     * extra through.
     */
    private void uploadCardWithImages(final Map<String, String> selectedImages, Context context,
                                                    String appVersion,
                                                    String baseUrl,
                                                    String installationType,
                                                    String apiToken,
                                                    String raasGroupId,
                                                    String uniqueToken,
                                                    String token,
                                                    final ArrayList fields,
                                                    String cardIssueId, final String action, String region,String socialToken, String extra ) {

        // Image uploads get a longer timeout
        int timeoutSeconds = (selectedImages != null && !selectedImages.isEmpty()) ? 180 : 20;

        OkHttpClient client;
        // Only client creation sits inside this try block. If it fails, the loading state is
        // hidden and the method returns before anything is sent.
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // For example, a map holding any one image gives 180 second connect, read and write
            // timeouts, while a null or empty map gives 20 seconds, the same as the other
            // builders.
            client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();

        } catch (Exception e) {
            Timber.e(e, "Client creation failed");
            new Handler(Looper.getMainLooper()).post(view::hideLoading2);
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(context))
                .client(client)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EncryptedPrefs prefs = new EncryptedPrefs();

        // setCardId receives null for a null or empty cardIssueId, so an empty string never
        // reaches the body.
        CardDetailBody cardDetailBody =
                new CardDetailBody.CardDetailBodyBuilder()
                        .setContext(context)
                        .setSharedPreferenceData(prefs)
                        .setLanguage(LocaleManager.getLanguage(context))
                        .setAppVersion(appVersion)
                        .setAppType(baseUrl)
                        .setInstallationType(installationType)
                        .setApiToken(apiToken)
                        .setCardTemplateId(raasGroupId)
                        .setUserToken(uniqueToken)
                        .setDeviceToken(token)
                        .setFields(fields)
                        .setDeviceTimezone()
                        .setRequestTimestamp()
                        .setCardId(cardIssueId == null || cardIssueId.isEmpty()
                                ? null
                                : cardIssueId)
                        .setStepAction(action)
                        .setRegion(region)
                        .build();

        // ===== SSO SUPPORT =====
        if ("sso".equalsIgnoreCase(installationType)
                && !Utils.isNull(socialToken)) {

            // An AuthIdentity with source sso and the social token is attached only when
            // installationType equals sso (ignoring case) and Utils.isNull does not reject
            // socialToken.
            AuthIdentity authIdentity = new AuthIdentity();
            authIdentity.source = "sso";
            authIdentity.token = socialToken;
            cardDetailBody.setAuthIdentity(authIdentity);
        }

        // Parts are keyed by the map's own keys, and buildImagePart also uses the key as the form
        // field name.
        Map<String, MultipartBody.Part> parts = new HashMap<>();

        if (selectedImages != null) {
            for (Map.Entry<String, String> entry : selectedImages.entrySet()) {
                // Entries with a null path are skipped. A non-null path is used without checking
                // that the file exists.
                if (entry.getValue() != null) {
                    File file = new File(entry.getValue());
                    parts.put(entry.getKey(),
                            buildImagePart(entry.getKey(), file));
                }
            }
        }

        CardIssueApi api = retrofit.create(CardIssueApi.class);

        // Only parts stored under the three ImageType keys are sent. An absent key gives null,
        // which Retrofit leaves out of the request; for example, a map holding only the
        // IMG_CROPPED_1_1 entry sends the json part plus that one image.
        Call<IssueCardResponse> call =
                api.createCardWithImages(
                        cardDetailBody,
                        parts.get(ImageType.IMG_CROPPED_3_4.getType()),
                        parts.get(ImageType.IMG_CROPPED_1_1.getType()),
                        parts.get(ImageType.IMG_ORIGINAL.getType()));

        call.enqueue(new UpdateCardCallback(this, action, extra));
    }

    /**
     * Wraps a file as a form-data part named by key, using the file's base name. The content type
     * is always image/jpeg, whatever the file holds.
     */
    private MultipartBody.Part buildImagePart(String key, File file) {
        RequestBody body =
                RequestBody.create(
                        MediaType.parse("image/jpeg"),
                        file);

        return MultipartBody.Part.createFormData(
                key,
                file.getName(),
                body);
    }



    /**
     * Entry point for the image upload path. It stores the view, context and activity, resets and
     * shows the loading state directly, then runs uploadCardWithImages on a new single-thread
     * executor.
     */
    public void issueCard(final Context mContext,
                          final String appVersion,
                          final String baseUrl,
                          final String installationType,
                          final String apiToken,
                          final String raasGroupId,
                          final String uniqueToken,
                          final String token,
                          final String cardIssueId,
                          final ArrayList fields, final Map<String, String> selectedImages,
                          final boolean shouldShowProgress, final String action,  final String region, final String socialToken, LoginView view,
                          final String type, final String ssoToken) {
        context = mContext;
        this.view = view;
        activity = (Activity) context;
        view.resetState();
        view.showLoading2();
        Executors.newSingleThreadExecutor().execute(() -> uploadCardWithImages(selectedImages, mContext, baseUrl, installationType, apiToken, raasGroupId, uniqueToken, token, cardIssueId, fields, action, region, type, ssoToken, socialToken));
    }

    /**
     * Entry point for the update path. It does the same field setup and loading display as
     * issueCard, then runs updateCardWithThumb on a new single-thread executor;
     * handleUpdateCardResponse deals with the reply.
     */
    public void updateCard(final Context mContext, final String appVersion, final String baseUrl,
                           final String installationType, final String apiToken,  final String cardIssueId,
                           final String raasGroupId,
                           final String uniqueToken, final String token,
                           final ArrayList fields,  final String region,
                           boolean shouldShowProgress, final String action, LoginView view, final String socialToken) {
        context = mContext;
        this.view = view;
        activity = (Activity) context;
        view.resetState();
        view.showLoading2();
        Executors.newSingleThreadExecutor().execute(() -> updateCardWithThumb(mContext, baseUrl, installationType, apiToken, cardIssueId, raasGroupId, uniqueToken, token, fields, action, socialToken, shouldShowProgress, region));
    }

    /**
     * Entry point for the step path. Unlike the other two entries, it posts showProgressSafely to
     * the main looper, so the loading state appears on a later main-thread turn, and not at all if
     * the activity is finishing by then. The request goes through sendIssueCardRequest on a new
     * single-thread executor.
     */
    public void issueCardWithSteps(final Context mContext, final String appVersion, final String baseUrl, String installationType,
                                   final String apiToken, final String raasGroupId,
                                   final String uniqueToken, final String token,
                                   final String cardIssueId, String instID, final ArrayList fields, LoginView view,
                                   final String action, final int totalSteps, final String region, final String socialToken, final String externalUniqueId) {
        this.view = view;
        context = mContext;
        activity = (Activity) mContext;
        new Handler(Looper.getMainLooper()).post(this::showProgressSafely);
        Executors.newSingleThreadExecutor().execute(() -> sendIssueCardRequest(mContext, baseUrl, installationType, apiToken, raasGroupId, token, cardIssueId, instID, fields, totalSteps, action, region, externalUniqueId, uniqueToken));
    }

    /**
     * Turns a createCard reply into one bus event and at most one analytics event. For example, a
     * body with status failed, an error message and code E1119 posts a CardDetailErrorEvent, logs
     * API_ERROR and shows no dialog; the same body with any other code also shows a one-button
     * dialog with the message.
     */
    void handleIssueCardResponse(Response<IssueCardResponse> response, String extra) {
        IssueCardResponse IssueCardResponse = response.body();
        String event = Analytics.HTTP_ERROR;
        // A body whose status is null takes the same HTTP-error branch below as a missing body.
        if (IssueCardResponse != null && IssueCardResponse.getStatus() != null) {
            if ("success".equalsIgnoreCase(IssueCardResponse.getStatus())) {
                // Success is matched ignoring case. When extra is initialize, the shared AppState
                // is marked unsynced before listeners hear of the success.
                if ("initialize".equalsIgnoreCase(extra)) {
                    AppState.getSharedInstance().setSynced(false);
                }
                BusProvider.getBus().post(createSuccessResult(IssueCardResponse, extra));
                // Returning here skips the analytics call at the end, so a success is never
                // logged.
                return;
            } else {
                final String errorMessage = IssueCardResponse.getErrorMessage();
                final String errorCode = IssueCardResponse.getErrorCode();
                // TextUtils.isEmpty decides the branch: a null or empty top-level message falls
                // through to the per-field errorInfo list instead.
                if (!TextUtils.isEmpty(errorMessage)) {
                    BusProvider.getBus().post(createError(IssueCardResponse.getStatus(), errorMessage, errorCode));
                    eventParams.put("API", "Issue card:" + extra);
                    eventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, errorCode, errorMessage));
                    try {
                        // E1119, matched ignoring case, only suppresses the dialog; the bus event
                        // and analytics still go out. Any exception while building or showing the
                        // dialog is logged and swallowed.
                        if (!"E1119".equalsIgnoreCase(errorCode)) {
                            DialogOneButton errorDialog = new DialogOneButton((Activity) context,
                                    context.getString(app.resources.StringIds.errorDialogTitle), errorMessage, context.getString(app.resources.StringIds.errorDialogButton), () -> {
                                onDialogDismissed();
                            });
                            errorDialog.show();
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } else {
                    // Posts a CardIssueResult with the whole errorInfo list and extra as its
                    // action. Only the first entry, when present and non-null, feeds the analytics
                    // cause; otherwise empty strings are used.
                    BusProvider.getBus().post(createIssueResult(IssueCardResponse.getStatus(), IssueCardResponse.getErrorInfo(), extra));
                    String errorCodes = "";
                    String errorMessages = "";
                    if (IssueCardResponse.getErrorInfo() != null && !IssueCardResponse.getErrorInfo().isEmpty()) {
                        IssueCardResponse.ErrorInfo errorInfo = IssueCardResponse.getErrorInfo().get(0);
                        if (errorInfo != null) {
                            errorCodes = errorInfo.getErrorCode();
                            errorMessages = errorInfo.getErrorMessage();
                        }
                    }
                    eventParams.put("API", "Issue card:" + extra);
                    eventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, errorCodes, errorMessages));
                }
                // Both non-success branches log API_ERROR, while the HTTP branch below keeps
                // HTTP_ERROR.
                event = Analytics.API_ERROR;
            }
        } else {
            // With no usable body, the HTTP reason phrase serves as both status and message, and
            // the numeric code becomes the error code. For example, a 502 reply posts the code
            // "502".
            BusProvider.getBus().post(createError(response.message(), response.message(), String.valueOf(response.code())));
            eventParams.put("API", "Create Card API");
            eventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.code()), response.message()));
            eventParams.put("status-code", String.valueOf(response.code()));
        }
        // Runs for every outcome except success, with eventParams still holding any keys that
        // earlier calls left in it.
        Analytics.logEvent(event, eventParams);
    }

    /**
     * Handles the createCardWithThumb reply with the same branches as handleIssueCardResponse, but
     * logs inside each branch and logs nothing on success. The top-level message test uses
     * Utils.isNull instead of TextUtils.isEmpty.
     */
    void handleUpdateCardResponse(Response<IssueCardResponse> response, String extra) {
        IssueCardResponse IssueCardResponse = response.body();
        String event = Analytics.HTTP_ERROR;
        if (IssueCardResponse != null && IssueCardResponse.getStatus() != null) {
            if ("success".equalsIgnoreCase(IssueCardResponse.getStatus())) {
                if ("initialize".equalsIgnoreCase(extra)) {
                    AppState.getSharedInstance().setSynced(false);
                }
                BusProvider.getBus().post(createSuccessResult(IssueCardResponse, extra));
            } else {
                final String errorMessage = IssueCardResponse.getErrorMessage();
                final String errorCode = IssueCardResponse.getErrorCode();
                if (!Utils.isNull(errorMessage)) {
                    BusProvider.getBus().post(createError(IssueCardResponse.getStatus(), errorMessage, errorCode));
                    updateEventParams.put("API", "Update Card API");
                    updateEventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, errorCode, errorMessage));
                    event = Analytics.API_ERROR;
                    Analytics.logEvent(event, updateEventParams);

                    try {
                        if (!"E1119".equalsIgnoreCase(errorCode)) {
                            DialogOneButton errorDialog = new DialogOneButton((Activity) context,
                                    context.getString(app.resources.StringIds.errorDialogTitle), errorMessage, context.getString(app.resources.StringIds.errorDialogButton), () -> {
                                onUpdateDialogDismissed();
                            });
                            errorDialog.show();
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } else {
                    BusProvider.getBus().post(createIssueResult(IssueCardResponse.getStatus(), IssueCardResponse.getErrorInfo(), extra));
                    String errorCodes = "";
                    String errorMessages = "";
                    if (IssueCardResponse.getErrorInfo() != null && !IssueCardResponse.getErrorInfo().isEmpty()) {
                        IssueCardResponse.ErrorInfo errorInfo = IssueCardResponse.getErrorInfo().get(0);
                        if (errorInfo != null) {
                            errorCodes = errorInfo.getErrorCode();
                            errorMessages = errorInfo.getErrorMessage();
                        }
                    }
                    // This branch writes into eventParams, the map shared with the issue path,
                    // under an Issue card label, while the other two branches use
                    // updateEventParams.
                    eventParams.put("API", "Issue card:" + extra);
                    eventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, errorCodes, errorMessages));
                    event = Analytics.API_ERROR;
                    Analytics.logEvent(event, eventParams);
                }
            }
        } else {
            // event still holds HTTP_ERROR here, so this branch logs HTTP_ERROR together with the
            // status code.
            BusProvider.getBus().post(createError(response.message(), response.message(), String.valueOf(response.code())));
            updateEventParams.put("API", "Update Card API");
            updateEventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.code()), response.message()));
            updateEventParams.put("status-code", String.valueOf(response.code()));
            Analytics.logEvent(event, updateEventParams);
        }
    }

    private CardDetailErrorEvent createError(String status, String message, String code) {
        return new CardDetailErrorEvent(status, message, code);
    }

    private CardIssueResult createIssueResult(String status, List errorInfo, String action) {
        return new CardIssueResult(status, errorInfo, action);
    }

    private CardIssueSuccess createSuccessResult(IssueCardResponse response, String action) {
        return new CardIssueSuccess(response, action);
    }

    /**
     * Handles the upload reply. Unlike the other two handlers, it does not require a status, shows
     * no dialog and logs through trackApiError. A body with a null status fails the success test
     * and drops into the error branches.
     */
    void handleCreateCardResponse(Response<IssueCardResponse> response, String extra, String type) {
        IssueCardResponse IssueCardResponse = response.body();
        if (IssueCardResponse != null) {
            if ("success".equalsIgnoreCase(IssueCardResponse.getStatus())) {
                if ("initialize".equalsIgnoreCase(extra)) {
                    AppState.getSharedInstance().setSynced(false);
                }
                BusProvider.getBus().post(createSuccessResult(IssueCardResponse, extra));
            } else if (!Utils.isNull(IssueCardResponse.getErrorMessage())) {
                BusProvider.getBus().post(createError(IssueCardResponse.getStatus(), IssueCardResponse.getErrorMessage(), IssueCardResponse.getErrorCode()));
                trackApiError("Create Card API", IssueCardResponse.getErrorCode(), IssueCardResponse.getErrorMessage());
            } else {
                // Posts the errorInfo list on the bus, while trackApiError receives the top-level
                // code and message.
                BusProvider.getBus().post(createIssueResult(IssueCardResponse.getStatus(), IssueCardResponse.getErrorInfo(), extra));
                trackApiError("Issue card: " + extra, IssueCardResponse.getErrorCode(), IssueCardResponse.getErrorMessage());
            }
        } else {
            BusProvider.getBus().post(createError(response.message(), response.message(), String.valueOf(response.code())));
            // With no body, the HTTP code and reason phrase become the error, logged as API_ERROR
            // like the other error cases here.
            trackApiError("Create Card API", String.valueOf(response.code()), response.message());
        }
    }

    /**
     * Writes the API label and the translated cause into the shared eventParams and logs
     * API_ERROR. Any status-code entry from an earlier call is left in place.
     */
    private void trackApiError(String api, String code, String message) {
        eventParams.put("API", api);
        eventParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, code, message));
        Analytics.logEvent(Analytics.API_ERROR, eventParams);
    }

    /**
     * Hides the loading state without the finishing guard. It picks requestTimeoutMessage for a
     * SocketTimeoutException and networkErrorMessage for any other error whatever the network
     * state, then posts that text as both status and message with code ENO01.
     */
    private void handleFailure(Throwable error) {
        view.hideLoading2();
        String message;
        if (error instanceof SocketTimeoutException) {
            message = context.getString(app.resources.StringIds.requestTimeoutMessage);
        } else {
            if (Utils.isNetworkAvailable(context)) {
                message = context.getString(app.resources.StringIds.networkErrorMessage);
            } else {
                message = context.getString(app.resources.StringIds.networkErrorMessage);
            }
        }
        BusProvider.getBus().post(createError(message, message, "ENO01"));
    }

    /**
     * Defers handleFailure to a later turn of the main looper, even though the callbacks call this
     * from code already running there.
     */
    void postFailure(Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> handleFailure(error));
    }

}
