/*
 * Drives the app through Robolectric from SplashScreen into DashboardNativeActivity against a stub
 * server, then checks where taps, a link, a pull, repeated starts and a theme change lead. Each
 * test starts the server and seeds it with SignedInUser.withCard (or staffCardHolder). withCard
 * registers the user on the server and writes the session into EncryptedPrefs before the splash
 * screen decides where to go. Results are awaited through the boolean AppDriver.runUntil returns,
 * since fragment changes and sync answers come after the click returns. The server is stopped in
 * finally so that a failed assertion does not leave it running.
 */
package com.dorbedex.dorbedex

import app.settings.SettingsFragment
import app.ui.InvitationFragment2
import app.ui.VerifyEmailChangeFragment
import android.content.Intent
import android.content.res.Configuration
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapters.FileAdapter
import com.google.android.material.tabs.TabLayout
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
            // Runs before the splash screen is built so the stored user and device tokens are
            // already there when the app starts.
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // getMainBinding is nullable; the !! fails the test at once if the dashboard has no
            // binding.
            DashboardNativeActivity.getMainBinding(dashboard)!!.menuImage.performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment })
            // Pops Settings synchronously so the search tap starts from the dashboard rather than
            // from over the Settings screen.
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
            // fabMore only appears once a card page is inflated; clicking before that would call
            // performClick on null.
            assertTrue(AppDriver.runUntil { dashboard.findViewById<android.view.View>(R.id.fabMore) != null })
            dashboard.findViewById<android.view.View>(R.id.fabMore).performClick()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is app.ui.CardInfoFragment })
            val detail = dashboard.supportFragmentManager.findFragmentById(R.id.container)!!
            // The detail screen gets the tapped card as a Parcelable under "CARD_MODEL"; its
            // template id is the one withCard issued.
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
            // The dashboard is reached once before the link arrives, so the link dispatcher hands
            // the code to an already signed-in app.
            AppDriver.follow(DashboardNativeActivity::class.java)
            // The emailed link of a change of address, opened by the user.
            val link = Uri.parse("id123://otp123?action=update-credential&identifiertype=email&new-email=alex.new@example.com&otp=482913")
            Robolectric.buildActivity(LinkDispatcherActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
            // The second follow takes the dashboard the dispatcher launched, which hosts the code
            // screen.
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentById(R.id.container) is VerifyEmailChangeFragment })
            val codeScreen = dashboard.supportFragmentManager.findFragmentById(R.id.container)!!
            // The fragment may exist before its view; view is checked for null first because
            // requireView throws. 482913 is the otp parameter of the link.
            assertTrue(AppDriver.runUntil { codeScreen.view != null && "482913" in SignedInUser.texts(codeScreen.requireView()) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun newUserWithNoCardsSeesTheEmptyDashboard() {
        val server = AppDriver.startServer()
        try {
            // A null memberId registers the user but issues no card.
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
            // Each of the five starts waits for cards and an idle spinner, so every start counts
            // as a complete opening of the dashboard.
            repeat(5) {
                Robolectric.buildActivity(SplashScreen::class.java).setup()
                dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
                val binding = DashboardNativeActivity.getMainBinding(dashboard!!)!!
                assertTrue(AppDriver.runUntil { dashboard!!.getCards().isNotEmpty() && !binding.refreshLayout.isRefreshing })
            }
            // Half a minute after the fifth opening's cards, the rate-the-app popup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            val popup = ShadowDialog.getLatestDialog()
            // tvSkipLater is the view that marks the dialog as the rating popup and not some other
            // dialog.
            assertTrue(popup != null && popup.isShowing && popup.findViewById<android.view.View>(R.id.tvSkipLater) != null)
        } finally {
            server.stop()
        }
    }

    @Test
    fun darkModeChosenInSettingsRecreatesTheDashboardWithItsCards() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            // The controller is kept because the theme change recreates the activity, and
            // controller.get() then returns the new instance.
            val controller = AppDriver.follow(DashboardNativeActivity::class.java)
            val first = controller.get()
            assertTrue(AppDriver.runUntil { first.getCards().isNotEmpty() })
            // Settings → Theme: "Use system setting" off, then Dark mode.
            for (id in listOf(R.id.L5Latitude, R.id.table_layout_app_theme, R.id.switch_system_setting, R.id.switch_dark_mode)) {
                assertTrue(AppDriver.runUntil { first.findViewById<View>(id)?.isShown == true })
                first.findViewById<View>(id).performClick()
            }
            // Identity comparison: only a recreated activity makes this true.
            assertTrue(AppDriver.runUntil { controller.get() !== first })
            val dashboard = controller.get()
            // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so other mode bits cannot
            // affect the comparison.
            assertEquals(Configuration.UI_MODE_NIGHT_YES, dashboard.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            assertTrue(AppDriver.runUntil { "Harbor College Member" in SignedInUser.texts(dashboard.window.decorView) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun cardsMediaOpensFromTheDashboardCardAndPages() {
        val server = AppDriver.startServer()
        try {
            app.ui.staffCardHolder(server)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            AppDriver.dropStarted()
            assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.clAdditionalCardDetails)?.isShown == true })
            dashboard.findViewById<View>(R.id.clAdditionalCardDetails).performClick()
            val grid = dashboard.findViewById<RecyclerView>(R.id.recycleMediaFile)
            assertTrue(AppDriver.runUntil { grid.findViewHolderForAdapterPosition(0) != null })
            (grid.findViewHolderForAdapterPosition(0) as FileAdapter.FileViewHolder).binding.imageView.performClick()
            val media = AppDriver.follow(MediaScreenActivity::class.java).get()
            val pager = media.findViewById<ViewPager2>(R.id.ViewpagerVerticalsIndex)
            // ViewPager2's first child is its inner RecyclerView; the lambda returns null for a
            // position not yet laid out.
            val page = { position: Int -> (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView }
            assertTrue(AppDriver.runUntil { page(0)?.let { "Campus" in SignedInUser.texts(it) } == true })
            // The second tab pages to the video's item.
            media.findViewById<TabLayout>(R.id.NotesSearchButton).getTabAt(1)!!.view.performClick()
            assertTrue(AppDriver.runUntil { pager.currentItem == 1 && page(1)?.let { "Welcome" in SignedInUser.texts(it) } == true })
        } finally {
            server.stop()
        }
    }

    @Test
    fun aPullOnTheDashboardSyncsTheCards() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            AppDriver.drawScreensEachFrame()
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            val refresh = DashboardNativeActivity.getMainBinding(dashboard)!!.refreshLayout
            assertTrue(AppDriver.runUntil { !refresh.isRefreshing })
            // A card issued to the user meanwhile; the user pulls the list down.
            val prefs = app.prefs.EncryptedPrefs()
            // Rebuilds the same session fragment withCard uses, but from the tokens the app itself
            // stored.
            val session = """"user-token":"${prefs.getString(dashboard, "USER_TOKEN")}","device-token":"${prefs.getString(dashboard, "DEVICE_TOKEN")}""""
            val card = SignedInUser.post(server, "issue-card", """{$session,"card-template-id":"tpl-harbor-member","action":"create-card",
                "fields":[{"field-key":"member-id","field-value":"HC-4711"}]}""").getAsJsonObject("card").get("card-id").asString
            SignedInUser.post(server, "issue-card", """{$session,"card-id":"$card","action":"confirm-update"}""")
            // The start's second sync (ServiceStarter's) may still be out: it shows the spinner, which takes no pull, and drops the pull's sync (AppState.isVerified).
            assertTrue(AppDriver.runUntil { !refresh.isRefreshing && AppState.getInstance()?.isVerified != true })
            // The gesture runs down the horizontal middle of the refresh layout.
            val x = refresh.width / 2f
            // Down at y 10, moves to 40 and then 600, and up at 600: a 590-pixel drag down, with
            // downTime 0 for every event.
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
            }
            // Checked without waiting, because releasing the drag should start the refresh at
            // once.
            assertTrue(refresh.isRefreshing)
            // Exactly one card, the one issued above, once the spinner stops.
            assertTrue(AppDriver.runUntil { dashboard.getCards().size == 1 && !refresh.isRefreshing })
        } finally {
            server.stop()
        }
    }
}
