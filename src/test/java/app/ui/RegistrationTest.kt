package app.ui

import android.app.Activity
import android.content.Intent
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
import org.junit.Assert.assertEquals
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
    fun newProfileIsRegisteredAndVerified() {
        val server = AppDriver.startServer()
        try {
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
            // The sign-in session the registration continues: check-user for an address with no profile.
            val authToken = postTo(server, "check-user", """{"identifier":"sam@example.com","identifier-type":"email","region":"US"}""")
                .getAsJsonObject("data").get("auth-token").asString
            EncryptedPrefs().putString(welcome, "AUTH_TOKEN", authToken)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            AppDriver.runUntil(3_000) { false } // the splash screen's region calls finish
            shadowOf(welcome.application).clearNextStartedActivities()
            welcome.findViewById<View>(R.id.register_button).performClick()

            val registration = AppDriver.follow(RegistrationActivity::class.java).get()
            registration.findViewById<EditText>(R.id.first_name_text).setText("Sam")
            registration.findViewById<EditText>(R.id.last_name_text).setText("Reed")
            registration.findViewById<View>(R.id.next_button).performClick()

            val verify = AppDriver.follow(EmailVerifyCodeActivity::class.java).get()
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("sam@example.com"))
            AppDriver.runUntil { EncryptedPrefs().getString(verify, "USER_TOKEN").isNotEmpty() }
            val check = postTo(server, "check-user", """{"identifier":"sam@example.com","identifier-type":"email"}""")
            assertEquals("true", check.getAsJsonObject("data").get("registered").asString)
        } finally {
            server.stop()
        }
    }

    @Test
    fun countryPickedOnTheListIsShownOnTheForm() {
        val server = AppDriver.startServer()
        try {
            val registration = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
            registration.findViewById<View>(R.id.table_layout_country).performClick()
            val picker = AppDriver.nextStarted(CountrySelectionList::class.java)
            // What the list hands back for a tapped row: code, dial code, minimum digits, name.
            val picked = Intent().putStringArrayListExtra("KEY_ARRAY_DATA", arrayListOf("FR", "+33", "9", "France"))
            shadowOf(registration).receiveResult(picker, Activity.RESULT_OK, picked)
            assertEquals("France", registration.findViewById<TextView>(R.id.country_short_name).text.toString())
        } finally {
            server.stop()
        }
    }
}

/** Posts [json] to the stand-in server's v02 [endpoint], as the app's clients do, and reads the answer. */
internal fun postTo(server: ApiServer, endpoint: String, json: String): JsonObject {
    val connection = URL("${server.url()}/v02/$endpoint").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    connection.outputStream.use { it.write(json.toByteArray()) }
    return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
}
