package com.dorbedex.dorbedex

import apistub.ApiServer
import apistub.ApiState
import app.prefs.EncryptedPrefs
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun freshInstallReachesWelcomeWithTheServersRegions() {
        // Stopped in finally so a failed assertion does not leave the server running.
        val server = AppDriver.startServer()
        try {
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
            val database = DatabaseHelperDashBoardInfo.getInstance(welcome.applicationContext)
            assertTrue(AppDriver.runUntil { database.regionList.isNotEmpty() })
            // Compared as a list, so the order must match the server's.
            assertEquals(listOf("US", "EU"), database.regionList.map { it.abbr })
            // The splash screen's later region-registrations answer starts no second welcome screen.
            AppDriver.runUntil(2_000) { false }
            assertNull(shadowOf(welcome.application).nextStartedActivity)
        } finally {
            server.stop()
        }
    }

    @Test
    fun signedInUserGoesOnToTheDashboardWhenTheServerCannotBeReached() {
        val server = AppDriver.startServer()
        server.stop() // nothing listens on its port any more
        val context = RuntimeEnvironment.getApplication()
        val preferences = EncryptedPrefs()
        // These stored values mark a user who is already signed in.
        preferences.putString(context, "SUCCESS_DASHBOARD", "true")
        preferences.putString(context, "USER_FIRST_NAME", "Alex")
        preferences.putString(context, "USER_LAST_NAME", "Moss")

        Robolectric.buildActivity(SplashScreen::class.java).setup()

        // No cached regions: the splash screen asks the server, and its failure lets the user on.
        AppDriver.nextStarted(DashboardNativeActivity::class.java)
    }

    @Test
    fun signedInUserGoesOnToTheDashboardWhenTheServerHasNoRegions() {
        AppDriver.startServer().stop() // a new process and the app's key; the server below answers
        // Read relative to the test's working directory.
        val seed = JsonParser.parseString(java.io.File("stubs/apistub/seed.json").readText()).asJsonObject
        seed.add("regions", JsonArray())
        // Port 0 lets the system choose a free port.
        val server = ApiServer(ApiState(seed)).start(0)
        // Set before the splash screen is built, so its requests reach this server.
        System.setProperty("id123.api.origin", server.url())
        try {
            val context = RuntimeEnvironment.getApplication()
            val preferences = EncryptedPrefs()
            preferences.putString(context, "SUCCESS_DASHBOARD", "true")
            preferences.putString(context, "USER_FIRST_NAME", "Alex")
            preferences.putString(context, "USER_LAST_NAME", "Moss")

            Robolectric.buildActivity(SplashScreen::class.java).setup()

            // No cached regions: the splash screen asks the server, whose empty list lets the user on.
            AppDriver.nextStarted(DashboardNativeActivity::class.java)
        } finally {
            server.stop()
        }
    }
}
