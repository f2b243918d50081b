/*
 * Runs the Settings screen end to end in Robolectric against a local test server with a signed-in
 * user. It covers its sub-pages, My data, logout, refresh, linked devices, region login and
 * switching, the ID card widget, the feedback and request-institution web pages, and the language
 * change. startSignedIn boots through the splash screen to the dashboard and empties the
 * started-activity queue. openSettings then opens Settings from the dashboard's menu and can tap a
 * row. Checks poll with AppDriver.runUntil and read the visible texts through SignedInUser.texts.
 * Each test stops the server in finally.
 */
package com.dorbedex.dorbedex

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import app.resources2.ResourceIds
import androidx.appcompat.app.AlertDialog
import app.prefs.EncryptedPrefs
import app.settings.SettingsFragment
import androidx.recyclerview.widget.RecyclerView
import com.obrora.WidgetIdCardProvider
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    init {
        // The sub-page flags live on SettingsFragment's companion; a new process starts without them.
        SettingsFragment.isMyDataOpen = false
        // The pending-notifications flag is reset for the same reason.
        SettingsFragment.notificationsPending = false
    }

    /** The dashboard a signed-in user's start leads to (SplashScreen starts it a second time: that start is dropped). */
    private fun startSignedIn(): DashboardNativeActivity {
        // The splash screen is built and then dropped, since only the dashboard it starts is kept.
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        // follow is expected to build the dashboard the splash started.
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        // The condition never holds, so this just lets the full 3_000 limit of queued work and
        // replies run.
        AppDriver.runUntil(3_000) { false }
        // Each nextStartedActivity call takes one intent off the queue. The empty loop drains it,
        // which drops the splash screen's second start of the dashboard.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        return dashboard
    }

    /** From the dashboard's menu, Settings; then the row [row] is tapped. */
    private fun DashboardNativeActivity.openSettings(row: Int? = null): SettingsFragment {
        // Waits for any SettingsFragment from an earlier opening to leave, so the lookup below
        // cannot find a stale one.
        AppDriver.runUntil { supportFragmentManager.fragments.none { it is SettingsFragment } }
        // This view is expected to open Settings.
        findViewById<View>(app.resources2.ResourceIds.L5Latitude).performClick()
        var settings: SettingsFragment? = null
        // Captures the fragment inside the polled block. The wait ends only once its view exists,
        // so the row lookup below has a view to search.
        assertTrue(AppDriver.runUntil { settings = supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull(); settings?.view != null })
        // Taps the row only when one is given. With null, Settings stays on its main list.
        row?.let { settings!!.requireView().findViewById<View>(it).performClick() }
        return settings!!
    }

    /**
     * True only if every given text equals some whole text in the fragment's view tree.
     */
    private fun SettingsFragment.shows(vararg texts: String) = SignedInUser.texts(requireView()).containsAll(texts.toList())

    @Test
    fun eachSettingsPageShowsItsControls() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()

            // Each row is paired with labels that appear only on its own page.
            for ((row, controls) in listOf(
                R.id.table_layout_pin_code to arrayOf(R.string.custom_passcode_toggle, R.string.device_lock),
                R.id.table_layout_app_theme to arrayOf(R.string.dsc_label_system_default, R.string.dark_mode_description),
                R.id.table_layout_notification to arrayOf(R.string.push_title, R.string.app_notification),
            )) {
                // Settings is opened again on each pass, because the back press at the end of a
                // pass closes it.
                val settings = dashboard.openSettings()
                assertTrue(settings.shows(dashboard.getString(R.string.log_out), dashboard.getString(R.string.my_devices)))
                settings.requireView().findViewById<View>(row).performClick()
                val labels = controls.map { dashboard.getString(it) }.toTypedArray()
                // The joined labels serve as the failure message.
                assertTrue(labels.joinToString(), settings.shows(*labels))
                // The main list is gone while a page shows.
                assertTrue(!settings.shows(dashboard.getString(R.string.log_out)))
                // Back closes Settings entirely. The next pass waits until no SettingsFragment is
                // left.
                dashboard.onBackPressed()
                AppDriver.runUntil { dashboard.supportFragmentManager.fragments.none { it is SettingsFragment } }
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun myDataNamesTheRegionAndLogOutEndsOnTheWelcomeScreenWithTheDataGone() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()
            val database = DatabaseHelperDashBoardInfo.getInstance(dashboard.applicationContext)
            // Waits until the dashboard's sync has stored the card data for US. Before that, My
            // data has no region to name.
            assertTrue(AppDriver.runUntil { database.getCardFieldsData("US").isNotEmpty() })

            val settings = dashboard.openSettings(R.id.table_my_data)
            val regionName = database.getRegion("US").name!!
            // The My data text is the format string filled with the region's name.
            assertTrue(settings.shows(dashboard.getString(R.string.settings_my_data_detials, regionName)))
            dashboard.onBackPressed()

            // The logout row asks for confirmation; the positive button confirms.
            dashboard.openSettings(R.id.table_logout)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            AppDriver.nextStarted(WelcomeAddIdCard::class.java)
            val context = RuntimeEnvironment.getApplication()
            val preferences = EncryptedPrefs()
            // The key is the assertion message, so a failure names the key that was left set.
            for (key in listOf("SUCCESS_DASHBOARD", "USER_TOKEN", "EMAIL_ID")) assertEquals(key, "", preferences.getString(context, key))
            // Logout also removes the stored card data.
            assertTrue(DatabaseHelperDashBoardInfo.getInstance(context).getCardFieldsData("US").isEmpty())
        } finally {
            server.stop()
        }
    }

    @Test
    fun refreshFetchesTheDashboardAndItsLoaderGoes() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()
            // The start's own requests are all answered first.
            val refresh = DashboardNativeActivity.getMainBinding(dashboard)!!.refreshLayout
            // The refresh indicator must be idle and the verified flag not true; a missing
            // AppState also counts as not true. Only then is the refresh below the one being
            // observed.
            assertTrue(AppDriver.runUntil { !refresh.isRefreshing && AppState.getInstance()?.isVerified != true })
            val settings = dashboard.openSettings(R.id.table_refresh)
            // The refresh message must appear on the Settings view.
            assertTrue(AppDriver.runUntil { settings.shows(dashboard.getString(R.string.dashboard_refresh_message)) })
            // The loader counts as gone when no fragment has that tag, or when one has it but is
            // not added.
            assertTrue(AppDriver.runUntil { dashboard.supportFragmentManager.findFragmentByTag("ProgressDialogFragment")?.isAdded != true })
        } finally {
            server.stop()
        }
    }

    @Test
    fun aDeviceUnlinkedWithItsCodeLeavesMyDevices() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            // The same user signed in on an old tablet too.
            val authToken = SignedInUser.post(server, "check-user", """{"identifier":"alex@example.com","region":"US"}""")
                .getAsJsonObject("data").get("auth-token").asString
            // Logs in a second device whose model is "Tab S9", which is the text used below to
            // find its row.
            SignedInUser.post(server, "authenticate-user", """{"auth-token":"$authToken","action":"login","region":"US",
                "device-id":"old-tablet","device-model":"Tab S9"}""")
            // The emailed code completes the tablet's sign-in, so the server lists it as a device.
            SignedInUser.post(server, "verify-code", """{"auth-token":"$authToken","verification-code":"${server.lastCode("alex@example.com")}"}""")

            // The dashboard's sync stores the devices; My devices lists them.
            val dashboard = startSignedIn()
            dashboard.openSettings(R.id.table_layout_my_devices)
            var list: ListView? = null
            // Two rows are expected: this device and the tablet. childCount counts only the rows
            // the ListView has laid out.
            assertTrue(AppDriver.runUntil { list = dashboard.findViewById(ResourceIds.device_list_view); (list?.childCount ?: 0) == 2 })
            val tablet = (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { "Tab S9" in SignedInUser.texts(it) }
            // A long press on the row asks whether to unlink it; the positive button confirms.
            tablet.findViewById<View>(ResourceIds.detailContainer).performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            // The code mailed to the user confirms it; the list then leaves the tablet out.
            val request = AppDriver.nextStarted(EmailVerifyCodeActivity::class.java)
            val screen = Robolectric.buildActivity(EmailVerifyCodeActivity::class.java, request).setup().get()
            screen.findViewById<EditText>(ResourceIds.verificationInput).setText(server.lastCode("alex@example.com"))
            assertTrue(AppDriver.runUntil { screen.isFinishing })
            // Hands the verification result back to the dashboard, which is expected to refresh
            // the list.
            shadowOf(dashboard).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            assertTrue(AppDriver.runUntil { list!!.childCount == 1 && "Tab S9" !in SignedInUser.texts(list!!) })
        } finally {
            server.stop()
        }
    }

    @Test
    @Config(shadows = [FinishAffinityShadow::class])
    fun aRegionLoginAfterASignInSendsOneAuthentication() {
        val server = AppDriver.startServer()
        try {
            // The user exists on the server but nothing is signed in yet.
            SignedInUser.register(server, "alex@example.com")
            val signIn = app.ui.LoginScreen.open()
            signIn.findViewById<EditText>(R.id.email_input).setText("alex@example.com")
            signIn.findViewById<View>(R.id.email_submit).performClick()
            // Only the code is entered, without a tap; the verification screen is expected to go
            // on to the dashboard by itself.
            AppDriver.follow(EmailVerifyCodeActivity::class.java).get().findViewById<EditText>(ResourceIds.verificationInput).setText(server.lastCode("alex@example.com"))
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // Settings → Switch region → Can't find your region? → Europe → the address → Submit.
            dashboard.openSettings(R.id.table_layout_account_regions)
            app.ui.shown<app.login.region.RegionSwitchMenuFragment>(dashboard).requireView().findViewById<View>(ResourceIds.includedValue).performClick()
            app.ui.shown<app.login.region.RegionLoginFragment>(dashboard).requireView().findViewById<View>(R.id.tv_region).performClick()
            app.ui.rowWith(app.ui.shown<app.regions.RegionListFragment>(dashboard).requireView(), "Europe").performClick()
            val login = app.ui.shown<app.login.region.RegionLoginFragment>(dashboard).requireView()
            assertTrue(AppDriver.runUntil { "Europe" in SignedInUser.texts(login) })
            val sent = mutableListOf<String>()
            // The handler is added only after the first sign-in. It counts log records from the
            // "apistub" logger that mention authenticate-user, so only the region login's requests
            // are counted.
            java.util.logging.Logger.getLogger("apistub").addHandler(object : java.util.logging.Handler() {
                override fun publish(record: java.util.logging.LogRecord) { if ("authenticate-user" in record.message) sent.add(record.message) }
                override fun flush() {}
                override fun close() {}
            })
            login.findViewById<EditText>(R.id.email_input).setText("alex@example.com")
            login.findViewById<View>(R.id.email_submit).performClick()
            AppDriver.nextStarted(EmailVerifyCodeActivity::class.java)
            // Waits the full 3_000 limit so that a delayed second request would still be counted.
            AppDriver.runUntil(3_000) { false }
            // Exactly one authentication; a duplicate would make this 2.
            assertEquals(1, sent.size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun loggingInToASecondRegionMakesItActiveAndSwitchingLeadsBack() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val context = RuntimeEnvironment.getApplication()
            // Starts signed in and opens the region row of Settings directly.
            val dashboard = SignedInUser.openSettingsRow(R.id.table_layout_account_regions)
            AppDriver.dropStarted() // the start's second dashboard (SplashScreen starts it twice)
            // Switch region → Can't find your region? → the region → the list of every region → Europe.
            app.ui.shown<app.login.region.RegionSwitchMenuFragment>(dashboard).requireView().findViewById<View>(ResourceIds.includedValue).performClick()
            app.ui.shown<app.login.region.RegionLoginFragment>(dashboard).requireView().findViewById<View>(R.id.tv_region).performClick()
            app.ui.rowWith(app.ui.shown<app.regions.RegionListFragment>(dashboard).requireView(), "Europe").performClick()
            val login = app.ui.shown<app.login.region.RegionLoginFragment>(dashboard).requireView()
            assertTrue(AppDriver.runUntil { "Europe" in SignedInUser.texts(login) })
            login.findViewById<EditText>(R.id.email_input).setText("alex@example.com")
            login.findViewById<View>(R.id.email_submit).performClick()
            // The code mailed for the European sign-in; Europe is then the active region, on the server too.
            val request = AppDriver.nextStarted(EmailVerifyCodeActivity::class.java)
            val screen = Robolectric.buildActivity(EmailVerifyCodeActivity::class.java, request).setup().get()
            screen.findViewById<EditText>(ResourceIds.verificationInput).setText(server.lastCode("alex@example.com"))
            assertTrue(AppDriver.runUntil { screen.isFinishing })
            // Hands the verification result back to the dashboard so it can complete the European
            // login.
            shadowOf(dashboard).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            val preferences = EncryptedPrefs()
            // Europe becomes the active region locally once the login is done.
            assertTrue(AppDriver.runUntil { preferences.getString(context, "DEFAULT_REGION") == "EU" })
            val registered = SignedInUser.post(server, "region-registrations", """{"identifiers":["alex@example.com"]}""")
            // The server's registrations must list US then EU, in that order.
            assertEquals(listOf("US", "EU"), registered.getAsJsonArray("registrations").map { it.asJsonObject.get("region").asString })
            // The menu lists both regions once the server's registrations are in; switching back to the United States asks first.
            assertTrue(AppDriver.runUntil { preferences.getList("USER_REGION_LIST").containsAll(listOf("US", "EU")) })
            AppDriver.runUntil(1_000) { false } // the list is laid out again
            // Tapping a region that is not active asks for confirmation; the positive button
            // switches.
            app.ui.rowWith(app.ui.shown<app.login.region.RegionSwitchMenuFragment>(dashboard).requireView(), "United States").performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Switching back makes US the active region again.
            assertTrue(AppDriver.runUntil { preferences.getString(context, "DEFAULT_REGION") == "US" })
        } finally {
            server.stop()
        }
    }

    @Test
    @Config(shadows = [WidgetServiceShadow::class])
    fun aPlacedWidgetShowsTheCardChosenInSettingsAndItsTapOpensTheApp() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()
            val database = DatabaseHelperDashBoardInfo.getInstance(dashboard.applicationContext)
            // The widget can only show a card after the sync has stored one.
            assertTrue(AppDriver.runUntil { database.getCardFieldsData("US").isNotEmpty() })
            // Places a widget of this provider; the returned id is later read back through the
            // AppWidgetManager shadow.
            val widget = AppDriver.placeWidget(WidgetIdCardProvider::class.java)

            // Settings, ID card widget: the card is chosen.
            dashboard.openSettings(R.id.id_card_table)
            var list: RecyclerView? = null
            // Waits until the card list has at least one laid-out row.
            assertTrue(AppDriver.runUntil { list = dashboard.findViewById(ResourceIds.card_list); (list?.childCount ?: 0) > 0 })
            list!!.getChildAt(0).findViewById<View>(ResourceIds.container).performClick()
            // Lets the choice be saved before the update service runs.
            AppDriver.runUntil(1_000) { false }
            // Runs the started services by hand, which is what redraws the widget's views here.
            AppDriver.runStartedServices()

            val view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget)
            val shown = SignedInUser.texts(view)
            val title = database.getCardFieldsData("US").first().cardTitle
            // The texts shown are the failure message.
            assertTrue(shown.toString(), title in shown)

            // The card tapped on the home screen: its click (the provider's) opens the app at the card.
            view.findViewById<View>(ResourceIds.idCardLayout).performClick()
            // Builds the dashboard from the intent the widget's click started. That dashboard is
            // expected to start a further one, which follow picks up.
            Robolectric.buildActivity(DashboardNativeActivity::class.java, AppDriver.nextStarted(DashboardNativeActivity::class.java)).setup()
            val opened = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // The opened dashboard must show the chosen card's title.
            assertTrue(AppDriver.runUntil { title in SignedInUser.texts(opened.window.decorView) })
        } finally {
            server.stop()
        }
    }

    /** The names of [address]'s query parameters, in order. */
    private fun parameters(address: String) = address.substringAfter('?').split('&').map { it.substringBefore('=') }

    @Test
    fun feedbackPageLoadsTheRegionsAddressEachTimeSettingsOpensIt() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()
            // Runs twice to show that the page is loaded again on the second opening, not only the
            // first.
            repeat(2) {
                dashboard.openSettings(R.id.table_feedback)
                val address = loadedPage(dashboard)
                assertTrue(address, address.startsWith("https://web.service.example/feedback?"))
                // Compares the query parameter names and their order. Their values are not
                // checked.
                assertEquals(listOf("source", "theme", "region", "ut", "dt", "app"), parameters(address))
                // Back to the dashboard: Settings closes.
                dashboard.onBackPressed()
                AppDriver.runUntil { dashboard.supportFragmentManager.fragments.none { it is app.settings.InfoWebViewFragment } }
                // The second back press closes Settings, so the next pass opens it fresh from the
                // dashboard.
                dashboard.onBackPressed()
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun espanolChosenRestartsTheDashboardWithItsAndSettingsTextsInSpanish() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()
            dashboard.openSettings(R.id.table_layout_language)
            // Tapping the row's container picks the language, which restarts the dashboard.
            app.ui.rowWith(app.ui.shown<app.settings.LanguageFragment>(dashboard).requireView(), "Español").findViewById<View>(ResourceIds.container).performClick()
            // The restarted dashboard, whose texts should now be Spanish.
            val spanish = AppDriver.follow(DashboardNativeActivity::class.java).get()
            assertTrue(AppDriver.runUntil { "Detalles adicionales" in SignedInUser.texts(spanish.window.decorView) })
            // The Settings main list must also read in Spanish.
            assertTrue(spanish.openSettings().shows("Cerrar sesión", "Mis dispositivos", "Idioma"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun requestToAddAnInstitutionLoadsTheRequestPageOfTheChosenType() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", "HC-4711")
            val dashboard = startSignedIn()
            // The row opens a list dialog of institution types. Item 0 is tapped without a view.
            dashboard.openSettings(R.id.table_add_request_institute)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // University/College
            val address = loadedPage(dashboard)
            // The address must begin with the institute base address followed by "1" and name the
            // service host.
            assertTrue(address, address.startsWith(com.login.LoginUrls.DEFAULT.instituteBaseUrl() + "1") && "web.service.example" in address)
            assertEquals(listOf("type", "theme", "region", "ut", "dt", "app"), parameters(address))
        } finally {
            server.stop()
        }
    }
}

/** The address the info page's web view (InfoWebViewFragment) loads once it shows on [activity]. */
internal fun loadedPage(activity: android.app.Activity): String {
    // Polls until a web view with this id is found and its shadow has recorded a loaded address.
    var page: android.webkit.WebView? = null
    assertTrue(AppDriver.runUntil { page = activity.findViewById(R.id.web_view_iDee_info); page?.let { shadowOf(it).lastLoadedUrl } != null })
    // Returns the last address loaded. A later load replaces it, so the caller reads it right
    // after the page opens.
    return shadowOf(page).lastLoadedUrl
}
