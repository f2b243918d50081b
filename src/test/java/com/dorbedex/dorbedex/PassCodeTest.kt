/*
 * Drives the PIN lock screen through Robolectric, from setting a PIN to unlocking at start, the
 * forgotten-PIN logout and dropping a device lock the hardware cannot back. Each test types digits
 * with the type helper, which clicks the key views and then advances the main looper past the
 * delayed check. Results are read from the screen's finish state, its result intent and the keys
 * EncryptedPrefs holds. Where the splash screen is involved, the test hands the lock screen's
 * result back to it and expects the welcome screen to start next. Those tests run a local server
 * that is stopped in finally.
 */
package com.dorbedex.dorbedex

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.settings.SettingsFragment
import com.utilities.DialogTwoButton
import com.utilities.PassTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PassCodeTest {

    /**
     * Runs for each new test instance, before the fields below are set.
     */
    init {
        AppDriver.newProcess()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val preferences = EncryptedPrefs()

    /**
     * Stores the lock flag and the already-stored form of a PIN, not the typed digits; the tests
     * pass "FirstSecondThirdFourth", which the first test shows is what typing 1234 stores.
     */
    private fun lockWith(pin: String) {
        preferences.putString(context, "KEY_IS_LOCKED", "IS_LOCKED")
        preferences.putString(context, "PASS_CODE", pin)
    }

    /** Taps the keys of [pin] and lets the check that runs half a second later go. */
    private fun PassCodeActivity.type(pin: String) {
        // Listed in digit order, so a digit's value is its index.
        val keys = listOf(ResourceIds.zero, ResourceIds.one, ResourceIds.two, ResourceIds.three, ResourceIds.four,
            ResourceIds.five, ResourceIds.six, ResourceIds.seven, ResourceIds.eight, ResourceIds.nine)
        // it - '0' maps each character to its index: '3' - '0' = 3 selects ResourceIds.three. A
        // character that is not a digit would index outside the ten keys.
        pin.forEach { findViewById<View>(keys[it - '0']).performClick() }
        // 600 ms leaves a margin past the half-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** Whether a visible text of the screen (a snackbar's too) reads [text]. */
    private fun PassCodeActivity.shows(text: String): Boolean {
        // Runs pending main-thread work first, so a snackbar posted by the last keypress is
        // already attached.
        shadowOf(Looper.getMainLooper()).idle()
        // Walks the view tree recursively; only TextViews and their subclasses yield text, and
        // other leaf views add nothing.
        fun texts(view: View): List<String> = when (view) {
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            is TextView -> listOf(view.text.toString())
            else -> emptyList()
        }
        // The match is on the whole text of one view, not on a part of it.
        return text in texts(window.decorView)
    }

    @Test
    fun settingAPinAsksForItTwiceThenLocksTheApp() {
        // Set before the activity is built, so the screen is expected to start in the flow that
        // sets a new PIN.
        SettingsFragment.pendingPassType = PassTypeEnum.CUSTOM
        val screen = Robolectric.buildActivity(PassCodeActivity::class.java).setup().get()

        screen.type("1234")
        assertEquals(screen.getString(StringIds2.confirm_pass_code),
            screen.findViewById<TextView>(ResourceIds.four_digit_passcode).text.toString())
        screen.type("1234")

        // The matching second entry should finish the screen with "OK" under PASS_CODE_KEY and
        // save both the lock flag and the PIN.
        assertTrue(screen.isFinishing)
        assertEquals("OK", shadowOf(screen).resultIntent.getStringExtra("PASS_CODE_KEY"))
        assertEquals("IS_LOCKED", preferences.getString(context, "KEY_IS_LOCKED"))
        assertEquals("FirstSecondThirdFourth", preferences.getString(context, "PASS_CODE"))
    }

    @Test
    fun aConfirmationThatDiffersSetsNoPin() {
        val screen = Robolectric.buildActivity(PassCodeActivity::class.java).setup().get()
        screen.type("1234")
        screen.type("4321")
        assertFalse(screen.isFinishing)
        assertTrue(screen.shows(screen.getString(StringIds2.pass_code_mismatch)))
        // A key that was never written reads as "", as the assertion relies on.
        assertEquals("", preferences.getString(context, "PASS_CODE"))
    }

    @Test
    fun theLockedAppStartsOnlyWithTheRightPin() {
        val server = AppDriver.startServer()
        try {
            lockWith("FirstSecondThirdFourth")
            val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
            // The splash screen's start of the lock screen is taken from the started queue.
            // Building the screen from that intent gives it the same request the splash made.
            val request = AppDriver.nextStarted(PassCodeActivity::class.java)
            val screen = Robolectric.buildActivity(PassCodeActivity::class.java, request).setup().get()
            // The lock screen's link reads its text once.
            assertEquals(screen.getString(StringIds2.forgot_pin), screen.findViewById<TextView>(ResourceIds.forgot_pin_text).text.toString())

            // 1235 differs from the stored PIN only in the last digit. The screen must stay open
            // and show the incorrect-PIN message.
            screen.type("1235")
            assertFalse(screen.isFinishing)
            assertTrue(screen.shows(screen.getString(StringIds2.incorrect_pass_code)))

            screen.type("1234")
            assertTrue(screen.isFinishing)
            // Passes the lock screen's result back to the splash, which should then go on to the
            // welcome screen.
            shadowOf(splash).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            AppDriver.nextStarted(WelcomeAddIdCard::class.java)
        } finally {
            server.stop()
        }
    }

    @Test
    fun forgotPinLogsOutLocally() {
        lockWith("FirstSecondThirdFourth")
        preferences.putString(context, "SUCCESS_DASHBOARD", "true")
        val screen = Robolectric.buildActivity(PassCodeActivity::class.java).setup().get()

        // The link opens a confirmation dialog; its positive button confirms the logout.
        screen.findViewById<View>(ResourceIds.forgot_pin_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        AppDriver.nextStarted(WelcomeAddIdCard::class.java)
        // Logging out clears the dashboard flag back to "".
        assertEquals("", preferences.getString(context, "SUCCESS_DASHBOARD"))
    }

    @Test
    fun aDeviceLockOnADeviceThatCannotAuthenticateIsDroppedAtStart() {
        val server = AppDriver.startServer()
        try {
            preferences.putString(context, "KEY_IS_DEVICE_PIN", "IS_LOCKED")
            // Makes the biometric manager report that the device cannot authenticate. The
            // device-lock setting then has to be dropped at start.
            Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
            val start = Robolectric.buildActivity(SplashScreen::class.java).setup()
            var dialog: DialogTwoButton? = null
            // Polls until exactly one DialogTwoButton has a view. singleOrNull yields null for
            // none or for several, so a duplicate dialog after recreate would keep the wait false.
            fun shownDialog() = AppDriver.runUntil {
                dialog = start.get().supportFragmentManager.fragments.filterIsInstance<DialogTwoButton>().singleOrNull()
                dialog?.view != null
            }
            assertTrue(shownDialog())
            // The device turns while the question is up: the screen is made again and asks once more.
            start.recreate()
            assertTrue(shownDialog())
            val splash = start.get()
            // The message stands under the title, the two answers below it.
            assertEquals(listOf(R.string.attention, R.string.set_pin_message, R.string.set_app_pin, R.string.continue_text).map { splash.getString(it) },
                SignedInUser.texts(dialog!!.requireView()))
            val continueText = splash.getString(R.string.continue_text)
            val buttons = ArrayList<View>()
            // FIND_VIEWS_WITH_TEXT gathers views whose text contains the given text, ignoring
            // case. The first match is clicked.
            dialog!!.view!!.findViewsWithText(buttons, continueText, View.FIND_VIEWS_WITH_TEXT)
            buttons.first().performClick()

            AppDriver.nextStarted(WelcomeAddIdCard::class.java)
            // Continuing is expected to turn the device lock off rather than delete the key.
            assertEquals("IS_NOT_LOCKED", preferences.getString(context, "KEY_IS_DEVICE_PIN"))
        } finally {
            server.stop()
        }
    }
}
