package com.dorbedex.dorbedex

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import apistub.ApiServer
import app.resources2.ResourceIds
import app.ui.InvitationFragment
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
import org.robolectric.shadows.ShadowChoreographer
import android.os.Looper
import android.widget.EditText
import app.login.region.RegionLoginFragment
import app.prefs.EncryptedPrefs
import app.ui.CardFormFragment
import com.utilities.OrganizationRegionSwitchDialog
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Card invitations: the list reached from the dashboard by taps, an invitation accepted and one archived. */
@RunWith(RobolectricTestRunner::class)
class InvitationTest {

    private lateinit var server: ApiServer
    private val email = "sam@northfield.example"

    @Before
    fun start() {
        server = AppDriver.startServer()
    }

    @After
    fun stop() = server.stop()

    /** Dashboard → toolbar search (add-card hub) → Card invitations; waits for [rows] rows. */
    private fun invitationList(rows: Int): Pair<ActivityController<DashboardNativeActivity>, RecyclerView> {
        SignedInUser.withCard(server, email, "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val controller = AppDriver.follow(DashboardNativeActivity::class.java)
        val dashboard = controller.get()
        // The dashboard's sync has stored the signed-in region before the user goes on.
        assertTrue(AppDriver.runUntil { "US" in com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo.getInstance(dashboard).allLoginRegionAbbr })
        dashboard.findViewById<View>(ResourceIds.EncodeAccuracy).performClick()
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(ResourceIds.middleSection) != null })
        dashboard.findViewById<View>(ResourceIds.middleSection).performClick()
        assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is InvitationFragment })
        val list = dashboard.findViewById<RecyclerView>(ResourceIds.list)
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == rows })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return controller to list
    }

    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun archivedInvitationLeavesTheList() {
        val kept = server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff")
        val archived = server.state().addInvitation(email, "inst-northfield", "tpl-northfield-alumni")
        val (_, list) = invitationList(2)
        // The newest invitation comes first; a long press asks whether to delete it.
        row(list, 0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.runUntil { archived.get("status").asString == "archived" })
        assertEquals("new", kept.get("status").asString)
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 1 })
    }
}
