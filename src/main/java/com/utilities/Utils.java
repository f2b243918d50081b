/*
 * Static helpers shared by the app's screens: they swap fragments into one shared container, start
 * activities and outside apps, build SSO sign-in URLs, resolve the API and web base URLs from the
 * stored region, and remove user data on logout. Many of them read and write an EncryptedPrefs
 * store under fixed string keys such as STATE_VALUE, CURRENT_REGION, DEFAULT_REGION and the SSO_*
 * keys. Several also read regions, cards and users through the DatabaseHelperDashBoardInfo
 * singleton, so all callers share that state. Each SSO builder appends a fresh hashed state and a
 * deep-link return address to the provider URL, then saves the state under STATE_VALUE. The logout
 * paths must read card IDs and user emails from the database before the tables holding them are
 * cleared. The remaining helpers format text, convert bitmaps, dates and strings, and set up the
 * keyboard, snackbars and widget click handling.
 */
package com.utilities;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.dorbedex.dorbedex.R;

import app.resources2.ColorIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds2;

import jwt.JwtParser;

import app.pelberen.CardIssueSuccess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltatec.model.submodel.CardInfoCard;
import com.telsanor.model.submodel.Card;
import com.telsanor.model.submodel.Support;
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorbedex.dorbedex.AppState;
import com.dorbedex.dorbedex.DashboardNativeActivity;
import com.dorbedex.dorbedex.Id123Application;
import com.dorbedex.dorbedex.PassCodeActivity;
import com.dorbedex.dorbedex.SplashScreen;
import com.dorbedex.dorbedex.WelcomeAddIdCard;
import com.login.LoginView;
import com.login.SignInManager;
import com.notification.model.Notification;
import com.zenmedex.model.OrgCard;
import com.zenmedex.model.Organization;
import com.cytalor.model.submodel.UserProfileBody;
import com.zalvenor.model.Domains;
import com.zalvenor.model.Region;
import com.utilities.imageloader.cache.ImageLoader;
import com.obrora.WidgetsService;

import app.profile.ProfileUpdateInteractor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.signature.SignatureFileManager;

import app.ui.IssueCardFragment;

import app.organisation.search.OrganisationSearchSuccess;

import app.prefs.EncryptedPrefs;

import timber.log.Timber;

import analytics.Analytics;

import verify.VerifyEmailResponseEvent;

import models.CountryItem;

/**
 * Every member is static, so the class works as a namespace. Its mutable static fields are shared
 * by the whole process and are not locked.
 */
public class Utils {
    /**
     * The first alternative is the same text as regex1. The second is regex2's text wrapped in an
     * atomic group (?>...), so once that branch has matched, the engine does not backtrack into
     * it. PHONE_PATTERN compiles this string once.
     */
    public static final String combinedRegex = "(?:^\\+(?:\\d{1,3}\\s?)?(?:\\(\\d+\\)\\s?)?(?:\\d{1,5}[-\\s]?)*\\d{1,10}(?:ext\\d{1,5}|EXT\\d{1,5}|Ext\\d{1,5}|extension\\d{1,5}|#\\d{1,5}| Ext \\d{1,5}| ext \\d{1,5}| ext\\d{1,5}| #\\d{1,5}| extension\\d{1,5}| EXT\\d{1,5}| Ext\\d{1,5})?$)|(?>^(?!\\(\\d{10}\\)\\s*|\\d{10})(?=^(?:\\+?1\\s*(?:[.-]\\s*)?)?(?!.*\\(.*|.*\\).*)(?:[2-9]1[02-9]|[2-9][02-8]1|[2-9][02-8][02-9])|.*([2-9]1[02-9]|[2-9][02-8]1|[2-9][02-8][02-9]).*)(?:\\+?1\\s*(?:[.-]\\s*)?)?\\(?([2-9]1[02-9]|[2-9][02-8]1|[2-9][02-8][02-9])\\)?\\s*(?:[.-]\\s*)?([2-9]1[02-9]|[2-9][02-9]1|[2-9][02-9]{2})\\s*(?:[.-]\\s*)?([0-9]{4})(?:\\s*(?:#|x\\.?|ext\\.?|extension\\.?|Ext)\\s*(\\d{1,15}))?|^\\+(?:\\d{1,3}\\s?)?(?:\\(\\d+\\)\\s?)?(?:\\d{1,5}[-\\s]?)*\\d{1,10}(?:ext\\d{1,5}|Ext\\d{1,5}|x\\d{1,5}| ext\\d{1,5}| Ext\\d{1,5})?$)";
    /**
     * Matches numbers that start with '+': an optional 1–3 digit prefix, an optional parenthesized
     * group, digit runs joined by '-' or a space, a final 1–10 digit run, and an optional
     * extension suffix in one of the listed spellings. It is anchored with ^ and $, so the whole
     * input must match.
     */
    public static final String regex1 = "^\\+(?:\\d{1,3}\\s?)?(?:\\(\\d+\\)\\s?)?(?:\\d{1,5}[-\\s]?)*\\d{1,10}(?:ext\\d{1,5}|EXT\\d{1,5}|Ext\\d{1,5}|extension\\d{1,5}|#\\d{1,5}| Ext \\d{1,5}| ext \\d{1,5}| ext\\d{1,5}| #\\d{1,5}| extension\\d{1,5}| EXT\\d{1,5}| Ext\\d{1,5})?$";
    /**
     * Matches a three-part number: an optional +1 prefix, an area group whose first digit is 2–9,
     * an exchange group, four final digits, and an optional extension after '#', 'x', 'ext' or
     * 'extension'. The leading negative lookahead rejects input that starts with ten bare digits
     * or ten digits in parentheses. The second top-level alternative is a shorter form of regex1
     * with fewer extension spellings.
     */
    public static final String regex2 = "^(?!\\(\\d{10}\\)\\s*|\\d{10})(?=^(?:\\+?1\\s*(?:[.-]\\s*)?)?(?!.*\\(.*|.*\\).*)(?:[2-9]1[02-9]|[2-9][02-8]1|[2-9][02-8][02-9])|.*([2-9]1[02-9]|[2-9][02-8]1|[2-9][02-8][02-9]).*)(?:\\+?1\\s*(?:[.-]\\s*)?)?\\(?([2-9]1[02-9]|[2-9][02-8]1|[2-9][02-8][02-9])\\)?\\s*(?:[.-]\\s*)?([2-9]1[02-9]|[2-9][02-9]1|[2-9][02-9]{2})\\s*(?:[.-]\\s*)?([0-9]{4})(?:\\s*(?:#|x\\.?|ext\\.?|extension\\.?|Ext)\\s*(\\d{1,15}))?|^\\+(?:\\d{1,3}\\s?)?(?:\\(\\d+\\)\\s?)?(?:\\d{1,5}[-\\s]?)*\\d{1,10}(?:ext\\d{1,5}|Ext\\d{1,5}|x\\d{1,5}| ext\\d{1,5}| Ext\\d{1,5})?$";
    /**
     * These are boxed flags that start false. Because they are static, a write from any screen is
     * seen by every later reader in the process.
     */
    public static Boolean configChanged = false, themeChanged = false;
    public static int currentTheme = 16;
    /**
     * One SecureRandom is shared by createStateForDeeplink, which uses it for the state nonce, and
     * by saveImage. SecureRandom can be used from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * final fixes only the array reference. Both slots start null, and any caller can overwrite
     * them.
     */
    public static final Double[] latLong = new Double[2];
    /**
     * Compiled once when the class loads and reused by setPhoneLink for every TextView, so the
     * large pattern is not recompiled on each call.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile(Utils.combinedRegex);

    /***
     * This method is for active card SSO by deep link
     * */
    public static String activateCardSSOByDeeplink(Context mContext, String mUrl, EncryptedPrefs encryptedPrefs) {
        // Builds the card-activation SSO URL by adding a new state and the app's deep-link return
        // path, saves the state, and returns the URL for the caller to open. If an exception
        // occurs before the assignment, the result is null. A failure after the assignment still
        // returns the built URL.
        String urlOfActiveCard = null;
        try {
            urlOfActiveCard = mUrl + "&state="
                    + createStateForDeeplink() + "&dl=" + mContext.getResources().getString(StringIds2.deep_link_scheme) +
                    "://sso/card/activate";

            String fullString = urlOfActiveCard;
            String separator1 = "&state=";
            String separator2 = "&dl=";
            String stateValue = fullString.split(separator1)[1].split(separator2)[0];
            // Every SSO builder in this class writes this same STATE_VALUE key, so only the latest
            // flow's state is kept.
            encryptedPrefs.putString2(mContext, "STATE_VALUE", stateValue);
        } catch (Exception e) {
            Timber.e(e);
        }
        return urlOfActiveCard;
    }

    /**
     * Sends the user's email and default region to Firebase Crashlytics as custom keys
     *
     * @param mContext       Context
     * @param encryptedPrefs Encrypted preferences instance
     */
    public static void addCustomKeyToFirebaseCrashlytics(Context mContext, EncryptedPrefs encryptedPrefs) {
        // Any failure, including a missing preference or an unavailable Crashlytics instance, is
        // swallowed, so setting up crash reporting does not interrupt the caller.
        try {
            FirebaseCrashlytics crashReporter = FirebaseCrashlytics.getInstance();

            String keyA = "A"; // representing email
            String keyB = "B"; // representing default region

            crashReporter.setCustomKey(keyA, encryptedPrefs.getString2(mContext, "EMAIL_ID"));
            crashReporter.setCustomKey(keyB, encryptedPrefs.getString2(mContext, "DEFAULT_REGION"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Announces backStrName and sends a window-state event so accessibility services report the
     * screen change, then swaps the fragment into ResourceIds.container. bundle must not be null.
     * The key/value pair is added to it before it becomes the fragment's arguments.
     */
    public static void callFragmentWithPassData(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, String key, String value) {
        fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
        fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString(key, value);
        fragment.setArguments(bundle);
        // Naming the back-stack entry lets FragmentManager.popBackStack(name, flags) return to it
        // later. Replace and addToBackStack in one transaction are applied together at commit, so
        // their order here does not matter.
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        // commit runs the transaction asynchronously. It throws IllegalStateException if the
        // activity has already saved its instance state.
        fragmentTransaction.commit();
    }

    public static void callPassCodeActivity(Context mContext, boolean isFromLockScreen, EncryptedPrefs encryptedPrefs) {
        Activity activity = (Activity) mContext;
        int requestCode;
        Intent verifyIntent = new Intent(mContext, PassCodeActivity.class);
        // When the app is locked, request code 19 is used from the lock screen and 15 otherwise
        // (settings, to disable the PIN); when it is not locked, 17 is used. The result handler
        // tells the flows apart by these codes. mContext must be an Activity, or the cast throws.
        if (encryptedPrefs.getString2(activity, "KEY_IS_LOCKED").equalsIgnoreCase("IS_LOCKED")) {
            requestCode = isFromLockScreen ? Constants.REQUEST_CODE_NORMAL : Constants.REQUEST_CODE_DISABLE;

            if (!isFromLockScreen) {
                verifyIntent.putExtra("FROM_SETTING_INTENT_TO_DISABLE_PIN", true);
            }
        } else {
            requestCode = Constants.REQUEST_CODE_ENABLE;
        }
        // The PIN screen's answer arrives in this activity's onActivityResult with the request
        // code chosen above. Only the disable-from-settings case sends an extra.
        activity.startActivityForResult(verifyIntent, requestCode);
    }

    /**
     * Deletes stored signatures only when some exist. Errors are logged, not rethrown, so the
     * logout paths that call this continue even when files cannot be removed.
     */
    private static void deleteSignature(Context mContext, SignatureFileManager signatureFileManager) {
        try {
            if (signatureFileManager.hasSignatures(mContext)) {
                signatureFileManager.deleteAllSignatures(mContext);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Appends every entry of array to view in order, replacing the entry at doubleColorTextIndex
     * with a bold, underlined copy in colorId. For {"No account? ", "Sign up"} with index 1, the
     * first part is added plain and "Sign up" styled. Existing text in the view is kept, because
     * append is used rather than setText.
     */
    public static TextView doubleColorText(TextView view, int doubleColorTextIndex, String[] array, String colorId) {
        // getColoredSpanned wraps the text in font and b tags, and Html.fromHtml turns those into
        // color and bold spans. Any '<' or '&' in the text is therefore parsed as markup.
        SpannableString ssLogin = new SpannableString(Html.fromHtml(getColoredSpanned(array[doubleColorTextIndex], colorId)));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Apply bold
        // The bold and underline spans cover the whole styled segment, from index 0 to its length.
        ssLogin.setSpan(boldSpan, 0, ssLogin.length(), 0);
        ssLogin.setSpan(new UnderlineSpan(), 0, ssLogin.length(), 0);
        for (int i = 0; i < array.length; i++) {
            if (i == doubleColorTextIndex) {
                view.append(ssLogin);
            } else {
                view.append(array[i]);
            }
        }

        return view;
    }

    /**
     * Resolves the API base URL by trying CURRENT_REGION, then DEFAULT_REGION, then a fixed host.
     * A region is used only when its row exists and its api domain is non-empty. A system
     * property, when set, replaces the host in every branch. Each successful branch ends in
     * /api/app/idee/, and any exception returns "".
     */
    public static String getBaseUrl(Context mContext) {
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
        DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
        String baseUrl;
        try {
            // First check if we have a CURRENT_REGION set
            String currentRegion = encryptedPrefs.getString2(mContext, "CURRENT_REGION");
            // containsKey covers a key that was never written. The null and empty checks cover a
            // key that was cleared to "", as logout does.
            if (encryptedPrefs.containsKey("CURRENT_REGION", mContext) &&
                    currentRegion != null && !currentRegion.isEmpty()) {
                // Get the region from database using CURRENT_REGION
                Region region = databaseHelperDashBoardInfo.getRegion(currentRegion);
                if (region != null && region.getDomains() != null &&
                        region.getDomains().getApi() != null &&
                        !region.getDomains().getApi().isEmpty()) {
                    baseUrl = buildBaseUrl(region);
                    return baseUrl;
                } else {
                    // If CURRENT_REGION doesn't exist in database, clear it and fall back
                    encryptedPrefs.remove2(mContext, "CURRENT_REGION");
                }
            }

            // Fall back to DEFAULT_REGION logic if CURRENT_REGION not set
            String defaultRegion = encryptedPrefs.getString2(mContext, "DEFAULT_REGION");
            if (defaultRegion != null && !defaultRegion.isEmpty()) {
                Region region = databaseHelperDashBoardInfo.getRegion(defaultRegion);
                if (region != null && region.getDomains() != null &&
                        region.getDomains().getApi() != null &&
                        !region.getDomains().getApi().isEmpty()) {
                    baseUrl = buildBaseUrl(region);
                    return baseUrl;
                }
            }

            // If we get here, no API URL was available
            baseUrl = System.getProperty("id123.api.origin", "https://api.service.example") + "/api/app/idee/";
            return baseUrl;
        } catch (Exception e) {
            baseUrl = "";
        }
        return baseUrl;
    }

    // Helper method to build the base URL from a Region object
    private static String buildBaseUrl(Region region) {
        return System.getProperty("id123.api.origin", "https://" + region.getDomains().getApi()) + "/api/app/idee/";
    }

    /**
     * Encodes the bitmap as PNG, then shrinks it with largerByteCompress until the bytes fit that
     * method's limit. A null bitmap returns null instead of throwing.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect. The size shrinks only through
        // the scaling loop in largerByteCompress.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return largerByteCompress(stream.toByteArray());
    }

    /**
     * Processes and navigates to SSO URL with state and return deep link
     *
     * @param context        Context
     * @param encryptedPrefs Encrypted preferences instance
     * @param ssoUrl         Base SSO URL
     * @apiNote Creates full SSO URL with state and deep link, stores state in preferences
     */
    private static void handleSSOUrl(Context context, EncryptedPrefs encryptedPrefs, String ssoUrl) {
        // Builds the create-card return link and saves the extracted state before opening the URL,
        // so the state is already stored when the external flow starts.
        String fullUrl = ssoUrl + "&state=" +
                Utils.createStateForDeeplink() + "&dl=" +
                context.getResources().getString(StringIds2.deep_link_scheme) + "://sso/create-card";

        String[] parts = fullUrl.split("&state=");
        // With fewer than two parts the state cannot be found. The URL is then not opened at all,
        // and only a log line is written.
        if (parts.length >= 2) {
            String stateValue = parts[1].split("&dl=")[0];
            encryptedPrefs.putString2(context, "STATE_VALUE", stateValue);
            Utils.callBrowserOrAppByLink(context, fullUrl);
        } else {
            Timber.e("Failed to extract state from the SSO URL");
        }
    }

    /**
     * Handles user logout process and cleanup
     *
     * @param mContext        Context
     * @param message         Toast message to display
     * @param encryptedPrefs  Encrypted preferences instance
     * @param showToastMessage Whether to show toast message
     * @apiNote Clears user data, preferences and database
     */
    public static void logOutSuccess(Activity mContext, String message, EncryptedPrefs encryptedPrefs, boolean showToastMessage) {
        // Full logout. It removes signatures, the cache, per-card images, every listed database
        // table, the sign-in session and the internal files directory, then resets flags and opens
        // WelcomeAddIdCard. Any exception skips the remaining steps and is only logged.
        try {
            if (showToastMessage)
                showToastMessage(message, mContext, false);

            SignatureFileManager signatureFileManager = new SignatureFileManager();
            deleteSignature(mContext, signatureFileManager);

            encryptedPrefs.remove2(mContext, "SUCCESS_DASHBOARD");
            encryptedPrefs.migrateLegacyPreferences(mContext);

            // Runs after migrateLegacyPreferences, so the SUCCESS_TUTORIAL value written here is
            // the one left in place.
            storeSharedPreferenceForTutorialInLogOut(mContext);
            deleteCache(mContext);
            DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
            try {
                // Card IDs must be read before deleteAllDatabaseTables below empties the card
                // table. Each ID names an image at <files dir>/<cardId>.png.
                ArrayList<Card> cardArrayList = databaseHelperDashBoardInfo.getCardInfoData(encryptedPrefs.getString2(mContext, "DEFAULT_REGION"));
                if (!cardArrayList.isEmpty()) {
                    for (Card dashboardCard : cardArrayList) {
                        final String imgUrl = mContext.getFilesDir().getPath() + File.separator + dashboardCard.getCardId() + ".png";
                        final Uri imageUri = Uri.parse("file://" + imgUrl);
                        // The do/while(false) block lets break skip a card whose parsed path is
                        // null without leaving the loop over cards.
                        do {
                            if (imageUri.getPath() == null) {
                                break;
                            }
                            final File file = new File(imageUri.getPath());
                            if (file.exists()) {
                                if (!file.delete()) {
                                    Timber.d("logOutSuccessFailed to delete signature file: %s", file.getAbsolutePath());
                                }
                            }
                        } while (false);
                    }
                }
                // CURRENT_REGION is set to "" rather than removed. getBaseUrl, getBaseInfoUrl and
                // getRegion all treat an empty value like a missing one.
                encryptedPrefs.putString2(mContext, "CURRENT_REGION", "");
            } catch (Exception e) {
                Timber.e(e);
            }

            AppState.getSharedInstance().setExported(false);
            // Must follow the card image loop above, which needed the card table to find the image
            // files. The helper is closed only after all of its tables are cleared.
            deleteAllDatabaseTables(mContext);
            databaseHelperDashBoardInfo.close();
            SignInManager.INSTANCE.signOut();

            // startService skips the widget service on Android 8 and later when the app is in the
            // background. An exception it throws ends this method through the outer catch.
            startService(mContext);
            // Deletes the whole internal files directory, which also removes any card image the
            // loop above failed to delete.
            deleteFolder(mContext);
            encryptedPrefs.putBoolean2(mContext, "NOTIFICATION_POPUP", false);
            Constants.actionEnum = ActionEnum.NONE;
            // startActivityFinishAfterLogout calls finishAffinity, which closes this activity and
            // those below it in the task, so Back cannot return to signed-in screens.
            startActivityFinishAfterLogout(mContext, WelcomeAddIdCard.class);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Initiates SSO login process for creating a new card
     *
     * @param context             Context
     * @param position            Selected organization position
     * @param organisationResponseEvent Organization search response event
     * @param encryptedPrefs      Encrypted preferences instance
     * @return SSO login URL or empty string if error occurs
     * @apiNote Creates secure SSO URL with state and deep link parameters
     */
    public static String loginCreateCardSSO(Context context,
                                            int position,
                                            OrganisationSearchSuccess organisationResponseEvent,
                                            EncryptedPrefs encryptedPrefs) {
        // Returns the create-card SSO URL for the organization at position without opening it.
        // Only the organization-level SSO URL is used here, while the list overload first tries
        // the first card's URL. Each rejected input is logged and returns "".
        String url = "";
        try {
            // position must satisfy 0 <= position < organizations.size(). With three
            // organizations, 3 or -1 is rejected before any lookup.
            if (organisationResponseEvent == null ||
                    organisationResponseEvent.getResponse() == null ||
                    organisationResponseEvent.getResponse().organizations == null ||
                    position < 0 ||
                    position >= organisationResponseEvent.getResponse().organizations.size()) {
                Timber.e("Invalid organisationResponseEvent data or position out of bounds");
                return url;
            }

            Organization organization = organisationResponseEvent.getResponse().organizations.get(position);
            if (organization == null) {
                Timber.e("Organization at position %d is null", position);
                return url;
            }

            String ssoUrl = organization.getSsoUrl();

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                Timber.e("SSO URL is missing for organization at position %d", position);
                return url;
            }

            String fullUrl = ssoUrl + "&state=" +
                    createStateForDeeplink() + "&dl=" +
                    context.getResources().getString(StringIds2.deep_link_scheme) + "://sso/create-card";
            // url is assigned before the state is extracted, so the built URL is returned even if
            // storing the state throws.
            url = fullUrl;

            String[] parts = fullUrl.split("&state=");
            if (parts.length >= 2) {
                String stateValue = parts[1].split("&dl=")[0];
                encryptedPrefs.putString2(context, "STATE_VALUE", stateValue);
            } else {
                Timber.e("Failed to extract state from SSO URL");
            }
        } catch (Exception e) {
            Timber.e(e, "Error in loginCreateCardSSO");
        }
        return url;
    }

    /**
     * Initiates SSO login with existing SSO URL from organization
     *
     * @param context      Context
     * @param organization Organization object
     * @param encryptedPrefs Encrypted preferences instance
     * @apiNote Creates secure SSO URL with state and deep link parameters using organization's SSO URL
     */
    public static void loginCreateCardSSOWithSSOUrl(Context context, Organization organization, EncryptedPrefs encryptedPrefs) {
        // Prefers the first card's SSO setting and falls back to the organization URL. Unlike the
        // variants that return a URL, this one opens the link itself through handleSSOUrl. A null
        // organization reaches the else branch and only logs.
        try {
            String ssoUrl = null;

            if (organization != null && organization.getCards() != null && !organization.getCards().isEmpty()) {
                OrgCard orgCard = organization.getCards().get(0);
                if (orgCard != null && orgCard.getSsoSettings() != null && orgCard.getSsoSettings().getSsoUrl() != null) {
                    ssoUrl = orgCard.getSsoSettings().getSsoUrl().toString();
                }
            }

            // The organization URL is used only when no card URL was found, meaning ssoUrl is
            // still null. A card URL that exists but is empty is passed on as it is.
            if (ssoUrl == null && organization != null && organization.getSsoUrl() != null && !organization.getSsoUrl().isEmpty()) {
                ssoUrl = organization.getSsoUrl();
            }

            if (ssoUrl != null) {
                handleSSOUrl(context, encryptedPrefs, ssoUrl);
            } else {
                Timber.e("SSO URL is missing from both card and organization");
            }
        } catch (Exception e) {
            Timber.e(e, "Error in loginCreateCardSSOWithSSOUrl");
        }
    }

    /**
     * Initiates SSO login process for an organization
     *
     * @param context            Context
     * @param cardIssueSuccessEvent Card issue response event
     * @param encryptedPrefs     Encrypted preferences instance
     * @apiNote Creates secure SSO URL with state and deep link, stores organization ID
     */
    public static void loginSSO(Context context,
                                CardIssueSuccess cardIssueSuccessEvent,
                                EncryptedPrefs encryptedPrefs) {
        // Sign-in flow for a newly issued card. It saves the institute, template and API token
        // under the SSO_* keys, builds the sign-in return link with a fresh state, saves the state
        // and opens the URL. Nothing happens when the response has no SSO URL. A null anywhere in
        // the response chain throws and is only logged.
        try {
            if (cardIssueSuccessEvent.getResponse().getSsoSettings().getSsoUrl() != null) {
                encryptedPrefs.putString2(context, "SSO_INSTITUTE_ID", cardIssueSuccessEvent.getResponse().getInstituteId());
                encryptedPrefs.putString2(context, "SSO_TEMPLATE_ID", cardIssueSuccessEvent.getResponse().getCard().getCardTemplateId());
                // These are the three keys that setNullSsoData removes.
                encryptedPrefs.putString2(context, "SSO_API_TOKEN", cardIssueSuccessEvent.getResponse().getCard().getApiToken());

                String mUrl = cardIssueSuccessEvent.getResponse().getSsoSettings().getSsoUrl() + "&state="
                        + createStateForDeeplink() + "&dl=" + context.getResources().getString(StringIds2.deep_link_scheme) +
                        "://sso/sign-in&app=YOUR_APP_ID&sub-app=";

                String fullString = mUrl;
                String separator1 = "&state=";
                String separator2 = "&dl=";
                // The URL was just built with "&state=", so index 1 exists. The text before "&dl="
                // is the generated state.
                String stateValue = fullString.split(separator1)[1].split(separator2)[0];
                encryptedPrefs.putString2(context, "STATE_VALUE", stateValue);
                Utils.callBrowserOrAppByLink(context, mUrl);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Initiates SSO login process from an invitation
     *
     * @param context       Context
     * @param url           Base SSO URL
     * @param instituteId   Organization ID
     * @param templateId    Template ID
     * @param apiToken      API authentication token
     * @param encryptedPrefs Encrypted preferences instance
     * @apiNote Creates secure SSO URL with state and deep link, stores organization details
     */
    public static void loginSSOInvitation(Context context,
                                          String url,
                                          String instituteId,
                                          String templateId,
                                          String apiToken,
                                          EncryptedPrefs encryptedPrefs) {
        // Builds the same sign-in link as loginSSO, but takes the SSO values from the invitation
        // arguments. Because the open call comes after the if/else, the link is opened even when
        // the state could not be extracted.
        try {
            if (url == null || url.isEmpty()) {
                Timber.e("SSO URL is null or empty");
                return;
            }

            encryptedPrefs.putString2(context, "SSO_INSTITUTE_ID", instituteId);
            encryptedPrefs.putString2(context, "SSO_TEMPLATE_ID", templateId);
            encryptedPrefs.putString2(context, "SSO_API_TOKEN", apiToken);

            String mUrl = url + "&state="
                    + createStateForDeeplink() + "&dl="
                    + context.getResources().getString(StringIds2.deep_link_scheme)
                    + "://sso/sign-in&app=YOUR_APP_ID&sub-app=";

            String[] parts = mUrl.split("&state=");
            if (parts.length >= 2) {
                String stateValue = parts[1].split("&dl=")[0];
                encryptedPrefs.putString2(context, "STATE_VALUE", stateValue);
            } else {
                Timber.e("Failed to extract state from SSO URL");
            }

            Utils.callBrowserOrAppByLink(context, mUrl);

        } catch (Exception e) {
            Timber.e(e, "Error in loginSSOInvitation");
        }
    }

    /**
     * Initiates SSO login process for an organization using SSO URL
     *
     * @param context      Context
     * @param position     Selected organization position
     * @param organization Organization object
     * @param encryptedPrefs Encrypted preferences instance
     * @return SSO login URL or empty string if error occurs
     * @apiNote Creates secure SSO URL with state and deep link parameters
     */
    public static String loginSSOWithSSOUrl(Context context,
                                           int position,
                                           Organization organization,
                                           EncryptedPrefs encryptedPrefs) {
        // Requires at least one card: an organization without cards returns "" even if it has its
        // own SSO URL. The first card's URL wins, the organization URL is used when the card URL
        // is null or empty, and the result is returned rather than opened.
        String url = "";
        try {
            if (organization == null ||
                    organization.getCards() == null ||
                    organization.getCards().isEmpty()) {
                Timber.e("Invalid organization or no cards available");
                return url;
            }

            String ssoUrl = null;

            // If the first card is null, the next line throws. The catch logs it and the method
            // returns "".
            OrgCard orgCard = organization.getCards().get(0);

            if (orgCard.getSsoSettings() != null && orgCard.getSsoSettings().getSsoUrl() != null) {
                ssoUrl = orgCard.getSsoSettings().getSsoUrl().toString();
            }

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                ssoUrl = organization.getSsoUrl();
            }

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                Timber.e("SSO URL is missing for organization");
                return url;
            }

            String fullUrl = ssoUrl + "&state=" +
                    createStateForDeeplink() + "&dl=" +
                    context.getResources().getString(StringIds2.deep_link_scheme) +
                    "://sso/sign-in&app=YOUR_APP_ID&sub-app=";
            url = fullUrl;

            String[] parts = fullUrl.split("&state=");
            if (parts.length >= 2) {
                String stateValue = parts[1].split("&dl=")[0];
                encryptedPrefs.putString2(context, "STATE_VALUE", stateValue);
            } else {
                Timber.e("Failed to extract state from SSO URL");
            }
        } catch (Exception e) {
            Timber.e(e, "Error in loginSSOWithSSOUrl");
        }
        return url;
    }

    /**
     * Raises the stored COUNTER by one on each call. LAST_LAUNCH is written only when the new
     * count is 1, which is the first recorded launch. LAST_LAUNCH_DATE_TIMESTAMP is refreshed
     * every time with epoch milliseconds.
     */
    public static void mGetAppOpenedCount(EncryptedPrefs encryptedPrefs, Context context) {
        try {
            int count = encryptedPrefs.getInt2(context, "COUNTER");
            // The pre-increment stores and tests the new value, so a stored 0 becomes 1 here and
            // triggers the first-launch branch.
            encryptedPrefs.putInt(context, "COUNTER", ++count);
            if (count == 1) {
                DateFormats dateFormats = new DateFormats();
                String currentDate = dateFormats.getCurrentDate();
                encryptedPrefs.putString2(context, "LAST_LAUNCH", currentDate);
            }
            Date currentDate = new Date();
            encryptedPrefs.putLong2(context, "LAST_LAUNCH_DATE_TIMESTAMP", currentDate.getTime());
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs out of one region and keeps the others. It removes that region's token keys, its card
     * images, and its rows in the user, card and card-fields tables, and moves DEFAULT_REGION
     * elsewhere if needed. Per-region keys are the base name plus the region code, so region "us"
     * removes "AUTH_TOKENus".
     */
    public static void regionLogOutSuccess(Activity mContext, String message, EncryptedPrefs encryptedPrefs, String mRegion) {
        try {
            showToastMessage(message, mContext, true);
            SignatureFileManager signatureFileManager = new SignatureFileManager();

            deleteSignature(mContext, signatureFileManager);
            UtilsNew.INSTANCE.setCurrentSourceIdp(null);

            encryptedPrefs.remove2(mContext, "DEVICE_TOKEN" + mRegion);
            encryptedPrefs.remove2(mContext, "AUTH_TOKEN" + mRegion);
            encryptedPrefs.remove2(mContext, "USER_TOKEN" + mRegion);
            encryptedPrefs.remove2(mContext, "USER_PROFILE_PHOTO" + mRegion);

            deleteCache(mContext);

            DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo =
                    DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());

            try {
                // Card IDs are read before this region's card rows are deleted further down. Each
                // ID names an image at <files dir>/<cardId>.png.
                final ArrayList<Card> cardArrayList =
                        databaseHelperDashBoardInfo.getCardInfoData(mRegion);

                if (!cardArrayList.isEmpty()) {
                    for (Card dashboardCard : cardArrayList) {
                        final String imgUrl =
                                mContext.getFilesDir().getPath()
                                        + File.separator
                                        + dashboardCard.getCardId()
                                        + ".png";

                        final Uri imageUri = Uri.parse("file://" + imgUrl);

                        do {
                            if (imageUri.getPath() == null) {
                                break;
                            }

                            final File file = new File(imageUri.getPath());

                            if (file.exists()) {

                                final boolean isDeleted = file.delete();

                                if (!isDeleted) {
                                    Timber.d(
                                            "Failed to delete signature file: %s",
                                            file.getAbsolutePath()
                                    );
                                }
                            }

                        } while (false);
                    }
                }

            } catch (Exception e) {
                Timber.d(e, "Error while deleting card signatures");
            }

            try {
                // The email must be read before its user row is deleted, because the next check
                // compares it with the emails that remain.
                String primaryEmail =
                        databaseHelperDashBoardInfo.getUserEmail(mRegion);

                databaseHelperDashBoardInfo.deleteRecordFromTable(
                        "iDeeDashboardUserInfo",
                        mRegion
                );

                ArrayList<String> allEmailList =
                        databaseHelperDashBoardInfo.getAllEmailList();

                // The region row in this table is deleted only when no remaining user row has the
                // same email. Otherwise it is kept.
                if (!allEmailList.contains(primaryEmail)) {
                    databaseHelperDashBoardInfo.deleteRecordFromTable(
                            "iDeeDashboardLanleRiaInfo",
                            mRegion
                    );
                }

                databaseHelperDashBoardInfo.deleteRecordFromTable(
                        "iDeeDashboardCardFieldsJsonInfo",
                        mRegion
                );

                databaseHelperDashBoardInfo.deleteRecordFromTable(
                        "iDeeDashboardCardInfo",
                        mRegion
                );
                // When the region being logged out is the default, whatever getFirstRegion returns
                // from the remaining data becomes the new DEFAULT_REGION.
                if (mRegion.equalsIgnoreCase(encryptedPrefs.getString2(mContext, "DEFAULT_REGION"))) {
                    String region = databaseHelperDashBoardInfo.getFirstRegion();
                    encryptedPrefs.putString2(mContext, "DEFAULT_REGION", region);
                }
                // A region logout sets this flag to true, while the full logout in logOutSuccess
                // sets it to false.
                AppState.getSharedInstance().setExported(true);
                // startService is declared to throw. A failure here is caught by this inner block,
                // so the deletions made above stay in place.
                startService(mContext);

            } catch (Exception e) {
                Timber.d(e, "Error while handling database operations");
            }

        } catch (Exception e) {
            Timber.d(e, "Error during region logout process");
        }
    }

    /**
     * context must be a FragmentActivity, or the cast throws. The notification is attached only
     * when a bundle is given. With a null bundle the fragment keeps whatever arguments it already
     * had. The back-stack entry has no name.
     */
    public static void setFragment(Context context, Fragment fragment, Bundle bundle, Notification notification, String id) {
        FragmentActivity activity = (FragmentActivity) context;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            bundle.putParcelable("NOTIFICATION_MODEL", notification);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Packs the card-issue data into bundle under fixed keys, with the position as a decimal
     * string (position 2 is stored as "2"), so the receiver must read it back as a String. bundle
     * must not be null. The back-stack entry is named backStrName.
     */
    public static void setIssueCardResponseFragment(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, int selectDataPosition, CardInfoCard cardInfoCard, Card card, String apiToken, boolean isCreateCard, boolean isDeepLink) {
        fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
        fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString("SELECT_DATA_POSITION", String.valueOf(selectDataPosition));
        bundle.putParcelable("CARD_INFO_CARD", cardInfoCard);
        bundle.putParcelable("CARD", card);
        bundle.putString("API_TOKEN", apiToken);
        bundle.putBoolean("ADD_CARD", isCreateCard);
        bundle.putBoolean("IS_DEEP_LINK", isDeepLink);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.commit();
    }

    public static void setNullSsoData(Context mContext, EncryptedPrefs encryptedPrefs) {
        // Removes the three values that loginSSO, loginSSOInvitation and the list-based
        // loginSSOWithSSOUrl store. STATE_VALUE is left in place.
        encryptedPrefs.remove2(mContext, "SSO_INSTITUTE_ID");
        encryptedPrefs.remove2(mContext, "SSO_API_TOKEN");
        encryptedPrefs.remove2(mContext, "SSO_TEMPLATE_ID");
    }

    public static void setResultActivity(Activity activity) {
        // Sets RESULT_OK with an empty intent before finishing, so the caller's onActivityResult
        // gets OK and no extras.
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    /**
     * Sets app theme based on user preference and Android version
     * Supports system default and manual light/dark mode selection
     * @param encryptedPrefs Encrypted preferences instance
     * @param context Context
     */
    public static void setTheme(EncryptedPrefs encryptedPrefs, Context context) {
        // initPreferences runs for any context, but the night mode and status bar are changed only
        // when the context is an Activity.
        try {
            encryptedPrefs.initPreferences(context);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Below Android 9 the app is always light: night mode is off, the status-bar icons
                // are dark, and the status bar is white.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    activity.getWindow().setStatusBarColor(Color.WHITE);

                } else {
                    // From Android 9 on, a missing choice or DARK_MODE_SYSTEM_DEFAULT set to true
                    // follows the system. Otherwise DARK_MODE picks dark or light.
                    // setDefaultNightMode applies to the whole process, not only to this activity.
                    if (encryptedPrefs.containsKey("DARK_MODE_SYSTEM_DEFAULT", context)) {
                        if (!encryptedPrefs.getBoolean2(context, "DARK_MODE_SYSTEM_DEFAULT")) {
                            if (encryptedPrefs.getBoolean2(context, "DARK_MODE")) {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            } else {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            }
                        } else {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        }
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Error occurred while setting the app theme");
        }
    }

    /**
     * Shows an alert when the intent extra STATE_BUNDLE_VALUE differs, ignoring case, from the
     * preference stored under the same key. No dialog appears when there are no extras, or when
     * the extra is null, empty or the text "null" as isNull defines it. The listener callbacks do
     * nothing.
     */
    public static void showDialogBoxWhenSSOStateInvalid(Activity activity, EncryptedPrefs encryptedPrefs) {

        if (activity.getIntent().getExtras() != null) {
            String urlStateValue = activity.getIntent().getExtras().getString("STATE_BUNDLE_VALUE");

            if (!Utils.isNull(urlStateValue)) {
                if (!encryptedPrefs.getString2(activity, "STATE_BUNDLE_VALUE").equalsIgnoreCase(urlStateValue)) {
                    new DialogBox(
                            activity,
                            activity.getResources().getString(StringIds2.alert_title),
                            activity.getResources().getString(StringIds2.sso_state_invalid_message),
                            activity.getResources().getString(StringIds2.ok_button),
                            new IDialogBoxListener() {
                                @Override
                                public void onDialogOkPressed() {
                                }

                                @Override
                                public void onDialogCancelPressed() {
                                }

                                @Override
                                public void getInputData(CharSequence mInputText) {
                                }

                                @Override
                                public void getListSelectData(int id, String selectData, String name, Organization organization) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Adds both key/value pairs only when bundle is non-null. With a null bundle the activity
     * starts with no extras. The calling activity keeps running.
     */
    public static void startActivity(Activity mContext, Class aClass, Bundle bundle, String key, String value, String key2, String value2, boolean isFinish) {
        Intent homeIntent = new Intent(mContext, aClass);
        if (bundle != null) {
            bundle.putString(key, value);
            bundle.putString(key2, value2);
            homeIntent.putExtras(bundle);
        }
        mContext.startActivity(homeIntent);
    }

    /**
     * Starts aClass with no extras. The result arrives in mContext's onActivityResult under
     * requestCode.
     */
    public static void startActivityResult(Activity mContext, Class aClass, int requestCode, boolean isFinish) {
        Intent openCamera = new Intent(mContext, aClass);
        mContext.startActivityForResult(openCamera, requestCode);
    }

    public static void storeTokensInSharedPreference(Context mContext, VerifyEmailResponseEvent verifyEmailResponseEvent, EncryptedPrefs encryptedPrefs) {
        // Writes the plain keys without a region suffix, unlike the suffixed keys that
        // regionLogOutSuccess removes.
        encryptedPrefs.putString2(mContext, "USER_TOKEN", verifyEmailResponseEvent.getResponse().getUserToken());
        encryptedPrefs.putString2(mContext, "DEVICE_TOKEN", verifyEmailResponseEvent.getResponse().getDeviceToken());

    }

    /***
     * Used when the account is linked to another device: if more than one user row is stored, only the
     * current region is logged out; otherwise the user is fully logged out.
     * */
    @SuppressLint("StringFormatInvalid")
    public static void unLinkDeviceFromOtherDevice(Context mContext, EncryptedPrefs encryptedPrefs, String message, String mDeviceName) {
        // mContext must be an Activity. If the cast fails, the catch logs it and nothing else
        // happens. The text shown to the user, and passed to regionLogOutSuccess, is mDeviceName.
        try {
            Activity mActivity = (Activity) mContext;
            DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
            long rowCount = databaseHelperDashBoardInfo.getRowCount("iDeeDashboardUserInfo");

            if (rowCount > 1) {
                regionLogOutSuccess(mActivity, mDeviceName, encryptedPrefs, encryptedPrefs.getString2(mActivity, "DEFAULT_REGION"));
                try {
                    // finishAffinity closes the current task's activities, then the dashboard
                    // starts fresh for the regions still stored.
                    mActivity.finishAffinity();
                    mActivity.startActivity(new Intent(mActivity, DashboardNativeActivity.class));
                } catch (Exception e) {
                    Timber.e(e, "Error navigating to DashboardNativeActivity");
                }
            } else {
                showToastMessage(mDeviceName, mActivity, true);

                // This branch clears the dashboard flag, signs out and empties all listed tables.
                // It does not run the cache, signature and files-directory cleanup that
                // logOutSuccess performs.
                encryptedPrefs.remove2(mActivity, "SUCCESS_DASHBOARD");
                encryptedPrefs.migrateLegacyPreferences(mActivity);

                Analytics.logEvent(Analytics.LOGOUT_EVENT, "cause", "Device not found");
                Analytics.flush();
                storeSharedPreferenceForTutorialInLogOut(mContext);
                SignInManager.INSTANCE.signOut();

                deleteAllDatabaseTables(mContext);
                // The helper is closed after its tables are emptied and before the welcome screen
                // is started.
                databaseHelperDashBoardInfo.close();
                mActivity.finishAffinity();
                startActivityFinish(mActivity, WelcomeAddIdCard.class, null, false);
            }
        } catch (Exception e) {
            Timber.e(e, "Error in unLinkDeviceFromOtherDevice");
        }
    }

    /**
     * emailID is treated as a token, and its "email" claim is compared with the stored alternate
     * emails plus EMAIL_ID. Only a claim missing from that list starts a profile update, which
     * sends the token with source "sso" and the add-alternate-email action. The return value says
     * whether that request was started, not whether it succeeded.
     */
    public static boolean userProfileUpdatePost(Context mContext, EncryptedPrefs encryptedPrefs, String emailID, LoginView loginView) throws Exception {
        boolean isNewEmail = false;
        ArrayList<String> mAlternateEmailIdArray = encryptedPrefs.getStringList("ALTERNATE_EMAILS");
        if (mAlternateEmailIdArray == null) {
            mAlternateEmailIdArray = new ArrayList<>();
        }
        // The primary email is added so that a token carrying the current primary address also
        // counts as known and sends no update.
        mAlternateEmailIdArray.add(encryptedPrefs.getString2(mContext, "EMAIL_ID"));
        String emailDecodeFromToken = JwtParser.INSTANCE.getClaim(emailID, "email");

        if (!mAlternateEmailIdArray.contains(emailDecodeFromToken)) {
            UserProfileBody.UserProfileBodyBuilder userProfileBodyBuilder = new UserProfileBody.UserProfileBodyBuilder();
            UserProfileBody userProfileBody = userProfileBodyBuilder.setToken(emailID).setSource("sso").build();

            ProfileUpdateInteractor profileUpdateInteractor = new ProfileUpdateInteractor();
            profileUpdateInteractor.updateProfile(
                    mContext,
                    "YOUR_APP_ID",
                    getVersionCodeName(mContext, false),
                    mContext.getResources().getString(StringIds2.request_client_name),
                    encryptedPrefs.getString2(mContext, "USER_TOKEN"),
                    encryptedPrefs.getString2(mContext, "DEVICE_TOKEN"),
                    ActionEnum.ADD_ALTERNATE_EMAIL.getActionName(),
                    userProfileBody,
                    null,
                    null,
                    null,
                    loginView,
                    encryptedPrefs.getString2(mContext, "DEFAULT_REGION"),
                    null
            );
            isNewEmail = true;
        }
        return isNewEmail;
    }

    /**
     * The three-pair form of callFragmentWithPassData. Keys are written in order, so a repeated
     * key keeps the last value given.
     */
    public static void callFragmentWithPassData(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, String key, String value, String key2, String value2, String key3, String value3) {
        fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
        fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString(key, value);
        bundle.putString(key2, value2);
        bundle.putString(key3, value3);
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /***
     * Appends the text in red with a normal style span
     * */
    public static void doubleColorText(String passwordText, TextView forgotPassText) {
        // StyleSpan combines its style with any style already present, so NORMAL leaves in place
        // the bold from the b tag that getColoredSpanned adds.
        SpannableString ssPassword = new SpannableString(Html.fromHtml(getColoredSpanned(passwordText, "#CD1414")));
        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
        ssPassword.setSpan(boldSpan, 0, ssPassword.length(), 0);
        forgotPassText.append(ssPassword);
    }

    /**
     * Looks up regionCode directly, without reading any preference. A missing region or null
     * domains throws inside the try, and the fixed fallback host is used instead.
     */
    public static String getBaseUrl(Context mContext, String regionCode) {
        DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
        Region region;
        Domains domains1;
        try {
            region = databaseHelperDashBoardInfo.getRegion(regionCode);
            domains1 = region.getDomains();
            return System.getProperty("id123.api.origin", "https://" + Objects.requireNonNull(domains1).getApi()) + "/api/app/idee/";
        } catch (Exception e) {
            Timber.e(e);
            return System.getProperty("id123.api.origin", "https://api.service.example") + "/api/app/idee/";
        }
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks. The stream is not closed here, so the
     * caller still owns it. An empty stream returns a zero-length array.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Initiates SSO login process for an organization
     *
     * @param mContext           Context
     * @param selectDataPosition Position in organization list
     * @param organizations      List of organizations
     * @param encryptedPrefs     Encrypted preferences instance
     * @apiNote Creates secure SSO URL with state and deep link, stores the state value
     */
    public static String loginCreateCardSSO(Context mContext,
                                            int selectDataPosition,
                                            ArrayList<Organization> organizations,
                                            EncryptedPrefs encryptedPrefs) {
        // The list-based create-card URL builder. Unlike the event-based overload, it tries the
        // first card's SSO URL before the organization's, and it returns the URL rather than
        // opening it.
        String url = "";
        try {
            if (organizations == null ||
                    selectDataPosition < 0 ||
                    selectDataPosition >= organizations.size()) {
                Timber.e("Invalid organizations list or position out of bounds");
                return url;
            }

            Organization organization = organizations.get(selectDataPosition);
            if (organization == null) {
                Timber.e("Organization at position %d is null", selectDataPosition);
                return url;
            }

            String ssoUrl = null;

            if (organization.getCards() != null &&
                    !organization.getCards().isEmpty() &&
                    organization.getCards().get(0) != null &&
                    organization.getCards().get(0).getSsoSettings() != null &&
                    organization.getCards().get(0).getSsoSettings().getSsoUrl() != null) {
                ssoUrl = organization.getCards().get(0).getSsoSettings().getSsoUrl().toString();
            }

            // Only a null card URL falls back to the organization URL. An empty card URL stays and
            // is rejected by the next check, which returns "".
            if (ssoUrl == null) {
                ssoUrl = organization.getSsoUrl();
            }

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                Timber.e("SSO URL is missing for organization at position %d", selectDataPosition);
                return url;
            }

            String fullUrl = ssoUrl + "&state=" +
                    createStateForDeeplink() + "&dl=" +
                    mContext.getResources().getString(StringIds2.deep_link_scheme) + "://sso/create-card";
            url = fullUrl;

            String[] parts = fullUrl.split("&state=");
            if (parts.length >= 2) {
                String stateValue = parts[1].split("&dl=")[0];
                encryptedPrefs.putString2(mContext, "STATE_VALUE", stateValue);
            } else {
                Timber.e("Failed to extract state from SSO URL");
            }
        } catch (Exception e) {
            Timber.e(e, "Error in loginCreateCardSSO");
        }
        return url;
    }

    /**
     * The event-based sign-in URL builder, using only the organization-level SSO URL. position is
     * bounds-checked as in loginCreateCardSSO, and the URL is returned for the caller to open.
     */
    public static String loginSSOWithSSOUrl(Context context,
                                           int position,
                                           OrganisationSearchSuccess organisationResponseEvent,
                                           EncryptedPrefs encryptedPrefs) {
        String url = "";
        try {
            if (organisationResponseEvent == null ||
                    organisationResponseEvent.getResponse() == null ||
                    organisationResponseEvent.getResponse().organizations == null ||
                    position < 0 ||
                    position >= organisationResponseEvent.getResponse().organizations.size()) {
                Timber.e("Invalid organisationResponseEvent data or position out of bounds");
                return url;
            }

            Organization organization = organisationResponseEvent.getResponse().organizations.get(position);
            if (organization == null) {
                Timber.e("Organization at position %d is null", position);
                return url;
            }

            String ssoUrl = organization.getSsoUrl();

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                Timber.e("SSO URL is missing for organization at position %d", position);
                return url;
            }

            String fullUrl = ssoUrl + "&state=" +
                    createStateForDeeplink() + "&dl=" +
                    context.getResources().getString(StringIds2.deep_link_scheme) +
                    "://sso/sign-in&app=YOUR_APP_ID&sub-app=";
            url = fullUrl;

            String[] parts = fullUrl.split("&state=");
            if (parts.length >= 2) {
                String stateValue = parts[1].split("&dl=")[0];
                encryptedPrefs.putString2(context, "STATE_VALUE", stateValue);
            } else {
                Timber.e("Failed to extract state from SSO URL");
            }
        } catch (Exception e) {
            Timber.e(e, "Error in loginSSOWithSSOUrl");
        }
        return url;
    }

    /**
     * Attaches the organization model only when a bundle is given. The back-stack entry is named
     * backStrName. No accessibility announcement is made here.
     */
    public static void setFragment(Context context, Fragment fragment, String backStrName, Bundle bundle, Organization model) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            bundle.putParcelable("ORGANIZATION_MODEL", model);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Like the first setIssueCardResponseFragment, but also stores the organization model and card
     * name, and does not set IS_DEEP_LINK. bundle must not be null.
     */
    public static void setIssueCardResponseFragment(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, int selectDataPosition, Organization model, CardInfoCard cardInfoCard, Card card, String apiToken, boolean isCreateCard, String mCARD_NAME) {
        fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
        fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString("SELECT_DATA_POSITION", String.valueOf(selectDataPosition));
        bundle.putParcelable("ORGANIZATION_MODEL", model);
        bundle.putString("CARD_NAME", mCARD_NAME);

        bundle.putParcelable("CARD_INFO_CARD", cardInfoCard);
        bundle.putParcelable("CARD", card);
        bundle.putString("API_TOKEN", apiToken);
        bundle.putBoolean("ADD_CARD", isCreateCard);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.commit();
    }

    /**
     * Returns the caller's intent with RESULT_OK and finishes. A null intent means the receiver
     * gets no data.
     */
    public static void setResultActivity(Activity activity, Intent intent) {
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * The accessibility announcement comes from the calling activity's window after the launch
     * request, so the spoken text is onBackPress.
     */
    public static void startActivity(Activity mContext, Class aClass, Bundle bundle, String key, String value, boolean isFinish, String onBackPress) {
        Intent homeIntent = new Intent(mContext, aClass);
        if (bundle != null) {
            bundle.putString(key, value);
            homeIntent.putExtras(bundle);
        }
        mContext.startActivity(homeIntent);
        mContext.getWindow().getDecorView().announceForAccessibility(onBackPress);
        mContext.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * The key/value pair is added only when bundle is non-null. The result comes back under
     * requestCode.
     */
    public static void startActivityResult(Activity mContext, Class aClass, Bundle bundle, String key, String value, int requestCode, boolean isFinish) {
        Intent openCamera = new Intent(mContext, aClass);
        if (bundle != null) {
            bundle.putString(key, value);
            openCamera.putExtras(bundle);
        }
        mContext.startActivityForResult(openCamera, requestCode);
    }

    /***
     * Used when the account is linked to another device: if more than one user row is stored, only the
     * current region is logged out; otherwise the user is fully logged out after a short delay.
     * */
    @SuppressLint("StringFormatInvalid")
    public static void unLinkDeviceFromOtherDevice(Context mContext, EncryptedPrefs encryptedPrefs, String message, String mDeviceName, CoordinatorLayout coordinatorLayout) {
        // Makes the same decision as the overload above. In the single-row branch it shows a
        // snackbar through showMessage and delays the teardown by 1500 ms, so the message is
        // visible before the activity finishes.
        try {
            Activity mActivity = (Activity) mContext;
            DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
            long rowCount = databaseHelperDashBoardInfo.getRowCount("iDeeDashboardUserInfo");
            if (rowCount > 1) {
                regionLogOutSuccess(mActivity, mDeviceName, encryptedPrefs, encryptedPrefs.getString2(mActivity, "DEFAULT_REGION"));
                try {
                    mActivity.finishAffinity();
                    mActivity.startActivity(new Intent(mActivity, DashboardNativeActivity.class));
                } catch (Exception e) {
                    Timber.d(e, "Error navigating to DashboardNativeActivity");
                }
            } else {
                showMessage(mDeviceName, mActivity, true);
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread. The lambda keeps mActivity and the
                // helper alive until it runs.
                new Handler().postDelayed(() -> {
                    try {
                        encryptedPrefs.remove2(mActivity, "SUCCESS_DASHBOARD");
                        encryptedPrefs.migrateLegacyPreferences(mActivity);

                        Analytics.logEvent(Analytics.LOGOUT_EVENT, "cause", "Device not found");
                        Analytics.flush();
                        storeSharedPreferenceForTutorialInLogOut(mContext);
                        SignInManager.INSTANCE.signOut();
                        deleteAllDatabaseTables(mContext);
                        databaseHelperDashBoardInfo.close();
                        mActivity.finishAffinity();
                        startActivityFinish(mActivity, WelcomeAddIdCard.class, null, false);
                    } catch (Exception e) {
                        Timber.e(e, "Error during logout process");
                    }
                }, 1500);
            }
        } catch (Exception e) {
            Timber.e(e, "Error in unLinkDeviceFromOtherDevice");
        }
    }

    /**
     * The list-based sign-in URL builder. Along with STATE_VALUE, it stores the organization's
     * institute ID and the first card's template ID under the SSO_* keys.
     */
    public static String loginSSOWithSSOUrl(Context mContext, int selectDataPosition, ArrayList<Organization> organizations, EncryptedPrefs encryptedPrefs) {
        String url = "";
        try {
            if (organizations == null ||
                    selectDataPosition < 0 ||
                    selectDataPosition >= organizations.size()) {
                Timber.e("Invalid organizations list or position out of bounds");
                return url;
            }
            Organization organization = organizations.get(selectDataPosition);
            if (organization == null) {
                Timber.e("Organization at position %d is null", selectDataPosition);
                return url;
            }

            String ssoUrl = null;

            // Cards are optional here when looking for the URL, whereas the single-organization
            // overload returns "" when there are no cards.
            if (organization.getCards() != null &&
                    !organization.getCards().isEmpty()) {

                OrgCard card = organization.getCards().get(0);
                if (card != null &&
                        card.getSsoSettings() != null &&
                        card.getSsoSettings().getSsoUrl() != null) {
                    ssoUrl = card.getSsoSettings().getSsoUrl().toString();
                }
            }

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                ssoUrl = organization.getSsoUrl();
            }

            if (ssoUrl == null || ssoUrl.isEmpty()) {
                Timber.e("SSO URL is missing for organization at position %d", selectDataPosition);
                return url;
            }

            String fullUrl = ssoUrl + "&state=" +
                    createStateForDeeplink() + "&dl=" +
                    mContext.getResources().getString(StringIds2.deep_link_scheme) +
                    "://sso/sign-in&app=YOUR_APP_ID&sub-app=";
            url = fullUrl;

            String[] parts = fullUrl.split("&state=");
            if (parts.length >= 2) {
                String stateValue = parts[1].split("&dl=")[0];
                encryptedPrefs.putString2(mContext, "STATE_VALUE", stateValue);
                // url is already assigned, so an exception thrown by these writes still returns
                // the built URL through the catch.
                encryptedPrefs.putString2(mContext, "SSO_INSTITUTE_ID", organization.getInstituteId());

                encryptedPrefs.putString2(mContext,
                        "SSO_TEMPLATE_ID",
                        organization.getCards().get(0).getCardTemplateId());
            } else {
                Timber.e("Failed to extract state from SSO URL");
            }
        } catch (Exception e) {
            Timber.e(e, "Error in loginSSOWithSSOUrl");
        }
        return url;
    }

    /**
     * Also sets IS_FIELD_VALUE to true for the target fragment. Every value is written only when
     * bundle is non-null.
     */
    public static void setFragment(Context context, Fragment fragment, String backStrName, Bundle bundle, String position, String cardName, Organization model, String imagePath, String fromOnPicClick) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
        fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            bundle.putString("CARD_NAME", cardName);
            bundle.putString("SELECT_DATA_POSITION", position);
            bundle.putParcelable("ORGANIZATION_MODEL", model);
            bundle.putString("IMAGE_PATH", imagePath);
            bundle.putString("FROM_PIC", fromOnPicClick);
            bundle.putBoolean("IS_FIELD_VALUE", true);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Stores the card name and deep-link flag. Unlike the first two overloads, it makes no
     * accessibility announcement. bundle must not be null.
     */
    public static void setIssueCardResponseFragment(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, int selectDataPosition, Organization model, CardInfoCard cardInfoCard, Card card, String apiToken, boolean isCreateCard, String mCARD_NAME, boolean isDeepLink) {
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString("SELECT_DATA_POSITION", String.valueOf(selectDataPosition));
        bundle.putParcelable("ORGANIZATION_MODEL", model);
        bundle.putString("CARD_NAME", mCARD_NAME);

        bundle.putParcelable("CARD_INFO_CARD", cardInfoCard);
        bundle.putParcelable("CARD", card);
        bundle.putString("API_TOKEN", apiToken);
        bundle.putBoolean("ADD_CARD", isCreateCard);
        bundle.putBoolean("IS_DEEP_LINK", isDeepLink);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.commit();
    }

    /**
     * Passes bundle on unchanged as extras, adding no keys of its own.
     */
    public static void startActivity(Activity mContext, Class aClass, Bundle bundle, boolean isFinish, String onBackPress) {
        Intent homeIntent = new Intent(mContext, aClass);
        if (bundle != null) {
            homeIntent.putExtras(bundle);
        }
        mContext.startActivity(homeIntent);
    }

    /**
     * Both key/value pairs are added only when bundle is non-null. The result comes back under
     * requestCode.
     */
    public static void startActivityResult(Activity mContext, Class aClass, Bundle bundle, String vp1, String value, String vp2, String value1, int requestCode, boolean isFinish) {
        Intent openCamera = new Intent(mContext, aClass);
        if (bundle != null) {
            bundle.putString(vp1, value);
            bundle.putString(vp2, value1);
            openCamera.putExtras(bundle);
        }
        mContext.startActivityForResult(openCamera, requestCode);
    }

    /**
     * Stores the card and the creation/update flag only when bundle is non-null. The back-stack
     * entry is named backStrName.
     */
    public static void setFragment(Context context, Fragment fragment, String backStrName, Bundle bundle, boolean isCardCreationUpdate, Card card) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            bundle.putParcelable("CARD_MODEL", card);
            bundle.putBoolean("CARD_CREATION_UPDATE", isCardCreationUpdate);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds the first-step flag, access code and customer reference to the card-issue arguments, on
     * top of the fields of the previous overload.
     */
    public static void setIssueCardResponseFragment(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, int selectDataPosition, Organization model, CardInfoCard cardInfoCard, Card card, String apiToken, boolean isCreateCard, String mCARD_NAME, boolean isDeepLink, boolean isFirstStep, String accessCode, String customerRef) {
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString("SELECT_DATA_POSITION", String.valueOf(selectDataPosition));
        bundle.putParcelable("ORGANIZATION_MODEL", model);
        bundle.putString("CARD_NAME", mCARD_NAME);

        bundle.putParcelable("CARD_INFO_CARD", cardInfoCard);
        bundle.putParcelable("CARD", card);
        bundle.putString("API_TOKEN", apiToken);
        bundle.putBoolean("ADD_CARD", isCreateCard);
        bundle.putBoolean("IS_DEEP_LINK", isDeepLink);
        bundle.putBoolean("IS_FIRST_STEP", isFirstStep);
        bundle.putString("ACCESS_CODE", accessCode);
        bundle.putString("CUSTOMER_REF", customerRef);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.commit();
    }

    /**
     * Writes the deep-link and first-step flags but no CARD_NAME, so the receiver sees that key as
     * absent.
     */
    public static void setIssueCardResponseFragment(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, int selectDataPosition, Organization model, CardInfoCard cardInfoCard, Card card, String apiToken, boolean isCreateCard, boolean isDeepLink, boolean isFirstStep) {
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString("SELECT_DATA_POSITION", String.valueOf(selectDataPosition));
        bundle.putParcelable("ORGANIZATION_MODEL", model);

        bundle.putParcelable("CARD_INFO_CARD", cardInfoCard);
        bundle.putParcelable("CARD", card);
        bundle.putString("API_TOKEN", apiToken);
        bundle.putBoolean("ADD_CARD", isCreateCard);
        bundle.putBoolean("IS_DEEP_LINK", isDeepLink);
        bundle.putBoolean("IS_FIRST_STEP", isFirstStep);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.commit();
    }

    /**
     * Passes the asset text straight to loadUrl. If the asset cannot be read,
     * loadAssetTextAsString returns null, and that null is what gets passed.
     */
    private static void addOverlayScriptToWebPage(Context context, WebView webView) {
        String script = loadAssetTextAsString(context, "WebviewCardScriptForDisableClick.txt");
        webView.loadUrl(script);
    }

    /**
     * mContext must be an Activity, and a failed cast is caught by the outer try. The URL is first
     * opened with ACTION_VIEW so that an installed app or browser can handle it.
     */
    public static void callBrowserOrAppByLink(Context mContext, String mUrl) {
        try {
            Activity activity = (Activity) mContext;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Timber.tag("TAG").d("mUrl: " + mUrl);
            if (activity != null) {
                try {
                    intent.setData(Uri.parse(mUrl));
                    activity.startActivity(intent);
                } catch (Exception e) {

                    // When nothing can handle the URL, a store listing is chosen by the first
                    // matching substring, tested in the order written. A URL containing two of
                    // these words gets the earlier one's listing. A URL matching none uses the
                    // last branch.
                    if (mUrl.contains("athleteid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.athleteid"));

                    } else if (mUrl.contains("alumniid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.alumniid"));

                    } else if (mUrl.contains("hoaid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.hoaid"));

                    } else if (mUrl.contains("residentid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.residentid"));

                    } else if (mUrl.contains("responderid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.responderid"));

                    } else if (mUrl.contains("unionid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.unionid"));

                    } else if (mUrl.contains("professionalid")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.professionalid"));

                    } else if (mUrl.contains("id123")) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.mainapp"));

                    } else {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.alumniid"));
                    }
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Any failure to start, such as no app for the scheme, shows an "App not found" snackbar. For
     * a null activity the error is logged and nothing is shown, because showMessage returns early.
     */
    public static void callDeepLinkFromWebView(Activity activity, String deeplinkUrl) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(deeplinkUrl));
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            Timber.e(e);
            showMessage("App not found", activity, true);
        }
    }

    /**
     * Offers every app that handles mailto:, using each app's launcher intent rather than a
     * compose intent, so choosing one opens the app's main screen. The first match is the
     * chooser's base intent, and the others are added as EXTRA_INITIAL_INTENTS labeled with their
     * app names. With no handler, the web mail page opens.
     */
    public static void callEmailApplications(Context mContext) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
            final PackageManager pm = mContext.getPackageManager();
            final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            if (!resolveInfoList.isEmpty()) {
                // Use first item for main intent
                final Intent mainIntent = pm.getLaunchIntentForPackage(resolveInfoList.get(0).activityInfo.packageName);
                Intent chooserIntent = Intent.createChooser(mainIntent, "");
                List<LabeledIntent> intentList = new ArrayList<>();
                // Loop through rest to create additional labeled intents
                for (int i = 1; i < resolveInfoList.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    String packageName = resolveInfo.activityInfo.packageName;
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    // Add labeled intent
                    intentList.add(new LabeledIntent(launchIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                }

                // Convert intentList to array
                LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                // Ask Android to give us the results to our intent
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                mContext.startActivity(chooserIntent);
            } else {
                openGmailBrowser(mContext);
            }

        } catch (Exception e) {
            Timber.e(e);
            showMessage(mContext.getResources().getString(StringIds2.email_app_open_error), mContext, true);
        }
    }

    /**
     * supportModel is stored only when non-null, so the receiver must handle a missing
     * SUPPORT_MODEL. The other values are written whenever bundle exists.
     */
    public static void callFragmentForSupportBundle(Fragment fragment, FragmentActivity fragmentActivity, Bundle bundle, Support supportModel, String institutionName, String mCARD_STR_FEED_BACK, String backStrName, ArrayList<Support> contactModels) {
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            if (supportModel != null) {
                bundle.putParcelable("SUPPORT_MODEL", supportModel);
            }
            bundle.putString("INSTITUTION_NAME", institutionName);
            bundle.putString("CARD_FEED_BACK_URL", mCARD_STR_FEED_BACK);
            bundle.putParcelableArrayList("CONTACT_MODEL", contactModels);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * hashMap is stored as a Serializable under HASH_MAP_KEY. The isRemoveCurrent flag only
     * decides whether earlier back-stack entries are popped first.
     */
    public static void callFragmentWithHashMapPassData(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, HashMap<String, String> hashMap, boolean isRemoveCurrent) {
        if (isRemoveCurrent) {
            fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
            fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            bundle.putSerializable("HASH_MAP_KEY", hashMap);
            fragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(backStrName);
            fragmentTransaction.replace(ResourceIds.container, fragment);
            fragmentTransaction.commit();
        } else {
            fragmentActivity.getWindow().getDecorView().announceForAccessibility(backStrName);
            fragmentActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // popBackStack is asynchronous. Both pops are queued before the commit, so they run
            // first and remove up to two entries before the new fragment is pushed.
            fragmentManager.popBackStack();
            bundle.putSerializable("HASH_MAP_KEY", hashMap);
            fragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(backStrName);
            fragmentTransaction.replace(ResourceIds.container, fragment);
            fragmentManager.popBackStack();
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns silently when either argument is null. The fragment's class name is used as its tag,
     * so a visible fragment of the same class blocks a second copy, for example on a double tap.
     */
    public static void callFragmentWithoutBundle(Fragment fragment, FragmentActivity fragmentActivity, String backStrName) {
        if (fragmentActivity == null || fragment == null) return;

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        String fragmentName = fragment.getClass().getName();
        Fragment currentFragment = fragmentManager.findFragmentByTag(fragmentName);
        if (currentFragment == null || !currentFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ResourceIds.container, fragment, fragmentName);
            fragmentTransaction.addToBackStack(backStrName);
            // commitAllowingStateLoss does not throw after onSaveInstanceState. The trade-off is
            // that this change can be lost if the activity is later restored from saved state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the mail app named by the package when it is installed and has a launcher intent.
     * Otherwise the web mail page opens. Launch errors show a snackbar.
     */
    public static void callGmailApplication(Context mContext) {
        if (mContext != null) {
            if (isAppInstalled(mContext, "com.google.android.gm")) {
                try {
                    // Check for Gmail, if it is installed in user's phone by finding its package.
                    Intent isGmailAvailable = mContext.getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
                    if (isGmailAvailable != null) {
                        // Code to Open Gmail
                        mContext.startActivity(isGmailAvailable);
                    } else {
                        openGmailBrowser(mContext);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    showMessage(mContext.getResources().getString(StringIds2.gmail_open_error), mContext, true);
                }
            } else {
                openGmailBrowser(mContext);
            }
        }
    }

    /**
     * Opens the mail app named by the package when it is installed. Otherwise nothing happens, and
     * unlike callGmailApplication there is no web page to fall back to.
     */
    public static void callOutLookApplication(Context mContext) {
        if (isAppInstalled(mContext, "com.microsoft.office.outlook")) {
            try {
                // Check for OutLook, if it is installed in user's phone by finding its package.
                Intent isOutLookAvailable = mContext.getPackageManager().getLaunchIntentForPackage("com.microsoft.office.outlook");
                if (isOutLookAvailable != null) {
                    // Code to Open OutLook
                    mContext.startActivity(isOutLookAvailable);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

    }

    /**
     * Uppercases the first letter at the start and after each whitespace character, and leaves all
     * other characters as they are. Non-letters do not use up the capital: "3rd place" becomes
     * "3Rd Place", and "hELLO" becomes "HELLO", since only the first letter changes.
     */
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // continue skips the shared append below, so the uppercased letter is not added a
                // second time.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Each run of ASCII letters becomes one word, capitalized with the rest lowercased, and any
     * other character splits words. "hELLO wORLD" gives "Hello World", and "abc123def" gives
     * "Abc123Def". Accented letters fall outside [a-z] and pass through unchanged. A null str
     * throws.
     */
    public static String capitalizeFirstLetter(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        // regex to match first letter of each word
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(stringBuffer).toString();
    }

    /**
     * OR-ing into the current flags keeps any system-UI flags already set while adding the
     * light-status-bar flag, which asks for dark status-bar icons.
     */
    public static void changeWindowBarColor(View view, Activity activity, int color) {
        int currentVisibility = view.getSystemUiVisibility();// save current visibility settings
        view.setSystemUiVisibility(currentVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so that
     * flag is added first.
     */
    public static void changeWindowStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Only fetches the Crashlytics instance. The returned object is discarded, and no key or log
     * entry is set.
     */
    public static void checkCrashTracker() {
        FirebaseCrashlytics.getInstance();
    }

    /**
     * find succeeds on a single digit anywhere: "abc1" gives true and "abc" gives false. A null
     * input throws.
     */
    public static boolean containsNumber(String input) {
        // Regular expression to match any numeric characters
        String regex = "\\d+";

        // Compile regex
        Pattern pattern = Pattern.compile(regex);

        // Match the regex pattern with the input string
        Matcher matcher = pattern.matcher(input);

        // Return whether a match was found
        return matcher.find();
    }

    /**
     * Serializes the elements with a default Gson. A null list gives an empty JsonArray, not a
     * JSON null.
     */
    public static JsonArray convertArrayListIntoJsonArray(ArrayList<?> list) {
        if (list == null) {
            return new JsonArray();
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        JsonArray jsonArray;
        JsonElement jsonTree = gson.toJsonTree(list);
        jsonArray = jsonTree.getAsJsonArray();

        return jsonArray;
    }

    /**
     * Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, which the catch
     * turns into null. Valid Base64 that is not an image also gives null, because decodeByteArray
     * returns null for it.
     */
    public static Bitmap convertBase64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            Timber.d("Base64 string is null or empty");
            return null;
        }
        
        try {
            byte[] decodedBytes = Base64.decode(base64, 0);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            Timber.d(e, "Error converting Base64 to Bitmap");
            return null;
        }
    }

    /**
     * Always re-encodes as JPEG at quality 50, so any transparency and fine detail are lost.
     * Base64.DEFAULT inserts line breaks in the output.
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            Timber.d("Bitmap image is null");
            return null;
        }
        
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            Timber.d(e, "Error converting bitmap to Base64");
            return null;
        }
    }

    /**
     * Opens a blocking connection on the calling thread, so it must run off the main thread. On
     * the main thread the call fails with NetworkOnMainThreadException, which is logged, and null
     * is returned.
     */
    public static Bitmap convertImageUrlToBitmap(String mImageUrl) {
        try {
            URL url = new URL(mImageUrl);
            Bitmap photo = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            return photo;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Encodes the UTF-8 bytes with DEFAULT flags, so the output contains line breaks. A null text
     * is logged and returns "".
     */
    public static String convertStringToBase64(String text) {
        String base64 = "";

        try {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            base64 = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            Timber.e(e);
        }

        return base64;
    }

    /**
     * Parses yyyy-MM-ddTHH:mm:ss followed by a numeric zone offset such as +0530 into epoch
     * milliseconds. Unparsable or null input returns 0, which callers cannot tell apart from the
     * epoch itself. A new SimpleDateFormat is created on each call because that class is not
     * thread-safe.
     */
    public static long convertStringToTimestampMillis(String dateTimeString) {
        String format = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        try {
            Date date = dateFormat.parse(dateTimeString);
            return date != null ? date.getTime() : 0;
        } catch (ParseException | NullPointerException e) {
            Timber.e(e);
        }
        return 0;
    }

    /**
     * Returns the path of an emptied folder inside the app's files directory: the folder is
     * deleted recursively, then created again. The path is returned even if creating it failed. A
     * null context returns null.
     */
    public static String createFolder(Context context) {
        if (context == null) {
            Timber.d("Context is null. Cannot create folder.");
            return null;
        }

        // Get the default app-specific directory
        File appSpecificDir = context.getFilesDir();
        
        // Create a new folder in the app-specific directory
        File folder = new File(appSpecificDir, context.getResources().getString(StringIds2.folder_name));

        try {
            // Deleting first means every call starts with an empty folder and discards whatever an
            // earlier call left in it.
            deleteRecursive(folder);
        } catch (Exception e) {
            Timber.e(e);
        }

        if (!folder.exists()) {
            try {
                createFolderIfNotExists(folder.getAbsolutePath());
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        return folder.getAbsolutePath();
    }

    /**
     * mkdirs also creates any missing parent directories. The File is returned whether or not the
     * directory was created.
     */
    private static File createFolderIfNotExists(String folderPath) {
        File rootFile = new File(folderPath);

        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile;
    }

    /**
     * Produces a 64-character lowercase hex SHA-256 of the timestamp, the device ID and a random
     * part of two 64-bit values, so two calls in the same instant still differ. Any failure, such
     * as a null application context, is logged and returns "".
     */
    public static String createStateForDeeplink() {
        String stateString = "";

        try {
            // Get the current timestamp
            DateFormats dateFormats = new DateFormats();
            String timestamp = dateFormats.currentTimestamp();

            // Get the device ID
            DeviceID deviceID = new DeviceID();
            Context context = Id123Application.Companion.getContext();
            String deviceId = deviceID.getDeviceId(Objects.requireNonNull(context));

            // Random part keeps the state unpredictable
            String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());

            // Combine the timestamp, device ID and random part
            String combinedString = timestamp + deviceId + nonce;

            // Convert the combined string to SHA-256 hash
            stateString = sha256ConvertString(combinedString);
        } catch (Exception e) {
            Timber.e(e);
        }

        return stateString;
    }

    /**
     * Integer division truncates, so 1999 ms counts as 1 second.
     */
    public static long currentTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Replaces any delegate already on the view. message becomes the content description every
     * time node info is built, overriding the view's own contentDescription.
     */
    public static void delegateAccessibility(View editText, String message) {
        try {
            ViewCompat.setAccessibilityDelegate(editText, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setContentDescription(message);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Clears the twelve tables listed. A new table must be added to this array to be wiped on
     * logout. Exceptions go up to the caller.
     */
    private static void deleteAllDatabaseTables(Context mContext) {
        DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
        Timber.d("Deleting all database tables");
        String[] tableNames = {
                "iDeeDashboardUserInfo",
                "iDeeSSODetails",
                "iDeeDashboardCardInfo",
                "iDeeDashboardDeviceInfo",
                "iDeeRegion",
                "iDeeDashboardNotificationInfo",
                "iDeeDashboardLanleRiaInfo",
                "iDeeDashboardBarCodeImageCache",
                "iDeeDashboardCardFieldsJsonInfo",
                "iDeeDashboardCardImageLogoCache",
                "iDeeDashboardCardImageRectangleLogoCache",
                "tb_access_control"
        };
        for (String tableName : tableNames) {
            databaseHelperDashBoardInfo.deleteRecordFromTable(tableName);
        }
    }

    /**
     * Deletes the cache directory and its contents, including the directory itself. External cache
     * directories are not touched.
     */
    public static void deleteCache(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            try {
                deleteDir(cacheDir);
                Timber.i("Cache successfully deleted.");
            } catch (Exception e) {
                Timber.e(e, "Failed to delete cache.");
            }
        } else {
            Timber.w("Cache directory does not exist.");
        }
    }

    /**
     * Deletes depth-first and stops at the first child it cannot delete, returning false and
     * leaving the remaining entries in place. A path that is neither a file nor a directory, such
     * as one that no longer exists, returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) return false;

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        Timber.w("Failed to delete: " + child);
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir.isFile()) {
            return dir.delete();
        }
        return false;
    }

    /**
     * Removes everything under the internal files directory, including card images, Image.jpg and
     * the folder that createFolder makes, then tries to delete the directory itself.
     */
    public static void deleteFolder(Activity context) {
        try {
            final String path = context.getFilesDir().getAbsolutePath();
            // Delete the folder recursively
            deleteRecursive(new File(path));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Unlike deleteDir, this keeps going past failures and logs each path, so as much as possible
     * is removed.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            Timber.d("File or directory is null. Cannot delete.");
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        boolean deleted = fileOrDirectory.delete();
        if (deleted) {
            Timber.d("Deleted: " + fileOrDirectory.getAbsolutePath());
        } else {
            Timber.d("Failed to delete: " + fileOrDirectory.getAbsolutePath());
        }
    }

    public static boolean emailValidator(Context mContext, String email) {
        final String regex = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "[\\@]{1}" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "([\\.]{1}[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Wraps the whole title in a single TypefaceSpan named by the given string. The characters
     * themselves are unchanged.
     */
    public static SpannableString fontForTitle(String title) {
        StringBuilder stringBuilder = new StringBuilder(title);
        SpannableString spannableString_title_login = new SpannableString("" + stringBuilder);
        TypefaceSpan typefaceSpan = new TypefaceSpan("Roboto-Regular.ttf");
        spannableString_title_login.setSpan(typefaceSpan, 0, spannableString_title_login.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString_title_login;
    }

    /**
     * mContext must be an Activity. The picked image's URI comes back in onActivityResult under
     * requestCode. Failures, including no picker app, are logged.
     */
    public static void galleryOpen(Context mContext, int requestCode) {
        try {
            Activity mActivity = (Activity) mContext;
            Intent openCamera = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mActivity.startActivityForResult(openCamera, requestCode);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static ArrayList<String> getAppEmailIdFromUserTable(DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo) {
        return databaseHelperDashBoardInfo.getAllEmailList();
    }

    /**
     * The web-domain counterpart of getBaseUrl: it uses the region's web domain, with no
     * system-property override and no path. A non-empty CURRENT_REGION wins, then DEFAULT_REGION
     * if the key exists, then a fixed host. A missing region row throws, and "" is returned.
     */
    public static String getBaseInfoUrl() {
        String baseUrl = "";
        try {
            Context mContext = Id123Application.Companion.getContext();
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
            // A CURRENT_REGION cleared to "" (Settings clears it when it closes) falls back to DEFAULT_REGION.
            if (!encryptedPrefs.getString2(mContext, "CURRENT_REGION").isEmpty()) {
                DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
                Region region = databaseHelperDashBoardInfo.getRegion(encryptedPrefs.getString2(mContext, "CURRENT_REGION"));
                Domains domains = region.getDomains();
                baseUrl = "https://" + Objects.requireNonNull(domains).getWeb();
            } else if (encryptedPrefs.containsKey("DEFAULT_REGION", mContext)) {
                DatabaseHelperDashBoardInfo databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(mContext.getApplicationContext());
                Region region = databaseHelperDashBoardInfo.getRegion(encryptedPrefs.getString2(mContext, "DEFAULT_REGION"));
                Domains domains = region.getDomains();
                baseUrl = "https://" + Objects.requireNonNull(domains).getWeb();
            } else {
                baseUrl = "https://web.service.example";
            }
            return baseUrl;
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Keeps the first card for each ID, comparing IDs without regard to case, and keeps the input
     * order. Cards with a null ID are always kept. For IDs "AB1" then "ab1", only the first card
     * remains.
     */
    public static ArrayList<Card> getCardArrayListRemoveDuplicateCard(ArrayList<Card> cardArrayList) {
        Set<String> cardIdSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        ArrayList<Card> uniqueCards = new ArrayList<>();
        for (Card card : cardArrayList) {
            // TreeSet.add returns false for an ID already present under CASE_INSENSITIVE_ORDER,
            // which is how a later duplicate is dropped.
            if (card.getCardId() == null || cardIdSet.add(card.getCardId())) {
                uniqueCards.add(card);
            }
        }
        cardArrayList = uniqueCards;
        return cardArrayList;
    }

    /**
     * color is inserted without quotes, so it must be a single token that fromHtml accepts, such
     * as #CD1414.
     */
    private static String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + "<b>" + text + "</b>" + "</font>";
    }

    /**
     * Scales to 400 px wide and keeps the aspect ratio, so 1200x900 becomes 400x300. Narrower
     * images are scaled up to 400 px.
     */
    public static Bitmap getCompressBitmap(Bitmap bitmap) {
        int width = 400;
        int height = (int) (bitmap.getHeight() * (width / (double) bitmap.getWidth()));
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return bitmap1;
    }

    /**
     * Only images wider than 2250 and taller than 3000 are scaled, to 1500 px wide with the same
     * ratio, so 3000x4000 becomes 1500x2000. The input is recycled in that case, so callers must
     * use only the returned bitmap. Smaller images come back as the same object.
     */
    public static Bitmap getCompressBitmapForCaptureImage(Bitmap photo) {
        int photoWidth = photo.getWidth();
        int photoHeight = photo.getHeight();
        if (photoWidth > 2250 && photoHeight > 3000) {
            int scaleWidth = 1500;
            int height = (int) (photo.getHeight() * (scaleWidth / (double) photo.getWidth()));
            Bitmap resized = Bitmap.createScaledBitmap(photo, scaleWidth, height, true);
            photo.recycle();
            return resized;
        }
        return photo;
    }

    /**
     * con must be an Activity for the confirmation snackbar, because showMessage casts it. Null or
     * empty text copies nothing. The confirmation reads heading, a space, then a localized suffix.
     */
    public static void getCopyText(Context con, String copyText, String heading) {
        try {
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates a new text clip to put on the clipboard
            ClipData clip = null;
            if (copyText != null && !copyText.isEmpty()) {
                clip = ClipData.newPlainText(null, copyText);
            }
            if (clipboard != null && clip != null) {
                clipboard.setPrimaryClip(clip);
                showMessage(heading + " " + con.getResources().getString(StringIds2.copied_suffix), con, false);
            } else {
                Timber.d("Clipboard is null or the copy text data is null/empty");
            }
        } catch (Exception e) {
            Timber.d(e, "Error copying text to clipboard");
        }
    }

    /**
     * Returns the English name of the configuration locale's country. A locale without a country
     * gives "".
     */
    public static String getCountryFullName(Context context) {
        Locale defaultLocale = context.getResources().getConfiguration().locale;
        String defaultCountryName = defaultLocale.getDisplayCountry(Locale.ENGLISH);
        return (defaultCountryName);
    }

    /**
     * Searches the countries loaded from assets one by one, matching the code exactly and with
     * case. The first match's name is returned. "" is returned when nothing matches or loading
     * fails.
     */
    public static String getCountryName(String countryShortCode) {
        String countryName = "";
        try {
            CountryInfoJson countryInfoJson = new CountryInfoJson();
            ArrayList<CountryItem> listCountryItems = countryInfoJson.loadJSONFromAssetsFolder(Id123Application.Companion.getInstance3());
            if (listCountryItems != null && !listCountryItems.isEmpty()) {
                for (int i = 0; i < listCountryItems.size(); i++) {
                    String countryCode = listCountryItems.get(i).getCode();
                    if (countryCode.equals(countryShortCode)) {
                        return listCountryItems.get(i).getName();
                    }
                }
            }
        } catch (Exception ignore) {
            //ignore exception
        }
        return countryName;
    }

    /**
     * Returns the configuration locale's country code, or "" when the locale has none.
     */
    public static String getCountryShortName(Context context) {
        Locale defaultLocale = context.getResources().getConfiguration().locale;
        String defaultCountryCode = defaultLocale.getCountry();
        return (defaultCountryCode);
    }

    /**
     * Local wall-clock time in 24-hour HH:mm:ss for the device's default time zone, for example
     * "14:05:09".
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            Timber.d(e, "Error getting current time");
            return "";
        }
    }

    /**
     * Epoch milliseconds do not depend on time zone, so setting UTC on the Calendar leaves the
     * value unchanged. The result equals System.currentTimeMillis at the call, or -1 if an
     * exception occurs.
     */
    public static long getCurrentTimeInMillisUTC() {
        long UTCOffset;
        try {
            UTCOffset = System.currentTimeMillis();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            Calendar c = Calendar.getInstance();
            c.setTimeZone(tz);
            c.setTimeInMillis(UTCOffset);
            UTCOffset = c.getTimeInMillis();
        } catch (Exception e) {
            Timber.e(e);
            return -1;
        }
        return UTCOffset;
    }

    /**
     * Formats the device zone's current offset, including daylight time, as "GMT" plus hours and
     * optional minutes, dropping a leading zero and ":00". Examples: +5:30 goes "GMT+05:30" to
     * "GMT+5:30"; -8 h goes "GMT-08:00", then "GMT-08", then "GMT-8"; +10 h gives "GMT+10"; zero
     * gives "GMT".
     */
    public static String getCurrentTimezoneOffset() {

        try {
            TimeZone tz = TimeZone.getDefault();
            Calendar cal = Calendar.getInstance(tz);
            int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

            // Math.abs on each part handles negative offsets, since Java division truncates toward
            // zero. -3:30 gives -3 hours and -30 minutes, printed as 03:30.
            String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
            offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
            // The text from index 7 on is the minutes after "GMT+HH:". When that is "00", only
            // "GMT+HH" is kept.
            String subString = offset.substring(7);
            if (subString.equals("00")) {
                offset = offset.substring(0, 6);
            }
            // 48 is the char code of '0'. Index 4 is the first hour digit and index 5 the second.
            int zero = 48;
            if (offset.charAt(4) == zero) {
                if (offset.charAt(5) == zero) {
                    return "GMT";
                } else {
                    return offset.substring(0, 4) + offset.substring(5);
                }
            }

            return offset;
        } catch (Exception e) {
            Timber.e(e, "Error occurred while getting the current timezone offset");
            return "GMT";
        }
    }

    /**
     * Reads param from the launching intent's data URI. As a side effect, it sets
     * Constants.inviteRegion to the URI's region parameter, or to "". The result is null when the
     * URI has no such parameter. It is "" when there is no URI or context is not an Activity.
     */
    public static String getDeepLinkingDataFromUri(Context context, String param) {
        String paramValue = "";

        try {
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            Uri deepLinkUri = intent.getData();

            if (deepLinkUri != null) {
                paramValue = deepLinkUri.getQueryParameter(param);

                String region = deepLinkUri.getQueryParameter(UriParameterEnum.REGION.getParam());
                Constants.inviteRegion = (region != null && !region.isEmpty()) ? region : "";
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return paramValue;
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. Maker "acme" with
     * model "acme X1" gives "Acme X1", and model "X1" also gives "Acme X1". The startsWith check
     * is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Multiplies by the display density and rounds half up: px 3 at density 1.5 gives 4.5 + 0.5 =
     * 5. A null context returns px unchanged.
     */
    public static int getDpFromPixel(Context context, int px) {
        if (context == null) {
            return px;
        }
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (px * scale + 0.5f);
    }

    /**
     * Returns the same <files dir>/Image.jpg path that saveImage writes to. mkdirs does nothing
     * when the directory already exists.
     */
    public static String getFilename(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + "Image.jpg");
        return uriSting;

    }

    /**
     * Fixed English labels, not read from string resources, so they are not localized.
     */
    public static String[] getGenderArray() {
        String[] genderArray = new String[]{"Male", "Female", "Transgender", "Non-Conforming"};
        return genderArray;
    }

    /**
     * Returns null when the bytes are not a decodable image. A null array throws.
     */
    public static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Only a BitmapDrawable yields a bitmap. Any other drawable type, or a null drawable, fails
     * the cast or dereference and returns null.
     */
    public static Bitmap getImageBitmapFromImageView(ImageView imageView) {
        Bitmap bitmap = null;
        try {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            bitmap = drawable.getBitmap();
            return bitmap;
        } catch (Exception e) {
            // the drawable is not a bitmap
        }
        return null;
    }

    /**
     * Loads the URL through the shared ImageLoader and writes the result to Image.jpg through
     * saveImage, replacing the previous file. A null context or an empty URL stops the call with a
     * log line. The callback keeps context until the load finishes or fails.
     */
    public static void getImageDownloadIntoFolder(final Context context, String mImageUrl) {
        if (context != null && mImageUrl != null && !mImageUrl.isEmpty()) {
            ImageLoader.BitmapLoadCallback target = new ImageLoader.BitmapLoadCallback() {
                @Override
                public void onPrepareLoad() {
                    Timber.d("Preparing to load bitmap from URL: " + mImageUrl);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        final String filePath = getFilename(context);
                        if (filePath != null) {
                            Utils.saveImage(context, bitmap);
                        } else {
                            Timber.d("Failed to get filename. Image not saved.");
                        }
                    } else {
                        Timber.d("Bitmap loaded is null. Image not saved.");
                    }
                }

                @Override
                public void onBitmapFailed() {
                    Timber.d("Failed to load bitmap from URL: " + mImageUrl);
                }
            };

            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.getBitmap(mImageUrl, target);
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            Timber.d("Context or URL is null/empty. Operation aborted.");
        }
    }

    /**
     * Rewrites every item title in the menu text color at 1.3x size, so 16 sp text draws at 20.8
     * sp. A null title throws.
     */
    public static void getIncreasedSizeMenuItemText(Context context, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SpannableString mNewTitle = new SpannableString(menu.getItem(i).getTitle().toString());
            int mLength = mNewTitle.length();
            mNewTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorIds.menu_item_text)), 0, mLength, 0);
            mNewTitle.setSpan(new RelativeSizeSpan(1.3f), 0, mLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(mNewTitle);
        }
    }

    /**
     * Four localized labels in a fixed order. Callers that index into the array depend on that
     * order.
     */
    public static String[] getInstitutionArray(Context mContext) {
        String[] instituteArray = new String[]{
                mContext.getResources().getString(StringIds2.institution_type_first),
                mContext.getResources().getString(StringIds2.institution_type_second),
                mContext.getResources().getString(StringIds2.institution_type_third),
                mContext.getResources().getString(StringIds2.institution_type_fourth)
        };
        return instituteArray;
    }

    /**
     * Uses the installed APK file's modification time, returned as a decimal string of
     * milliseconds. A 10-digit value such as 1234567890 is multiplied by 1000 to 1234567890000.
     * When the package is not found, the fallback is a formatted Date text rather than digits.
     */
    public static String getLastUpdateDate(Context context) {
        String lastUpdateDate = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            long time = 0;
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            String appFile = applicationInfo.sourceDir;
            time = new File(appFile).lastModified();

            // A 10-digit value is in seconds; convert it to milliseconds
            lastUpdateDate = String.valueOf(time);
            if (lastUpdateDate.length() == 10) {
                time = time * 1000;
                lastUpdateDate = String.valueOf(time);
            }

        } catch (PackageManager.NameNotFoundException e) {
            lastUpdateDate = new Date(0).toString();
        }

        return lastUpdateDate;
    }

    /**
     * Builds resources for a language tag without changing the app's own configuration. A
     * hyphenated tag is read by position: "pt-BR" gives language "pt" and country "BR". Such a tag
     * must have at least five characters.
     */
    public static Resources getLocalizedResources(Context context, String language) {
        Locale locale;
        String country = "";
        if (language.contains("-")) {
            char[] languageCharArray = language.toCharArray();
            String languageToBeSend = "" + languageCharArray[0] + languageCharArray[1];

            country = "" + languageCharArray[3] + languageCharArray[4];
            language = languageToBeSend;
        }
        if (country.isEmpty()) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }
        Configuration configuration = context.getResources().getConfiguration();
        Configuration newConfig = new Configuration(configuration);
        newConfig.setLocale(locale);
        return context.createConfigurationContext(newConfig).getResources();
    }

    /**
     * Converts dp to pixels and truncates: 16 dp at density 2.625 is 42.0, giving 42.
     */
    public static int getPixelValue(Context context, float dpValue) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * A non-empty CURRENT_REGION wins. Otherwise DEFAULT_REGION is returned as stored, even if
     * empty. null means neither key exists, and "" means an exception occurred.
     */
    public static String getRegion(Context context) {
        String region = null;
        try {
            EncryptedPrefs mEncryptedPrefs = new EncryptedPrefs();
            // Check for the CURRENT_REGION first
            if (mEncryptedPrefs.containsKey("CURRENT_REGION", context)) {
                String currentRegion = mEncryptedPrefs.getString2(context, "CURRENT_REGION");
                if (!currentRegion.isEmpty()) {
                    return currentRegion;
                }
            }

            // Then fall back to DEFAULT_REGION if available
            if (mEncryptedPrefs.containsKey("DEFAULT_REGION", context)) {
                String defaultRegion = mEncryptedPrefs.getString2(context, "DEFAULT_REGION");
                return defaultRegion;
            }
        } catch (Exception e) {
            return "";
        }
        return region;
    }

    /**
     * Return the size of a device's display in inches.
     *
     * @param mContext A reference to the app's activity context
     * @return The physical display size, in inches
     */
    public static double getScreenDimension(Context mContext) {
        // The diagonal is sqrt((w/dpi)^2 + (h/dpi)^2): 1080x1920 px at 480 dpi gives 2.25 and 4
        // inches, about 4.59. densityDpi is a density bucket rather than the exact xdpi and ydpi,
        // so the result is approximate. A non-Activity context returns 0.
        try {
            Activity mActivity = (Activity) mContext;
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / (double) dm.densityDpi, 2);
            double y = Math.pow(dm.heightPixels / (double) dm.densityDpi, 2);
            double screenInches = Math.sqrt(x + y);
            return screenInches;
        } catch (Exception e) {
            Timber.e(e);
        }

        return 0;
    }

    /**
     * Builds the region query parameter for a logged-in user.
     *
     * @return "&region=" with 'CURRENT_REGION' or 'DEFAULT_REGION' from the shared preferences, or an empty string
     */
    public static String getUrlRegionParam() {
        Context mContext = Id123Application.Companion.getContext();
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs();

        // The region parameter is only added after SUCCESS_DASHBOARD is set. Codes are uppercased,
        // so "us" becomes "&region=US".
        if (!encryptedPrefs.getString2(mContext, "SUCCESS_DASHBOARD").isEmpty()) {
            if (encryptedPrefs.containsKey("CURRENT_REGION", mContext) && !encryptedPrefs.getString2(mContext, "CURRENT_REGION").equals("")) {
                return "&region=" + encryptedPrefs.getString2(mContext, "CURRENT_REGION").toUpperCase();
            } else if (encryptedPrefs.containsKey("DEFAULT_REGION", mContext)) {
                // DEFAULT_REGION is appended even when empty, which gives "&region=".
                return "&region=" + encryptedPrefs.getString2(mContext, "DEFAULT_REGION").toUpperCase();
            }
        }
        return "";
    }

    /**
     * Both branches use the same fixed version text and code. The header form starts with a
     * localized prefix, and the other starts with "v", giving v, the version, a dot, then the
     * code.
     */
    public static String getVersionCodeName(Context mContext, boolean isForHeader) {
        if (isForHeader) {
            String VERSION_CODE = String.valueOf(195);
            return mContext.getString(StringIds2.version_prefix) + "1.1.54" + "." + VERSION_CODE;
        } else {
            String VERSION_CODE = String.valueOf(195);
            return "v" + "1.1.54" + "." + VERSION_CODE;
        }
    }

    /**
     * Uses the decor view's window token, so no focused view is needed. isAcceptingText skips the
     * call when no editor is connected.
     */
    public static void hideKeyboard(Activity mContext) {
        try {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getRootView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * view must be attached to a window, because a detached view has no window token to hide
     * against.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does something only when a view has focus. context must be an Activity.
     */
    public static void hideSoftKeyboard(Context context) {
        Activity activity = (Activity) context;

        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returning null tells the WebView to load the request itself, so nothing is intercepted.
     */
    public static WebResourceResponse interceptRequestForApiBelowKitkat(WebView view, String requestUrl) {
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that cannot be found. That
     * exception is logged and reported as not installed.
     */
    private static boolean isAppInstalled(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Reports foreground only when a process with IMPORTANCE_FOREGROUND lists this package. Any
     * error, including a null process list, leaves the result at true.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = Objects.requireNonNull(am).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.d("Exception : " + e.getMessage());
        }

        return isInBackground;
    }

    /**
     * Both arguments are in seconds and are added together. Created at 1000 with a 3600 s window
     * ends at 4600, so the card counts as deactivated once the current epoch second is past 4600.
     */
    public static boolean isCardDeactivated(long deactivationTime, long dateCreationTime) {
        return ((deactivationTime + dateCreationTime) < currentTimeInSeconds());
    }

    /**
     * Decides from x of getSize, which is the width in pixels. It returns true at 480 or less, for
     * example on a 480x800 screen.
     */
    public static boolean isDisplayHeightLessThan4_5(Activity activity) {
        boolean isDisplayHeightLessThan4_5 = false;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        if ((outPoint.x) <= 480) {
            isDisplayHeightLessThan4_5 = true;
        }

        return isDisplayHeightLessThan4_5;
    }

    /**
     * Any mode other than LOCATION_MODE_OFF counts as enabled. A missing setting returns false.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean locationMode = false;
        try {
            int isLocationEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (isLocationEnabled != Settings.Secure.LOCATION_MODE_OFF) {
                locationMode = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Timber.e(e, "Location mode setting not found, returning false.");
            return false;
        }
        return locationMode;
    }

    /**
     * True only when an active network exists and reports itself connected. That does not prove
     * the internet can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Treats null, "" and the exact text "null" the same. "NULL" and " " are not treated as null.
     */
    public static boolean isNull(String text) {
        boolean isNull = false;
        if (text == null || text.isEmpty() || text.equals("null")) {
            isNull = true;
        }
        return isNull;
    }

    /**
     * Joins the items that are non-null and not whitespace-only, with glue between them: {"a", "
     * ", null, "b"} with ", " gives "a, b". Kept items keep their own spaces. A null or empty
     * array, or a null glue, returns "".
     */
    public static String joinNonBlankStringArray(final String[] stringArray, String glue) throws Exception {

        String joinedString = "";

        if (stringArray == null || stringArray.length == 0 || glue == null) {
            return joinedString;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (String item : stringArray) {

            if (item != null && !item.trim().isEmpty()) {
                stringBuilder.append(item).append(glue);
            }

        }

        int length = stringBuilder.length();

        if (length > 0) {
            // Each kept item added a trailing glue, so the last one is cut off by its length: "a,
            // b, " loses 2 characters.
            stringBuilder.setLength(length - glue.length());
        }

        return stringBuilder.toString();
    }

    // Scales the image down by 20% per step until it is at most 500000 bytes
    private static byte[] largerByteCompress(byte[] imageBytes) {
        // Each pass multiplies both sides by 0.8, so the pixel count drops to 64%: 1000x800
        // becomes 800x640, then 640x512. The bytes are decoded again on every pass.
        while (imageBytes.length > 500000) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.8),
                    (int) (bitmap.getHeight() * 0.8), true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imageBytes = stream.toByteArray();
        }
        return imageBytes;
    }

    /**
     * Joins lines with a newline character and adds none after the last line, so CRLF endings come
     * back as LF and a trailing line break is dropped. A missing asset returns null. The reader
     * uses the platform default charset, which is UTF-8 on Android.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst) isFirst = false;
                else buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
        return null;
    }

    /**
     * Only a non-null card that is not editable, with isOnlyForShow false, calls
     * onCardNothingEditable(true) and shows the alert. Pressing cancel reports
     * onShowForDialogBox(true), and the OK callback does nothing. mContext must be a
     * FragmentActivity.
     */
    public static void nonEditablePopup(Context mContext, Card card, boolean isFromView, boolean isOnlyForShow, INonEditablePoup iNonEditablePoup) {
        FragmentActivity fragmentActivity = (FragmentActivity) mContext;
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        if (card != null && (!card.getCardEditable() && !isOnlyForShow)) {
            iNonEditablePoup.onCardNothingEditable(true);
            new DialogBox(
                    mContext,
                    mContext.getResources().getString(StringIds2.non_editable_title),
                    mContext.getResources().getString(StringIds2.non_editable_message),
                    mContext.getResources().getString(android.R.string.ok),
                    new IDialogBoxListener() {
                        @Override
                        public void onDialogOkPressed() {

                        }

                        @Override
                        public void onDialogCancelPressed() {
                            iNonEditablePoup.onShowForDialogBox(true);
                        }

                        @Override
                        public void getInputData(CharSequence mInputText) {

                        }

                        @Override
                        public void getListSelectData(int id, String selectData, String name, Organization organization) {

                        }
                    });
        }
    }

    /**
     * Hides the keyboard while the activity still has its focused view, then finishes the
     * activity.
     */
    public static void onBackPressed(Activity context) {
        hideSoftKeyboard(context);
        context.finish();
    }

    /**
     * Request code 1 keeps this PendingIntent separate from the other widget intents, which use 0.
     * PendingIntent identity ignores extras, so two intents for the same activity with the same
     * code would share one instance, and FLAG_UPDATE_CURRENT would overwrite its extras.
     * FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from outside an activity.
     */
    public static void openAppForCardView(Context mContext, RemoteViews mImage, int mId) {
        if (mContext != null && mImage != null) {
            Intent intent2 = new Intent(mContext, DashboardNativeActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("FROM_WIDGETS_PENDING_INTENT_CARD_VIEW", true);
            // FLAG_IMMUTABLE declares that the intent cannot be changed by whoever fires it. From
            // Android 12 on, every PendingIntent must state whether it is mutable.
            PendingIntent cardPendingIntent = PendingIntent.getActivity(mContext, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mImage.setOnClickPendingIntent(mId, cardPendingIntent);
        } else {
            Timber.d("Context or RemoteViews is null. Cannot set click pending intent.");
        }
    }

    /**
     * Opens the splash screen. It uses request code 0 like two other helpers, but its target class
     * differs, so it stays a separate PendingIntent.
     */
    public static void openAppFromWidgets(Context mContext, RemoteViews mImage, int mId) {
        if (mContext != null && mImage != null) {
            Intent intent2 = new Intent(mContext, SplashScreen.class);
            PendingIntent cardPendingIntent = PendingIntent.getActivity(mContext, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mImage.setOnClickPendingIntent(mId, cardPendingIntent);
        } else {
            Timber.d("Context or RemoteViews is null. Cannot set click pending intent.");
        }
    }

    /**
     * Targets the dashboard with request code 0, while openAppForCardView uses 1 for the same
     * activity, so the two do not replace each other.
     */
    public static void openAppFromWidgetsIdCardWithLogin(Context mContext, RemoteViews mImage, int mId) {
        if (mContext != null && mImage != null) {
            Intent intent2 = new Intent(mContext, DashboardNativeActivity.class);
            intent2.putExtra("FROM_WIDGETS_PENDING_INTENT", "FROM_WIDGETS");
            PendingIntent cardPendingIntent = PendingIntent.getActivity(mContext, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mImage.setOnClickPendingIntent(mId, cardPendingIntent);
        } else {
            Timber.d("Context or RemoteViews is null. Cannot set click pending intent.");
        }
    }

    /**
     * Targets the welcome screen with the same widget marker extra as the signed-in variant, so
     * the receiver can tell a widget launch apart either way.
     */
    public static void openAppFromWidgetsIdCardWithoutLogin(Context mContext, RemoteViews mImage, int mId) {
        if (mContext != null && mImage != null) {
            Intent intent2 = new Intent(mContext, WelcomeAddIdCard.class);
            intent2.putExtra("FROM_WIDGETS_PENDING_INTENT", "FROM_WIDGETS");
            PendingIntent cardPendingIntent = PendingIntent.getActivity(mContext, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mImage.setOnClickPendingIntent(mId, cardPendingIntent);
        } else {
            Timber.d("Context or RemoteViews is null. Cannot set click pending intent.");
        }
    }

    /**
     * mContext must be an Activity. With no browser, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    private static void openGmailBrowser(Context mContext) {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.google.com/gmail/"));
        activity.startActivity(intent);
    }

    /**
     * The app_package and app_uid extras serve Android 5 to 7, and EXTRA_APP_PACKAGE serves
     * Android 8 and later, so sending both covers every version.
     */
    public static void openNotificationSettingScreen(Context mContext) {
        Activity activity = (Activity) mContext;
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", mContext.getPackageName());
        intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());

        activity.startActivity(intent);
    }

    /**
     * Starts cls, then finishes this activity and those below it in the task, so Back cannot
     * return to them. Null arguments only log.
     */
    public static void openWelcomeIdCardActivity(Activity mContext, Class<?> cls) {
        if (mContext != null && cls != null) {
            try {
                mContext.startActivity(new Intent(mContext, cls));
                mContext.finishAffinity();
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            Timber.d("Activity or target class is null. Cannot proceed.");
        }
    }

    /**
     * Disables the view for 3000 ms, then enables it again, so a second tap in that window is
     * ignored.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 3000);
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate, without line wrapping. "SHA" is
     * the standard algorithm name for SHA-1.
     */
    public static void printHashKey(Context mContext) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String hashKey = android.util.Base64.encodeToString(md.digest(), android.util.Base64.NO_WRAP);
                Timber.tag("HASH_KEY").d("Hash Key: %s", hashKey);
            }
        } catch (Exception e) {
            Timber.tag("HASH_KEY").e(e, "printHashKey()");
        }
    }

    /**
     * Always logs at error level under the given tag, whatever the message is.
     */
    public static void printLog(String tag, String message) {
        Timber.tag(tag).e(message);
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale: 42 px at a scaledDensity of
     * 2.625 gives 16.
     */
    public static float pxToSp(float px, Context mContext) {
        if (mContext == null) {
            Timber.e("Context is null in pxToSp method");
            return px;
        }
        return px / mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Handles links that ask for a new window, such as target=_blank, by sending the link URL to
     * an outside viewer. Returning false tells WebView that no window was created, so nothing
     * opens inside the app.
     */
    public static WebChromeClient redirectWebViewBlankTargetToBrowser() {
        return new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                try {
                    WebView.HitTestResult hr = view.getHitTestResult();
                    String url = null;
                    if (hr != null) {
                        // getExtra holds the link URL only when the hit test landed on a link. A
                        // window opened from script has no such URL and is dropped.
                        url = hr.getExtra();
                    }

                    Context context = view.getContext();
                    if (url != null && context != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                return false;
            }
        };
    }

    /**
     * popBackStackImmediate runs synchronously, so the count drops on each pass and the loop ends
     * at zero. It throws if the activity has already saved its state.
     */
    public static void removeAllFragments(FragmentManager fragmentManager) {
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Returns a new bitmap rotated clockwise by degree. A rotation of 90 or 270 swaps width and
     * height. The input bitmap is left as it is.
     */
    public static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }

    /**
     * Reads the EXIF orientation from the file path and decodes the file only when a rotation is
     * needed. Normal, flipped or unknown orientations return null, so callers must keep their own
     * bitmap in those cases.
     */
    public static Bitmap rotateImageIfRequired(Uri imageFilePath) throws IOException {
        ExifInterface ei = new ExifInterface(imageFilePath.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(BitmapFactory.decodeFile(imageFilePath.getPath()), 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(BitmapFactory.decodeFile(imageFilePath.getPath()), 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(BitmapFactory.decodeFile(imageFilePath.getPath()), 270);

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return null;
        }
    }

    /**
     * Runs the overlay script first, then the animation setup, on the given WebView.
     */
    public static void runCardScriptInWebView(Context context, WebView webView) {
        addOverlayScriptToWebPage(context, webView);
        setWebviewAnimationConditionsForCard(context, webView);
    }

    /**
     * Always writes the fixed name Image.jpg in the files directory, deleting the old file first,
     * as a JPEG at quality 90. A write failure is logged.
     */
    public static void saveImage(Context context, Bitmap b) {
        try {
            File ideeDirectory = context.getFilesDir();
            ideeDirectory.mkdirs();
            int n = 10000;
            int RandomNumber = RANDOM.nextInt(n);
            File file = new File(ideeDirectory, "Image.jpg");
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Timber.e(e);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The hint is title, a space, then msg. msg is drawn at size 0, so only the title shows while
     * the full text stays in the hint.
     */
    public static void setContentDescriptionForHint(Context mContext, EditText editText, String title, String msg) {
        StringBuilder stringBuilder_title_login = new StringBuilder(title);
        SpannableString spannableString_title_login = new SpannableString("" + stringBuilder_title_login);
        spannableString_title_login.setSpan(new RelativeSizeSpan(1f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        StringBuilder stringBuilder_description_login = new StringBuilder(msg);
        SpannableString spannableString_description_login = new SpannableString("" + stringBuilder_description_login);
        spannableString_description_login.setSpan(new RelativeSizeSpan(0.0f), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        editText.setHint(TextUtils.concat(spannableString_title_login, " ", spannableString_description_login));
    }

    /**
     * Skips the transaction when the state is already saved, because commit would throw then. The
     * navigation is dropped, not delayed.
     */
    public static void setDeepLinkNavigationFragment(Fragment fragment, FragmentActivity fragmentActivity, Organization model, Bundle bundle) {
        try {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            if (!fm.isStateSaved()) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                bundle.putParcelable("ORGANIZATION_MODEL", model);
                fragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(IssueCardFragment.BACK_STACK_NAME);
                fragmentTransaction.replace(ResourceIds.container, fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * activity must be a FragmentActivity, and bundle must not be null. Only an announcement is
     * sent, without the window-state event that the other helpers add.
     */
    public static void setFragmentFeedBackTerms(Activity activity, Fragment fragment, String backStrName, Bundle bundle, String mCARD_STR_FEED_BACK, String mCARDTerms_STR) {
        activity.getWindow().getDecorView().announceForAccessibility(backStrName);
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        bundle.putString("CARD_FEED_BACK_URL", mCARD_STR_FEED_BACK);
        bundle.putString("CARD_TERMS_URL", mCARDTerms_STR);
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(backStrName);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * bundle is optional. Without it the deep-link flag is not passed on. Errors are logged.
     */
    public static void setFragmentWithBoolean(Fragment fragment, FragmentActivity fragmentActivity, String backStrName, Bundle bundle, boolean isDeepLink) {
        try {
            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            if (bundle != null) {
                bundle.putBoolean("IS_DEEP_LINK", isDeepLink);

                fragment.setArguments(bundle);
            }
            fragmentTransaction.addToBackStack(backStrName);
            fragmentTransaction.replace(ResourceIds.container, fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Stores back_title under the key given in peticulas, and names the back-stack entry scanStr.
     */
    public static void setFragmentWithBundle(Fragment fragment, String scanStr, Context mContext, Bundle bundle, String peticulas, String back_title) {
        FragmentActivity fragmentActivity = (FragmentActivity) mContext;
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            bundle.putString(peticulas, back_title);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(scanStr);
        fragmentTransaction.replace(ResourceIds.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds clickable links to the view's text, choosing the phone pattern from the digit count,
     * and turns on the movement method and link color in every branch.
     */
    public static void setPhoneLink(TextView textView, int color) {
        if (textView != null) {
            // Removes every non-digit, so "12-34-56" becomes "123456", a six-digit string.
            String phoneNumberString = textView.getText().toString().replaceAll("\\D", "");
            // Numbers with 6 or more digits are linked as phone numbers only
            boolean linkEmailAndWeb = true;
            // Up to 4 digits: links with PHONE_PATTERN and also adds the email and web links
            // below. Exactly five digits match no branch, so only email and web links are added.
            if (phoneNumberString.matches("[0-9]+") && phoneNumberString.length() <= 4) {

                Linkify.addLinks(textView, PHONE_PATTERN, "tel:",
                        Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                textView.setLinkTextColor(color);
            } else if (phoneNumberString.matches("[0-9]+") && phoneNumberString.length() >= 6 && phoneNumberString.length() <= 15) {
                Linkify.addLinks(textView, PHONE_PATTERN, "tel:",
                        Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                linkEmailAndWeb = false;
            } else if (containsNumber(phoneNumberString) && phoneNumberString.length() > 15) {
                Pattern pno = Patterns.PHONE;
                Linkify.addLinks(textView, pno, "tel:",
                        Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                linkEmailAndWeb = false;
            }

            if (linkEmailAndWeb) {
                Linkify.addLinks(textView, Patterns.EMAIL_ADDRESS, "mailto:");
                textView.setLinkTextColor(color);
                Pattern websitePattern = Patterns.WEB_URL;
                Linkify.addLinks(textView, websitePattern, "https://");
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setLinkTextColor(color);
                Linkify.addLinks(textView, websitePattern, "http://");
            }

            // Setting the movement method and color here makes the links tappable and colored in
            // every branch.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(color);
        }
    }

    public static void setResultFromActivity(Activity activity, String key, ArrayList<String> result) {
        Intent resultIntent = new Intent();

        resultIntent.putStringArrayListExtra(key, result);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * When isPinSet is false, KEY_IS_LOCKED becomes IS_LOCKED, the value callPassCodeActivity
     * checks to treat the app as locked, and IS_PIN_NOT_SET is set to false. IS_NOT_REGISTERED is
     * cleared in both cases before finishing.
     */
    public static void setResultFromActivityPutExtra(Activity activity, String key, String result, boolean isPinSet) {
        final EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
        Intent resultIntent = new Intent();

        resultIntent.putExtra(key, result);
        activity.setResult(Activity.RESULT_OK, resultIntent);

        if (!isPinSet) {
            encryptedPrefs.putBoolean2(Id123Application.Companion.getContext(), "IS_PIN_NOT_SET", false);
            encryptedPrefs.putString2(activity, "KEY_IS_LOCKED", "IS_LOCKED");
        }
        encryptedPrefs.putBoolean2(Id123Application.Companion.getContext(), "IS_NOT_REGISTERED", false);
        activity.finish();
    }

    /**
     * type "phone" dials link, "website" or "url" opens link in a viewer, and any other type links
     * the text through setPhoneLink. When textToShow is empty or "null", link is shown instead.
     * The type comparisons are case-sensitive, and a null type throws.
     */
    public static void setTextViewHyperLink(Context mContext, TextView textView, String textToShow, String link, String type, int color) {

        textView.setText(textToShow);
        if (type.equals("phone")) {
            SpannableString content = new SpannableString(textToShow);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);

            if (isNull(textToShow)) {
                SpannableString content2 = new SpannableString(link);
                content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                textView.setText(content2);
            }

            textView.setOnClickListener(view -> {
                try {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in and does not need the
                    // call permission.
                    intent.setData(Uri.parse("tel:" + link));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Timber.e(e);
                }
            });
        } else if (type.equals("website") || type.equals("url")) {
            SpannableString content = new SpannableString(textToShow);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);

            if (isNull(textToShow)) {
                SpannableString content2 = new SpannableString(link);
                content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                textView.setText(content2);
            }

            textView.setOnClickListener(view -> {
                try {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    String url = link;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Timber.e(e);
                }
            });
        } else {
            setPhoneLink(textView, color);
        }
    }

    public static void setWebviewAnimationConditionsForCard(Context context, WebView webView) {
    }

    /**
     * Both substrings are tested because "staging" does not contain "stage". Any package name
     * containing either one anywhere is exempt.
     */
    public static void setWindowFlags(Activity context) {
        try {
            // Screenshots are blocked except in staging builds
            if (!context.getPackageName().contains("staging") && !context.getPackageName().contains("stage")) {
                context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            Timber.d(e.toString());
        }
    }

    /**
     * Hex-encodes the SHA-256 of the UTF-8 bytes into 64 characters. Any failure, including a null
     * base, is rethrown as an unchecked RuntimeException.
     */
    public static String sha256ConvertString(String base) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = digest.digest(base.getBytes(StandardCharsets.UTF_8));
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // 0xff & widens the signed byte without sign extension, so byte -1 becomes 255 and
                // is written "ff". Single-digit results such as 0x0a get a leading zero, giving
                // "0a".
                final String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }


    /**
     * context must be an Activity with an android.R.id.content view. isLongToast only picks the
     * background, the error color when true and the success color when false. The duration is
     * always LENGTH_LONG.
     */
    public static void showMessage(String message, Context context, boolean isLongToast) {
        if (context == null)
            return;

        Activity activity = (Activity) context;

        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view
        View snackbarView = snackbar.getView();
        TextView mTextView = snackbarView.findViewById(R.id.snackbar_text);
        mTextView.setTextSize(18);
        mTextView.setTextColor(Color.BLACK);
        int mColor = isLongToast ? ColorIds.snackbar_error : ColorIds.snackbar_success;
        snackbarView.setBackgroundResource(mColor);
        mTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    //For showing gps alert is disabled
    public static void showSettingsAlert(Context context) {
        // context must be an Activity. The Settings button opens the system location settings, and
        // cancel does nothing.
        Activity activity = (Activity) context;
        new DialogBox(
                activity,
                activity.getResources().getString(StringIds2.alert_title),
                activity.getResources().getString(StringIds2.location_disabled_message),
                context.getResources().getString(StringIds2.settings_button),
                context.getResources().getString(android.R.string.cancel),
                new IDialogBoxListener() {
                    @Override
                    public void onDialogOkPressed() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDialogCancelPressed() {

                    }

                    @Override
                    public void getInputData(CharSequence mInputText) {

                    }

                    @Override
                    public void getListSelectData(int id, String selectData, String name, Organization organization) {

                    }
                });
    }

    /**
     * Colors come from the application context rather than the layout's own context. The text may
     * wrap over several lines and is announced to accessibility after the snackbar is shown.
     */
    public static void showSnackBar(CoordinatorLayout coordinatorLayout, String msgId, boolean isLongToast) {
        try {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, msgId, Snackbar.LENGTH_LONG);
            // Get the Snackbar's layout view
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(isLongToast ? Id123Application.Companion.getContext().getResources().getColor(ColorIds.snackbar_error) : Id123Application.Companion.getContext().getResources().getColor(ColorIds.snackbar_success));
            TextView mTextView = snackbarView.findViewById(R.id.snackbar_text);
            mTextView.setSingleLine(false);
            mTextView.setTextSize(18);
            mTextView.setTextColor(Id123Application.Companion.getContext().getResources().getColor(android.R.color.black));
            mTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            snackbar.show();
            snackbar.getView().announceForAccessibility(msgId);
        } catch (Exception e) {
            Timber.tag("SNACKBAR").d(e);
        }
    }

    /**
     * Always LENGTH_LONG. isLongToast does not change the duration.
     */
    public static void showToastMessage(String message, Context mContext, boolean isLongToast) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Meant to be called from afterTextChanged. setText fires the watcher again, but the second
     * pass finds no spaces and stops, so it does not loop. Only the space character is removed,
     * not tabs or other whitespace.
     */
    public static void spaceKeyDisable(Editable s, EditText editText) {
        String string = s.toString();
        String spaceFreeString = string.replaceAll(" ", "");
        if (!s.toString().equals(spaceFreeString)) // the text contained a space
        {
            editText.setText(spaceFreeString); // replace edittext without spaces
            editText.setSelection(spaceFreeString.length()); // move the cursor to the end of the text
        }
    }

    /**
     * finishAffinity after the launch closes this activity and those below it in the task.
     * Failures are logged.
     */
    public static void startActivityFinish(Activity mContext, Class aClass, Bundle bundle, boolean isFinish) {
        try {
            Intent homeIntent = new Intent(mContext, aClass);
            if (bundle != null) {
                homeIntent.putExtras(bundle);
            }
            mContext.startActivity(homeIntent);
            mContext.finishAffinity();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Like startActivityFinish, but with no extras and no error handling, so exceptions reach the
     * caller.
     */
    public static void startActivityFinishAfterLogout(Activity mContext, Class aClass) {
        Intent homeIntent = new Intent(mContext, aClass);
        mContext.startActivity(homeIntent);
        mContext.finishAffinity();
    }

    /**
     * Passes bundle as extras when non-null. The result comes back under requestCode.
     */
    public static void startActivityForResult(Activity mContext, Class aClass, Bundle bundle, boolean isFinish, int requestCode, String isRegion) {
        Intent homeIntent = new Intent(mContext, aClass);
        if (bundle != null) {
            homeIntent.putExtras(bundle);
        }
        mContext.startActivityForResult(homeIntent, requestCode);
    }

    /**
     * Both boolean pairs are added only when bundle is non-null. The result comes back under
     * requestCode.
     */
    public static void startActivityResultBoolean(Activity mContext, Class aClass, Bundle bundle, String vp1, boolean value, String vp2, boolean value2, int requestCode, boolean isFinish) {
        Intent openCamera = new Intent(mContext, aClass);
        if (bundle != null) {
            bundle.putBoolean(vp1, value);
            bundle.putBoolean(vp2, value2);
            openCamera.putExtras(bundle);
        }
        mContext.startActivityForResult(openCamera, requestCode);
    }

    /**
     * The URI is sent as the intent's data, and the camera flag as the extra IS_FROM_CAMERA.
     */
    public static void startActivityResultPassUri(Activity activity, Class aClass, Uri uri, int requestCode, boolean isFinish, boolean isFromCamera) {
        Intent openCamera = new Intent(activity, aClass);
        openCamera.setData(uri);
        openCamera.putExtra("IS_FROM_CAMERA", isFromCamera);
        activity.startActivityForResult(openCamera, requestCode);
    }

    /**
     * From Android 8, starting a service while the app is in the background throws
     * IllegalStateException, so in that case the call is skipped and the service stays stopped.
     */
    public static void startService(Activity context) throws Exception {
        final Intent mWidgetsService = new Intent(context, WidgetsService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Utils.isAppIsInBackground(context)) {
            return;
        } else {
            context.startService(mWidgetsService);
        }
    }

    /**
     * Stops the widget service. If it was not running, the call does nothing.
     */
    public static void stopService(Activity context) {
        Intent stopIntent = new Intent(context, WidgetsService.class);
        context.stopService(stopIntent);
    }

    /**
     * Replaces the JSON snapshot stored for dbTableName. An empty list just deletes it. Otherwise
     * the cards are sorted newest-first by lastUpdated, the old row is deleted, and the whole list
     * is written as one JSON array.
     */
    public static void storeCardWithFieldsData(ArrayList<Card> dashboardCards, DatabaseHelperDashBoardInfo mDatabaseHelperDashBoardInfo, String dbTableName) {
        try {
            if (dashboardCards.isEmpty()) {
                mDatabaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardCardFieldsJsonInfo", dbTableName);
            }

            if (!dashboardCards.isEmpty()) {
                try {
                    Collections.sort(dashboardCards, (o1, o2) -> {
                        // A pair where either lastUpdated is null compares as equal. If sorting
                        // throws, the error is logged and the list is stored in whatever order it
                        // has.
                        if (o2.getLastUpdated() != null && o1.getLastUpdated() != null) {
                            return o2.getLastUpdated().compareTo(o1.getLastUpdated());
                        }
                        return 0;
                    });
                } catch (Exception e) {
                    Timber.e(e);
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                JsonArray jsonArray;
                JsonElement jsonTree = gson.toJsonTree(dashboardCards);
                jsonArray = jsonTree.getAsJsonArray();

                // The delete runs before the insert, so the row for this key is written fresh.
                mDatabaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardCardFieldsJsonInfo", dbTableName);
                mDatabaseHelperDashBoardInfo.insertCardJsonInfo(jsonArray, dbTableName);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Only an Activity context writes SUCCESS_TUTORIAL. Any other context just logs a warning.
     */
    private static void storeSharedPreferenceForTutorialInLogOut(Context context) {
        if (context instanceof Activity) {
            final EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
            encryptedPrefs.putString2(context, "SUCCESS_TUTORIAL", "SUCCESS_TUTORIAL");
        } else {
            Timber.w("Context provided is not an Activity.");
        }
    }

    /**
     * Joins theme then region, for example "&theme=dark&region=US". Both parts are computed twice,
     * once for the log line, and urlThemeParam may write DARK_MODE on each call.
     */
    public static String urlParams() {
        Timber.d("urlParams: " + Utils.urlThemeParam() + Utils.getUrlRegionParam());
        return Utils.urlThemeParam() + Utils.getUrlRegionParam();
    }

    /**
     * When following the system, the current night bits decide the theme and are copied into
     * DARK_MODE, so that preference matches what is shown. An undefined night mode matches neither
     * case and falls through to light.
     */
    public static String urlThemeParam() {
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
        if (encryptedPrefs.getBoolean2(Id123Application.Companion.getContext(), "DARK_MODE_SYSTEM_DEFAULT")) {
            int currentNightMode = Objects.requireNonNull(Id123Application.Companion.getContext()).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    encryptedPrefs.putBoolean2(Id123Application.Companion.getContext(), "DARK_MODE", false);
                    return "&theme=light";
                case Configuration.UI_MODE_NIGHT_YES:
                    encryptedPrefs.putBoolean2(Id123Application.Companion.getContext(), "DARK_MODE", true);
                    return "&theme=dark";
            }

        } else {
            if (encryptedPrefs.getBoolean2(Id123Application.Companion.getContext(), "DARK_MODE")) {
                return "&theme=dark";
            } else {
                return "&theme=light";
            }
        }
        return "&theme=light";
    }

}
