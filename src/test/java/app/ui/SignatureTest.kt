/*
 * Tests a card's signature flows. A signature can be typed or drawn from the dashboard's Add
 * signature link for an issued staff card, or drawn on the visitor card step before that card
 * exists. staffCardHolder issues the staff card through the server's issue-card endpoint, using
 * the session tokens left in the prefs. Each test then waits for a SIGNATURE_ file in the
 * activity's files directory. addSignature and drawAndSave hold the UI steps the tests share.
 */
package app.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.prefs.EncryptedPrefs
import app.signature.SignatureFileManager
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.dorbedex.dorbedex.SplashScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A signed-in user who also holds the Northfield staff card, whose template asks for a signature; its card id. */
internal fun staffCardHolder(server: apistub.ApiServer): String {
    // This must come first, because the session tokens below are read from the prefs it leaves
    // behind.
    SignedInUser.withCard(server, "alex@example.com", null) // the staff card alone, so it is the one the dashboard shows
    val prefs = EncryptedPrefs()
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    // The two token pairs are built without braces so they can be spliced in at the start of each
    // request object.
    val session = """"user-token":"${prefs.getString(context, "USER_TOKEN")}","device-token":"${prefs.getString(context, "DEVICE_TOKEN")}""""
    // create-card takes the template id and three fields. The new card's id is read from the
    // answer's "card" object.
    val card = postTo(server, "issue-card", """{$session,"card-template-id":"tpl-northfield-staff","action":"create-card",
        "fields":[{"field-key":"first-name","field-value":"Alex"},{"field-key":"last-name","field-value":"Moss"},
        {"field-key":"department","field-value":"Library"}]}""").getAsJsonObject("card").get("card-id").asString
    // confirm-update finishes issuing that card. Its answer is not checked.
    postTo(server, "issue-card", """{$session,"card-id":"$card","action":"confirm-update"}""")
    return card
}

@RunWith(RobolectricTestRunner::class)
class SignatureTest {

    /** From the start, the dashboard card's "Add signature" link, tapped. */
    private fun addSignature(): DashboardNativeActivity {
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        var link: View? = null
        // This polls until a visible clActivate view anywhere in the window holds the text "Add
        // signature".
        AppDriver.runUntil {
            link = withId(dashboard.window.decorView, R.id.clActivate).firstOrNull { "Add signature" in SignedInUser.texts(it) }
            link != null
        }
        // checkNotNull throws an IllegalStateException with the message if the link never
        // appeared.
        checkNotNull(link) { "no Add signature link on the dashboard" }.performClick()
        return dashboard
    }

    @Test
    fun typedSignatureIsStoredForTheCard() {
        val server = AppDriver.startServer()
        try {
            val cardId = staffCardHolder(server)
            val dashboard = addSignature()
            val screen = shown<AddSignatureFragment>(dashboard).requireView()
            screen.findViewById<View>(R.id.drawn_signature_layout).performClick() // the "Type" tab
            screen.findViewById<EditText>(R.id.signature_input).setText("Alex Moss")
            // The condition is never true, so this only runs the looper for two seconds.
            AppDriver.runUntil(2_000) { false } // laid out
            screen.findViewById<View>(R.id.save_button).performClick()
            // File.length() is 0 for a missing file, so this waits until the card's file exists
            // and is non-empty.
            assertTrue(AppDriver.runUntil { File(dashboard.filesDir, "SIGNATURE_$cardId.png").length() > 0 })
        } finally {
            server.stop()
        }
    }

    @Test
    fun drawnSignatureIsStoredForTheCard() {
        val server = AppDriver.startServer()
        try {
            val cardId = staffCardHolder(server)
            val dashboard = addSignature()
            shown<AddSignatureFragment>(dashboard).requireView().findViewById<View>(R.id.typed_signature_layout).performClick() // "Draw"
            drawAndSave(dashboard)
            assertTrue(AppDriver.runUntil { File(dashboard.filesDir, "SIGNATURE_$cardId.png").length() > 0 })
        } finally {
            server.stop()
        }
    }

    @Test
    fun signatureDrawnOnTheCardStepIsTheIssuedCards() {
        val server = AppDriver.startServer()
        try {
            // Only the staff card is held, so the visitor card is created during this test.
            SignedInUser.withCard(server, "alex@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            visitorCardStep(dashboard).findViewById<View>(R.id.signature_button).performClick()
            drawAndSave(dashboard)
            // Back on the card step, which then issues the card.
            shown<com.utilities.NextStepFragment>(dashboard)
            // Next and then Confirm issue the card from the step that received the signature.
            tapMenu(dashboard, R.id.menu_next)
            tapMenu(dashboard, R.id.menu_confirm)
            // This waits until the issued card's title shows anywhere in the dashboard window.
            assertTrue(AppDriver.runUntil { "Northfield Visitor" in SignedInUser.texts(dashboard.window.decorView) })
            // The card is read from the local database for region "US". `first` throws if no card
            // has the visitor template.
            val card = DatabaseHelperDashBoardInfo.getInstance(dashboard).getCardFieldsData("US").first { it.cardTemplateId == "tpl-northfield-visitor" }
            // Drawn before the card had its id, the file is the template's, where the card's screens look after the card id's.
            assertTrue(SignatureFileManager().getExistingSignatureFile(dashboard, card.cardId, card.cardTemplateId)?.name == "SIGNATURE_tpl-northfield-visitor.png")
        } finally {
            server.stop()
        }
    }

    /** On the drawing screen: a stroke on the canvas, then Save. */
    private fun drawAndSave(dashboard: DashboardNativeActivity) {
        val canvas = shown<DigitalSignatureFragment>(dashboard).requireView().findViewById<View>(R.id.signatureCanvas)
        // This waits until the canvas has a width, so touches land on a laid-out view.
        assertTrue(AppDriver.runUntil { canvas.width > 0 }) // laid out: the canvas has its bitmap
        val t = SystemClock.uptimeMillis()
        // There are four events, all sharing down time t and spaced 20 ms apart. The points run
        // (20,20), (50,30), (80,40), (110,50), which makes one stroke of down, two moves and up.
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 20f + i * 30, 20f + i * 10, 0))
        }
        // The save button lies outside the canvas, so it is found from the root view.
        canvas.rootView.findViewById<View>(R.id.saveButton).performClick()
    }

    /**
     * This walks the whole tree depth first. A view is listed when its id matches and it is
     * VISIBLE itself, and children are searched whatever their parent's visibility.
     */
    private fun withId(view: View, id: Int): List<View> =
        (if (view.id == id && view.visibility == View.VISIBLE) listOf(view) else emptyList()) +
            if (view is ViewGroup) (0 until view.childCount).flatMap { withId(view.getChildAt(it), id) } else emptyList()
}
