/*
 * Robolectric tests delete a card, which needs a code the server e-mails to the user. askToDelete
 * goes from the splash screen to the card's detail screen, confirms the deletion and builds the
 * code screen from the intent the dashboard started. The tests then type the right code or a wrong
 * one and check the server's card list.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.carddetail.MyCardsDetailFragment
import app.carddetail.MyCardsFragment
import app.settings.SettingsFragment
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.dorbedex.dorbedex.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeleteCardTest {

    /** A user with a card, from the start: Settings → My cards → the card → Delete card → OK; the code screen the server's e-mail leads to. */
    private fun askToDelete(server: apistub.ApiServer): Triple<DashboardNativeActivity, Intent, EmailVerifyCodeActivity> {
        SignedInUser.withCard(server, "alex@example.com", "HC-4711")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        // The menu is opened only after the dashboard shows the card, so the later steps act on a
        // loaded dashboard.
        assertTrue(AppDriver.runUntil { "Harbor College Member" in SignedInUser.texts(dashboard.window.decorView) })
        dashboard.findViewById<View>(app.resources2.ResourceIds.L5Latitude).performClick() // the toolbar's menu
        shown<SettingsFragment>(dashboard).requireView().findViewById<View>(R.id.table_my_cards).performClick()
        rowWith(shown<MyCardsFragment>(dashboard).requireView(), "Member Card").performClick()
        shown<MyCardsDetailFragment>(dashboard).requireView().findViewById<View>(R.id.delete_button).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("Delete card" in SignedInUser.texts(confirm.window!!.decorView))
        AppDriver.dropStarted() // the start's second dashboard (SplashScreen starts it twice)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The Triple holds the dashboard, this intent and the code screen built from it. The
        // intent is what the dashboard later receives its result against.
        val intent = AppDriver.nextStarted(EmailVerifyCodeActivity::class.java)
        return Triple(dashboard, intent, Robolectric.buildActivity(EmailVerifyCodeActivity::class.java, intent).setup().get())
    }

    @Test
    fun cardIsDeletedWithTheEmailedCode() {
        val server = AppDriver.startServer()
        try {
            val (dashboard, intent, verify) = askToDelete(server)
            // No submit is tapped: typing the code is enough for the screen to finish with
            // RESULT_OK.
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("alex@example.com"))
            assertTrue(AppDriver.runUntil { shadowOf(verify).resultCode == Activity.RESULT_OK && verify.isFinishing })
            // Robolectric does not pass the result between these activities, so the test hands it
            // to the dashboard.
            shadowOf(dashboard).receiveResult(intent, Activity.RESULT_OK, shadowOf(verify).resultIntent)
            // Gone from the server and from the dashboard.
            assertEquals(0, postTo(server, "sync-user-data", syncBody(dashboard)).getAsJsonArray("cards")?.size() ?: 0)
            assertTrue(AppDriver.runUntil { dashboard.getCards().isEmpty() })
        } finally {
            server.stop()
        }
    }

    @Test
    fun wrongCodeKeepsTheCard() {
        val server = AppDriver.startServer()
        try {
            val (dashboard, _, code) = askToDelete(server)
            // The wrong code always differs from the real one: 111111 if the real code is 000000,
            // otherwise 000000.
            code.findViewById<EditText>(R.id.verificationInput).setText(if (server.lastCode("alex@example.com") == "000000") "111111" else "000000")
            // The condition never holds, so runUntil just uses up its whole 5_000 allowance before
            // the checks.
            AppDriver.runUntil(5_000) { false }
            assertFalse(code.isFinishing)
            assertEquals(1, postTo(server, "sync-user-data", syncBody(dashboard)).getAsJsonArray("cards").size())
        } finally {
            server.stop()
        }
    }

    /**
     * This builds the sync-user-data body from the tokens the sign-in stored.
     */
    private fun syncBody(context: android.content.Context): String {
        val prefs = app.prefs.EncryptedPrefs()
        return """{"user-token":"${prefs.getString(context, "USER_TOKEN")}","device-token":"${prefs.getString(context, "DEVICE_TOKEN")}"}"""
    }
}
