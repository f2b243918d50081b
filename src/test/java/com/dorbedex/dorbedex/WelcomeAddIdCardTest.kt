package com.dorbedex.dorbedex

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import apistub.ApiServer
import app.settings.AboutFragment
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The welcome screen's actions, each from its own view, once the start has stored the regions. */
@RunWith(RobolectricTestRunner::class)
class WelcomeAddIdCardTest {

    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = AppDriver.startServer()
    }

    /**
     * JUnit runs this after a failed test too, so each test's server is stopped.
     */
    @After
    fun stop() = server.stop()

    /** The start up to the welcome screen, with the server's regions stored. */
    private fun welcome(): WelcomeAddIdCard {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
        splash.pause().stop().destroy() // as Android does with the finished splash screen
        val database = DatabaseHelperDashBoardInfo.getInstance(welcome.applicationContext)
        // The result of runUntil is asserted, so a start that never stores regions fails here
        // rather than at a later tap.
        assertTrue(AppDriver.runUntil { database.regionList.isNotEmpty() })
        return welcome
    }

    /** A tap as a user makes it, past the screen's one-second guard against double taps. */
    private fun tap(screen: WelcomeAddIdCard, id: Int) {
        // The clock moves before every tap, so several taps in one test each get past the guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        screen.findViewById<View>(id).performClick()
    }

    @Test
    fun signInOpensTheLoginScreen() {
        tap(welcome(), R.id.relative_parent_login)
        AppDriver.follow(LoginEmailPhoneActivity::class.java)
    }

    @Test
    fun registerOpensTheWebSignUpUnlessAScreenAskedForTheResult() {
        val welcome = welcome()
        tap(welcome, R.id.cl_register_account)
        var browser: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so the first non-null one
        // is kept in browser.
        AppDriver.runUntil { shadowOf(welcome.application).nextStartedActivity?.also { browser = it } != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        // The sign-up page on the web domain of the region the start stored (the locale's, US).
        assertTrue(browser!!.dataString!!, browser!!.dataString!!.startsWith("https://web.service.example/app?app=campuspass"))

        // A screen that wants the new account back (request code 26, as CardFormFragment asks)
        // gets the app's own registration screen.
        val asked = Robolectric.buildActivity(WelcomeAddIdCard::class.java,
            Intent(welcome, WelcomeAddIdCard::class.java).putExtra("REQUEST_CODE", 26)).setup().get()
        tap(asked, R.id.cl_register_account)
        AppDriver.follow(RegistrationActivity::class.java)
    }

    @Test
    fun scanQrOpensTheQrInviteScreen() {
        tap(welcome(), R.id.cl_qr_invite)
        AppDriver.follow(QRCodeInviteActivity::class.java)
    }

    @Test
    fun menuShowsAboutWhoseRequestToAddAnInstitutionLoadsTheRequestPageOfTheChosenType() {
        val screen = welcome()
        tap(screen, R.id.menu_icon)
        assertTrue(AppDriver.runUntil { screen.supportFragmentManager.findFragmentById(R.id.container) is AboutFragment })
        // Finding the fragment doesn't mean its views are on screen, so this waits until the table
        // is shown before clicking it.
        assertTrue(AppDriver.runUntil { screen.findViewById<View>(R.id.request_add_table)?.isShown == true })
        screen.findViewById<View>(R.id.request_add_table).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // University/College
        val address = loadedPage(screen)
        // The address is the assertion message, so a failure shows the page that was loaded.
        assertTrue(address, address.startsWith(com.login.LoginUrls.DEFAULT.instituteBaseUrl() + "1"))
    }
}
