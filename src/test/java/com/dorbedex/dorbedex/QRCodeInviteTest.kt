package com.dorbedex.dorbedex

import android.Manifest
import android.content.pm.PackageInfo
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import apistub.ApiServer
import app.resources2.ResourceIds
import app.ui.CardFormFragment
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

/** The QR invite: a code shown to the camera opens the card it links to. */
@RunWith(RobolectricTestRunner::class)
class QRCodeInviteTest {

    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = AppDriver.startServer()
    }

    @After
    fun stop() = server.stop()

    /** Dashboard → toolbar search (add-card hub) → Scan QR: the scanner, its camera's preview running. */
    private fun openScanner(): QRCodeInviteActivity {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        AppDriver.addBackCamera()
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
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
    fun textThatIsNoLinkAsksForTheIdentityWhoseScreenNoticesTheLostNetwork() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(application).checkActivities(true) // as Android does, a VIEW intent that nothing handles throws
        val scanner = openScanner()
        AppDriver.showQrCode(AppDriver.openedCamera(scanner), "MEMBER 2044")
        AppDriver.follow(com.obmeren.view.BarCodeScannerIdentityRequestActivity::class.java)
        // The network goes: Android's connectivity broadcast reaches the receiver the identity screen registered.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.follow(NoInternetConnectionActivity::class.java)
    }

    @Test
    fun theNetworkLostOnTheDashboardOpensTheNoInternetScreen() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        AppDriver.follow(DashboardNativeActivity::class.java)
        AppDriver.runUntil(2_000) { false }
        AppDriver.dropStarted()
        shadowOf(application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val screen = AppDriver.follow(NoInternetConnectionActivity::class.java).get()
        assertEquals(screen.getString(R.string.no_internet_connection), screen.supportActionBar!!.title.toString())
        assertEquals(screen.getString(R.string.notConnected), screen.intent.getStringExtra("CONNECTION_STATUS"))
    }
}
