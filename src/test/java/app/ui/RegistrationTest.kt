/*
 * Tests registration reached from the email sign-in: an address the server does not know is
 * confirmed in the dialog, which opens the form. The tests fill in the form, and pick a gender, a
 * gallery photo or a country. Then the server's check-user endpoint reports whether the address
 * ended up registered, and with what photo. Each test starts the server first, which also resets
 * process state, and stops it in a finally block. postTo reads answers straight from the server,
 * so the checks do not depend on the app's screens.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import java.io.ByteArrayInputStream
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.prefs.EncryptedPrefs
import apistub.ApiServer
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.RegistrationActivity
import com.dorbedex.dorbedex.SplashScreen
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList
import androidx.appcompat.app.AlertDialog
import com.dorbedex.dorbedex.DashboardNativeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    @Test
    fun newAddressIsRegisteredFromTheSignInToTheDashboard() {
        val server = AppDriver.startServer()
        try {
            val registration = openRegistration("sam@example.com")
            // The form is expected to carry over the address typed on the sign-in screen.
            assertEquals("sam@example.com", registration.findViewById<TextView>(R.id.email_address_text).text.toString())
            registration.findViewById<EditText>(R.id.first_name_text).setText("Sam")
            registration.findViewById<EditText>(R.id.last_name_text).setText("Reed")
            registration.findViewById<View>(R.id.gender_linear_layout).performClick()
            // The latest dialog is the gender chooser opened by the click. The cast fails the test
            // if it is some other kind of dialog.
            val genders = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Tapping row 0 with id 0 picks the first option. The next assertion compares against
            // the adapter's first item rather than a fixed word, so it holds whatever that label
            // is.
            genders.performItemClick(genders.getChildAt(0), 0, 0)
            assertEquals(genders.adapter.getItem(0).toString(), registration.findViewById<TextView>(R.id.gender_text).text.toString())
            registration.findViewById<View>(R.id.next_button).performClick()

            // The email code screen opens once the form is submitted.
            val verify = AppDriver.follow(EmailVerifyCodeActivity::class.java).get()
            AppDriver.dropStarted() // the sign-in screen, not paused under the form here, asked for a code screen too
            // lastCode gives the last code the server issued for this address.
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("sam@example.com"))
            AppDriver.follow(DashboardNativeActivity::class.java)
            // "registered" is read with asString, so a JSON true reads as the string "true".
            val check = postTo(server, "check-user", """{"identifier":"sam@example.com","identifier-type":"email"}""")
            assertEquals("true", check.getAsJsonObject("data").get("registered").asString)
        } finally {
            server.stop()
        }
    }

    @Test
    fun photoChosenFromTheGalleryIsShownAndSentWithTheRegistration() {
        val server = AppDriver.startServer()
        try {
            val registration = openRegistration("sam@example.com")
            registration.findViewById<EditText>(R.id.first_name_text).setText("Sam")
            registration.findViewById<EditText>(R.id.last_name_text).setText("Reed")
            // The photo → Choose from gallery; the gallery answers with an image; Accept.
            shadowOf(registration.application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
            registration.findViewById<View>(R.id.profile_image).performClick()
            // The chooser's list is taken as the first child of the dialog's content view. The
            // cast fails the test if that layout differs.
            val choices = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
            // Position 1 with id 1 is the second entry, passed with no row view.
            choices.performItemClick(null, 1, 1L)
            // The activity's shadow returns the intent together with its request code. Checking
            // ACTION_PICK confirms that the gallery, not the camera, was asked for.
            val pick = shadowOf(registration).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            val photo = Uri.parse("content://media/external/images/media/12")
            val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAASCAIAAAC1qksFAAAAH0lEQVR42mOQi1pAU8QwasGoBaMWjFowasGoBfSwAADGH3Yf8EUIrwAAAABJRU5ErkJggg==", 0)
            // Flag 0 is Base64.DEFAULT. The supplier makes the resolver return these bytes
            // whenever the app opens the photo URI.
            shadowOf(registration.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
            // The result is delivered under the pick's own intent, with RESULT_OK and the photo
            // URI as its data.
            shadowOf(registration).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
            registration.findViewById<View>(R.id.text_accept).performClick()
            // The cast fails if the view is not showing a bitmap after Accept. The width check
            // ties that bitmap to the supplied image.
            assertEquals(32, (registration.findViewById<ImageView>(R.id.profile_image).drawable as BitmapDrawable).bitmap.width)
            registration.findViewById<View>(R.id.next_button).performClick()

            val verify = AppDriver.follow(EmailVerifyCodeActivity::class.java).get()
            AppDriver.dropStarted() // the sign-in screen, not paused under the form here, asked for a code screen too
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("sam@example.com"))
            AppDriver.follow(DashboardNativeActivity::class.java)
            val check = postTo(server, "check-user", """{"identifier":"sam@example.com","identifier-type":"email"}""")
            // The photo field must start with the server's URL followed by /media/, which shows
            // the upload was stored and served by the server.
            assertTrue(check.getAsJsonObject("data").get("photo").asString.startsWith("${server.url()}/media/"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun blankNameIsRefusedAndNothingIsSent() {
        val server = AppDriver.startServer()
        try {
            val registration = openRegistration("sam@example.com")
            // The first name is whitespace only, while the last name is valid.
            registration.findViewById<EditText>(R.id.first_name_text).setText("  ")
            registration.findViewById<EditText>(R.id.last_name_text).setText("Reed")
            registration.findViewById<View>(R.id.next_button).performClick()
            // Two seconds of looper time give any request or screen start a chance to happen
            // before the checks.
            AppDriver.runUntil(2_000) { false }
            // The sequence ends at the first null, so none() holds only if no activity start was
            // queued at all. Evaluating it also drains that queue.
            assertTrue(generateSequence { shadowOf(registration.application).nextStartedActivity }.none())
            val check = postTo(server, "check-user", """{"identifier":"sam@example.com","identifier-type":"email"}""")
            // The server still reports the address as unregistered.
            assertEquals("false", check.getAsJsonObject("data").get("registered").asString)
        } finally {
            server.stop()
        }
    }

    /** Sign in with an address the server doesn't know, and say yes to registering it. */
    private fun openRegistration(email: String): RegistrationActivity {
        val login = LoginScreen.open()
        login.findViewById<EditText>(R.id.email_input).setText(email)
        login.findViewById<View>(R.id.email_submit).performClick()
        // This waits up to the default 20 seconds for the "register this address?" dialog, and the
        // assertion fails if it never shows.
        assertTrue(AppDriver.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting the dialog must start RegistrationActivity, which is then launched and
        // returned.
        return AppDriver.follow(RegistrationActivity::class.java).get()
    }

    @Test
    fun countryPickedOnTheListIsShownOnTheForm() {
        val server = AppDriver.startServer()
        try {
            // The form is built directly, without sign-in, so only the country path is exercised.
            val registration = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
            registration.findViewById<View>(R.id.table_layout_country).performClick()
            val picker = AppDriver.nextStarted(CountrySelectionList::class.java)
            // What the list hands back for a tapped row: code, dial code, minimum digits, name.
            val picked = Intent().putStringArrayListExtra("KEY_ARRAY_DATA", arrayListOf("FR", "+33", "9", "France"))
            // The picker's intent stands as the request, so the form receives the list as its
            // answer.
            shadowOf(registration).receiveResult(picker, Activity.RESULT_OK, picked)
            // The fourth element, the name, is the one shown in country_short_name.
            assertEquals("France", registration.findViewById<TextView>(R.id.country_short_name).text.toString())
        } finally {
            server.stop()
        }
    }
}

/** Posts [json] to the stand-in server's v02 [endpoint], as the app's clients do, and reads the answer. */
internal fun postTo(server: ApiServer, endpoint: String, json: String): JsonObject {
    // The URL is the server's base URL, then /v02/, then the endpoint.
    val connection = URL("${server.url()}/v02/$endpoint").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    // doOutput must be set before outputStream is used, or the body cannot be written.
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    // `use` closes the stream, which sends the body. Kotlin's toByteArray encodes in UTF-8.
    connection.outputStream.use { it.write(json.toByteArray()) }
    // inputStream throws an IOException for an error status, failing the test. The whole body is
    // parsed, and asJsonObject throws if it is not a JSON object.
    return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
}
