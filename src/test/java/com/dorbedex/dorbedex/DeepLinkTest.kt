package com.dorbedex.dorbedex

import android.content.Intent
import android.net.Uri
import apistub.ApiServer
import com.zalraro.LinkDispatcherActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Deep links: which links Android hands to the app, and where each lands, signed out and signed in. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = AppDriver.startServer()
    }

    @After
    fun stop() = server.stop()

    /**
     * Android offers an activity for a browser's link only when its filter has the BROWSABLE
     * category, so the intent carries it. The manifest query and the real launch use the same
     * intent.
     */
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)

    private fun open(uri: String) = AppDriver.openLink(link(uri), LinkDispatcherActivity::class.java)

    @Test
    fun eachLinkKindGoesToTheAppsLinkScreen() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        for (uri in listOf(
            "id123://profile123/self", "id123://otp123/verify?action=register&identifiertype=email&otp=123456",
            "id123://dashboard123/home", "id123://sso/sign-in?token=t", "id123://card123/view",
            "id123://search123/institutes?type=1",
            "https://web.service.example/invite?dl=id123://search123/institute?iid=inst-northfield",
        )) {
            // Flags 0 resolve the link against the manifest's filters alone. The list must equal
            // exactly the link screen, so a second activity that also matches fails the test.
            val found = packageManager.queryIntentActivities(link(uri), 0).map { it.activityInfo.name }
            // The uri is the assertion message, so a failure names the link that resolved wrongly.
            assertEquals(uri, listOf(LinkDispatcherActivity::class.java.name), found)
        }
        // Other web pages stay with the browser.
        assertTrue(packageManager.queryIntentActivities(link("https://www.cardapp.example/terms"), 0).isEmpty())
    }

    @Test
    fun signedOutLinksLandOnTheWelcomeOrTheCodeScreen() {
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
        AppDriver.dropStarted()
        // A dashboard link needs a signed-in user: the welcome screen, with the reason.
        open("id123://dashboard123/home")
        AppDriver.nextStarted(WelcomeAddIdCard::class.java)
        assertTrue(AppDriver.runUntil { ShadowToast.getTextOfLatestToast() == welcome.getString(R.string.you_must_have_logged_in) })
        // A sign-in code link, as a web link, opens the email code screen with its code.
        open("https://web.service.example/verify?dl=id123://otp123/verify?action=register&identifiertype=email&otp=123456")
        val verify = AppDriver.nextStarted(EmailVerifyCodeActivity::class.java)
        assertEquals("123456", verify.data!!.getQueryParameter("otp"))
    }

    @Test
    fun signedInLinksLandOnTheDashboard() {
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        AppDriver.dropStarted()
        // The dashboard link opens the dashboard as a new task.
        open("id123://dashboard123/home")
        val home = AppDriver.nextStarted(DashboardNativeActivity::class.java)
        // Masking with the two flags checks that both are set and ignores any other flags the
        // dashboard is started with.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // A sign-up code link is refused while signed in.
        open("id123://otp123/verify?action=register&identifiertype=phone&otp=123456")
        assertTrue(AppDriver.runUntil { ShadowToast.getTextOfLatestToast() == dashboard.getString(R.string.already_logged_in) })
        // An institute link opens the directory's result for that institute.
        open("id123://search123/institute?iid=inst-northfield")
        val results = AppDriver.follow(DashboardNativeActivity::class.java).get()
        assertTrue(AppDriver.runUntil { "Northfield University" in SignedInUser.texts(results.window.decorView) })
    }

    @Test
    fun signedInProfileLinkOpensTheProfile() {
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        AppDriver.follow(DashboardNativeActivity::class.java)
        open("id123://profile123/account")
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is alternateemail.ProfileFragment })
    }

    @Test
    fun cardActivationLinkOnAColdStartActivatesTheCard() {
        // The answers are taken before the splash starts, so the start's own calls can be waited
        // on below.
        val answers = serverAnswers()
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val started = AppDriver.follow(DashboardNativeActivity::class.java)
        val first = started.get()
        // The start settles (its calls answered, their data stored) before the dashboard closes.
        assertTrue(AppDriver.runUntil { first.getCards().isNotEmpty() && answers.any { it.startsWith("POST v02/notification-meta") } })
        // The predicate never holds, so the whole 2_000 wait runs out and late work of the start
        // can finish.
        AppDriver.runUntil(2_000) { false }
        // The dashboard is closed while the user signs in at the browser; the return link starts it again.
        started.pause().stop().destroy()
        AppDriver.dropStarted()
        // The second argument is the current Unix time in seconds plus 3600, one hour ahead.
        open("id123://sso/card/activate?token=" + ssoToken("alex@harbor.example", System.currentTimeMillis() / 1000 + 3600))
        AppDriver.follow(DashboardNativeActivity::class.java)
        assertTrue(AppDriver.runUntil { answers.contains("POST v02/activate-cards-with-token -> \"success\"") })
    }
}
