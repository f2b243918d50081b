/*
 * Drives phone sign-in end to end under Robolectric. A user is registered on the server by phone,
 * then the test opens the login screen and switches to its second tab. It picks France in the
 * country list, submits the local number and enters the code the server last issued for the full
 * number. The country list is launched by hand from the intent the login screen asked for, and its
 * result is handed back to the login screen through the shadow.
 */
package app.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.adapters.CountryAdapter
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.PhoneVerifyCodeActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.google.android.material.tabs.TabLayout
import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList
import models.CountryItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

/** Phone sign-in: the phone tab, a country from the picker, check-user, the texted code. */
@RunWith(RobolectricTestRunner::class)
class LoginPhoneTest {

    @Test
    fun registeredUserSignsInByPhoneWithAPickedCountry() {
        // startServer also resets the process-wide singletons, so it must run before any screen
        // opens. The finally block stops the server even when an assertion fails.
        val server = AppDriver.startServer()
        try {
            SignedInUser.register(server, "+33612345678", "phone")
            val login = LoginScreen.open()
            // The `!!` fails the test at once if the tab layout has fewer than two tabs.
            login.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
            // The condition is never true, so this just runs the main looper for about a second
            // while moving the clock in ticks. This lets work posted by the tab switch run before
            // the country row is tapped.
            AppDriver.runUntil(1_000) { false }
            login.findViewById<View>(R.id.countryLayout).performClick()
            // This asserts that the next started activity is the country list and returns the
            // intent it was started with. That intent is later used as the request in
            // receiveResult.
            val request = AppDriver.nextStarted(CountrySelectionList::class.java)
            val picker = Robolectric.buildActivity(CountrySelectionList::class.java, request).setup().get()
            val list = picker.findViewById<StickyListHeadersListView>(R.id.activity_country_selection_list_list_view)
            val countries = list.adapter as CountryAdapter
            // `first` throws when no row is named France, which fails the test.
            val france = (0 until countries.count).first { (countries.getItem(it) as CountryItem).name == "France" }
            // The row view for that position is built and clicked. The picker's result code and
            // intent are then read back from its shadow.
            countries.getView(france, null, list.wrappedList).performClick()
            // This delivers the picker's result to the login screen as the answer to the original
            // request, which is how "+33" can reach countryCodeText.
            shadowOf(login).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            assertEquals("+33", login.findViewById<TextView>(R.id.countryCodeText).text.toString())

            // Only the local digits are typed. The code is later looked up under the joined number
            // "+33612345678".
            login.findViewById<EditText>(R.id.phoneNumberInput).setText("612345678")
            login.findViewById<View>(R.id.phoneSubmit).performClick()
            val verify = AppDriver.follow(PhoneVerifyCodeActivity::class.java).get()
            verify.findViewById<EditText>(R.id.verificationInput).setText(server.lastCode("+33612345678"))
            AppDriver.follow(DashboardNativeActivity::class.java)
            // The dashboard has been reached, and the pref SUCCESS_DASHBOARD is expected to hold
            // its own name as its value.
            assertEquals("SUCCESS_DASHBOARD", EncryptedPrefs().getString(verify, "SUCCESS_DASHBOARD"))
        } finally {
            server.stop()
        }
    }
}
