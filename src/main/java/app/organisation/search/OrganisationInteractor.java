/*
 * Sends organisation searches and deep-link lookups to the backend and turns each outcome into an
 * event posted on the shared bus. Each public method stores the given view and context in fields,
 * resets the view and shows its loader, and builds an OkHttp client and a Retrofit instance. It
 * then builds a request body and enqueues the call. Its callback hides the loader and posts a
 * success object when the body's status equals "success", ignoring case. Otherwise it posts a
 * failure object and logs an analytics event through the shared params map.
 */
package app.organisation.search;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import analytics.Analytics;

import app.prefs.EncryptedPrefs;

import app.resources2.StringIds2;

import com.login.BusProvider;
import com.login.LoginUrls;
import com.login.LoginView;
import com.zenmedex.model.AdvancedFilters;
import com.zenmedex.model.OrganisationBodyData;
import com.zenmedex.model.OrganisationBodyForDeepLinkingData;
import com.zenmedex.model.OrganisationDataResponse;
import com.zenmedex.model.OrganisationDataResponseForDeepLinking;
import com.utilities.CountryInfoJson;
import com.utilities.ErrorCodeJson;
import com.utilities.LocaleManager;
import com.utilities.NullOnEmptyConverterFactory;
import com.utilities.Utils;

import timber.log.Timber;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance can serve several requests. Each public method overwrites the same fields, so a
 * later call replaces the view that still-pending callbacks will update.
 */
public class OrganisationInteractor implements LoginUrls {
    /**
     * Analytics payload shared by every failure report from every callback. Each report clears it
     * before filling it, so keys from an earlier event never carry into the next one.
     */
    private final HashMap params;
    /**
     * Assigned by each public method before its request starts. The filter-search callbacks read
     * this field instead of their own parameter.
     */
    private Context mContext;
    /**
     * View whose loader is shown when a request starts and hidden first thing in every callback.
     * It is null until a public method has run.
     */
    private LoginView mLoginView;


    /**
     * Only the params map is created here; the context and view stay null until a search method
     * assigns them.
     */
    public OrganisationInteractor() {
        this.params = new HashMap();
    }

    /**
     * These four factories are called from the anonymous callbacks through
     * OrganisationInteractor.this, so each event type is built in one place.
     */
    private OrganisationSearchFailure newSearchFailure(String status, String totalFound, String errorMessage, String errorCode) {
        return new OrganisationSearchFailure(status, totalFound, errorMessage, errorCode);
    }

    private OrganisationDeepLinkFailure newDeepLinkFailure(String status, String totalFound, String errorMessage, String errorCode) {
        return new OrganisationDeepLinkFailure(status, totalFound, errorMessage, errorCode);
    }

    private OrganisationSearchSuccess newSearchSuccess(OrganisationDataResponse response) {
        return new OrganisationSearchSuccess(response);
    }

    private OrganisationDeepLinkSuccess newDeepLinkSuccess(OrganisationDataResponseForDeepLinking linking) {
        return new OrganisationDeepLinkSuccess(linking);
    }

    /**
     * Runs a name or location organisation search and reports results only as bus events:
     * OrganisationSearchSuccess, or OrganisationSearchFailure plus an analytics event. The base
     * URL comes from the default region for the user's country, while serverRegion is only written
     * into the body.
     */
    public void searchOrganisations(
            final Context context,
            String region,
            String appVersion,
            String appType,
            String type,
            String searchType,
            String countryShortName,
            String searchLanguage,
            String appVersion2,
            String zip,
            String radius,
            String unit,
            String searchName,
            String limit,
            String offset,
            String userCountryShortName,
            String deviceCountryShortName,
            LoginView loginView,
            String serverRegion) {
        this.mLoginView = loginView;
        this.mContext = context;
        // Resetting before showing the loader gives each request a clean view state. Every
        // callback path below calls hideLoading2 first, so the loader clears on success, on a
        // server error and on a transport failure alike.
        this.mLoginView.resetState();
        this.mLoginView.showLoading2();
        // This is the fallback client. If the builder below throws, the catch only logs the error,
        // and this default client, which has neither the interceptor nor the timeouts, is the one
        // Retrofit uses.
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level BODY logs the headers and bodies of every request and response, whatever the build
        // type.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The region code comes from CountryInfoJson for userCountryShortName, not from
        // serverRegion, which this method places only in the body.
        String baseUrl = Utils.getBaseUrl(context, new CountryInfoJson().getDefaultRegionShortCode(mContext, userCountryShortName));
        try {
            // no retries, 20 second connect/read/write timeouts
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            Timber.e(e);
        }
        // Retrofit asks converter factories in the order they were added, so
        // NullOnEmptyConverterFactory gets the first chance at each body before Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // setDeviceTimezone and setRequestTimestamp take no arguments, so the builder supplies
        // those values itself at build time.
        OrganisationBodyData organisationBodyData =
                new OrganisationBodyData.OrganisationBodyDataBuilder()
                        .setContext(context)
                        .setSharedPreferenceData(new EncryptedPrefs())
                        .setLanguage(LocaleManager.getLanguage(context))
                        .setAppVersion(appVersion)
                        .setAppType(appType)
                        .setType(type)
                        .setSearchType(searchType)
                        .setCountryShortName(countryShortName)
                        .setZip(zip)
                        .setRadius(radius)
                        .setUnit(unit)
                        .setSearchName(searchName)
                        .setLimit(limit)
                        .setOffset(offset)
                        .setUserCountryShortName(userCountryShortName)
                        .setDeviceCountryShortName(deviceCountryShortName)
                        .setDeviceTimezone()
                        .setRequestTimestamp()
                        .setRegion(serverRegion)
                        .build();
        final OrganisationApi organisationApi = retrofit.create(OrganisationApi.class);
        final Call<OrganisationDataResponse> call = organisationApi.searchOrganisations(organisationBodyData);
        // enqueue returns at once and runs the call on OkHttp's dispatcher. On Android, Retrofit
        // delivers these callbacks on the main thread.
        call.enqueue(new Callback<OrganisationDataResponse>() {
            @Override
            public void onResponse(Call<OrganisationDataResponse> call, Response<OrganisationDataResponse> response) {
                OrganisationInteractor.this.mLoginView.hideLoading2();
                OrganisationDataResponse res = response.body();
                // body() is null for any non-2xx response and whenever the converter yields null.
                // Both cases fall through to the HTTP-error branch, so a 200 with a null body
                // reports errorCode "200".
                if (response.isSuccessful() && res != null) {
                    String status = res.status != null ? res.status : "";
                    // The comparison ignores case, so "SUCCESS" also counts. A null status has
                    // already become "" and therefore fails the check.
                    if (status.equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(OrganisationInteractor.this.newSearchSuccess(res));
                        return;
                    }
                    String status2 = res.status;
                    // A 2xx body whose status is not success counts as a server-reported error.
                    // For example, status "error" with a null totalFound posts a failure with
                    // totalFound "0" and logs serverErrorEvent.
                    String totalFound = toStringOrZero(res.totalFound);
                    String errorMessage = res.errorMessage;
                    String errorCode = res.errorCode;
                    if (status2 == null) {
                        status2 = "";
                    }
                    fireErrorEvent(
                            status2,
                            totalFound,
                            errorMessage,
                            errorCode,
                            Analytics.serverErrorEvent
                    );
                    return;
                }
                // Example: a 503 with an empty reason phrase posts status "failed", errorCode
                // "503", totalFound "0" and the fallback string, logged as requestErrorEvent.
                int statusCode = response.code();
                String eventName = Analytics.requestErrorEvent;
                String errorCode2 = String.valueOf(statusCode);
                String errorMessage2 = response.message().isEmpty() ? context.getString(StringIds2.fallbackErrorMessage) : response.message();
                String totalFound2 = "0";
                fireErrorEvent("failed", totalFound2, errorMessage2, errorCode2, eventName);
            }

            // Posts the failure event and reports it to analytics.
            private void fireErrorEvent(String status, String totalFound, String errorMessage, String errorCode, String eventName) {
                // The bus event goes out before the analytics payload is built, so subscribers are
                // told first.
                BusProvider.getBus().post(OrganisationInteractor.this.newSearchFailure(status, totalFound, errorMessage, errorCode));
                OrganisationInteractor.this.params.clear();
                OrganisationInteractor.this.params.put("API", "Organization Search API");
                // ErrorCodeJson resolves the cause from the error code and message, using the
                // context parameter this callback captured.
                OrganisationInteractor.this.params.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, errorCode, errorMessage));
                OrganisationInteractor.this.params.put("status-code", errorCode);
                Analytics.logEvent(eventName, OrganisationInteractor.this.params);
            }

            @Override
            public void onFailure(Call<OrganisationDataResponse> call, Throwable t) {
                OrganisationInteractor.this.mLoginView.hideLoading2();
                // Network-level failures arrive here without any HTTP response. The throwable's
                // message is only logged. The reported failure uses the fixed code "ENO01", an
                // empty status, a count of "0" and the request-failed string.
                Timber.tag("OrganisationInteractor").d(t.getMessage() != null ? t.getMessage() : "Unknown error");
                fireErrorEvent("", "0", context.getString(StringIds2.requestFailedMessage), "ENO01", Analytics.requestErrorEvent);
            }

            // Converts the count to text and defaults to "0" when the server omitted it.
            private String toStringOrZero(Object obj) {
                return obj != null ? obj.toString() : "0";
            }
        });
    }

    /**
     * Looks up an organisation from deep-link data: a token plus template and institute ids.
     * Unlike the search, the base URL comes straight from serverRegion. Outcomes are posted as
     * OrganisationDeepLinkSuccess or OrganisationDeepLinkFailure.
     */
    public void searchOrganisationsForDeepLinking(
            final Context context,
            String region,
            String appVersion,
            String appType,
            String token,
            String tenantId,
            String instituteId,
            String templateId,
            LoginView loginView,
            String serverRegion,
            boolean isLcUser) {
        this.mLoginView = loginView;
        this.mContext = context;
        this.mLoginView.resetState();
        this.mLoginView.showLoading2();
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // FLAG_DEBUGGABLE is set only in debuggable builds, so bodies are logged there and nothing
        // is logged in other builds.
        loggingInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        try {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            Timber.e(e);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(context, serverRegion))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // serverRegion goes both into the base URL and into the body's region field.
        OrganisationBodyForDeepLinkingData organisationBodyData = new OrganisationBodyForDeepLinkingData.OrganisationBodyForDeepLinkingDataBuilder()
                .setContext(context)
                .setRegion(serverRegion)
                .setSharedPreferenceData(new EncryptedPrefs())
                .setLanguage(LocaleManager.getLanguage(context))
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setToken(token)
                .setTemplateId(templateId)
                .setInstituteId(instituteId)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .build();
        final OrganisationApi organisationApi = retrofit.create(OrganisationApi.class);
        final Call<OrganisationDataResponseForDeepLinking> call = organisationApi.getOrganisationForDeepLinking(organisationBodyData);
        call.enqueue(new Callback<OrganisationDataResponseForDeepLinking>() {
            @Override
            public void onResponse(Call<OrganisationDataResponseForDeepLinking> call, Response<OrganisationDataResponseForDeepLinking> response) {
                OrganisationInteractor.this.mLoginView.hideLoading2();
                OrganisationDataResponseForDeepLinking res = response.body();
                if (response.isSuccessful() && res != null) {
                    // stringOrEmpty keeps a missing status from throwing in equalsIgnoreCase; a
                    // null status simply counts as not-success.
                    String status = stringOrEmpty(res.getStatus());
                    if (status.equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(OrganisationInteractor.this.newDeepLinkSuccess(res));
                        return;
                    }
                    // Here the raw status is passed on, so a server error without a status reaches
                    // the failure event as null rather than "".
                    String status2 = res.getStatus();
                    String totalFound = toStringOrZero(res.getTotalFound());
                    String errorMessage = res.getErrorMessage();
                    String errorCode = res.getErrorCode();
                    fireErrorEvent(
                            status2,
                            totalFound,
                            errorMessage,
                            errorCode,
                            Analytics.serverErrorEvent
                    );
                    return;
                }
                // This uses the same HTTP-error mapping as the search. For example, a 404 posts
                // status "failed", errorCode "404" and totalFound "0".
                String errorCode2 = String.valueOf(response.code());
                String errorMessage2 = response.message().isEmpty() ? context.getString(StringIds2.fallbackErrorMessage) : response.message();
                String totalFound2 = "0";
                fireErrorEvent("failed", totalFound2, errorMessage2, errorCode2, Analytics.requestErrorEvent);
            }

            // Posts the failure event and reports it to analytics.
            private void fireErrorEvent(String status, String totalFound, String errorMessage, String errorCode, String eventName) {
                BusProvider.getBus().post(OrganisationInteractor.this.newDeepLinkFailure(status, totalFound, errorMessage, errorCode));
                OrganisationInteractor.this.params.clear();
                // Deep-link failures are logged under the same API label as searches, so analytics
                // reports do not tell the two apart.
                OrganisationInteractor.this.params.put("API", "Organization Search API");
                OrganisationInteractor.this.params.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(context, errorCode, errorMessage));
                OrganisationInteractor.this.params.put("status-code", errorCode);
                Analytics.logEvent(eventName, OrganisationInteractor.this.params);
            }

            @Override
            public void onFailure(Call<OrganisationDataResponseForDeepLinking> call, Throwable t) {
                OrganisationInteractor.this.mLoginView.hideLoading2();
                // Unlike the search callback, this one does not log the throwable; it reports only
                // the fixed "ENO01" failure with an empty status.
                fireErrorEvent("", "0", context.getString(StringIds2.requestFailedMessage), "ENO01", Analytics.requestErrorEvent);
            }

            private String toStringOrZero(Object obj) {
                if (obj != null) {
                    return obj.toString();
                }
                return "0";
            }

            private String stringOrEmpty(String str) {
                return str != null ? str : "";
            }
        });
    }

    /**
     * Searches with an AdvancedFilters object in place of the separate name and location fields,
     * paging through limit and offset. It hits the same endpoint and response type as
     * searchOrganisations, so subscribers receive the same OrganisationSearchSuccess and
     * OrganisationSearchFailure events.
     */
    public void searchOrganisationsWithFilters(final Context context,
                                               String appType,
                                               String appTheme,
                                               String appVersionCode,
                                               String appVersion,
                                               String authToken,
                                               AdvancedFilters advancedFilters,
                                               String limit,
                                               String offset,
                                               String appName,
                                               LoginView loginView,
                                               String serverRegion) {
        this.mLoginView = loginView;
        this.mContext = context;
        this.mLoginView.resetState();
        this.mLoginView.showLoading2();
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // As in searchOrganisations, bodies are logged on every build.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        try {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            Timber.e(e);
        }
        // As in the deep-link lookup, the base URL comes from serverRegion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(context, serverRegion))
                .client(okHttpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The filters and paging replace the zip, radius, name and country fields that
        // searchOrganisations sets.
        OrganisationBodyData organisationBodyData =
                new OrganisationBodyData.OrganisationBodyDataBuilder()
                        .setContext(context)
                        .setSharedPreferenceData(new EncryptedPrefs())
                        .setAppType(appType)
                        .setLanguage(LocaleManager.getLanguage(context))
                        .setAppVersion(appVersion)
                        .setAdvancedFilters(advancedFilters)
                        .setLimit(limit)
                        .setOffset(offset)
                        .setDeviceTimezone()
                        .setRequestTimestamp()
                        .setRegion(serverRegion)
                        .build();
        final OrganisationApi organisationApi = retrofit.create(OrganisationApi.class);
        final Call<OrganisationDataResponse> call = organisationApi.searchOrganisations(organisationBodyData);
        call.enqueue(new Callback<OrganisationDataResponse>() {
            @Override
            public void onResponse(Call<OrganisationDataResponse> call, Response<OrganisationDataResponse> response) {
                OrganisationInteractor.this.mLoginView.hideLoading2();
                OrganisationDataResponse res = response.body();
                if (response.isSuccessful() && res != null) {
                    // status is made non-null once here and reused in the failure below, so a
                    // missing status is reported as "".
                    String status = stringOrEmpty(res.status);
                    if (status.equalsIgnoreCase("success")) {
                        BusProvider.getBus().post(OrganisationInteractor.this.newSearchSuccess(res));
                        return;
                    }
                    String totalFound = toStringOrZero(res.totalFound);
                    String errorMessage = res.errorMessage;
                    String errorCode = res.errorCode;
                    fireErrorEvent(
                            status,
                            totalFound,
                            errorMessage,
                            errorCode,
                            Analytics.serverErrorEvent
                    );
                    return;
                }
                String status2 = "failed";
                String eventName = Analytics.requestErrorEvent;
                String errorCode2 = String.valueOf(response.code());
                // This reads the mContext field, not the context parameter, so it uses the context
                // from the latest call on this instance. The same holds in fireErrorEvent and
                // onFailure below.
                String errorMessage2 = response.message().isEmpty() ? OrganisationInteractor.this.mContext.getString(StringIds2.fallbackErrorMessage) : response.message();
                String totalFound2 = "0";
                fireErrorEvent(status2, totalFound2, errorMessage2, errorCode2, eventName);
            }

            // Posts the failure event and reports it to analytics.
            private void fireErrorEvent(String status, String totalFound, String errorMessage, String errorCode, String eventName) {
                BusProvider.getBus().post(OrganisationInteractor.this.newSearchFailure(status, totalFound, errorMessage, errorCode));
                OrganisationInteractor.this.params.clear();
                OrganisationInteractor.this.params.put("API", "Organization Search API");
                OrganisationInteractor.this.params.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(OrganisationInteractor.this.mContext, errorCode, errorMessage));
                OrganisationInteractor.this.params.put("status-code", errorCode);
                Analytics.logEvent(eventName, OrganisationInteractor.this.params);
            }

            @Override
            public void onFailure(Call<OrganisationDataResponse> call, Throwable t) {
                OrganisationInteractor.this.mLoginView.hideLoading2();
                // Transport failures here report status "failed", whereas the other two methods
                // report an empty status.
                fireErrorEvent("failed", "0", OrganisationInteractor.this.mContext.getString(StringIds2.requestFailedMessage), "ENO01", Analytics.requestErrorEvent);
            }

            private String toStringOrZero(Object obj) {
                if (obj != null) {
                    return obj.toString();
                }
                return "0";
            }

            private String stringOrEmpty(String str) {
                return str != null ? str : "";
            }
        });
    }
}
