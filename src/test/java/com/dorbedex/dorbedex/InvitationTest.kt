/*
 * Drives the signed-in dashboard under Robolectric against an ApiServer that each test starts
 * fresh in @Before and stops in @After. Each test first seeds invitations into the server's state
 * and then opens the list. invitationList signs the user in, builds the splash screen, follows it
 * to the dashboard and taps through to the list. Assertions read status from the JSON objects that
 * addInvitation returned, so the server's changes are expected to show there. Seeding must happen
 * before invitationList, because the first page is fetched when the list opens.
 */
package com.dorbedex.dorbedex

import android.net.ConnectivityManager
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
import org.robolectric.RuntimeEnvironment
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
    /**
     * The invitations are seeded for this address and the user is signed in with it, so the seeded
     * invitations belong to the signed-in user.
     */
    private val email = "sam@northfield.example"

    @Before
    fun start() {
        server = AppDriver.startServer()
    }

    @After
    fun stop() = server.stop()

    /** Dashboard → toolbar search (add-card hub) → Card invitations; waits for [rows] rows. */
    private fun invitationList(rows: Int): Pair<ActivityController<DashboardNativeActivity>, RecyclerView> {
        // Runs before the splash screen is built, so the app starts already signed in with one
        // card instead of landing on the welcome screen.
        SignedInUser.withCard(server, email, "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val controller = AppDriver.follow(DashboardNativeActivity::class.java)
        val dashboard = controller.get()
        // The first click opens the add-card hub; middleSection is only waited for after it,
        // because the hub's views are built after the click returns.
        dashboard.findViewById<View>(ResourceIds.EncodeAccuracy).performClick()
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(ResourceIds.middleSection) != null })
        dashboard.findViewById<View>(ResourceIds.middleSection).performClick()
        // The list fragment replaces the hub in R.id.container asynchronously, so the RecyclerView
        // is looked up only once InvitationFragment is there.
        assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is InvitationFragment })
        val list = dashboard.findViewById<RecyclerView>(ResourceIds.list)
        // Waits for the exact row count, so a test asking for 10 of 12 invitations proves that
        // only the first page was loaded.
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == rows })
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create view holders for
        // its visible rows; without this pass row() would find no holder and its !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return controller to list
    }

    /**
     * Only positions that the last layout pass placed on screen have a holder, so callers lay the
     * list out and scroll to the wanted position first.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun archivedInvitationLeavesTheList() {
        // Added first, so it is the older of the two and ends up in row 1.
        val kept = server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff")
        val archived = server.state().addInvitation(email, "inst-northfield", "tpl-northfield-alumni")
        // Two rows are expected: one per seeded invitation.
        val (_, list) = invitationList(2)
        // The newest invitation comes first; a long press asks whether to delete it.
        row(list, 0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The server updates the returned object itself, so polling it shows when the archive
        // request has arrived.
        assertTrue(AppDriver.runUntil { archived.get("status").asString == "archived" })
        // Only the long-pressed invitation may change; the other keeps the status "new" it was
        // seeded with.
        assertEquals("new", kept.get("status").asString)
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 1 })
    }

    @Test
    fun scrollingToTheListsEndLoadsTheNextPage() {
        // Twelve invitations against pages of ten: the first load shows 10 and the next page
        // brings the remaining 2.
        repeat(12) { server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff") }
        val (_, list) = invitationList(10) // a page holds ten
        // Shrinking the list to 600 pixels high leaves rows below the bottom edge, so there is a
        // real end to scroll to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        // The 100000-pixel scroll stops at the last row, which reaches the list's end and asks for
        // the next page.
        list.scrollBy(0, 100_000)
        // 10 + 2 = 12 rows once the second page is appended.
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 12 })
    }

    @Test
    fun archiveAfterPagingShowsEachRemainingInvitationOnce() {
        // List keeps insertion order, so invitations[0] is the oldest and, newest first, sits in
        // row 11.
        val invitations = List(12) { server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff") }
        val (_, list) = invitationList(10)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        list.scrollBy(0, 100_000)
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 12 })
        // Laid out again after the list grew to 12, so holders exist for the new rows before
        // scrolling down to row 11.
        list.layout(0, 0, 1080, 600)
        list.scrollBy(0, 100_000)
        // The oldest invitation, the list's last row, is deleted: the list starts again from its first page.
        row(list, 11).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.runUntil { invitations[0].get("status").asString == "archived" })
        // After the delete the list reloads from its first page: 10 rows, not the 11 that were
        // left.
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 10 })
        list.layout(0, 0, 1080, 600)
        // A small scroll up and then a far scroll down end at the last row again, reaching the end
        // a second time after the reload.
        list.scrollBy(0, -300)
        list.scrollBy(0, 100_000)
        // 11 invitations remain: 10 from the first page plus 1 from the next, each shown once, so
        // neither 12 nor 21.
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 11 })
    }

    @Test
    fun addCardHubShowsTheServersCountOfNewInvitations() {
        // Twelve invitations, more than one page of ten, so the count can only be right if it
        // comes from the server rather than from a loaded page.
        repeat(12) { server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff") }
        SignedInUser.withCard(server, email, "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        dashboard.findViewById<View>(ResourceIds.EncodeAccuracy).performClick()
        assertTrue(AppDriver.runUntil {
            val hub = dashboard.supportFragmentManager.findFragmentById(R.id.container)
            // The spaces around 12 keep numbers such as 112 or 120 from matching.
            hub is app.ui.InvitationFragment2 && hub.view != null && SignedInUser.texts(hub.requireView()).any { " 12 " in it }
        })
    }

    @Test
    fun acceptedInvitationIssuesItsCard() {
        // A single invitation, so row 0 is the one tapped and the one whose status is checked.
        val invitation = server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff")
        val (dashboard, list) = invitationList(1)
        AppDriver.dropStarted()
        AppDriver.drawFramesAsTimePasses()
        row(list, 0).performClick()
        // The invitation's link (https, the deep link in dl=) opens the app's own link screen,
        // which hands the card's organisation to the dashboard under it (CLEAR_TOP, singleTop).
        AppDriver.followLink(LinkDispatcherActivity::class.java, dashboard)
        // newIntent hands the link's intent to the dashboard that already exists, as singleTop
        // with CLEAR_TOP would, rather than building a second dashboard; resume brings it back to
        // the front.
        dashboard.newIntent(AppDriver.nextStarted(DashboardNativeActivity::class.java)).resume()
        val activity = dashboard.get()
        val form = app.ui.shown<CardFormFragment>(activity).requireView()
        // Submitting the card form leads to the next step, whose fields are created later, so the
        // department field is waited for by its tag.
        form.findViewById<View>(R.id.tv_submit).performClick()
        val step = app.ui.shown<com.utilities.NextStepFragment>(activity).requireView()
        assertTrue(AppDriver.runUntil { step.findViewWithTag<EditText>("department") != null })
        step.findViewWithTag<EditText>("department").setText("Library")
        // The menu's next item sends the filled step; the server then marks the invitation
        // accepted.
        app.ui.tapMenu(activity, R.id.menu_next)
        assertTrue(AppDriver.runUntil { invitation.get("status").asString == "accepted" })
    }

    @Test
    fun nextPageAfterTheStoredListKeepsTheStoredRows() {
        repeat(12) { server.state().addInvitation(email, "inst-northfield", "tpl-northfield-staff") }
        // Ten rows out of twelve, so the stored page is the first page only.
        val (dashboard, _) = invitationList(10) // online, the first page is stored for later
        val activity = dashboard.get()
        // Offline, the list opened again shows the stored page; back online, scrolling to its end adds the next page.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Kept so that the same network info can be put back after the offline part.
        val network = connectivity.activeNetworkInfo
        // Setting null leaves no active network, so reopening the list has to use the stored page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.onBackPressedDispatcher.onBackPressed()
        // The back press must leave InvitationFragment and show the hub's middleSection again
        // before it can be tapped.
        assertTrue(AppDriver.runUntil { activity.supportFragmentManager.findFragmentById(R.id.container) !is InvitationFragment && activity.findViewById<View>(ResourceIds.middleSection)?.isShown == true })
        activity.findViewById<View>(ResourceIds.middleSection).performClick()
        assertTrue(AppDriver.runUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is InvitationFragment })
        val list = activity.findViewById<RecyclerView>(ResourceIds.list)
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 10 })
        // Back online, the next scroll to the end is able to fetch page two.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        list.scrollBy(0, 100_000)
        // 10 stored rows + 2 fetched = 12; the stored rows are kept and the new page is added
        // after them.
        assertTrue(AppDriver.runUntil { list.adapter?.itemCount == 12 })
    }

    @Test
    fun invitationInAnotherRegionAsksToSwitchAndContinuesToItsRegionLogin() {
        // An institute other than the Northfield one the user has a card for, which the dialog
        // below places in Europe.
        server.state().addInvitation(email, "inst-rhine", "tpl-rhine-alumni")
        val (dashboard, list) = invitationList(1)
        row(list, 0).performClick()
        // The user is signed in to the US region only: the dialog names the invitation's region.
        assertTrue(AppDriver.runUntil { ShadowDialog.getLatestDialog() is OrganizationRegionSwitchDialog })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(SignedInUser.texts(dialog.window!!.decorView).any { "Europe" in it })
        dialog.findViewById<View>(ResourceIds.btn_continue).performClick()
        assertTrue(AppDriver.runUntil { dashboard.get().supportFragmentManager.findFragmentById(R.id.container) is RegionLoginFragment })
        // Continuing stores the invitation's region under CURRENT_REGION in EncryptedPrefs, which
        // is read back here.
        assertEquals("EU", EncryptedPrefs().getString2(dashboard.get(), "CURRENT_REGION"))
    }
}
