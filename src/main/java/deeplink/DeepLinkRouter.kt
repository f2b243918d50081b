/*
 * Routes incoming deep-link intents that use the app's own scheme to screens or to background
 * work. handleIntent checks the scheme, sets Constants.cardActionEnum to INSTALL_CARD and passes
 * the Uri to routeUri, which picks a builder by lowercased host. A builder either returns an
 * Intent for handleIntent to start, or returns null after launching an activity itself, posting a
 * toast or starting an IO coroutine that registers or searches organisations. Most branches treat
 * a non-empty "SUCCESS_DASHBOARD" preference as logged in, and state shared between branches lives
 * in EncryptedPrefs, the SettingsManager singleton and Constants.cardActionEnum.
 */
package deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.intent.IntentLauncher
import jwt.JwtParser
import app.organisation.search.OrganisationInteractor
import app.prefs.EncryptedPrefs
import app.resources2.StringIds2
import scheme.SchemeMatcher
import com.auth0.android.jwt.JWT
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.PhoneVerifyCodeActivity
import com.dorbedex.dorbedex.SettingsManager
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.login.AuthRepositoryImpl
import com.login.LoginProvider
import com.login.LoginView
import com.utilities.AddCardEnum
import com.utilities.Constants
import com.utilities.DeviceID
import com.utilities.JWTPayloadEnum
import com.utilities.Utils
import com.utilities.UtilsNew
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Handles all deep-link / custom-scheme intents and routes them to the matching screen.
 */
class DeepLinkRouter(
    private val mContext: Context,
    private val deviceId: String,
    private val mIntents: IntentLauncher,
    private val iViews: LoginView
) {
    /**
     * The cast throws ClassCastException during construction if the context is not an Activity.
     * The activity is needed by startActivityFinish and launchActivity.
     */
    private val activity = mContext as Activity
    private val preferences = EncryptedPrefs()
    private val dbHelper = DatabaseHelperDashBoardInfo.getInstance(mContext.applicationContext)
    private val regionHelper = OrganisationInteractor()
    private val loginHelper = AuthRepositoryImpl()

    /**
     * Set by the expired create-card branch and read later by showPendingMessage, so it holds
     * whatever text was assigned last when the delayed toast runs.
     */
    private var pendingMessage = ""
    private val pendingItems = ArrayList<String>()

    /**
     * Runs SSO auto-registration on an IO coroutine, passing the region stored under
     * "CURRENT_REGION" at the moment the coroutine runs. handleSsoIntent calls this after
     * storeSsoDetails, so the stored region is the token's region whenever that region was
     * non-empty. Any exception is logged under URI_INTENT and swallowed, so the caller never sees
     * a failure.
     */
    private fun startAutoRegistration(
        context: Context, model: String, os: String, manufacturer: String,
        token: String, flow: String, app: String, appId: String,
        version: String, iid: String, deviceId: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val region = preferences.getString2(context, "CURRENT_REGION")
                loginHelper.autoRegisterWithRegion(
                    context, model, os, manufacturer, token, flow, app,
                    appId, version, deviceId, iid, iViews, region
                )
            } catch (e: Exception) {
                Timber.tag("URI_INTENT").e(e, "Error during autoRegistrationForSSO")
            }
        }
    }

    /**
     * Copies the link's "otp" value into OLD_EMAIL_ID_OTP when "old-email" is present and into
     * NEW_EMAIL_ID_OTP when "new-email" is present. If both are present, both keys get the same
     * otp. Values are read through Utils from the context rather than from a Uri argument.
     */
    private fun storeOtpFromDeepLink() {
        try {
            if (Utils.getDeepLinkingDataFromUri(mContext, "old-email") != null) {
                preferences.putString2(mContext, "OLD_EMAIL_ID_OTP", Utils.getDeepLinkingDataFromUri(mContext, "otp"))
            }
            if (Utils.getDeepLinkingDataFromUri(mContext, "new-email") != null) {
                preferences.putString2(mContext, "NEW_EMAIL_ID_OTP", Utils.getDeepLinkingDataFromUri(mContext, "otp"))
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Rebuilds the SettingsManager map from the query parameters that follow the iid value.
     * Example: the encoded query "iid=42&name=A%20B&flag" with iid "42" splits on "42&" into
     * ["iid=", "name=A%20B&flag"]. That yields {name="A B", flag=""}. An empty query or one with
     * nothing after the iid leaves the existing map untouched.
     */
    private fun parseDeepLinkQuery(uri: Uri) {
        val encodedQuery = uri.encodedQuery
        if (encodedQuery == null || encodedQuery.isEmpty()) {
            Timber.d("Deep link query is null or empty")
            return
        }
        val iid = Utils.getDeepLinkingDataFromUri(mContext, "iid")
        // Only parts[1] is parsed, which is the text after the first occurrence of the iid value
        // followed by "&" and up to any later occurrence. dropLastWhile removes trailing empty
        // pieces, so a query that ends right after that separator gives fewer than two parts.
        val parts = encodedQuery.split((iid + "&").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (parts.size < 2) {
            Timber.d("Deep link format is invalid. No parameters found after iid.")
            return
        }
        val params = parts[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val map = HashMap<String, String>()
        for (param in params) {
            // limit = 2 keeps any further "=" inside the value, so "a=b=c" maps a to "b=c". A
            // parameter with no "=" maps to an empty string, and a later duplicate key overwrites
            // an earlier one.
            val keyValue = param.split("=".toRegex(), limit = 2).toTypedArray()
            if (keyValue.size == 2) {
                try {
                    val key = keyValue[0]
                    // URLDecoder turns "+" into a space as well as decoding percent escapes.
                    val value = URLDecoder.decode(keyValue[1], "utf-8")
                    map[key] = value
                } catch (e: UnsupportedEncodingException) {
                    Timber.d(e, "Failed to decode value for key: %s", keyValue[0])
                }
            } else if (keyValue.size == 1) {
                map[keyValue[0]] = ""
            } else {
                Timber.d("Skipping malformed query parameter: %s", param)
            }
        }
        // The !! throws if SettingsManager has no instance. buildSearchIntent wraps this call in
        // its own try, so the exception is only logged there.
        SettingsManager.getInstance()!!.setMap(map)
    }

    /**
     * Maps the numeric "type" code of an /institutes link to a label for the search parameters.
     * Codes 1, 2, 3 and 5 have labels; "4" and any other value give null.
     */
    private fun getInstitutionType(type: String): String? = when {
        type.equals("1", true) -> "university"
        type.equals("2", true) -> "high school"
        type.equals("3", true) -> "business"
        type.equals("5", true) -> "membership"
        else -> null
    }

    // -------- intent builders per host --------

    private fun buildDashboardIntent(uri: Uri): Intent {
        // Serves both the dashboard and card hosts. Logged-in users get a new-task dashboard
        // intent, while others get a long toast and a single-top welcome intent.
        Constants.cardActionEnum = AddCardEnum.NONE
        return if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()) {
            mIntents.createNewTaskIntent(mContext, uri, DashboardNativeActivity::class.java)
        } else {
            val msg = mContext.getResources().getString(StringIds2.you_must_have_logged_in)
            postToast(msg, true)
            mIntents.createSingleTopIntent(mContext, uri, WelcomeAddIdCard::class.java)
        }
    }

    /**
     * Shows the incorrect-email dialog with the token's email and the expected one. The first
     * callback opens the SettingsManager footer link, or an empty link if it is unset. The second
     * callback clears the email, access code and title in SettingsManager, then opens the
     * dashboard or the welcome screen.
     */
    private fun showEmailMismatch(
        expected: String, actual: String, alreadyLoggedIn: Boolean
    ) {
        Timber.tag("SSO").d("Email mismatch - Expected: $expected, Actual: $actual")
        Timber.tag("INTENT_MAPPER").d("SSO: Already logged in")

        // Show incorrect email dialog; first action retries SSO, second one resets and leaves
        UtilsNew.showIncorrectEmailDialog(
            mContext,
            actual,
            expected,
            "",
            dbHelper,
            {
                Timber.tag("SSO").d("SSO Retry clicked")

                val footer = SettingsManager.getInstance()?.footer ?: ""
                Utils.callBrowserOrAppByLink(mContext, footer)
            },
            {
                SettingsManager.getInstance()?.setEmail("")
                SettingsManager.getInstance()?.setAccessCode("")
                SettingsManager.getInstance()?.setTitle("")
                // alreadyLoggedIn is the value captured when the SSO link arrived. It is not
                // re-read when the button is pressed.
                val target = if (alreadyLoggedIn) {
                    DashboardNativeActivity::class.java
                } else {
                    WelcomeAddIdCard::class.java
                }
                UtilsNew.launchActivity(activity, target)
            }
        )
    }
    /**
     * Chooses a verification screen from the "action" and "identifiertype" query parameters. Both
     * comparisons ignore case, and a missing parameter matches nothing. An unknown action returns
     * null, so nothing is started.
     */
    private fun buildOtpIntent(uri: Uri): Intent? {
        Constants.cardActionEnum = AddCardEnum.NONE
        val action = uri.getQueryParameter("action")
        val identifierType = uri.getQueryParameter("identifiertype")
        if ("restore".equals(action, true) || "register".equals(action, true)) {
            if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()) {
                // A logged-in user may still restore or register, but only by email and only when
                // a non-empty CURRENT_REGION is stored. Otherwise the user gets an "already logged
                // in" toast and null, and the identifier checks below are never reached.
                return if (preferences.containsKey("CURRENT_REGION", mContext) && preferences.getString2(mContext, "CURRENT_REGION").isNotEmpty() && "email".equals(identifierType, true)) {
                    mIntents.createSingleTopIntent(mContext, uri, EmailVerifyCodeActivity::class.java)
                } else {
                    val msg = mContext.getResources().getString(StringIds2.already_logged_in)
                    postToast(msg, false)
                    null
                }
            }
            // When not logged in, email goes to EmailVerifyCodeActivity and phone goes to
            // PhoneVerifyCodeActivity. Any other identifier type yields null.
            if ("email".equals(identifierType, true)) return mIntents.createSingleTopIntent(mContext, uri, EmailVerifyCodeActivity::class.java)
            if ("phone".equals(identifierType, true)) return mIntents.createSingleTopIntent(mContext, uri, PhoneVerifyCodeActivity::class.java)
            return null
        }
        // Adding or unlinking a credential goes to phone verification, and the next branch sends
        // device or card unlinking to email verification. Each requires login; without it the user
        // gets a toast and the welcome screen.
        if ("add-credential".equals(action, true) || "unlink-credential".equals(action, true)) {
            return if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()) {
                mIntents.createSingleTopIntent(mContext, uri, PhoneVerifyCodeActivity::class.java)
            } else {
                val msg = mContext.getResources().getString(StringIds2.no_access_perform_this_action)
                postToast(msg, true)
                mIntents.createSingleTopIntent(mContext, uri, WelcomeAddIdCard::class.java)
            }
        }
        if ("unlink-device".equals(action, true) || "unlink-card".equals(action, true)) {
            return if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()) {
                mIntents.createSingleTopIntent(mContext, uri, EmailVerifyCodeActivity::class.java)
            } else {
                val msg = mContext.getResources().getString(StringIds2.no_access_perform_this_action)
                postToast(msg, true)
                mIntents.createSingleTopIntent(mContext, uri, WelcomeAddIdCard::class.java)
            }
        }
        if ("update-credential".equals(action, true)) {
            return if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()) {
                // The OTP is written to preferences before the clear-top dashboard intent is
                // returned. This is the only OTP action that stores it.
                storeOtpFromDeepLink()
                mIntents.createClearTopIntent(mContext, uri, DashboardNativeActivity::class.java)
            } else {
                val msg = mContext.getResources().getString(StringIds2.no_access_perform_this_action)
                postToast(msg, true)
                mIntents.createSingleTopIntent(mContext, uri, WelcomeAddIdCard::class.java)
            }
        }
        return null
    }

    /**
     * Uses isNotBlank rather than isNotEmpty, so a whitespace-only "SUCCESS_DASHBOARD" counts as
     * logged out here but as logged in elsewhere.
     */
    private fun buildProfileIntent(uri: Uri): Intent {
        Constants.cardActionEnum = AddCardEnum.NONE
        val cls: Class<*>?
        if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotBlank()) {
            cls = DashboardNativeActivity::class.java
        } else {
            cls = WelcomeAddIdCard::class.java
            val msg = mContext.getResources().getString(StringIds2.no_access_perform_this_action)
            postToast(msg, true)
        }
        return mIntents.createSingleTopIntent(mContext, uri, cls)
    }

    /**
     * Copies the token's lowercased UID and its access code into SettingsManager, stores the
     * token's region, then dispatches on the path. Every path returns null because the work is
     * done by the organisation-search coroutine, a direct activity start or launchActivityWithMap.
     * This branch never resets cardActionEnum, so it stays INSTALL_CARD.
     */
    private fun buildSearchIntent(uri: Uri): Intent? {
        val token = Utils.getDeepLinkingDataFromUri(mContext, "token")
        val iid = Utils.getDeepLinkingDataFromUri(mContext, "iid")
        val ctid = Utils.getDeepLinkingDataFromUri(mContext, "ctid")
        val region = JwtParser.getClaim(token, "region")
        if (!token.isNullOrEmpty()) {
            val customerRef = UtilsNew.getUIDFromJwt(token)
            val accessCodeFromToken = UtilsNew.getJwtData(token, JWTPayloadEnum.ACCESS_CODE.payload)
            SettingsManager.getInstance()?.setTitle(customerRef.lowercase(Locale.ROOT))
            SettingsManager.getInstance()?.setAccessCode(accessCodeFromToken)
            Timber.tag("URI_INTENT").d("CustomerRef: $customerRef")
            Timber.tag("URI_INTENT").d("AccessCode present: ${!accessCodeFromToken.isNullOrEmpty()}")
        }
        Timber.tag("URI_INTENT").d("IID: $iid")
        Timber.tag("URI_INTENT").d("CTID: $ctid")
        Timber.tag("URI_INTENT").d("Token present: ${!token.isNullOrEmpty()}")
        Timber.tag("URI_INTENT").d("Region: $region")
        // The region is saved only when non-empty, so a token without a region keeps the previous
        // CURRENT_REGION.
        if (!region.isNullOrEmpty()) preferences.putString2(mContext, "CURRENT_REGION", region)

        if ("/institute".equals(uri.getPath(), true)) {
            // This path takes the device id from DeviceID, while create-card passes the
            // constructor's deviceId.
            postOrganisationResult(mContext, "alumniid123", Utils.getVersionCodeName(mContext, false), mContext.getResources().getString(StringIds2.platform_name), token, DeviceID().getDeviceId(mContext), iid, ctid, region)
            return null
        }
        if ("/institution/create-card".equals(uri.getPath(), true)) {
            try { parseDeepLinkQuery(uri) } catch (e: Exception) { Timber.d(e) }
            // For an expired token, the message depends only on whether constructing the JWT
            // throws. If it throws, the invalid-link text is used; otherwise the expired-link text
            // is used. The user is then sent to the dashboard or the welcome screen, and the
            // current activity is finished.
            if (!Utils.isNull(token) && JwtParser.isExpired(token)) {
                try {
                    JWT(token!!).isExpired(10)
                    pendingMessage = mContext.getString(StringIds2.invitation_expired_link)
                } catch (e: Exception) {
                    Timber.d(e)
                    pendingMessage = mContext.getString(StringIds2.invitation_invalid_link)
                }
                val cls = if (preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()) DashboardNativeActivity::class.java else WelcomeAddIdCard::class.java
                Utils.startActivityFinish(activity, cls, Bundle(), true)
                // After 1000 ms the main looper runs showPendingMessage, which posts another toast
                // with pendingMessage as it stands at that time.
                Handler(Looper.getMainLooper()).postDelayed({ showPendingMessage() }, 1000L)
                return null
            }
            val authenticated = preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()
            postOrganisationResult(mContext, "alumniid123", Utils.getVersionCodeName(mContext, false), mContext.getResources().getString(StringIds2.platform_name), token, deviceId, iid, ctid, region)
            return null
        }
        if ("/institutes".equals(uri.getPath(), true)) {
            val type = Utils.getDeepLinkingDataFromUri(mContext, "type")
            // An empty type launches nothing.
            if (type.isEmpty()) return null
            // launchActivityWithMap starts the dashboard itself, so nothing is handed back to start.
            mIntents.launchActivityWithMap(
                mContext, DashboardNativeActivity::class.java, Bundle(),
                IntentLauncher.buildParams(
                    type,
                    getInstitutionType(type),
                    Utils.getDeepLinkingDataFromUri(mContext, "search-name"),
                    "", "", "",
                    Utils.getDeepLinkingDataFromUri(mContext, "zip"),
                    Utils.getDeepLinkingDataFromUri(mContext, "radius"),
                    Utils.getCountryShortName(mContext),
                    Utils.getCountryShortName(mContext),
                    null
                ),
                uri
            )
            return null
        }
        return null
    }

    private fun showPendingMessage() {
        postToast(pendingMessage, true)
    }

    /**
     * Reads the token from the link and extracts its institute id, email and region claims. If
     * SettingsManager's title is set and differs from the token email, the mismatch dialog is
     * shown and null is returned. Otherwise the session is stored, then the user either gets a
     * dashboard intent or background auto-registration.
     */
    private fun handleSsoIntent(uri: Uri): Intent? {
        Constants.cardActionEnum = AddCardEnum.NONE
        Timber.tag("SSO").d("DeepLink URI: $uri")

        val expectedEmail = SettingsManager.getInstance()?.title
        Timber.tag("SSO").d("Expected Email: $expectedEmail")

        val token = UtilsNew.getDeepLinkingDataFromUri(
            mContext,
            JWTPayloadEnum.TOKEN.payload
        )

        // A missing token returns before anything is stored or shown.
        if (token.isNullOrEmpty()) {
            return null
        }

        Timber.tag("SSO").d("Token received")

        val iid = UtilsNew.getJwtData(
            token,
            JWTPayloadEnum.INSTITUTE_ID.payload
        )

        val email = UtilsNew.getJwtData(
            token,
            JWTPayloadEnum.EMAIL.payload
        )

        val region = UtilsNew.getJwtData(
            token,
            JWTPayloadEnum.REGION.payload
        )

        Timber.tag("SSO").d("JWT Data - IID: $iid, Email: $email, Region: $region")

        val alreadyLoggedIn = preferences.getString2(mContext, "SUCCESS_DASHBOARD").isNotEmpty()


        // -------- Email validation --------
        if (!expectedEmail.isNullOrEmpty() &&
            expectedEmail.lowercase() != email.lowercase()
        ) {
            showEmailMismatch(expectedEmail.lowercase(), email.lowercase(),alreadyLoggedIn);

            return null
        }

        Timber.tag("SSO").d("Email match - Expected: $expectedEmail, Actual: $email")

        // -------- Store session --------
        storeSsoDetails(iid, token, email, region)

        // -------- Navigation logic --------
        val regionChanged =
            SettingsManager.getInstance()?.getExported() == true &&
                    !dbHelper.getAllLoginRegionAbbr().contains(region)

        // regionChanged is computed after storeSsoDetails, which may have just set the exported
        // flag. It is true only when that flag is set and the token region is missing from the
        // stored login regions. A logged-in user whose token region is already stored therefore
        // gets the clear-top dashboard.
        return try {

            when {
                // Already logged in & same region
                alreadyLoggedIn && !regionChanged -> {
                    Timber.tag("INTENT_MAPPER").d("SSO: Already logged in")

                    mIntents.createClearTopIntent(
                        mContext,
                        uri,
                        DashboardNativeActivity::class.java
                    )
                }

                // Region changed OR not logged in → trigger SSO login
                else -> {
                    Timber.tag("INTENT_MAPPER")
                        .d("SSO Trigger: ${if (alreadyLoggedIn) "Region change" else "Not logged in"}")

                    startAutoRegistration(
                        context = mContext,
                        model = Build.MODEL,
                        os = mContext.getString(StringIds2.platform_name),
                        manufacturer = Build.MANUFACTURER,
                        token = token,
                        flow = "sso",
                        app = mContext.getString(StringIds2.platform_name),
                        appId = "alumniid123",
                        version = Utils.getVersionCodeName(mContext,false),
                        iid = iid,
                        deviceId = DeviceID().getDeviceId(mContext)
                    )

                    // The token is stored only on the login path. It is written right after the
                    // registration coroutine is launched, so the two may complete in either order.
                    preferences.putString2(mContext, "SSO_TOKEN_FOR_ADD_ALTERNATE_EMAIL",token)
                    null
                }
            }

        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    // -------- dispatch --------

    private fun routeUri(uri: Uri?): Intent? {
        // The host is lowercased with the default locale, and a null path rejects the link even
        // for builders that ignore the path. An unknown host resets cardActionEnum to NONE and
        // returns null.
        if (uri == null) return null
        val host = uri.host
        val path = uri.getPath()
        if (host == null || path == null) return null
        when (host.lowercase(Locale.getDefault())) {
            "profile123" -> return buildProfileIntent(uri)
            "otp123" -> return buildOtpIntent(uri)
            "dashboard123" -> return buildDashboardIntent(uri)
            "sso" -> return handleSsoIntent(uri)
            "card123" -> return buildDashboardIntent(uri)
            "search123" -> return buildSearchIntent(uri)
        }
        Constants.cardActionEnum = AddCardEnum.NONE
        return null
    }

    // -------- side-effect helpers --------

    private fun postOrganisationResult(
        context: Context, appId: String, versionCode: String, appName: String,
        token: String?, deviceId: String, institutionId: String?, ctid: String?, region: String?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null or empty region falls back to Utils.getRegion.
                val orgRegion = if (region != null && region.length > 0) region else Utils.getRegion(context)
                Timber.tag("URI_INTENT").d("Org Region: $orgRegion")
                regionHelper.searchOrganisationsForDeepLinking(
                    context, appId, versionCode, appName, token, deviceId,
                    institutionId, ctid, iViews, orgRegion, false
                )
            } catch (e: Exception) {
                Timber.tag("URI_INTENT").e(e, "Error during organisationResultPostForDeepLinking")
            }
        }
    }

    /**
     * Posting to the main looper lets callers on any thread request a toast. The toast appears
     * after the current main-thread work finishes.
     */
    private fun postToast(message: String, isLong: Boolean) {
        Handler(Looper.getMainLooper()).post { showToast(message, isLong) }
    }

    private fun showToast(message: String, isLong: Boolean) {
        Utils.showToastMessage(message, mContext, isLong)
    }

    /**
     * Saves the SSO session to the database and preferences. JWT(token) throws on a malformed
     * token, and because this call sits outside handleSsoIntent's try, the exception reaches
     * handleIntent's catch.
     */
    private fun storeSsoDetails(iid: String, token: String, email: String, region: String) {
        Timber.tag("SSO").d("Storing SSO details - IID: $iid, Email: $email, Region: $region")

        val tokenExpirationTime = JWT(token).expiresAt
        Timber.tag("SSO").d("Token expiration: $tokenExpirationTime")

        // Store in SOS detail table
        dbHelper.insertIntoSOSDetailTable(
            iid,
            token,
            "",
            email,
            "Ok",
            "0",
            region,
            LoginProvider.SSO.providerName
        )

        // Flag a region change
        val currentRegion = preferences.getString2(mContext, "CURRENT_REGION")
        // The exported flag is set whenever the stored region differs, including when the token
        // region is empty. It is never cleared here. Example: stored "eu" and token "us" set
        // exported, and CURRENT_REGION then becomes "us".
        if (currentRegion != region) {
            SettingsManager.getInstance()?.setExported(true)
        }

        // Store region in preferences
        if (region.isNotEmpty()) {
            preferences.putString2(mContext, "CURRENT_REGION", region)
        }
    }
    // -------- entry point --------

    fun handleIntent(intent: Intent) {
        // The entry point, which starts whatever Intent routeUri returns. Any exception, such as a
        // null scheme hitting the !! or a missing SettingsManager, resets cardActionEnum to NONE
        // and is logged.
        try {
            val uri = intent.data
            if (uri == null) { Timber.d("No URI found in intent"); return }
            val scheme = uri.scheme!!.lowercase(Locale.getDefault())
            // INSTALL_CARD is set before routing, and most builders then reset it to NONE. Links
            // with a non-matching scheme leave it at INSTALL_CARD.
            Constants.cardActionEnum = AddCardEnum.INSTALL_CARD
            var i: Intent? = null
            // Only the app's own scheme is routed
            if (SchemeMatcher.matches(scheme, "id123")) {
                // When preferences mark the app as locked, SettingsManager's selected flag is set
                // before any routing happens.
                if (preferences.getString2(mContext, "KEY_IS_LOCKED").equals("IS_LOCKED", true)) {
                    SettingsManager.getInstance()!!.setSelected(true)
                }
                i = routeUri(uri)
            }
            if (i != null) mContext.startActivity(i)
        } catch (e: Exception) {
            Constants.cardActionEnum = AddCardEnum.NONE
            Timber.d(e)
        }
    }
}
