package com.dorbedex.dorbedex

import app.settings.SettingsFragment
import app.ui.InvitationFragment2
import app.ui.VerifyEmailChangeFragment
import android.content.Intent
import android.net.Uri
import com.zalraro.LinkDispatcherActivity
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.telsanor.model.submodel.Card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** What the dashboard leads to by taps: Settings, the add-card hub, a card's detail. */
@RunWith(RobolectricTestRunner::class)
class DashboardActionsTest {

    @Test
    fun toolbarOpensSettingsAndTheAddCardHub() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            DashboardNativeActivity.getMainBinding(dashboard)!!.menuImage.performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment })
            dashboard.supportFragmentManager.popBackStackImmediate()
            DashboardNativeActivity.getMainBinding(dashboard)!!.searchImage.performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is InvitationFragment2 })
        } finally {
            server.stop()
        }
    }

    @Test
    fun cardsMoreOpensItsInformation() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            assertTrue(AppDriver.runUntil { dashboard.findViewById<android.view.View>(R.id.fabMore) != null })
            dashboard.findViewById<android.view.View>(R.id.fabMore).performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is app.ui.CardInfoFragment })
            val detail = dashboard.supportFragmentManager.findFragmentById(R.id.container)!!
            assertEquals("tpl-harbor-member", detail.requireArguments().getParcelable<Card>("CARD_MODEL")!!.cardTemplateId)
            assertTrue(AppDriver.runUntil { "Harbor College Member" in SignedInUser.texts(detail.requireView()) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun updateCredentialLinkOpensTheCodeScreenWithItsCode() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            AppDriver.follow(DashboardNativeActivity::class.java)
            // The emailed link of a change of address, opened by the user.
            val link = Uri.parse("id123://otp123?action=update-credential&identifiertype=email&new-email=alex.new@example.com&otp=482913")
            Robolectric.buildActivity(LinkDispatcherActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is VerifyEmailChangeFragment })
            val codeScreen = dashboard.supportFragmentManager.findFragmentById(R.id.container)!!
            assertTrue(AppDriver.runUntil { codeScreen.view != null && "482913" in SignedInUser.texts(codeScreen.requireView()) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun newUserWithNoCardsSeesTheEmptyDashboard() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "new.user@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            val binding = DashboardNativeActivity.getMainBinding(dashboard)!!
            // The sync answers with no cards; the dashboard stays, with no card pages, and leads on.
            assertTrue(AppDriver.runUntil { !binding.refreshLayout.isRefreshing })
            assertEquals(0, binding.viewPager.adapter!!.itemCount)
            binding.searchImage.performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is InvitationFragment2 })
        } finally {
            server.stop()
        }
    }

    @Test
    fun fifthAppOpenAsksForARating() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            var dashboard: DashboardNativeActivity? = null
            repeat(5) {
                Robolectric.buildActivity(SplashScreen::class.java).setup()
                dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
                val binding = DashboardNativeActivity.getMainBinding(dashboard!!)!!
                assertTrue(AppDriver.runUntil { dashboard!!.getCards().isNotEmpty() && !binding.refreshLayout.isRefreshing })
            }
            // Half a minute after the fifth opening's cards, the rate-the-app popup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            val popup = ShadowDialog.getLatestDialog()
            assertTrue(popup != null && popup.isShowing && popup.findViewById<android.view.View>(R.id.tvSkipLater) != null)
        } finally {
            server.stop()
        }
    }
}
