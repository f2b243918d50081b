/*
 * Sends named events to Firebase Analytics. Each event's bundle is built from the shared default
 * parameters and then the call's own parameters, with every value turned into a string. initialize
 * must run first to get the FirebaseAnalytics instance; until then, events only reach the debug
 * log. The track, trackEvent, trackMap and logEventParams variants all end in logEvent(String,
 * Map). setHeaders adds to the static defaults that every later event carries, and endSession or
 * reset empties them.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The app's analytics: every event goes to Firebase Analytics with its parameters, plus the
 * default parameters set with setHeaders.
 */
public final class Analytics {
    public static final String DEFAULT = "default";

    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String ERROR = "error";
    public static final String NO_RESPONSE = "no_response";
    public static final String HTTP_ERROR = "http_error";
    public static final String API_ERROR = "api_error";
    public static final String PARSE_EXCEPTION = "parse_exception";
    public static final String PARSED_DATA_INVALID = "parsed_data_invalid";

    /**
     * Several names share one string. LOGIN, LOGIN_EVENT, EVENT_LOGIN, loginEvent and loginAttempt
     * are all "login", so Firebase records them as one event name.
     */
    public static final String LOGIN = "login";
    public static final String LOGIN_EVENT = "login";
    public static final String EVENT_LOGIN = "login";
    public static final String loginEvent = "login";
    public static final String loginAttempt = "login";
    public static final String REGISTER_EVENT = "register";
    public static final String EVENT_REGISTER = "register";
    public static final String registerEvent = "register";
    public static final String registerAttempt = "register";
    public static final String attemptStatus = "card_login";
    public static final String LOGOUT_EVENT = "logout";
    public static final String EVENT_LOGOUT = "logout";
    public static final String USER_STATE_EVENT = "user_state";
    public static final String RESTORE_EVENT = "restore";
    public static final String EVENT_RESTORE = "restore";
    public static final String DEVICE_UNLINK_EVENT = "device_unlink";
    public static final String UNLINK_PHONE = "unlink_phone";
    public static final String ADD_PHONE = "add_phone";
    public static final String CHANGE_PHONE = "change_phone";
    public static final String CHANGE_EMAIL = "change_email";
    public static final String changeEmailEvent = "change_email";
    public static final String VERIFY_EMAIL = "verify_email";
    public static final String RESEND_CODE = "resend_code";
    public static final String ADD_ALTERNATE_EMAIL = "add_alternate_email";
    public static final String EVENT_REMOVE_ALTERNATE_EMAIL = "remove_alternate_email";
    public static final String EVENT_PROFILE_NAME_UPDATE = "profile_name_update";
    public static final String EVENT_PROFILE_PICTURE_UPDATE = "profile_picture_update";
    public static final String CARD_CREATE_EVENT = "card_create";
    public static final String EVENT_CARD_CREATE = "card_create";
    public static final String EVENT_CARD_UPDATE = "card_update";
    public static final String EVENT_CARD_DETAIL_POST = "card_detail_post";
    public static final String cardRequested = "card_requested";
    public static final String EVENT_CLEAR_CACHE = "clear_cache";
    public static final String COUNTER_RESET = "counter_reset";
    public static final String SIGNATURE_CATEGORY = "signature";
    public static final String SIGNATURE_DELETED = "signature_deleted";
    public static final String RATING_ACTION = "rating_action";
    public static final String RATING_SHOWN = "rating_shown";
    public static final String RATING_LATER = "rating_later";
    public static final String RATING_GOOD = "rating_good";
    public static final String RATING_BAD = "rating_bad";
    public static final String eventPublicKeyClicked = "public_key_clicked";
    public static final String eventPublicKeyCopied = "public_key_copied";
    public static final String eventJwtCallbackResponse = "jwt_callback_response";
    public static final String eventType = "device";
    public static final String eventName = "app_lock";
    public static final String events = "events";
    public static final String FAILURE_EVENT = "request_failure";
    public static final String EVENT_HTTP_FAILURE = "http_failure";
    public static final String EVENT_API_FAILURE = "api_failure";
    /**
     * These equal HTTP_ERROR and API_ERROR above, so passing either constant sends the same text.
     */
    public static final String HTTP_ERROR_EVENT = "http_error";
    public static final String API_ERROR_EVENT = "api_error";
    public static final String apiErrorEvent = "api_error";
    public static final String serverErrorEvent = "server_error";
    public static final String requestErrorEvent = "request_error";
    public static final String userEmptyResponseEvent = "user_empty_response";

    /**
     * Static and shared by every caller for the life of the process. Entries stay until endSession
     * or reset, and a later setHeaders with the same key overwrites the earlier value.
     */
    private static final Map<String, Object> headers = new HashMap<>();
    /**
     * Null until initialize runs; logEvent checks it before sending.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    private Analytics() {
    }

    public static void initialize(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Headers go into the bundle first and params after, and putString overwrites. A param with a
     * header's key therefore wins: header region=eu with param region=us sends region=us.
     * String.valueOf turns true into "true" and null into "null".
     */
    public static void logEvent(String event, Map<String, ?> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : headers.entrySet()) bundle.putString(e.getKey(), String.valueOf(e.getValue()));
        // With null params, only the headers are sent.
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) bundle.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        // This runs on every call, including before initialize.
        Timber.tag("Analytics").d("%s %s", event, bundle);
        // Before initialize the event is dropped, not queued.
        if (firebaseAnalytics != null) firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * A null key gives an empty map, so only the headers are sent. A non-null key with a null
     * value is sent as "null".
     */
    public static void logEvent(String event, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        if (key != null) params.put(key, value);
        logEvent(event, params);
    }

    /**
     * This and the track, trackMap, logEventParams and logEventWithParams methods below add
     * nothing; each forwards its arguments unchanged.
     */
    public static void trackEvent(String event, String key, Object value) {
        logEvent(event, key, value);
    }

    public static void trackEvent(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void track(String event, String key, Object value) {
        logEvent(event, key, value);
    }

    public static void track(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void trackMap(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void logEventParams(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void logEventWithParams(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void logUserLoggedIn(Context context) {
        // Logged-in and not-registered share the user_state event name and differ only in the
        // logged_in parameter.
        logEvent(USER_STATE_EVENT, "logged_in", true);
    }

    public static void logUserNotRegistered(Context context) {
        logEvent(USER_STATE_EVENT, "logged_in", false);
    }

    /** Default parameters sent with every later event. */
    public static void setHeaders(String tracker, Map<String, ?> values) {
        // Merges into the existing defaults instead of replacing them. Values are stored as
        // objects and turned into strings at each event, so a changed mutable value sends its
        // current text. A null map throws from HashMap.putAll.
        headers.putAll(values);
    }

    public static void flush() {
        // Only writes a debug line; this class buffers nothing of its own.
        Timber.tag("Analytics").d("flush");
    }

    public static void endSession() {
        // Later events carry only their own parameters.
        headers.clear();
    }

    public static void reset() {
        // Same effect as endSession.
        headers.clear();
    }
}
