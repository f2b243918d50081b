package com.dorbedex.dorbedex

import android.content.Intent
import android.net.Uri
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Base64
import java.util.Collections
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The server's answers as it logs them ("POST v02/<endpoint> -> <status>"). */
internal fun serverAnswers(): MutableList<String> {
    // Log records may be published from the server's threads while the test reads the list.
    val lines = Collections.synchronizedList(mutableListOf<String>())
    // Each call adds a new handler, so the list holds only lines logged after this point.
    Logger.getLogger("apistub").addHandler(object : Handler() {
        override fun publish(record: LogRecord) { lines.add(record.message) }
        override fun flush() {}
        override fun close() {}
    })
    return lines
}

internal fun ssoToken(email: String, exp: Long): String {
    // The encoding is URL-safe Base64 without padding.
    val encode = { text: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray()) }
    // The exp claim is in seconds since the epoch. The header says alg none, and the third part is
    // the fixed text "sig".
    return encode("""{"alg":"none"}""") + "." + encode("""{"email":"$email","exp":$exp,"iid":"inst-harbor"}""") + ".sig"
}

/** What the dashboard sends the server on its own: device, SSO tokens, notification counts, card activation. */
@RunWith(RobolectricTestRunner::class)
class DashboardServerCallsTest {

    @Test
    fun dashboardRegistersTheDeviceRefreshesSsoTokensAndFetchesNotificationCounts() {
        val server = AppDriver.startServer()
        val answers = serverAnswers()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            // An SSO token kept from an earlier sign-in, past its expiry time.
            val past = System.currentTimeMillis() / 1000 - 60
            DatabaseHelperDashBoardInfo.getInstance(RuntimeEnvironment.getApplication()).insertIntoSOSDetailTable(
                "", ssoToken("alex@harbor.example", past), "", "alex@harbor.example", "OK", past.toString(), "US", "google")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            AppDriver.follow(DashboardNativeActivity::class.java)
            // Each endpoint answers success only for the user's own user and device tokens.
            for (endpoint in listOf("register-user-device", "refresh-tokens", "notification-meta")) {
                assertTrue(endpoint, AppDriver.runUntil { answers.contains("POST v02/$endpoint -> \"success\"") })
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun cardActivationLinkActivatesTheCardAndTheDashboardFollows() {
        val server = AppDriver.startServer()
        val answers = serverAnswers()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val controller = AppDriver.follow(DashboardNativeActivity::class.java)
            val dashboard = controller.get()
            assertTrue(AppDriver.runUntil { dashboard.getCards().isNotEmpty() })
            // A wrong (expired) token: the server refuses it and the dashboard says so.
            val link = { token: String -> Intent(dashboard, DashboardNativeActivity::class.java).setData(Uri.parse("id123://sso/card/activate?token=$token")) }
            // newIntent hands the link to the running dashboard rather than starting another one.
            controller.newIntent(link(ssoToken("alex@harbor.example", System.currentTimeMillis() / 1000 - 60)))
            assertTrue(AppDriver.runUntil { answers.contains("POST v02/activate-cards-with-token -> \"failure\"") })
            // The card's activation link with a valid token: activated, and the dashboard syncs the card again.
            val syncsBefore = answers.count { it.startsWith("POST v02/sync-user-data") }
            // Here exp is one hour (3600 s) after now.
            controller.newIntent(link(ssoToken("alex@harbor.example", System.currentTimeMillis() / 1000 + 3600)))
            assertTrue(AppDriver.runUntil { answers.contains("POST v02/activate-cards-with-token -> \"success\"") })
            assertTrue(AppDriver.runUntil { answers.count { it.startsWith("POST v02/sync-user-data") } > syncsBefore })
            assertTrue(AppDriver.runUntil { dashboard.getCards().first().cardDesign.cardActive })
        } finally {
            server.stop()
        }
    }
}
