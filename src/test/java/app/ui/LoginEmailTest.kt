package app.ui

import android.view.View
import android.widget.EditText
import app.prefs.EncryptedPrefs
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.LoginEmailPhoneActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SplashScreen
import com.dorbedex.dorbedex.WelcomeAddIdCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Email sign-in from the welcome screen. The identifier for v02/get-registered-regions is
 * encrypted by AESEncryptionHelper.encrypt under the key the first commit leaves as the
 * placeholder "YOUR_AES_256_KEY_HEX"; that is no hex, so encrypt returns null and the sign-in
 * stops in LoginEmailFragment.RegisteredRegionsCaller, which logs it. No key is made up here.
 */
@RunWith(RobolectricTestRunner::class)
class LoginEmailTest {

    @Test
    fun emailIsSavedThenTheRegionLookupStopsAtThePlaceholderKey() {
        val server = AppDriver.startServer()
        try {
            val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
            val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
            splash.pause().stop().destroy() // as Android does with the finished splash screen
            val database = DatabaseHelperDashBoardInfo.getInstance(welcome.applicationContext)
            assertTrue(AppDriver.runUntil { database.regionList.isNotEmpty() })
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            welcome.findViewById<View>(R.id.relative_parent_login).performClick()
            val login = AppDriver.follow(LoginEmailPhoneActivity::class.java).get()

            login.findViewById<EditText>(R.id.email_input).setText(" alex.moss@example.org ")
            login.findViewById<View>(R.id.email_submit).performClick()

            val stop = { ShadowLog.getLogsForTag("LoginEmailFragment").any { it.msg.startsWith("Error in callRegisteredRegions") } }
            assertTrue(AppDriver.runUntil { stop() })
            assertTrue(ShadowLog.getLogsForTag("LoginEmailFragment").any { "IllegalStateException: Encryption failed" in it.msg })
            val preferences = EncryptedPrefs()
            assertEquals("alex.moss@example.org", preferences.getString(login, "EMAIL_ID"))
            assertTrue(preferences.getBoolean(login, "IS_FROM_LOGIN_EMAIL"))
            // Nothing goes on: no code is asked for and no verify screen opens.
            AppDriver.runUntil(2_000) { false }
            assertNull(server.lastCode("alex.moss@example.org"))
            val started = generateSequence { shadowOf(login.application).nextStartedActivity }.toList()
            assertTrue(started.none { it.component?.className == EmailVerifyCodeActivity::class.java.name })
        } finally {
            server.stop()
        }
    }
}
