package com.dorbedex.dorbedex

import app.carddetail.MyCardsDetailFragment
import app.settings.SettingsFragment
import app.ui.InvitationFragment2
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
    fun cardsMoreOpensItsDetail() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            assertTrue(AppDriver.runUntil { dashboard.findViewById<android.view.View>(R.id.fabMore) != null })
            dashboard.findViewById<android.view.View>(R.id.fabMore).performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is MyCardsDetailFragment })
            val detail = dashboard.supportFragmentManager.findFragmentById(R.id.container)!!
            assertEquals("tpl-harbor-member", detail.requireArguments().getParcelable<Card>("ARGS_CARD")!!.cardTemplateId)
            assertTrue(AppDriver.runUntil { "Member Card" in SignedInUser.texts(detail.requireView()) })
        } finally {
            server.stop()
        }
    }
}
