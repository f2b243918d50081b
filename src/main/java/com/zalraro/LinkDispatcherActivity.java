/*
 * Routes an incoming deep link once the region data it depends on exists on the device. When the
 * local region table is empty, it first fetches regions and may register the user's regions. It
 * then decodes the link on a single background thread and hands it to DeepLinkRouter. Results
 * arrive as bus events: region and registration results continue the chain into proceedToDeepLink,
 * organisation results open DashboardNativeActivity or WelcomeAddIdCard, and auto-registration
 * results store tokens and the user's email. The steps share state through the static deepLinkUri
 * and cardTemplateId, instance fields such as organizationRequestCount, and values kept in
 * EncryptedPrefs.
 */
package com.zalraro;

import app.resources2.StringIds2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.dorbedex.dorbedex.DashboardNativeActivity;
import com.dorbedex.dorbedex.WelcomeAddIdCard;
import com.dorbedex.dorbedex.AppState;
import com.login.BusProvider;
import com.login.LoginView;
import com.login.LoginProvider;
import com.login.AutoRegisterSuccessEvent;
import com.login.AutoRegisterDataErrorEvent;
import com.zenmedex.model.Organization;
import com.zalvenor.model.Registration;
import com.utilities.AddCardEnum;
import com.utilities.Constants;
import com.utilities.CountryInfoJson;
import com.utilities.DateFormats;
import com.utilities.DeviceID;
import com.utilities.ErrorCodeJson;
import com.utilities.LocaleManager;
import com.utilities.ProgressDialogFragment;
import com.utilities.Utils;
import com.utilities.UtilsNew;
import com.utilities.singleton.DataHolder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.regions.RegionsRepository;
import app.regions.ErrorInfo;
import app.regions.ErrorMessage;
import app.regions.RegistrationHolder;
import app.regions.RegionsDataHolder;
import app.organisation.search.OrganisationDeepLinkFailure;
import app.organisation.search.OrganisationDeepLinkSuccess;
import app.prefs.EncryptedPrefs;
import app.intent.IntentLauncher;
import deeplink.DeepLinkRouter;
import app.ui.IssueCardFragment;
import timber.log.Timber;
import jwt.JwtParser;

import com.squareup.otto.Subscribe;

/**
 * Main activity that handles deep linking and dispatches to appropriate screens
 */
public class LinkDispatcherActivity extends AppCompatActivity implements LoginView {

    /**
     * Decoded link set by handleDeepLinkIntent; the event handlers read its path to choose a
     * screen and pass it on to every launched dashboard. Being static, it is shared by all
     * instances of this activity.
     */
    private static Uri deepLinkUri;
    /**
     * Card template id set by parseCardParams, either from the link's "ctid" value or from the
     * "ctid" claim of its token; findCardInOrganization and applyFieldValues match cards against
     * it.
     */
    private static String cardTemplateId;
    /**
     * Read through getCurrentOrganization when auto-registration opens the dashboard with an
     * organization.
     */
    public static Organization currentOrganization;

    private RegionsRepository regionApi;
    private ProgressDialogFragment progressDialog;
    private DeepLinkRouter deepLinkHandler;
    /**
     * Region fetch, region registration and deep-link handling all run here, one at a time and in
     * the order they were submitted, away from the main thread.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    private EncryptedPrefs preferences;
    private DatabaseHelperDashBoardInfo database;
    private IntentLauncher navigator;
    /**
     * Newest registration time seen while scanning registrations; paired with the region field
     * below.
     */
    private Date registrationDate = null;
    private String region = null;
    /**
     * cardName and cardIndex are filled by findCardInOrganization; all four card values are passed
     * to the dashboard launch.
     */
    private String cardName = null;
    private String cardIndex = null;
    private String cardStatus = null;
    private String cardAlias = null;
    /**
     * Raw map from each decoded parameter key to its list of values, replaced by parseCardParams;
     * it becomes null when parsing fails.
     */
    private Map deepLinkParams = new HashMap<>();
    /**
     * Reset to 0 by proceedToDeepLink. Each organisation event increments it first, so the test
     * ++count < 2 passes only for the first event (0 to 1) after each reset; later duplicates are
     * ignored.
     */
    private int organizationRequestCount = 0;
    /**
     * onCreate and onResume both try to register on the bus, so this flag keeps the activity from
     * being registered twice; onPause clears it.
     */
    private boolean eventsRegistered = false;

    public Organization getCurrentOrganization() {
        return currentOrganization;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before any resource is read, so the
        // strings and toasts shown here use that locale.
        super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays up while regions load and the link is decoded; hideLoading2 removes it
        // at the end of handleDeepLinkIntent.
        showProgressDialog();
        Constants.SHOW_PASS_LOCK = false;
        regionApi = new RegionsRepository();
        database = DatabaseHelperDashBoardInfo.getInstance(getApplicationContext());
        // The router receives the ANDROID_ID as the device id and this activity both as the
        // context and as the LoginView that receives its loading callbacks.
        deepLinkHandler = new DeepLinkRouter(this, Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID), new IntentLauncher(), this);
        preferences = new EncryptedPrefs();
        // Registration must happen before any background work starts, or the region events posted
        // by the first fetch would find no subscriber here.
        if (!eventsRegistered) {
            BusProvider.getBus().register(this);
            eventsRegistered = true;
        }
        // Regions are fetched first when the local region table is still empty
        if (database.getRowCount("iDeeRegion") > 0) {
            proceedToDeepLink();
        } else {
            // On an empty table, proceedToDeepLink runs later, from the region success handler or
            // after region registration.
            fetchRegionsInBackground();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!eventsRegistered) {
            BusProvider.getBus().register(this);
            eventsRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, bus events are not delivered to this activity, so a result posted
        // during a pause is not handled here.
        if (eventsRegistered) {
            BusProvider.getBus().unregister(this);
            eventsRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks but lets queued ones finish; errors are only logged, so
        // super.onDestroy always runs.
        try {
            dismissProgressDialog();
            backgroundExecutor.shutdown();
        } catch (Exception e) {
            Timber.e(e);
        }
        super.onDestroy();
    }

    /**
     * Every route into link handling starts here, so the organisation-event counter is reset for
     * each link before the router runs. The navigator is created here because the event handlers
     * use it to launch screens.
     */
    private void proceedToDeepLink() {
        organizationRequestCount = 0;
        navigator = new IntentLauncher();
        showLoading2();
        backgroundExecutor.execute(LinkDispatcherActivity.this::handleDeepLinkIntent);
    }

    private void fetchRegionsInBackground() {
        backgroundExecutor.execute(this::callRegionFromApi);
    }

    private void registerRegionInBackground() {
        // The application context is taken on the calling thread and captured by the task, rather
        // than being read from the worker thread.
        Context context = getApplicationContext();
        backgroundExecutor.execute(() -> callRegionRegisterApi(context));
    }

    /**
     * Runs on the executor thread, so all UI work goes through runOnUiThread. A missing intent
     * data URI makes requireNonNull throw, which ends in finish().
     */
    private void handleDeepLinkIntent() {
        try {
            Uri intentData = getIntent().getData();
            Objects.requireNonNull(intentData);
            // The whole link is URL-decoded once with UTF-8 before it is parsed, so
            // percent-encoded parameters such as an embedded dl value become plain text.
            String fullUrl = URLDecoder.decode(intentData.toString(), "UTF-8");
            deepLinkUri = Uri.parse(fullUrl);
            
            // An https link carries the actual deep link in its "dl" parameter
            if ("https".equalsIgnoreCase(deepLinkUri.getScheme())) {
                // Keeps everything after the first "dl=", so for text of the form "...?dl=X", X
                // becomes the link that is routed.
                deepLinkUri = Uri.parse(fullUrl.split("dl=")[1]);
            }
            
            // Writes the unwrapped link back into the intent, so the router and later getIntent()
            // reads see it instead of the https wrapper.
            getIntent().setData(deepLinkUri);
            
            if ("/institution/create-card".equalsIgnoreCase(deepLinkUri.getPath())) {
                // Card field values must be parsed before routing, because the organisation
                // success event later applies them through applyFieldValues.
                deepLinkParams = parseCardParams(deepLinkUri.toString(), this);
                deepLinkHandler.handleIntent(getIntent());
                AppState appState = AppState.getSharedInstance();
                if (appState != null) {
                    appState.setMode(fullUrl);
                }
            } else if (fullUrl.contains("&state=")) {
                // Takes everything after the first "&state="; for "...&state=abc&x=1" the value is
                // "abc&x=1".
                String stateParam = fullUrl.split("&state=")[1];
                // A state that differs, ignoring case, from the stored STATE_VALUE is not routed.
                // It is passed in the bundle to the dashboard when SUCCESS_DASHBOARD is set, or to
                // WelcomeAddIdCard otherwise.
                if (!stateParam.equalsIgnoreCase(preferences.getString2(this, "STATE_VALUE"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("STATE_BUNDLE_VALUE", stateParam);
                    String targetActivity = preferences.getString2(this, "SUCCESS_DASHBOARD").isEmpty() ? "WelcomeAddIdCard" : "DashboardNativeActivity";
                    Utils.startActivityFinish(this, targetActivity.equalsIgnoreCase("DashboardNativeActivity") ? DashboardNativeActivity.class : WelcomeAddIdCard.class, bundle, true);
                } else {
                    // A matching state is treated as an SSO return before the router runs.
                    UtilsNew.INSTANCE.setCurrentSourceIdp(LoginProvider.SSO.getProviderName());
                    deepLinkHandler.handleIntent(getIntent());
                }
            } else {
                UtilsNew.INSTANCE.setCurrentSourceIdp(LoginProvider.SSO.getProviderName());
                deepLinkHandler.handleIntent(getIntent());
            }
        } catch (Exception e) {
            // Any failure while decoding or routing closes the activity; the finally block still
            // hides the loading dialog.
            Timber.e(e);
            runOnUiThread(() -> finish());
        } finally {
            runOnUiThread(this::hideLoading2);
        }
    }

    private void callRegionRegisterApi(Context context) {
        try {
            // Copies the stored alternate emails, so adding the primary email here does not change
            // the saved list. An empty primary email is left out.
            ArrayList<String> alternateEmails = new ArrayList<>(preferences.getStringList("ALTERNATE_EMAILS"));
            String primaryEmail = preferences.getString2(context, "EMAIL_ID");
            if (!primaryEmail.isEmpty()) {
                alternateEmails.add(primaryEmail);
            }
            // The registration subscribers below handle the outcome; an exception thrown here is
            // only logged.
            regionApi.registerRegions(
                    context,
                    "YOUR_APP_ID",
                    Utils.getVersionCodeName(context, false),
                    context.getResources().getString(StringIds2.app_type),
                    preferences.getString2(context, "USER_TOKEN"),
                    preferences.getString2(context, "DEVICE_TOKEN"),
                    new DeviceID().getDeviceId(context),
                    preferences.getString2(context, "DEFAULT_REGION"),
                    alternateEmails,
                    this);
        } catch (Exception e) {
            Timber.tag("URI_INTENT").e("RegionAPI Error in callRegionRegisterAPI");
        }
    }

    private void callRegionFromApi() {
        try {
            // Regions are fetched with an empty user token.
            callRegionInfoApi(this, "YOUR_APP_ID", Utils.getVersionCodeName(this, false), getResources().getString(StringIds2.app_type), "", new DeviceID().getDeviceId(this));
        } catch (Exception e) {
            Timber.tag("URI_INTENT").e("RegionAPI Error in getRegionFromApi - Exception: %s", e.getMessage());
        }
    }

    private void callRegionInfoApi(Context context, String appId, String versionName, String baseUrl, String userToken, String deviceId) {
        // Adds the fixed device type "phone" to the request.
        regionApi.fetchRegions(context, appId, versionName, baseUrl, userToken, "phone", deviceId, this);
    }

    /**
     * Returns a map from each URL-decoded key to all of its values, in link order, using the text
     * that follows the first occurrence of the card template id. Any exception returns null,
     * including a context that is not an Activity, or no id being found, which makes the split
     * throw.
     */
    private static Map parseCardParams(String url, Context context) {
        try {
            Activity activity = (Activity) context;
            Map<String, List<String>> paramsMap = new HashMap<>();
            // The plain "ctid" link value wins; only when it is null is the id read from the
            // "ctid" claim of the "token" JWT.
            cardTemplateId = !Utils.isNull(Utils.getDeepLinkingDataFromUri(activity, "ctid"))
                    ? Utils.getDeepLinkingDataFromUri(activity, "ctid")
                    : JwtParser.INSTANCE.getClaim(Utils.getDeepLinkingDataFromUri(activity, "token"), "ctid");

            // Card field values follow the card template id in the link
            String[] urlParts = url.split(cardTemplateId);
            // With nothing after the id, the map stays empty.
            if (urlParts.length > 1) {
                // For a suffix "&name=Ann&dept=Math&name=Bo", the pieces are "", "name=Ann",
                // "dept=Math" and "name=Bo", which gives {""=[""], name=[Ann, Bo], dept=[Math]}.
                String[] queryParams = urlParts[1].split("&");
                for (String param : queryParams) {
                    String[] keyValue = param.split("=");
                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                    String value = "";
                    // A piece without "=" keeps the empty value, so a repeated key still records
                    // one entry for that piece.
                    if (keyValue.length > 1) {
                        value = URLDecoder.decode(keyValue[1], "UTF-8");
                    }
                    List<String> valueList = paramsMap.get(key);
                    if (valueList == null) {
                        valueList = new ArrayList();
                        paramsMap.put(key, valueList);
                    }
                    valueList.add(value);
                }
            }
            return paramsMap;
        } catch (Exception ex) {
            return null;
        }
    }

    private void openDashboardWithCard() {
        // Opens the dashboard without an organization, using whatever card values earlier steps
        // left in the fields.
        navigator.launchActivity(this, DashboardNativeActivity.class, new Bundle(), cardIndex, cardName, null, cardStatus, cardAlias, deepLinkUri);
    }

    /**
     * Copies link parameters into the matching card's fields in place, before the card is shown.
     * The key lookup is exact, but the entry match ignores case, and each value of the entry is
     * written in turn, so the last one wins: name=[Ann, Bo] leaves the field at "Bo". A null
     * parameter map throws to the caller.
     */
    private void applyFieldValues(Organization organization, String templateId) {
        if (organization.getCards() != null) {
            for (int i = 0; i < organization.getCards().size(); i++) {
                if (templateId.equalsIgnoreCase(organization.getCards().get(i).getCardTemplateId())) {
                    for (int j = 0; j < organization.getCards().get(i).getFields().size(); j++) {
                        if (deepLinkParams.containsKey(organization.getCards().get(i).getFields().get(j).getFieldKey())) {
                            for (Map.Entry<String, List<String>> entry : ((Map<String, List<String>>) deepLinkParams).entrySet()) {
                                String key = entry.getKey();
                                for (String value : entry.getValue()) {
                                    if (key.equalsIgnoreCase(organization.getCards().get(i).getFields().get(j).getFieldKey())) {
                                        organization.getCards().get(i).getFields().get(j).setFieldValue(value);
                                        if (j == deepLinkParams.size()) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the first card whose template id matches, ignoring case; a match at position 2 gives
     * cardIndex "2". With no match, or no cards, cardName and cardIndex keep their previous
     * values.
     */
    private void findCardInOrganization(Organization organization, String templateId) {
        if (organization.getCards() != null) {
            for (int i = 0; i < organization.getCards().size(); i++) {
                if (templateId.equalsIgnoreCase(organization.getCards().get(i).getCardTemplateId())) {
                    cardName = organization.getCards().get(i).getCardName();
                    cardIndex = String.valueOf(i);
                    return;
                }
            }
        }
    }

    /**
     * Turns the organisation type code into the label sent to the dashboard; any code other than
     * 1, 2, 3 or 5 gives null, and a null code throws.
     */
    private String mapOrganizationType(String type) {
        if (type.equalsIgnoreCase("1")) return "University/College";
        if (type.equalsIgnoreCase("2")) return "School (Pre K-12)";
        if (type.equalsIgnoreCase("3")) return "Business";
        if (type.equalsIgnoreCase("5")) return "Membership";
        return null;
    }

    @Subscribe()
    public void onGetRegionsSuccessServerEvent(RegionsDataHolder event) {
        try {
            database.insertRegionTable(event.getRegionsData().getRegions());
            String token = Utils.getDeepLinkingDataFromUri(this, "token");
            try {
                // This local variable shadows the field of the same name; only the preference is
                // changed here.
                String region = JwtParser.INSTANCE.getClaim(token, "region").toString();
                if (region.isEmpty()) {
                    preferences.putString2(this, "CURRENT_REGION", database.getRegion(new CountryInfoJson().getDefaultRegionShortCode(this, getResources().getConfiguration().locale.getCountry())).getAbbr());
                } else {
                    preferences.putString2(this, "CURRENT_REGION", region);
                }
            } catch (Exception e) {
                preferences.putString2(this, "CURRENT_REGION", database.getRegion(new CountryInfoJson().getDefaultRegionShortCode(this, getResources().getConfiguration().locale.getCountry())).getAbbr());
            }
            // A user who has reached the dashboard before but has no DEFAULT_REGION registers
            // regions first; that path then calls proceedToDeepLink from the registration
            // handlers.
            if (!preferences.getString2(this, "SUCCESS_DASHBOARD").isEmpty() && !preferences.containsKey("DEFAULT_REGION", getApplicationContext())) {
                registerRegionInBackground();
            } else {
                proceedToDeepLink();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Subscribe()
    public void onGetRegionsErrorServerEvent(ErrorInfo error) {
        Constants.cardActionEnum = AddCardEnum.NONE;
        Utils.showToastMessage("No Internet Connection!", this, true);
    }

    @Subscribe()
    public void onGetRegionsRegistrationErrorServerEvent(ErrorMessage error) {
        Constants.cardActionEnum = AddCardEnum.NONE;
        Utils.showToastMessage("No Internet Connection!", this, true);
    }

    @Subscribe()
    public void onGetRegionsRegistrationSuccessServerEvent(RegistrationHolder event) {
        try {
            if (Objects.equals(event.getRegistrationBody().getStatus(), "success")) {
                List<String> registeredRegions = new ArrayList<>();
                DateFormats dateFormatter = new DateFormats();
                List<Registration> registrations = event.getRegistrationBody().getRegistrations();
                // The first user of the first registration seeds the comparison; only a strictly
                // later time replaces it, so on a tie the earlier entry's region is kept. Regions
                // A at t1 and B at t2 > t1 give B.
                registrationDate = dateFormatter.convertStringDateInToIsoFormat(registrations.get(0).getUsers().get(0).getRegisteredAt());
                region = event.getRegistrationBody().getRegistrations().get(0).getRegion();

                // The most recently registered region becomes the default
                for (Registration registration : event.getRegistrationBody().getRegistrations()) {
                    registeredRegions.add(registration.getRegion());
                    for (com.zalvenor.model.User user : registration.getUsers()) {
                        com.telsanor.model.submodel.User dashboardUser = new com.telsanor.model.submodel.User();
                        dashboardUser.setEmail(user.getEmail());
                        // Every user of every registration is stored with that registration's
                        // region.
                        database.insertUserInfo(dashboardUser, null, registration.getRegion());
                        if (registrationDate.before(new DateFormats().convertStringDateInToIsoFormat(user.getRegisteredAt()))) {
                            registrationDate = new DateFormats().convertStringDateInToIsoFormat(user.getRegisteredAt());
                            region = registration.getRegion();
                        }
                    }
                }
                // Receives every registered region in order, duplicates included, together with
                // the chosen newest one.
                preferences.migrateRegions(this, registeredRegions, region);
            }
            proceedToDeepLink();
        } catch (Exception e) {
            Timber.e(e.toString());
            proceedToDeepLink();
        }
    }

    @Subscribe()
    public void onOrganisationResponseEventForDeepLinking(OrganisationDeepLinkSuccess event) {
        try {
            String path;
            if (event.getLinking().getOrganization() != null) {
                DataHolder.INSTANCE.setOrganization(null);
                Timber.tag("Organization_Response").d("Organisation is not null");
                // The organisation's region is saved before the counter check, so it is stored
                // even for ignored duplicate events.
                preferences.putString2(this, "SEARCH_ORGANIZATION_REGION", event.getLinking().getOrganization().getRegion());

                if (++organizationRequestCount < 2 && event.getLinking().getStatus().equalsIgnoreCase("success")) {
                    path = deepLinkUri.getPath();
                    Objects.requireNonNull(path);
                    
                    if ("/institute".equalsIgnoreCase(path)) {
                        String currentRegion = preferences.getString2(this, "CURRENT_REGION");
                        String defaultRegion = preferences.getString2(this, "DEFAULT_REGION");
                        boolean hasCurrentRegion = preferences.containsKey("CURRENT_REGION", getApplicationContext());
                        boolean hasDefaultRegion = preferences.containsKey("DEFAULT_REGION", getApplicationContext());
                        String organizationCountry = event.getLinking().getOrganization().getCountry();
                        String defaultRegionShortCode = new CountryInfoJson().getDefaultRegionShortCode(this, organizationCountry);
                        // Looked up before the region checks, so a failure here skips the launch
                        // and lands in the outer catch.
                        String regionAbbr = database.getRegion(defaultRegionShortCode).getAbbr();

                        if (hasCurrentRegion) {
                            try {
                                // Only the literal text "null" is repaired: it is removed when
                                // DEFAULT_REGION already equals the organisation's region
                                // abbreviation, and replaced by that abbreviation otherwise.
                                if ("null".equals(currentRegion)) {
                                    if (hasDefaultRegion && defaultRegion.equalsIgnoreCase(regionAbbr)) {
                                        Timber.tag("LinkDispatcherActivity").d("Region is null");
                                        preferences.remove2(this, "CURRENT_REGION");
                                    } else {
                                        Timber.tag("LinkDispatcherActivity").d("Region is not null");
                                        preferences.putString2(this, "CURRENT_REGION", regionAbbr);
                                    }
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }

                        try {
                            Timber.tag("LinkDispatcherActivity").d("Launching DashboardNativeActivity with organization data");
                            // The dashboard can read the organization from DataHolder as well as
                            // from the parameter map.
                            DataHolder.INSTANCE.setOrganization(event.getLinking().getOrganization());
                            navigator.launchActivityWithMap(
                                    this,
                                    DashboardNativeActivity.class,
                                    new Bundle(),
                                    IntentLauncher.buildParams(
                                            event.getLinking().getOrganization().getType(),
                                            mapOrganizationType(event.getLinking().getOrganization().getType()),
                                            event.getLinking().getOrganization().getName(),
                                            event.getLinking().getOrganization().getState(),
                                            "",
                                            "",
                                            event.getLinking().getOrganization().getZip(),
                                            "",
                                            organizationCountry,
                                            Utils.getCountryShortName(this),
                                            null),
                                    deepLinkUri);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else {
                        try {
                            Timber.tag("LinkDispatcherActivity").d("Region is not null - Processing card creation");
                            Organization organization = event.getLinking().getOrganization();
                            // The card must be found before its fields are filled, and both steps
                            // must finish before the launch, which passes the updated organization
                            // with cardIndex and cardName.
                            findCardInOrganization(organization, cardTemplateId);
                            applyFieldValues(organization, cardTemplateId);
                            navigator.launchActivity(this, DashboardNativeActivity.class, new Bundle(), cardIndex, cardName, organization, cardStatus, cardAlias, deepLinkUri);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                }
            } else {
                Timber.tag("LinkDispatcherActivity").d("Organization is null");
                try {
                    if (++organizationRequestCount < 2) {
                        path = deepLinkUri.getPath();
                        Objects.requireNonNull(path);
                        // The path is lowercased, so the cases match regardless of its case in the
                        // link.
                        switch (path.toLowerCase()) {
                            case "/institute":
                                try {
                                    Timber.tag("LinkDispatcherActivity").d("Launching Dashboard with default institute data");
                                    navigator.launchActivityWithMap(
                                            this,
                                            DashboardNativeActivity.class,
                                            new Bundle(),
                                            IntentLauncher.buildParams("1", "University", "", "", "", "", "8", "", Utils.getCountryShortName(this), Utils.getCountryShortName(this), null),
                                            deepLinkUri);
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                                break;
                            case "/institution/create-card":
                                try {
                                    Timber.tag("LinkDispatcherActivity").d("Redirecting to Dashboard - Card Creation Failed");
                                    Utils.startActivityFinish(this, DashboardNativeActivity.class, null, true);
                                    Utils.showToastMessage(getResources().getString(StringIds2.card_creation_failed), this, true);
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                                break;
                            default:
                                try {
                                    Timber.tag("Organization_Response").d("Redirecting to WelcomeAddIdCard - Card Not Found");
                                    Utils.showToastMessage(getResources().getString(StringIds2.error_not_found), this, true);
                                    Utils.startActivityFinish(this, WelcomeAddIdCard.class, null, true);
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Subscribe()
    public void onOrganisationErrorEventForDeepLinking(OrganisationDeepLinkFailure event) {
        Constants.cardActionEnum = AddCardEnum.NONE;
        if (event != null) {
            if (++organizationRequestCount < 2) {
                preferences.putString2(this, "ERROR_MESSAGE_CODE_DRAFT", event.getErrorCode());
                preferences.putString2(this, "ERROR_MESSAGE_DRAFT", event.getErrorMessage());
                
                if (!preferences.getString2(this, "SUCCESS_DASHBOARD").isEmpty()) {
                    // For an unknown code, a token email that differs from the stored EMAIL_ID
                    // opens the dashboard with the card after 500 ms. A missing or equal email
                    // shows the error and opens the dashboard.
                    if (!ErrorCodeJson.INSTANCE.getErrorsCodeList().contains(event.getErrorCode())) {
                        String email;
                        try {
                            email = JwtParser.INSTANCE.getClaim(((Utils.getDeepLinkingDataFromUri(this, "token"))), "email");
                        } catch (Exception e) {
                            Timber.e(e);
                            email = "";
                        }
                        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(preferences.getString2(this, "EMAIL_ID"))) {
                            new Handler().postDelayed(LinkDispatcherActivity.this::openDashboardWithCard, 500);
                        } else {
                            Utils.showToastMessage(ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(this, event.getErrorCode(), event.getErrorMessage()), this, true);
                            Utils.startActivityFinish(this, DashboardNativeActivity.class, null, true);
                        }
                    } else if (database.getRowCount("iDeeDashboardUserInfo") > 1 || (!preferences.getString2(this, "CURRENT_REGION").equals(database.getFirstRegion()))) {
                        try {
                            Utils.regionLogOutSuccess(this, event.getErrorMessage(), preferences, preferences.getString2(this, "CURRENT_REGION"));
                            finishAffinity();
                            // finishAffinity clears this task's activities, so the dashboard
                            // starts fresh on top.
                            startActivity(new Intent(this, DashboardNativeActivity.class));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        Utils.unLinkDeviceFromOtherDevice(this, preferences, event.getErrorCode(), event.getErrorMessage());
                    }
                } else {
                    // A user who never reached the dashboard sees the error text for the code and
                    // is sent to WelcomeAddIdCard.
                    String errorMessage = ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(this, event.getErrorCode(), event.getErrorMessage());
                    Utils.showToastMessage(errorMessage, this, true);
                    Utils.startActivityFinish(this, WelcomeAddIdCard.class, null, true);
                }
            }
            preferences.putString2(this, "CURRENT_REGION", "");
        }
    }

    @Override
    public void showLoading2() {
        showProgressDialog();
    }

    @Override
    public void hideLoading2() {
        dismissProgressDialog();
    }

    @Override
    public void resetState() {
    }

    @Subscribe
    public void onAutoRegistrationEvent(AutoRegisterSuccessEvent event) {
        try {
            Timber.tag(IssueCardFragment.TAG).d("AutoRegisterDataEvent");
            DataHolder.INSTANCE.setOrganization(null);

            String currentRegion = preferences.getString2(this, "CURRENT_REGION");
            if (!currentRegion.isEmpty()) {
                preferences.putString2(this, "DEFAULT_REGION", currentRegion);
                currentRegion = preferences.getString2(this, "DEFAULT_REGION");
                preferences.putString2(this, "CURRENT_REGION", "");
            }

            if (event.getAutoRegisterResponse().getStatus().equalsIgnoreCase("success")) {
                try {
                    String email = JwtParser.INSTANCE.getClaim(((Utils.getDeepLinkingDataFromUri(this, "token"))), "email");
                    Timber.tag("LinkDispatcherActivity").d(email);
                    if (email != null) {
                        preferences.putString2(this, "EMAIL_ID", email);
                        com.telsanor.model.submodel.User dashboardUser = new com.telsanor.model.submodel.User();
                        dashboardUser.setEmail(email);
                        database.insertUserInfo(dashboardUser, null, currentRegion);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                
                preferences.putBoolean2(this, "IS_FROM_LOGIN_EMAIL", true);
                preferences.putString2(this, "USER_TOKEN", event.getAutoRegisterResponse().getUserToken());
                preferences.putString2(this, "DEVICE_TOKEN", event.getAutoRegisterResponse().getDeviceToken());
                // Must be read before the flag is written on the next line, so a first-time user
                // is still recognised.
                boolean firstDashboard = preferences.getString2(this, "SUCCESS_DASHBOARD").isEmpty();
                preferences.putString2(this, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD");

                if (firstDashboard) {
                    // On first use, a visible AppState opens the dashboard with default institute
                    // values; otherwise it opens with the current organization.
                    if (AppState.getSharedInstance().getVisible()) {
                        Timber.tag("LinkDispatcherActivity").d("From Create Card-->0");
                        navigator.launchActivityWithMap(
                                this,
                                DashboardNativeActivity.class,
                                new Bundle(),
                                IntentLauncher.buildParams("1", "University", "", "", "", "", "8", "", Utils.getCountryShortName(this), Utils.getCountryShortName(this), null),
                                deepLinkUri);
                    } else {
                        Timber.tag("LinkDispatcherActivity").d("From Create Card-->1");
                        navigator.launchActivity(this, DashboardNativeActivity.class, new Bundle(), null, null, getCurrentOrganization(), null, null, deepLinkUri);
                    }
                } else {
                    if (AppState.getSharedInstance().getVisible()) {
                        Timber.tag("LinkDispatcherActivity").d("From Organization");
                        // On later use from a visible organisation screen, the flag is cleared and
                        // a result is set instead of launching a new dashboard.
                        AppState.getSharedInstance().setVisible(false);
                        Utils.setResultActivity(this);
                    } else {
                        Timber.tag("LinkDispatcherActivity").d("From Create Card-->2");
                        navigator.launchActivity(this, DashboardNativeActivity.class, new Bundle(), null, null, getCurrentOrganization(), null, null, deepLinkUri);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Subscribe
    public void onAutoRegistrationEventError(AutoRegisterDataErrorEvent event) {
        Constants.cardActionEnum = AddCardEnum.NONE;
        preferences.putString2(this, "CURRENT_REGION", "");
        
        if (ErrorCodeJson.INSTANCE.getErrorsCodeList().contains(event.getErrorCode())) {
            Utils.unLinkDeviceFromOtherDevice(this, preferences, event.getErrorCode(), event.getErrorMessage());
        } else {
            String errorMessage = ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(this, event.getErrorCode(), event.getErrorMessage());
            Utils.showToastMessage(errorMessage, this, true);
        }
    }

    private void showProgressDialog() {
        // Showing a DialogFragment after the state is saved throws, so nothing is done while
        // finishing or after onSaveInstanceState.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;

        try {
            // The tag check keeps a second dialog from stacking when onCreate and
            // proceedToDeepLink both show one.
            if (getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") == null) {
                progressDialog = new ProgressDialogFragment();
                progressDialog.show(getSupportFragmentManager(), "ProgressDialogFragment");
            }
        } catch (Exception e) {
            Timber.e(e, "Error showing progress dialog");
        }
    }

    private void dismissProgressDialog() {
        // Dismisses the dialog found by tag rather than the progressDialog field, so a dialog the
        // fragment manager recreated is also found; the same guards skip the call while finishing
        // or after the state is saved.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        try {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag("ProgressDialogFragment");
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) fragment).dismiss();
            }
        } catch (Exception e) {
            Timber.e(e, "Error hiding progress dialog");
        }
    }

}
