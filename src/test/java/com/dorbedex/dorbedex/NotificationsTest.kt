/*
 * Robolectric tests of the message list and message details, each against a fresh ApiServer with a
 * user signed in by @Before. A test seeds messages with sendNotification, opens My Messages
 * through SignedInUser.openSettingsRow, and acts on rows found by title. row waits for a visible
 * list row and wraps it in LinearImageTitleBinding, shows waits for a visible text view with exact
 * text, and onServer reads back the server's record of a message. Assertions check both the
 * server's stored message and what the screen shows.
 */
package com.dorbedex.dorbedex

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apistub.ApiServer
import app.ui.binding.LinearImageTitleBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.utilities.pushnotification.NotificationDataPayloadModel
import org.robolectric.shadows.ShadowDialog

/** The user's messages, from the dashboard's menu through Settings' "My Messages". */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * The address the messages are sent to and the user signs in with; onServer also reads
     * messages by it.
     */
    private val email = "alex@example.com"
    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = AppDriver.startServer()
        // Runs before any test opens the app, so every test starts signed in with one card.
        SignedInUser.withCard(server, email, "HC-4711")
    }

    @After
    fun stop() = server.stop()

    private fun openMyMessages(): DashboardNativeActivity {
        return SignedInUser.openSettingsRow(R.id.table_my_messages)
    }

    /**
     * Looks only at the ListView's current child views, so it finds rows that are laid out on
     * screen, not rows scrolled away.
     */
    private fun DashboardNativeActivity.row(title: String): LinearImageTitleBinding {
        var row: View? = null
        // The result of runUntil is not checked here; if no row ever matches, row stays null and
        // the error below names the missing title.
        AppDriver.runUntil {
            val list = findViewById<ListView>(R.id.listNotification)
            // Matches a row when any of its texts contains the title, so a title must not be part
            // of another row's text.
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { title in SignedInUser.texts(it) } }
            row != null
        }
        return LinearImageTitleBinding.bind(row ?: error("no message \"$title\" in the list"))
    }

    /**
     * The text counts only while its view is shown and equals the given text exactly, so a hidden
     * detail view with the right text fails.
     */
    private fun DashboardNativeActivity.shows(id: Int, text: String) =
        AppDriver.runUntil { findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString() == text }

    /**
     * Returns the first message with that title, or null once the server no longer holds one;
     * titles in a test must be unique.
     */
    private fun onServer(title: String) = server.state().notificationsOf(email).firstOrNull { it.get("title").asString == title }

    @Test
    fun messagesAreArchivedAndReadOnTheServer() {
        // The arguments are the recipient, the category, the title and the body that the detail
        // view shows later.
        server.state().sendNotification(email, "message-inbox", "Library hours", "The library opens at 8 on weekdays.")
        server.state().sendNotification(email, "message-inbox", "Parking", "Lot B is closed on Friday.")
        val dashboard = openMyMessages()

        // A long press asks to archive the message; the server drops it and so does the list.
        dashboard.row("Parking").container.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polled because the archive request is sent after the dialog's button and answered
        // asynchronously.
        assertTrue(AppDriver.runUntil { onServer("Parking") == null })
        assertTrue(AppDriver.runUntil { "Parking" !in SignedInUser.texts(dashboard.findViewById(R.id.listNotification)) })

        // A tap on an unread message marks it read on the server, whose answer opens the message.
        dashboard.row("Library hours").container.performClick()
        // Read comes back as the string "true", and the safe calls keep polling if the message is
        // missing.
        assertTrue(AppDriver.runUntil { onServer("Library hours")?.get("read")?.asString == "true" })
        assertTrue(dashboard.shows(R.id.detail_description, "The library opens at 8 on weekdays."))
    }

    @Test
    fun aLinkInAMessageShowsThePagesPreview() {
        // The page URL points at the test server's /media/open-day.html, passed in the slot after
        // the empty one, while the video slot stays empty.
        server.state().sendNotification(email, "message-inbox", "Open day", "Come and see us.", "", "${server.url()}/media/open-day.html", "")
        val dashboard = openMyMessages()
        dashboard.row("Open day").container.performClick()
        // The page's Open Graph tags, read from the server, make the preview.
        assertTrue(dashboard.shows(R.id.tvMediaTitle, "Harbor College open day"))
        assertTrue(dashboard.shows(R.id.tvDomain, "Campus tours and talks on Saturday."))
    }

    @Test
    fun aVideoInAMessagePlaysInThePlayer() {
        // A video URL on the test server, passed in the last slot, which the player must get
        // unchanged.
        val video = "${server.url()}/media/welcome.mp4"
        server.state().sendNotification(email, "message-inbox", "Welcome video", "A short tour.", "", "", video)
        val dashboard = openMyMessages()
        dashboard.row("Welcome video").container.performClick()
        // The play button appears once the message detail with a video is shown.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.play_button)?.isShown == true })
        AppDriver.runUntil(2_000) { false } // the video's frame is read off the main thread before play knows the url
        dashboard.findViewById<View>(R.id.play_button).performClick()
        // The started player's VIDEO_URL extra must be exactly the URL that was sent.
        assertEquals(video, AppDriver.nextStarted(MediaPlayerActivity::class.java).getStringExtra("VIDEO_URL"))
    }

    @Test
    fun aTappedPushNotificationOpensItsMessageAndMarksItRead() {
        server.state().sendNotification(email, "message-inbox", "Open day", "Come and see us.", "", "${server.url()}/media/open-day.html", "")
        // Read back right after sending, so the !! only fails if the server did not store the
        // message.
        val sent = onServer("Open day")!!
        // What the launcher gets when the user taps the push notification of that message.
        val payload = NotificationDataPayloadModel(listOf("id" to "notification_id", "title" to "title", "message" to "body",
            "full-message" to "full_message", "redirect-url" to "redirect_url", "sent-at" to "sent_at", "message-category" to "message_category")
            .associate { (field, key) -> key to sent.get(field).asString })
        // The payload is built from the server's own record, so its notification_id refers to a
        // message the server can mark read.
        val tap = Intent(RuntimeEnvironment.getApplication(), SplashScreen::class.java).putExtra("PUSH_NOTIFICATION_PAYLOAD", payload)
        // A cold start through the splash screen, as the launcher would do when the user taps the
        // notification.
        Robolectric.buildActivity(SplashScreen::class.java, tap).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        // The push path shows its preview in tvMediaTitlePush rather than the list's detail view.
        assertTrue(dashboard.shows(R.id.tvMediaTitlePush, "Harbor College open day"))
        assertTrue(AppDriver.runUntil { onServer("Open day")?.get("read")?.asString == "true" })
    }

    @Test
    fun aPullAfterScrollingToTheEndShowsNewMessages() {
        // Six messages, enough for the end of the list to be reached by scrolling.
        for (i in 1..6) server.state().sendNotification(email, "message-inbox", "Notice $i", "Message number $i.")
        AppDriver.drawScreensEachFrame()
        val dashboard = openMyMessages()
        // Blocks until "Notice 6" is listed, so the first page has loaded before scrolling.
        dashboard.row("Notice 6")
        // The user scrolls to the end of the list, which asks for the next page.
        val list = dashboard.findViewById<ListView>(R.id.listNotification)
        // Selecting the last row reaches the end of the list, which asks for the next page.
        list.setSelection(list.count - 1)
        AppDriver.runUntil(2_000) { false }
        list.setSelection(0)
        // The list must be fully at the top, with its first row's top at 0, or SwipeRefreshLayout
        // treats the drag as a scroll of the list.
        assertTrue(AppDriver.runUntil { list.firstVisiblePosition == 0 && list.getChildAt(0)?.top == 0 })
        // A message sent meanwhile; back at the top, the user pulls the list down.
        server.state().sendNotification(email, "message-inbox", "Late news", "Sent after the list was opened.")
        val refresh = dashboard.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        val x = refresh.width / 2f
        // Down at y=10, then moves to 40 and 600: a 590-pixel pull, far past the distance that
        // triggers a refresh, then release.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            // A down time of 0 and a meta state of 0, with the current uptime as the event time,
            // which is enough for the layout's gesture handling.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        }
        // Checked right after the release, before the refresh request can finish.
        assertTrue(refresh.isRefreshing)
        assertTrue(AppDriver.runUntil { !refresh.isRefreshing })
        // row throws if "Late news" never appears, so finding it is the assertion that the refresh
        // fetched the new message.
        dashboard.row("Late news")
    }
}
