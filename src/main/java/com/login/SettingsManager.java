/*
 * Sends the login requests of the app (user check, auto-registration and authentication, with or
 * without a photo) to the backend through Retrofit, and reports each outcome by posting an event
 * on the bus from BusProvider. Each public call builds its own OkHttp client and Retrofit instance
 * against Utils.getBaseUrl, fills a request body with a builder, and enqueues the call. The
 * asynchronous callbacks hide the loading state and post a success or an error event, and some
 * error paths also log an analytics event. The context, view and activity fields are overwritten
 * by every call and read again inside callbacks, so the latest call decides which view the
 * callbacks touch.
 */
package com.login;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.prefs.EncryptedPrefs;
import app.resources2.StringIds2;
import timber.log.Timber;
import analytics.Analytics;
import jwt.JwtParser;

import com.login.model.AuthenticateBodyData;
import com.login.model.AuthenticateDataResponse;
import com.login.model.AutoRegisterBodyData;
import com.login.model.AutoRegisterDataResponse;
import com.login.model.CheckUserBodyData;
import com.login.model.CheckUserDataResponse;
import com.login.model.PlayIntegrityModel;
import com.login.model.UserAuthenticationData;
import com.utilities.AskPermission;
import com.utilities.Constants;
import com.utilities.ErrorCodeJson;
import com.utilities.IDialogPermissionListener;
import com.utilities.LocaleManager;
import com.utilities.NullOnEmptyConverterFactory;
import com.utilities.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no client between calls: every request method builds its networking objects from scratch,
 * so only the fields below carry state from one call to the next.
 */
public class SettingsManager implements LoginUrls {

    /**
     * Reused across every request and never cleared, so keys such as "status-code" from an earlier
     * HTTP failure stay in the map after a later failure that does not set them; each put
     * overwrites the previous value for the same key.
     */
    private final HashMap<String, String> errorDetails = new HashMap<>();
    /**
     * Passed to Analytics.logEvent on the auto-register and authenticate error paths, and nothing
     * in this class adds entries to it.
     */
    private final HashMap<String, String> trackingParams = new HashMap<>();

    /**
     * Set by every request method and read by the callbacks when they run, so it reflects the most
     * recent call, not necessarily the one whose response is arriving.
     */
    private Context context;
    /**
     * Shared the same way as context: if a second request starts before the first answers, the
     * first callback hides the loading state of the second view.
     */
    private LoginView loadingView;
    /**
     * Needed by showStoragePermissionDialog for resources and as the host of the permission
     * dialog; only autoRegisterWithFallbackClient allows it to be null.
     */
    private Activity activity;

    /**
     * Called only from the photo upload failure path, when the file for the photo cannot be read;
     * builds the dialog with the storage permissions from Constants and localized title and
     * message.
     */
    private void showStoragePermissionDialog() {
        new AskPermission(Constants.storagePermissionsRequired, 7, activity, true, activity.getResources().getString(StringIds2.storagePermissionTitle), activity.getResources().getString(StringIds2.storagePermissionMessage), new IDialogPermissionListener() {
            @Override
            public void onDialogAllowPressed() {

            }
            @Override
            public void onDialogDenyPressed() {

            }
        });
    }

    /**
     * Picks full body logging only for builds with the debuggable flag set, and no logging
     * otherwise. For example, flags containing FLAG_DEBUGGABLE give a non-zero AND and therefore
     * BODY, while a release build gives zero and NONE.
     */
    private static HttpLoggingInterceptor.Level logLevel(Context ctx) {
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
    }

    // Factory methods for the events posted on the bus
    private LoginParams createAuthErrorEvent(String status, String errorMessage, String errorCode) {
        return new LoginParams(status, errorMessage, errorCode);
    }

    private AuthenticateResultHolder createAuthSuccessEvent(AuthenticateDataResponse response) {
        return new AuthenticateResultHolder(response);
    }

    private ErrorInfo createCheckUserErrorEvent(String errorCode, String errorMessage) {
        return new ErrorInfo(errorCode, errorMessage);
    }

    private LoginEmailDataResponseEvent createCheckUserSuccessEvent(CheckUserDataResponse response) {
        return new LoginEmailDataResponseEvent(response);
    }

    private AutoRegisterSuccessEvent createAutoRegisterSuccessEvent(AutoRegisterDataResponse response) {
        return new AutoRegisterSuccessEvent(response);
    }

    private AutoRegisterDataErrorEvent createAutoRegisterErrorEvent(String status, String errorMessage, String errorCode) {
        return new AutoRegisterDataErrorEvent(status, errorMessage, errorCode);
    }

    // check user
    public void checkUser(Context CONTEXT, String Source, String AppVersion, String AppType, String Identifier, String IdentifierType,
                           String UserRegion, LoginView loginView, String siteName) {
        // Stored before anything else because the enqueued callbacks read these fields, not the
        // parameters.
        loadingView = loginView;
        context = CONTEXT;

        // Clears the view before the spinner is shown, so a previous error state does not stay
        // visible during the new request.
        loadingView.resetState();
        loadingView.showLoading2();
        // Requires the context to be an Activity; any other Context makes this cast throw
        // ClassCastException before a request is sent.
        activity = (Activity) context;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(logLevel(CONTEXT));

        // Created first so that a usable client remains if the builder below throws; in that case
        // the request runs without the logging interceptor and the 20-second timeouts.
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            // Disables OkHttp's silent retry on connection failures, so one attempt is made and a
            // failure reaches onFailure; each timeout is 20 seconds.
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception exception) {
            Timber.e(exception);
        }

        // Retrofit asks converter factories in the order they are added, so the custom factory
        // sees each response type before Gson does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(CONTEXT))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory()) // Handle empty response bodies
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AuthApi authApi = retrofit.create(AuthApi.class);
        // Builds the JSON body from the caller's app and identity values plus values read from the
        // device: region, encrypted preferences, language, time zone and request time.
        CheckUserBodyData checkUserBodyData = new CheckUserBodyData.CheckUserBodyDataBuilder()
                .setContext(CONTEXT)
                .setRegion(Utils.getRegion(CONTEXT))
                .setSharedPreferenceData(new EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setAppVersion(AppVersion)
                .setAppType(AppType)
                .setIdentifier(Identifier)
                .setIdentifierType(IdentifierType)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .build();
        // The method returns right after enqueueing; all results come back only through the
        // callback below, on Retrofit's callback thread.
        Call<CheckUserDataResponse> getCall = authApi.checkUser(checkUserBodyData);
        getCall.enqueue(new Callback<CheckUserDataResponse>() {
            @Override
            public void onResponse(Call<CheckUserDataResponse> call, Response<CheckUserDataResponse> response) {
                String analytics;
                // Hides the spinner first, so every response, including those that post nothing,
                // ends the loading state.
                loadingView.hideLoading2();
                // Retrofit gives a null body for any non-2xx HTTP response, so the else branch
                // handles HTTP-level errors and this branch handles answers from the API itself.
                if (response.body() != null) {
                    // A body without a status ends the callback here: the spinner is gone but no
                    // event is posted and nothing is logged.
                    if (response.body().getStatus() == null)
                        return;
                    // Compared case-insensitively, so "SUCCESS" and "Success" both count; a status
                    // that is neither success nor failure posts no event.
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(createCheckUserSuccessEvent(response.body()));
                    } else if (response.body().getStatus().equalsIgnoreCase("failure")) {
                        // Carries the error code and message from the body, so a subscriber sees
                        // the API's own error code.
                        BusProvider.getBus().post(createCheckUserErrorEvent(
                                response.body().getErrorCode(), response.body().getErrorMessage()));
                        errorDetails.put("API", "Check User API");
                        // Stores a cause text taken from ErrorCodeJson for this code and message,
                        // used as analytics context for the failure.
                        errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, response.body().getErrorCode(), response.body().getErrorMessage()));
                        analytics = Analytics.EVENT_API_FAILURE;
                        Analytics.logEvent(analytics, errorDetails);
                    }
                } else {
                    // Uses the HTTP status as the error code, for example a 404 response gives the
                    // code "404" with the reason phrase from the response as the message.
                    BusProvider.getBus().post(createCheckUserErrorEvent(String.valueOf(response.raw().code()), response.message()));
                    errorDetails.put("API", "Check User API");
                    errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.raw().code()), response.message()));
                    // Only HTTP-level failures record the numeric status under its own key.
                    errorDetails.put("status-code", String.valueOf(response.raw().code()));
                    analytics = Analytics.EVENT_HTTP_FAILURE;
                    Analytics.logEvent(analytics, errorDetails);
                }
            }

            @Override
            public void onFailure(Call<CheckUserDataResponse> call, Throwable t) {
                // Reached for transport errors such as timeouts or refused connections, and also
                // when a response cannot be converted.
                loadingView.hideLoading2();
                if (t != null) {
                    Timber.e(t);
                }
                // Posts the fixed code "ENO01" with the exception message, so subscribers can tell
                // a transport failure from API and HTTP errors.
                BusProvider.getBus().post(createCheckUserErrorEvent("ENO01", t.getMessage()));
            }
        });
    }

    // auto-registration
    public void autoRegisterWithRegion(Context CONTEXT, String siteName, String AppType, String ProviderID, String guestToken, String Source, String UserRegion, String PlatformType, String AppVersion, String DeviceID, String PrimaryEmail, LoginView loginView, String region) {
        // Same shared-field setup as checkUser; the callbacks below depend on it.
        loadingView = loginView;
        context = CONTEXT;

        loadingView.resetState();
        loadingView.showLoading2();
        // Like checkUser, this cast requires an Activity context.
        activity = (Activity) context;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(logLevel(CONTEXT));

        // Same fallback scheme as in checkUser: the plain client is kept if the builder throws.
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception exception) {
            Timber.e(exception);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(CONTEXT))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory()) // Handle empty response bodies
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AuthApi authApi = retrofit.create(AuthApi.class);
        // The guest token goes into the body as the token, and the region comes from the region
        // parameter rather than from Utils.getRegion.
        AutoRegisterBodyData autoRegisterBodyData = new AutoRegisterBodyData.AutoRegisterBodyDataBuilder()
                .setRegion(region)
                .setContext(CONTEXT)
                .setSharedPreferenceData(new EncryptedPrefs())
                .setAppType(AppType)
                .setToken(guestToken)
                .setSource(Source)
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setAppVersion(AppVersion)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .build();
        Call<AutoRegisterDataResponse> getCall = authApi.autoRegister(autoRegisterBodyData);
        getCall.enqueue(new Callback<AutoRegisterDataResponse>() {
            @Override
            public void onResponse(Call<AutoRegisterDataResponse> call, Response<AutoRegisterDataResponse> response) {
                String analytics;
                loadingView.hideLoading2();
                if (response.body() != null) {
                    if (response.body().getStatus() == null)
                        return;
                    // Any status other than success is treated as an error here, unlike checkUser,
                    // which only reacts to "failure".
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        // The token claim is read only when both the guest token and the primary
                        // email are present; Utils.isNull decides what counts as absent.
                        if (!Utils.isNull(guestToken) && !Utils.isNull(PrimaryEmail)) {
                            try {
                                // Reads the email claim from the token
                                JwtParser.INSTANCE.getClaim(guestToken, "email");
                            } catch (Exception exception) {
                                // A token that cannot be parsed is only logged; the success event
                                // is still posted below.
                                Timber.e(exception);
                            }
                        }
                        BusProvider.getBus().post(createAutoRegisterSuccessEvent(response.body()));
                    } else {
                        // The auto-register error event takes status, message, code in that order,
                        // which differs from the check-user error event (code, message).
                        BusProvider.getBus().post(createAutoRegisterErrorEvent(response.body().getStatus(), response.body().getErrorMessage(), response.body().getErrorCode()));
                        errorDetails.put("API", "Authenticate User API");
                        errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, response.body().getErrorCode(), response.body().getErrorMessage()));
                        analytics = Analytics.EVENT_API_FAILURE;
                        Analytics.logEvent(analytics, trackingParams);
                    }
                } else {
                    // For HTTP failures the status is left empty and the HTTP code moves into the
                    // code slot, for example a 500 response posts ("", reason phrase, "500").
                    BusProvider.getBus().post(createAutoRegisterErrorEvent("", response.message(), String.valueOf(response.raw().code())));
                    errorDetails.put("API", "Authenticate User API");
                    errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.raw().code()), response.message()));
                    errorDetails.put("status-code", String.valueOf(response.raw().code()));
                    analytics = Analytics.EVENT_HTTP_FAILURE;
                    // The analytics call for this path passes trackingParams, while the entries
                    // above go into errorDetails.
                    Analytics.logEvent(analytics, trackingParams);
                }

            }

            @Override
            public void onFailure(Call<AutoRegisterDataResponse> call, Throwable t) {
                loadingView.hideLoading2();
                if (t != null) {
                    Timber.e(t);
                }
                // Transport failures post an empty status, the exception message and the code
                // "ENO01".
                BusProvider.getBus().post(createAutoRegisterErrorEvent("", t.getMessage(), "ENO01"));
            }
        });

    }

    /**
     * Sends the same auto-register request as autoRegisterWithRegion, but also puts the auth token
     * in the body and does not read the email claim on success.
     */
    public void autoRegister(Context CONTEXT, String siteName, String AppVersion, String AppType, String AuthToken, String guestToken, String PrimaryEmail, String ProviderID, String UserRegion, String PlatformType, LoginView loginView, String region, String Source) {
        loadingView = loginView;
        context = CONTEXT;

        loadingView.resetState();
        loadingView.showLoading2();
        // Requires an Activity context, as in the other request methods except
        // autoRegisterWithFallbackClient.
        activity = (Activity) context;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(logLevel(CONTEXT));

        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception exception) {
            Timber.e(exception);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(CONTEXT))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory()) // Handle empty response bodies
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AuthApi authApi = retrofit.create(AuthApi.class);
        // Besides the guest token, the body carries AuthToken and Source; region again comes from
        // the region parameter.
        AutoRegisterBodyData autoRegisterBodyData = new AutoRegisterBodyData.AutoRegisterBodyDataBuilder()
                .setToken(guestToken)
                .setRegion(region)
                .setContext(CONTEXT)
                .setSharedPreferenceData(new EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setAppVersion(AppVersion)
                .setAppType(AppType)
                .setAuthToken(AuthToken)
                .setSource(Source)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .build();
        Call<AutoRegisterDataResponse> getCall = authApi.autoRegister(autoRegisterBodyData);
        getCall.enqueue(new Callback<AutoRegisterDataResponse>() {
            @Override
            public void onResponse(Call<AutoRegisterDataResponse> call, Response<AutoRegisterDataResponse> response) {
                String analytics;
                loadingView.hideLoading2();
                if (response.body() != null) {
                    // As in the other handlers, a body with a null status posts nothing.
                    if (response.body().getStatus() == null)
                        return;
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(createAutoRegisterSuccessEvent(response.body()));
                    } else {
                        // Any non-success status ends here, with the API's own status, message and
                        // code forwarded unchanged.
                        BusProvider.getBus().post(createAutoRegisterErrorEvent(response.body().getStatus(), response.body().getErrorMessage(), response.body().getErrorCode()));
                        errorDetails.put("API", "Authenticate User API");
                        errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, response.body().getErrorCode(), response.body().getErrorMessage()));
                        analytics = Analytics.EVENT_API_FAILURE;
                        Analytics.logEvent(analytics, trackingParams);
                    }
                } else {
                    // An HTTP-level failure fills the code slot with the numeric status as a
                    // string.
                    BusProvider.getBus().post(createAutoRegisterErrorEvent("", response.message(), String.valueOf(response.raw().code())));
                    errorDetails.put("API", "Authenticate User API");
                    errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.raw().code()), response.message()));
                    errorDetails.put("status-code", String.valueOf(response.raw().code()));
                    analytics = Analytics.EVENT_HTTP_FAILURE;
                    Analytics.logEvent(analytics, trackingParams);
                }

            }

            @Override
            public void onFailure(Call<AutoRegisterDataResponse> call, Throwable t) {
                loadingView.hideLoading2();
                if (t != null) {
                    Timber.e(t);
                }
                // Same transport-failure event as the other auto-register paths.
                BusProvider.getBus().post(createAutoRegisterErrorEvent("", t.getMessage(), "ENO01"));
            }
        });

    }

    /**
     * Sends the auto-register request with a source identity provider value in the body, and is
     * the only request method that accepts a non-Activity context.
     */
    public void autoRegisterWithFallbackClient(Context CONTEXT, String siteName, String AppVersion, String AppType, String guestToken, String PrimaryEmail, String ProviderID, String UserRegion, String PlatformType, LoginView loginView, String region, String Source, String DS_SHORTNAME) {
        loadingView = loginView;
        context = CONTEXT;

        loadingView.resetState();
        loadingView.showLoading2();
        // Stores null instead of casting when the context is not an Activity, so this path can run
        // from a service or application context.
        activity = (context instanceof Activity) ? (Activity) context : null;

        // Left unassigned until one of the two builders below succeeds, so the client always has
        // the 20-second timeouts and connection retry turned off.
        OkHttpClient okHttpClient;
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(logLevel(CONTEXT));

            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception exception) {
            Timber.e(exception, "Failed to create OkHttpClient with custom SSL setup");
            // The fallback client drops only the logging interceptor; if this second build also
            // throws, the exception leaves the method before any request is made.
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(CONTEXT))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory()) // Handle empty response bodies
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AuthApi authApi = retrofit.create(AuthApi.class);
        // DS_SHORTNAME goes into the body as the source identity provider; no auth token is set on
        // this path.
        AutoRegisterBodyData autoRegisterBodyData = new AutoRegisterBodyData.AutoRegisterBodyDataBuilder()
                .setToken(guestToken)
                .setRegion(region)
                .setContext(CONTEXT)
                .setSharedPreferenceData(new EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setAppVersion(AppVersion)
                .setAppType(AppType)
                .setSource(Source)
                .setSourceIdp(DS_SHORTNAME)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .build();
        Call<AutoRegisterDataResponse> getCall = authApi.autoRegister(autoRegisterBodyData);
        getCall.enqueue(new Callback<AutoRegisterDataResponse>() {
            @Override
            public void onResponse(Call<AutoRegisterDataResponse> call, Response<AutoRegisterDataResponse> response) {
                String analytics;
                loadingView.hideLoading2();
                // Checks isSuccessful as well as the body, so the error branch below covers both
                // non-2xx responses and successful responses whose body converted to null.
                if (response.isSuccessful() && response.body() != null) {
                    AutoRegisterDataResponse registerResponse = response.body();
                    // Calling equalsIgnoreCase on the literal tolerates a null status: a null
                    // status falls into the error branch and posts an error event, where the other
                    // handlers return silently.
                    if ("success".equalsIgnoreCase(registerResponse.getStatus())) {
                        BusProvider.getBus().post(createAutoRegisterSuccessEvent(registerResponse));
                    } else {
                        BusProvider.getBus().post(createAutoRegisterErrorEvent(registerResponse.getStatus(), registerResponse.getErrorMessage(), registerResponse.getErrorCode()));
                        errorDetails.put("API", "Authenticate User API");
                        // Uses the captured CONTEXT parameter, so this lookup is not affected by a
                        // later call that replaces the context field.
                        errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(CONTEXT, registerResponse.getErrorCode(), registerResponse.getErrorMessage()));
                        analytics = Analytics.EVENT_API_FAILURE;
                        Analytics.logEvent(analytics, trackingParams);
                    }
                } else {
                    String errorMessage = response.message();
                    int statusCode = response.raw().code();
                    // For a 2xx response with a null body, the code posted here is that 2xx
                    // status, for example "200" with the response message.
                    BusProvider.getBus().post(createAutoRegisterErrorEvent("", errorMessage, String.valueOf(statusCode)));
                    errorDetails.put("API", "Authenticate User API");
                    errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(CONTEXT, String.valueOf(statusCode), errorMessage));
                    errorDetails.put("status-code", String.valueOf(statusCode));
                    analytics = Analytics.EVENT_HTTP_FAILURE;
                    Analytics.logEvent(analytics, trackingParams);

                }

            }

            @Override
            public void onFailure(Call<AutoRegisterDataResponse> call, Throwable t) {
                loadingView.hideLoading2();
                // Logs with a fixed message; the Throwable given to onFailure is used without a
                // null check here and below.
                Timber.e(t, "Auto-registration API call failed");
                BusProvider.getBus().post(createAutoRegisterErrorEvent("", t.getMessage(), "ENO01"));
            }
        });

    }

    //authenticate
    public void authenticateUser(Context CONTEXT, String siteName, String AppVersion, String AppType,
                                 String AuthToken, String Action, String DeviceID, String DeviceMake,
                                 String DeviceModel, String DeviceType, LoginView loginView,
                                 String playIntegrityResponseToken, String region) {

        // Same shared-field setup as the other requests; the callbacks read loadingView and
        // context from these fields.
        loadingView = loginView;
        context = CONTEXT;

        loadingView.resetState();
        loadingView.showLoading2();
        activity = (Activity) context;

        // An empty region falls back to "US", for example "" gives "US" and "IN" stays "IN";
        // region must not be null, because equals is called on it.
        String currentRegion = "US";
        if (!region.equals("")) {
            currentRegion = region;
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(logLevel(CONTEXT));

        // As in checkUser, the plain client stays in use if the builder throws.
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception exception) {
            Timber.e(exception);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(CONTEXT))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory()) // Handle empty response bodies
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Wraps the Play Integrity token in the model sent with the body; the second value is
        // always the empty string here.
        PlayIntegrityModel playIntegrityModel = new PlayIntegrityModel(playIntegrityResponseToken, "");

        AuthApi authApi = retrofit.create(AuthApi.class);
        // The authentication body carries the auth token, the action and the device identity
        // values alongside the shared app, language, region and time values.
        AuthenticateBodyData authenticateBodyData = new AuthenticateBodyData.AuthenticateBodyDataBuilder()
                .setContext(CONTEXT)
                .setSharedPreferenceData(new EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setAppVersion(AppVersion)
                .setAppType(AppType)
                .setRegion(currentRegion)
                .setAuthToken(AuthToken)
                .setAction(Action)
                .setDeviceId(DeviceID)
                .setDeviceMake(DeviceMake)
                .setDeviceModel(DeviceModel)
                .setDeviceType(DeviceType)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setPlayIntegrityModel(playIntegrityModel)
                .build();

        Call<AuthenticateDataResponse> getCall = authApi.authenticateUser(authenticateBodyData);
        getCall.enqueue(new Callback<AuthenticateDataResponse>() {
            @Override
            public void onResponse(Call<AuthenticateDataResponse> call,
                                   Response<AuthenticateDataResponse> response) {
                String analytics;
                loadingView.hideLoading2();
                if (response.body() != null) {
                    // The authenticate response exposes status, errorCode and errorMessage as
                    // fields rather than getters; a null status again ends the callback without an
                    // event.
                    if (response.body().status == null)
                        return;
                    if (response.body().status.equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(createAuthSuccessEvent(response.body()));
                    } else {
                        // Uses the same argument order as the auto-register error event: status,
                        // message, code.
                        BusProvider.getBus().post(createAuthErrorEvent(response.body().status, response.body().errorMessage, response.body().errorCode));
                        errorDetails.put("API", "Authenticate User API");
                        errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, response.body().errorCode, response.body().errorMessage));
                        analytics = Analytics.EVENT_API_FAILURE;
                        Analytics.logEvent(analytics, trackingParams);
                    }
                } else {
                    // HTTP failures post an empty status and the numeric HTTP code as the error
                    // code.
                    BusProvider.getBus().post(createAuthErrorEvent("", response.message(), String.valueOf(response.raw().code())));
                    errorDetails.put("API", "Authenticate User API");
                    errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.raw().code()), response.message()));
                    errorDetails.put("status-code", String.valueOf(response.raw().code()));
                    analytics = Analytics.EVENT_HTTP_FAILURE;
                    Analytics.logEvent(analytics, trackingParams);
                }
            }

            @Override
            public void onFailure(Call<AuthenticateDataResponse> call, Throwable t) {
                loadingView.hideLoading2();
                if (t != null) {
                    Timber.e(t);
                }
                // Transport failures put "ENO01" in both the status and the code slot.
                BusProvider.getBus().post(createAuthErrorEvent("ENO01", t.getMessage(), "ENO01"));
            }
        });
    }

    /**
     * Sends the authentication body together with an optional photo as a multipart part, plus
     * UserAuthenticationData in the body; it has no Play Integrity token.
     */
    public void authenticateUserWithPhoto(Context CONTEXT, String siteName, String AppVersion, String AppType, String AuthToken, String Action, String DeviceID, String DeviceMake, String DeviceModel, String DeviceType, UserAuthenticationData userAuthenticationData, String photo, LoginView loginView, String region) {
        loadingView = loginView;
        context = CONTEXT;

        loadingView.resetState();
        loadingView.showLoading2();
        activity = (Activity) context;

        // Same region fallback as authenticateUser: an empty string becomes "US", and a null
        // region throws.
        String currentRegion = "US";
        if (!region.equals("")) {
            currentRegion = region;
        }

        // This client has no logging interceptor, so request and response bodies are not logged
        // even in debuggable builds.
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            okHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(false)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception exception) {
            Timber.e(exception);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(CONTEXT))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory()) // Handle empty response bodies
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AuthApi authApi = retrofit.create(AuthApi.class);
        // setRegion is called twice with the same value, so the body holds currentRegion either
        // way.
        AuthenticateBodyData authenticateBodyData = new AuthenticateBodyData.AuthenticateBodyDataBuilder()
                .setRegion(currentRegion)
                .setContext(CONTEXT)
                .setSharedPreferenceData(new EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(CONTEXT))
                .setAppVersion(AppVersion)
                .setAppType(AppType)
                .setAuthToken(AuthToken)
                .setAction(Action)
                .setDeviceId(DeviceID)
                .setDeviceMake(DeviceMake)
                .setDeviceModel(DeviceModel)
                .setDeviceType(DeviceType)
                .setUserAuthenticationData(userAuthenticationData)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setRegion(currentRegion)
                .build();
        // Stays null when no photo path is given, so the request is sent without a photo part.
        MultipartBody.Part imageBody = null;
        if (photo != null) {
            // The file is only wrapped here; OkHttp reads it when the request body is written, so
            // a missing or unreadable file shows up later in onFailure.
            File file = new File(photo);
            RequestBody requestFile = RequestBody.create(MediaType.parse(file.getName()), file);
            // The part is named "photo" and keeps the file's own name as its filename.
            imageBody = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
        }
        Call<AuthenticateDataResponse> getCall = authApi.authenticateUserWithPhoto(authenticateBodyData, imageBody);
        getCall.enqueue(new Callback<AuthenticateDataResponse>() {
            @Override
            public void onResponse(Call<AuthenticateDataResponse> call, Response<AuthenticateDataResponse> response) {
                String analytics;
                loadingView.hideLoading2();
                if (response.body() != null) {
                    // Same response handling as authenticateUser: a null status stops the callback
                    // without an event.
                    if (response.body().status == null)
                        return;
                    if (response.body().status.equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(createAuthSuccessEvent(response.body()));
                    } else {
                        BusProvider.getBus().post(createAuthErrorEvent(response.body().status, response.body().errorMessage, response.body().errorCode));
                        errorDetails.put("API", "Authenticate User API");
                        errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, response.body().errorCode, response.body().errorMessage));
                        analytics = Analytics.EVENT_API_FAILURE;
                        Analytics.logEvent(analytics, trackingParams);
                    }
                } else {
                    // HTTP failures post an empty status and the numeric HTTP code as the error
                    // code.
                    BusProvider.getBus().post(createAuthErrorEvent("", response.message(), String.valueOf(response.raw().code())));
                    errorDetails.put("API", "Authenticate User API");
                    errorDetails.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, String.valueOf(response.raw().code()), response.message()));
                    errorDetails.put("status-code", String.valueOf(response.raw().code()));
                    analytics = Analytics.EVENT_HTTP_FAILURE;
                    Analytics.logEvent(analytics, trackingParams);
                }
            }

            @Override
            public void onFailure(Call<AuthenticateDataResponse> call, Throwable t) {
                loadingView.hideLoading2();
                // A null Throwable leaves the callback after hiding the spinner, with no event
                // posted.
                if (t != null) {
                    // String.valueOf on a Throwable gives its class name followed by the message,
                    // so a FileNotFoundException raised while writing the photo matches here and
                    // opens the storage permission dialog instead of posting an error event.
                    if (String.valueOf(t).contains("java.io.FileNotFoundException"))
                        showStoragePermissionDialog();
                    else
                        BusProvider.getBus().post(createAuthErrorEvent("ENO01", t.getMessage(), "ENO01"));
                }
            }
        });
    }

    // The same jobs under the names some screens call them by

    /** Checks the email of a card invitation, as checkUser does for a typed email. */
    public void loginPostData(Context CONTEXT, String siteName, String AppVersion, String AppType, String email, String DeviceID, LoginView loginView) {
        // Delegates to checkUser with the email as identifier, "email" as identifier type, the
        // device region, and siteName passed as the source; DeviceID is not forwarded.
        checkUser(CONTEXT, siteName, AppVersion, AppType, email, "email", Utils.getRegion(CONTEXT), loginView, siteName);
    }

    /** Signs in with the token of a card invitation, through auto-register. */
    public void loginWithInvitationToken(Context CONTEXT, String siteName, String AppVersion, String AppType, String AuthToken, String token, String DeviceID, String DeviceModel, LoginView loginView) {
        // Delegates to autoRegister with the invitation token as the guest token, empty primary
        // email and provider ID, "Android" as the platform type, the device region for both region
        // arguments and siteName as the source.
        autoRegister(CONTEXT, siteName, AppVersion, AppType, AuthToken, token, "", "", Utils.getRegion(CONTEXT), "Android", loginView, Utils.getRegion(CONTEXT), siteName);
    }

    /**
     * Forwards every argument unchanged to autoRegisterWithFallbackClient, so it accepts a
     * non-Activity context as that method does.
     */
    public void getAutoRegistration(Context CONTEXT, String siteName, String AppVersion, String AppType, String guestToken, String PrimaryEmail, String ProviderID, String UserRegion, String PlatformType, LoginView loginView, String region, String Source, String DS_SHORTNAME) {
        autoRegisterWithFallbackClient(CONTEXT, siteName, AppVersion, AppType, guestToken, PrimaryEmail, ProviderID, UserRegion, PlatformType, loginView, region, Source, DS_SHORTNAME);
    }

    /**
     * Forwards every argument unchanged to authenticateUser, including the Play Integrity token
     * and the region that falls back to "US" when empty.
     */
    public void authenticate(Context CONTEXT, String siteName, String AppVersion, String AppType, String AuthToken, String Action, String DeviceID, String DeviceMake, String DeviceModel, String DeviceType, LoginView loginView, String playIntegrityResponseToken, String region) {
        authenticateUser(CONTEXT, siteName, AppVersion, AppType, AuthToken, Action, DeviceID, DeviceMake, DeviceModel, DeviceType, loginView, playIntegrityResponseToken, region);
    }
}
