package com.dorbedex.dorbedex

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apistub.ApiServer
import app.prefs.EncryptedPrefs
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Test
    fun signedInUserSeesTheirCardFromTheServer() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            val database = DatabaseHelperDashBoardInfo.getInstance(dashboard.applicationContext)
            // The region "US" matches the DEFAULT_REGION that SignedInUser stores.
            assertTrue(AppDriver.runUntil { database.getCardFieldsData("US").any { it.cardTemplateId == "tpl-harbor-member" } })
            // The sync keeps the card in the database and the dashboard shows it.
            assertTrue(AppDriver.runUntil { "Harbor College Member" in SignedInUser.texts(dashboard.window.decorView) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun cardOfflineLongerThanItsWindowIsDeactivated() {
        val server = AppDriver.startServer()
        app.ui.staffCardHolder(server) // the staff card's offline window is seven days
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val first = AppDriver.follow(DashboardNativeActivity::class.java).get()
        assertTrue(AppDriver.runUntil { DatabaseHelperDashBoardInfo.getInstance(first).getCardFieldsData("US").isNotEmpty() })
        // There is no try/finally in this test, because the server is stopped here on purpose
        // before the restart.
        server.stop()
        // Eight days after the last sync, the app starts again with no server to reach.
        EncryptedPrefs().putLong(first, "CARD_LAST_SYNCED", com.utilities.Utils.currentTimeInSeconds() - 8 * 86_400)
        AppDriver.newProcess()
        AppDriver.dropStarted()
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        // The stored card shows with its offline design.
        assertTrue(AppDriver.runUntil { SignedInUser.texts(dashboard.window.decorView).any { it.equals("Offline too long: connect to refresh this card", true) } })
    }

    @Test
    fun dashboardOpensTheUsersNotificationsFromTheServer() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            dashboard.callNotificationFragment()
            // The server's answer comes on the main thread (java.vm.name) and the list shows it.
            assertTrue(AppDriver.runUntil { "Welcome" in SignedInUser.texts(dashboard.window.decorView) })
        } finally {
            server.stop()
        }
    }
}

/** A user registered, verified and given a Harbor College member card through the server's own endpoints. */
object SignedInUser {

    /** With [memberId] null the user has no card (a new user). */
    fun withCard(server: ApiServer, email: String, memberId: String?) {
        val verified = register(server, email)
        // A JSON fragment without braces, spliced into both issue-card bodies.
        val session = """"user-token":"${verified.get("user-token").asString}","device-token":"${verified.get("device-token").asString}""""
        if (memberId != null) {
            val card = post(server, "issue-card", """{$session,"card-template-id":"tpl-harbor-member","action":"create-card",
                "fields":[{"field-key":"member-id","field-value":"$memberId"}]}""").getAsJsonObject("card")
            // A card is created and then confirmed, in two calls; the confirmation needs the
            // card-id that create-card returned.
            post(server, "issue-card", """{$session,"card-id":"${card.get("card-id").asString}","action":"confirm-update"}""")
        }

        // What the app keeps after a verified sign-in (PhoneVerifyCodeActivity, LoginEmailFragment).
        val context = RuntimeEnvironment.getApplication()
        val preferences = EncryptedPrefs()
        // These values are written after the server calls, because the tokens come from
        // verify-code's answer.
        for ((key, value) in listOf(
            "SUCCESS_DASHBOARD" to "SUCCESS_DASHBOARD", "USER_TOKEN" to verified.get("user-token").asString,
            "DEVICE_TOKEN" to verified.get("device-token").asString, "EMAIL_ID" to email, "DEFAULT_REGION" to "US",
            "USER_FIRST_NAME" to "Alex", "USER_LAST_NAME" to "Moss",
        )) preferences.putString(context, key, value)
    }

    /** Registers and verifies [email] (or a phone number) on the server only (the app keeps nothing); returns verify-code's answer. */
    /** From the start, the dashboard's menu (Settings) with its row [row] tapped; the dashboard. */
    fun openSettingsRow(row: Int): DashboardNativeActivity {
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        dashboard.findViewById<View>(R.id.L5Latitude).performClick()
        // The settings row is created only after the menu tap has been handled, so the test waits
        // for it to exist.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(row) != null })
        dashboard.findViewById<View>(row).performClick()
        return dashboard
    }

    fun register(server: ApiServer, email: String, type: String = "email"): JsonObject {
        val checked = post(server, "check-user", """{"identifier":"$email","identifier-type":"$type","region":"US"}""")
        // The auth-token from check-user links the register and verify-code calls that follow.
        val authToken = checked.getAsJsonObject("data").get("auth-token").asString
        post(server, "authenticate-user", """{"auth-token":"$authToken","action":"register","region":"US","device-id":"test-device",
            "user":{"first-name":"Alex","last-name":"Moss"}}""")
        // The server's last code sent to this identifier.
        return post(server, "verify-code", """{"auth-token":"$authToken","verification-code":"${server.lastCode(email)}"}""")
    }

    fun post(server: ApiServer, endpoint: String, json: String): JsonObject {
        val connection = URL("${server.url()}/v02/$endpoint").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        val answer = JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        // Any status other than "success" fails the call here, with the endpoint and the whole
        // answer in the message. An HTTP error status makes inputStream throw even before this
        // line.
        check(answer.get("status").asString == "success") { "$endpoint: $answer" }
        return answer
    }

    /**
     * A view that is not VISIBLE (INVISIBLE or GONE) hides all of its children. ViewGroup is
     * tested before TextView, so only leaf TextViews give text.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
}
