/*
 * Robolectric tests of e-mail sign-in. Each test registers an address on the stub server, reaches
 * the code screen through LoginScreen, and types the code the server last sent to that address.
 * The tests then check what the app stored in its encrypted preferences and database, or that a
 * wrong code stores nothing and starts nothing. LoginScreen.open waits for the region list to be
 * saved before tapping Sign in.
 */
package app.ui

import android.view.View
import android.widget.EditText
import app.prefs.EncryptedPrefs
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.LoginEmailPhoneActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.dorbedex.dorbedex.SplashScreen
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.microsoft.identity.client.PublicClientApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Email sign-in from the welcome screen: registered regions, check-user, authenticate-user, the emailed code. */
@RunWith(RobolectricTestRunner::class)
class LoginEmailTest {

    @Test
    fun registeredUserSignsInByEmailToTheDashboard() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.register(server, "alex.moss@example.org")
            // The address is typed with spaces around it, while the stored EMAIL_ID has none.
            val verify = openVerifyScreen(" alex.moss@example.org ")
            assertEquals("alex.moss@example.org", EncryptedPrefs().getString(verify, "EMAIL_ID"))
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("alex.moss@example.org"))
            // No submit is tapped; the dashboard is expected to follow from the typed code alone.
            AppDriver.follow(DashboardNativeActivity::class.java)
            assertEquals("SUCCESS_DASHBOARD", EncryptedPrefs().getString(verify, "SUCCESS_DASHBOARD"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun verifiedSignInKeepsTheUserForTheNextStart() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.register(server, "alex.moss@example.org")
            val verify = openVerifyScreen("alex.moss@example.org")
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("alex.moss@example.org"))
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // The names the server holds, and the user's row for the region.
            assertEquals("Alex Moss", EncryptedPrefs().getString(verify, "USER_FIRST_NAME") + " " + EncryptedPrefs().getString(verify, "USER_LAST_NAME"))
            val database = DatabaseHelperDashBoardInfo.getInstance(verify.applicationContext)
            // The user's row shows up some time after sign-in, so the test waits for it before
            // reading firstName.
            assertTrue(AppDriver.runUntil { database.getUserInfo(EncryptedPrefs())?.email == "alex.moss@example.org" })
            assertEquals("Alex", database.getUserInfo(EncryptedPrefs()).firstName)
            // newProcess and then dropStarted come before a second start from the splash screen.
            // That start must reach the dashboard without IS_NOT_REGISTERED set in either the
            // intent or the preferences.
            AppDriver.newProcess()
            AppDriver.dropStarted()
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val next = AppDriver.follow(DashboardNativeActivity::class.java).get()
            assertFalse(next.intent.getBooleanExtra("IS_NOT_REGISTERED", false) || EncryptedPrefs().getBoolean(next, "IS_NOT_REGISTERED"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun wrongCodeIsRefusedAndTheScreenStays() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.register(server, "alex.moss@example.org")
            val verify = openVerifyScreen("alex.moss@example.org")
            val code = server.lastCode("alex.moss@example.org")!!
            verify.findViewById<EditText>(R.id.verificationInput).setText(if (code == "000000") "111111" else "000000")
            // The condition never holds, so the whole 3_000 allowance passes before the checks.
            AppDriver.runUntil(3_000) { false }
            assertEquals("", EncryptedPrefs().getString(verify, "USER_TOKEN"))
            // generateSequence drains the queue of started activities until it yields null. none()
            // holds only if nothing was started.
            assertTrue(generateSequence { shadowOf(verify.application).nextStartedActivity }.none())
        } finally {
            server.stop()
        }
    }

    @Test
    fun microsoftAccountSignsInWithItsAddress() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.register(server, "alex.moss@example.org")
            // The sign-in library is given an account to hand back, so tapping the button needs no
            // real account.
            PublicClientApplication.setSignInAccount("alex.moss@example.org", "ms-id-token", "ms-access-token")
            val login = LoginScreen.open()
            login.findViewById<View>(R.id.microsoft_sign_in).performClick()
            val verify = AppDriver.follow(EmailVerifyCodeActivity::class.java).get()
            // The code screen names the account's address, followed by a full stop.
            assertTrue("alex.moss@example.org." in verify.findViewById<android.widget.TextView>(R.id.phone_verify_text).text.toString())
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("alex.moss@example.org"))
            AppDriver.follow(DashboardNativeActivity::class.java)
            // The sign-in source is recorded as "microsoft".
            assertEquals("microsoft", com.utilities.UtilsNew.currentSourceIdp)
        } finally {
            server.stop()
        }
    }

    private fun openVerifyScreen(typed: String): EmailVerifyCodeActivity {
        val login = LoginScreen.open()
        login.findViewById<EditText>(R.id.email_input).setText(typed)
        login.findViewById<View>(R.id.email_submit).performClick()
        return AppDriver.follow(EmailVerifyCodeActivity::class.java).get()
    }
}

/** SplashScreen → WelcomeAddIdCard (regions stored) → Sign in: the login screen. */
object LoginScreen {
    fun open(): LoginEmailPhoneActivity {
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
        val database = DatabaseHelperDashBoardInfo.getInstance(welcome.applicationContext)
        // Sign in is tapped only once the regions are in the database and the clock has moved two
        // seconds on.
        assertTrue(AppDriver.runUntil { database.regionList.isNotEmpty() })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        welcome.findViewById<View>(R.id.relative_parent_login).performClick()
        return AppDriver.follow(LoginEmailPhoneActivity::class.java).get()
    }
}
