/*
 * Robolectric tests of profile edits, each against a fresh ApiServer with the user signed in by
 * @Before. openProfile reaches the profile through Settings and waits for its update button. Edits
 * are checked on the server via onServer or userOf. Code screens are not followed through the
 * framework: verifyCodeSentTo takes the intent the dashboard started for a result and builds
 * EmailVerifyCodeActivity from it. It then types the last code the server sent and passes the
 * screen's result back to the dashboard. changeEmailTo does the shared steps of the two
 * email-change tests, up to the screen with two code fields.
 */
package com.dorbedex.dorbedex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import apistub.ApiServer
import app.resources2.ResourceIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

/** The profile, reached from the dashboard's menu through Settings' "My account". */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val email = "alex@example.com"
    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = AppDriver.startServer()
        SignedInUser.withCard(server, email, "HC-4711")
    }

    @After
    fun stop() = server.stop()

    private fun openProfile(): DashboardNativeActivity {
        val dashboard = SignedInUser.openSettingsRow(R.id.table_my_accounts)
        // The update button being shown marks the profile as loaded and ready for taps.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.update_button)?.isShown == true })
        return dashboard
    }

    /**
     * Returns null when no user holds the address, which the email-change tests rely on for the
     * old and new address.
     */
    private fun onServer() = server.state().userOf(email)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** The row of the profile's email list that shows [text] ("" for the list's last row, "add an email"). */
    private fun Activity.emailRow(text: String): View {
        // Filled inside the runUntil block; if the list never has a matching row it stays null and
        // the error below is thrown.
        var row: View? = null
        AppDriver.runUntil {
            val list = findViewById<RecyclerView>(R.id.rv_additional_email_address)
            // Only the RecyclerView's current children are searched, so the wanted row must be
            // laid out on screen.
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
                ?.let { rows -> if (text.isEmpty()) rows.lastOrNull() else rows.firstOrNull { r -> SignedInUser.texts(r).any { text in it } } }
            row != null
        }
        return row ?: error("no email row \"$text\"")
    }

    /** The code screen the app starts for its result: the code sent to [to] is typed, the result goes back. */
    private fun DashboardNativeActivity.verifyCodeSentTo(to: String) {
        var request: Intent? = null
        assertTrue(AppDriver.runUntil {
            // Each call takes the next intent the dashboard started for a result; the sequence
            // stops at null and skips starts for other screens, which are consumed along the way.
            request = generateSequence { shadowOf(this).nextStartedActivityForResult?.intent }
                .firstOrNull { it.component?.className == EmailVerifyCodeActivity::class.java.name }
            request != null
        })
        // Built from the same request intent, so the code screen gets the extras the dashboard put
        // on it.
        val screen = Robolectric.buildActivity(EmailVerifyCodeActivity::class.java, request).setup().get()
        // lastCode gives the newest code sent to the address; typing it alone makes the screen
        // finish, with no button tap.
        screen.findViewById<EditText>(ResourceIds.verificationInput).setText(server.lastCode(to))
        assertTrue(AppDriver.runUntil { screen.isFinishing })
        // Hands the code screen's result code and data back to the dashboard as the answer to its
        // request.
        shadowOf(this).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun namesGenderAndPhotoAreSavedOnTheServer() {
        val dashboard = openProfile()

        // The photo: "Choose from gallery" in the photo sheet, the gallery's pick, then accept.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        dashboard.tap(R.id.profile_image)
        val sheet = ShadowDialog.getLatestDialog()
        // Depth-first search of the sheet's view tree for the first ListView, whose item 1 is the
        // gallery choice.
        fun list(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        list(sheet.window!!.decorView)!!.performItemClick(null, 1, 1)
        // The gallery request is taken from the started-for-result queue and must be a pick
        // action.
        val pick = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // A small PNG image held in Base64, decoded with flag 0 (Base64.DEFAULT).
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAASCAIAAAC1qksFAAAAH0lEQVR42mOQi1pAU8QwasGoBaMWjFowasGoBfSwAADGH3Yf8EUIrwAAAABJRU5ErkJggg==", 0)
        // Opening the photo URI through the content resolver then yields these bytes, standing in
        // for the gallery's file.
        shadowOf(dashboard.contentResolver).registerInputStream(photo, ByteArrayInputStream(png))
        // The gallery's answer is delivered with the URI as data, as a real pick would return.
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        dashboard.tap(R.id.text_accept)

        // The names, and a gender from the picker.
        dashboard.tap(R.id.full_name_table_layout)
        dashboard.findViewById<EditText>(R.id.first_name_text).setText("Alexandra")
        dashboard.findViewById<EditText>(R.id.last_name_text).setText("Moss-Reed")
        // Picker item 1 is the one saved as "Female" below.
        dashboard.tap(R.id.gender_linear_layout)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        dashboard.tap(R.id.update_button)
        // The other fields are read once, after the first name arrives, so they must be stored no
        // later than it.
        assertTrue(AppDriver.runUntil { onServer()!!.get("first-name").asString == "Alexandra" })
        val user = onServer()!!
        assertEquals("Moss-Reed", user.get("last-name").asString)
        assertEquals("Female", user.get("gender").asString)
        // The uploaded photo is stored by the server, which keeps a URL under its own /media/
        // path.
        assertTrue(user.get("photo").asString.startsWith("${server.url()}/media/"))
    }

    @Test
    fun anUnpickedGenderIsNotSentAsTheSelectLabel() {
        val dashboard = openProfile()
        // Only the first name is edited; the gender picker is never opened.
        dashboard.tap(R.id.full_name_table_layout)
        dashboard.findViewById<EditText>(R.id.first_name_text).setText("Alexandra")
        dashboard.tap(R.id.update_button)
        assertTrue(AppDriver.runUntil { onServer()!!.get("first-name").asString == "Alexandra" })
        // With no gender picked, the server keeps an empty gender rather than the picker's prompt
        // text.
        assertEquals("", onServer()!!.get("gender").asString)
    }

    @Test
    fun anAlternateEmailIsAddedWithItsCodeAndRemovedWithAnother() {
        val other = "alex.moss@harbor.example"
        val dashboard = openProfile()

        // The last row is the add-an-email row, reached with the empty search text.
        dashboard.emailRow("").findViewById<View>(ResourceIds.itemContainer).performClick()
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.edit_email_input) != null })
        dashboard.findViewById<EditText>(R.id.edit_email_input).setText(other)
        // Submitting makes the server send a code to the new address, which verifyCodeSentTo
        // types.
        dashboard.tap(R.id.submit_button)
        dashboard.verifyCodeSentTo(other)
        // The address is in alternate-emails only once the code has been accepted.
        assertTrue(AppDriver.runUntil { onServer()!!.getAsJsonArray("alternate-emails").any { it.asString == other } })

        // Back on the profile the address is listed; its "remove" asks, and a code sent to it confirms.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.update_button)?.isShown == true })
        val row = dashboard.emailRow(other)
        row.findViewById<View>(ResourceIds.itemContainer).performClick()
        // The subtitle of an address row is its remove action, which opens the confirm dialog.
        row.findViewById<View>(ResourceIds.itemSubtitle).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Remove $other from your account?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The removal sends a second code to the same address; lastCode returns this newest one,
        // not the code used for adding.
        dashboard.verifyCodeSentTo(other)
        assertTrue(AppDriver.runUntil { onServer()!!.getAsJsonArray("alternate-emails").none { it.asString == other } })
    }

    /** Profile, the primary email's row, the new address submitted: the two-code screen. */
    private fun changeEmailTo(newEmail: String): DashboardNativeActivity {
        val dashboard = openProfile()
        dashboard.emailRow(email).findViewById<View>(ResourceIds.itemContainer).performClick()
        // The new-address input appears after the row is tapped, so it is waited for before
        // typing.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(ResourceIds.edit_email_nput) != null })
        dashboard.findViewById<EditText>(ResourceIds.edit_email_nput).setText(newEmail)
        dashboard.tap(ResourceIds.submit_button)
        // Waits for both the two-code screen and a code sent to the new address, so the tests can
        // read both codes right away.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(ResourceIds.edit_old_email_verify_code) != null && server.lastCode(newEmail) != null })
        return dashboard
    }

    @Test
    fun theEmailIsChangedWithTheCodesSentToBothAddresses() {
        val newEmail = "alex.moss@example.org"
        val dashboard = changeEmailTo(newEmail)
        // Each field needs the code sent to its own address: the current one for the old field,
        // the new one for the new field.
        dashboard.findViewById<EditText>(ResourceIds.edit_old_email_verify_code).setText(server.lastCode(email))
        dashboard.findViewById<EditText>(ResourceIds.edit_new_email_verify_code).setText(server.lastCode(newEmail))
        dashboard.tap(ResourceIds.verify_button)
        // After the change the server's user is found under the new address only, and the old
        // lookup gives null.
        assertTrue(AppDriver.runUntil { server.state().userOf(newEmail) != null })
        assertEquals(null, server.state().userOf(email))
    }

    @Test
    fun aWrongCodeLeavesTheEmailAsItWas() {
        val newEmail = "alex.moss@example.org"
        val dashboard = changeEmailTo(newEmail)
        dashboard.findViewById<EditText>(ResourceIds.edit_old_email_verify_code).setText(server.lastCode(email))
        // A code sure to be wrong: if the real code is "000000", then "111111" is typed, else
        // "000000".
        dashboard.findViewById<EditText>(ResourceIds.edit_new_email_verify_code).setText(if (server.lastCode(newEmail) == "000000") "111111" else "000000")
        dashboard.tap(ResourceIds.verify_button)
        // The error text is searched in the whole window, wherever the screen shows it.
        assertTrue(AppDriver.runUntil { "The verification code is not correct." in SignedInUser.texts(dashboard.window.decorView) })
        // The user is still found under the old address, and no user holds the new one.
        assertEquals(email, server.state().userOf(email)!!.get("email").asString)
        assertEquals(null, server.state().userOf(newEmail))
    }
}
