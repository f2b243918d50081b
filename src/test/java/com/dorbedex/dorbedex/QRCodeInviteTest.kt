package com.dorbedex.dorbedex

import android.Manifest
import android.app.Activity
import android.content.pm.PackageInfo
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import apistub.ApiServer
import app.resources2.ResourceIds
import app.ui.CardFormFragment
import com.obmeren.view.BarCodeScannerIdentityRequestActivity
import com.zalraro.LinkDispatcherActivity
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
import java.util.Base64

/** The QR invite: a code shown to the camera opens the card it links to. */
@RunWith(RobolectricTestRunner::class)
class QRCodeInviteTest {

    private lateinit var server: ApiServer

    @Before
    fun start() {
        // Each test gets a fresh server, and @After stops it even when an assertion fails, so no
        // test sees another's accounts or codes.
        server = AppDriver.startServer()
    }

    @After
    fun stop() = server.stop()

    /** Dashboard → toolbar search (add-card hub) → Scan QR: the scanner, its camera's preview running. */
    private fun openScanner(): QRCodeInviteActivity {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        // Robolectric treats permissions as denied until they are granted, so the grant has to
        // come before the scanner starts its camera.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // The scanner opens a camera, so one must exist before it starts.
        AppDriver.addBackCamera()
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        // SplashScreen starts the dashboard a second time; dropping the queued starts keeps that
        // start from being followed in place of the scanner.
        AppDriver.dropStarted()
        // Dashboard → toolbar search (add-card hub) → Scan QR.
        dashboard.findViewById<View>(ResourceIds.EncodeAccuracy).performClick()
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(ResourceIds.bottomSection) != null })
        dashboard.findViewById<View>(ResourceIds.bottomSection).performClick()
        val scanner = AppDriver.follow(QRCodeInviteActivity::class.java).get()
        AppDriver.createSurfaces(scanner.window.decorView)
        // The scanner starts its camera half a second after it opens.
        assertTrue(AppDriver.runUntil(tickMs = 100) { runCatching { shadowOf(AppDriver.openedCamera(scanner)).isPreviewing }.getOrDefault(false) })
        return scanner
    }

    @Test
    fun qrCodeShownToTheCameraOpensTheCardItLinksTo() {
        val scanner = openScanner()
        AppDriver.drawFramesAsTimePasses()
        // The card's own deep link rides in the dl parameter and carries the institution (iid) and
        // the card template (ctid).
        AppDriver.showQrCode(AppDriver.openedCamera(scanner),
            "https://web.service.example/invite?dl=id123://search123/institution/create-card?iid=inst-northfield&ctid=tpl-northfield-staff")
        AppDriver.followLink(LinkDispatcherActivity::class.java)
        // The scanner opened the link as a new task: a new dashboard shows the card's form.
        val landing = AppDriver.follow(DashboardNativeActivity::class.java).get()
        assertTrue(AppDriver.runUntil(tickMs = 100) {
            landing.supportFragmentManager.findFragmentById(R.id.container) is CardFormFragment
        })
    }

    @Test
    fun scannedIdentityRequestShowsItsClaimsAndIsDeclined() {
        // Any start of an activity that nothing resolves now throws, so a wrong intent from the
        // scanner fails the test instead of passing unseen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true)
        val scanner = openScanner()
        // The request's token as the requesting organisation issues it (a JWT; the app reads its claims unverified).
        val encode = { text: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray()) }
        // Three dot-joined parts (header, claims, empty signature), each base64url without padding
        // as JWTs use; "alg":"none" fits the empty third part.
        val token = encode("""{"alg":"none"}""") + "." + encode("""{"name":"northfield library","public-key":"MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE"}""") + "."
        AppDriver.showQrCode(AppDriver.openedCamera(scanner), token)
        val request = AppDriver.follow(BarCodeScannerIdentityRequestActivity::class.java).get()
        // The screen reads the request for three seconds, then names its template too.
        assertTrue(AppDriver.runUntil { request.findViewById<TextView>(R.id.text_template_name)?.text.toString() == "northfield library" })
        // The claim is lower case, but this field shows it in title case.
        assertEquals("Northfield Library", request.findViewById<TextView>(R.id.text_value_institute_name).text.toString())
        // Its details show the public key, which opens in a dialog to copy.
        request.findViewById<View>(R.id.text_request_details).performClick()
        assertTrue(request.findViewById<View>(R.id.text_value_public_key).isShown)
        request.findViewById<View>(R.id.text_value_public_key).performClick()
        assertTrue(AppDriver.runUntil { ShadowDialog.getLatestDialog()?.let { "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE" in SignedInUser.texts(it.window!!.decorView) } == true })
        ShadowDialog.getLatestDialog().dismiss()
        // Decline closes the request with RESULT_OK, and the scanner under it closes too.
        request.findViewById<View>(R.id.decline_button).performClick()
        assertTrue(request.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(request).resultCode)
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // scanner is given the result its request screen set.
        shadowOf(scanner).receiveResult(shadowOf(scanner).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun textThatIsNoLinkAsksForTheIdentityWhoseScreenNoticesTheLostNetwork() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(application).checkActivities(true) // as Android does, a VIEW intent that nothing handles throws
        val scanner = openScanner()
        // Text with no scheme, so it cannot open as a link and goes to the identity screen.
        AppDriver.showQrCode(AppDriver.openedCamera(scanner), "MEMBER 2044")
        val identity = AppDriver.follow(BarCodeScannerIdentityRequestActivity::class.java).get()
        assertTrue(AppDriver.runUntil { identity.findViewById<View>(R.id.sorry_no_info_text)?.isShown == true })
        // The network goes: Android's connectivity broadcast reaches the receiver the identity screen registered.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Changing the shadow's network sends no broadcast by itself; the test sends the one
        // Android would.
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.follow(NoInternetConnectionActivity::class.java)
    }

    @Test
    fun theNetworkLostOnTheDashboardOpensTheNoInternetScreen() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        AppDriver.follow(DashboardNativeActivity::class.java)
        // Lets two seconds of the dashboard's startup work run, so its later starts can be dropped
        // before the network goes; the false result is ignored.
        AppDriver.runUntil(2_000) { false }
        AppDriver.dropStarted()
        shadowOf(application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val screen = AppDriver.follow(NoInternetConnectionActivity::class.java).get()
        assertEquals(screen.getString(R.string.no_internet_connection), screen.supportActionBar!!.title.toString())
        // The screen is told why it opened through the CONNECTION_STATUS extra.
        assertEquals(screen.getString(R.string.notConnected), screen.intent.getStringExtra("CONNECTION_STATUS"))
    }
}
