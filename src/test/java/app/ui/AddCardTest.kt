/*
 * Robolectric tests drive the add-card flow end to end against a stub server that AppDriver
 * starts. Each test sets up its user through SignedInUser.withCard, runs the splash screen and
 * follows it to the dashboard. From there it searches the organisation directory and opens a
 * template's form, a notice or the card step. The helper functions at the bottom build on one
 * another: searchDirectory, then openOrganisation, then templatesOf, then visitorCardStep. The
 * other tests in this package also use shown, rowWith and tapMenu. Every test stops the server in
 * finally, so a failed assertion does not leave the server running.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.dorbedex.dorbedex.SplashScreen
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddCardTest {

    @Test
    fun cardFoundInTheDirectoryIsIssuedAndShownOnTheDashboard() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            // setup() takes the splash screen through create, start and resume. follow is then
            // given the dashboard class, and get() returns the running dashboard.
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            val templates = templatesOf(dashboard, "Northfield")
            // Frames are drawn before the row is searched, because rows() only sees list children
            // that have been laid out.
            AppDriver.drawFramesAsTimePasses()
            rowWith(templates, "Visitor Card").performClick()

            // shown returns once the form fragment is resumed and has a view. The fields are
            // filled in after that, so the test also waits for the member-id field, which it finds
            // by its tag.
            val form = shown<CardFormFragment>(dashboard).requireView()
            assertTrue(AppDriver.runUntil { form.findViewWithTag<EditText>("member-id") != null })
            form.findViewById<View>(R.id.tv_submit).performClick()
            // An empty required field is refused: the form says so and nothing is sent.
            val refused = ShadowDialog.getLatestDialog() as AlertDialog
            // The dialog is taken right after the click, and the looper then runs until the dialog
            // is showing.
            assertTrue(AppDriver.runUntil { refused.isShowing })
            refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Idling the main looper for 1100 ms also moves Robolectric's clock forward, past the
            // one-second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // the form takes a new submit after a second
            form.findViewWithTag<EditText>("member-id").setText("NF-2044")
            form.findViewById<View>(R.id.tv_submit).performClick()

            // The card's own fields (the profile's names filled in), Next, then the confirmation step.
            val step = shown<com.utilities.NextStepFragment>(dashboard).requireView()
            // The card step counts as ready once the profile's first name shows among its texts.
            assertTrue(AppDriver.runUntil { "Alex" in SignedInUser.texts(step) })
            // Next and Confirm are toolbar menu items. tapMenu waits for each one to be shown, so
            // Confirm is tapped only after Next has brought it up.
            tapMenu(dashboard, R.id.menu_next)
            tapMenu(dashboard, R.id.menu_confirm)
            // The new card, issued and active on the server, shows on the dashboard.
            assertTrue(AppDriver.runUntil { "Northfield Visitor" in SignedInUser.texts(dashboard.window.decorView) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun anOrganisationThatIssuesByInvitationOnlyShowsItsNotice() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // Tapping the organisation is expected to lead straight to the notice, not to a
            // template list.
            openOrganisation(dashboard, "Eastbrook")
            val notice = shown<InviteOnlyCardFragment>(dashboard).requireView()
            assertTrue(AppDriver.runUntil { "Eastbrook Conservatory issues its cards by invitation only." in SignedInUser.texts(notice) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun theFormAndTheCardStepOpenHelpLearnMoreTermsAndThePrivacySlides() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            AppDriver.dropStarted() // the start's second dashboard (SplashScreen starts it twice)
            val templates = templatesOf(dashboard, "Northfield")
            AppDriver.drawFramesAsTimePasses()
            rowWith(templates, "Visitor Card").performClick()
            // Each link opens its screen over the form (or the card step), and back leads to it again.
            fun opens(from: View, link: Int, text: String, screen: () -> View) {
                from.findViewById<View>(link).performClick()
                assertTrue(AppDriver.runUntil { SignedInUser.texts(screen()).any { text in it } })
                dashboard.onBackPressed()
            }
            // The form is looked up again for each call instead of reusing one view, so each step
            // acts on whichever form view is resumed after back.
            assertTrue(AppDriver.runUntil { shown<CardFormFragment>(dashboard).requireView().findViewWithTag<EditText>("member-id") != null })
            opens(shown<CardFormFragment>(dashboard).requireView(), R.id.tv_support, "cards@northfield.example") { shown<GetHelpFragment>(dashboard).requireView() }
            opens(shown<CardFormFragment>(dashboard).requireView(), R.id.btn_learn_more, "This card is issued by you.") { shown<LearnMoreFragment>(dashboard).requireView() }
            shown<CardFormFragment>(dashboard).requireView().findViewById<View>(R.id.tv_privacy_link).performClick()
            // The privacy link starts an activity, not a fragment. nextStarted is given that
            // activity's class, expecting it to be the next screen started.
            AppDriver.nextStarted(com.dorbedex.dorbedex.DataPrivacyActivity::class.java)
            // The terms open in the browser, at the template's terms address.
            shown<CardFormFragment>(dashboard).requireView().findViewById<View>(R.id.tv_tnc).performClick()
            // The intent that the terms link fired is taken from the application's queue of
            // started activities.
            val terms = shadowOf(dashboard.application).nextStartedActivity
            // The address that was opened is the assertion's message, so a failure shows it. Only
            // the prefix is checked, so a query string may follow.
            assertTrue("${terms.data}", terms.action == android.content.Intent.ACTION_VIEW && "${terms.data}".startsWith("https://www.northfield.example/cards/visitor-terms"))
            val form = shown<CardFormFragment>(dashboard).requireView()
            form.findViewWithTag<EditText>("member-id").setText("NF-2044")
            form.findViewById<View>(R.id.tv_submit).performClick()
            // Submitting leads to the card step, which is ready once the profile's first name
            // appears.
            assertTrue(AppDriver.runUntil { "Alex" in SignedInUser.texts(shown<CardCreateFragment>(dashboard).requireView()) })
            opens(shown<CardCreateFragment>(dashboard).requireView(), R.id.get_help, "cards@northfield.example") { shown<GetHelpFragment>(dashboard).requireView() }
            opens(shown<CardCreateFragment>(dashboard).requireView(), R.id.learn_more, "This card is issued by you.") { shown<LearnMoreFragment>(dashboard).requireView() }
        } finally {
            server.stop()
        }
    }

    @Test
    fun theCardStepStillIssuesAfterLearnMore() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // visitorCardStep leaves the test on the card step with the form already sent. Learn
            // more is opened and closed from there before issuing.
            visitorCardStep(dashboard).findViewById<View>(R.id.learn_more).performClick()
            // This only waits for the Learn more screen to be shown; its contents are not checked.
            shown<LearnMoreFragment>(dashboard)
            dashboard.onBackPressed()
            tapMenu(dashboard, R.id.menu_next)
            tapMenu(dashboard, R.id.menu_confirm)
            assertTrue(AppDriver.runUntil { "Northfield Visitor" in SignedInUser.texts(dashboard.window.decorView) })
        } finally {
            server.stop()
        }
    }

    @Test
    fun aSearchThatFindsNothingSaysSo() {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            // The test searches for a name that the stub directory is expected not to match.
            searchDirectory(dashboard, "Quillmoor Seminary")
            // The empty-state text must become visible and must have this exact wording.
            val empty = shown<OrganizationResultFragment>(dashboard).requireView().findViewById<android.widget.TextView>(R.id.tv_no_result)
            assertTrue(AppDriver.runUntil { empty.isShown })
            assertEquals("No organizations found.", "${empty.text}")
        } finally {
            server.stop()
        }
    }
}

/** Dashboard → toolbar search (add-card hub) → Search directory → [organisation]: its card templates. */
internal fun templatesOf(dashboard: FragmentActivity, organisation: String): View {
    // openOrganisation taps the first result row, and the screen it leads to is expected to list
    // card templates.
    openOrganisation(dashboard, organisation)
    return shown<CardTemplateFragment>(dashboard).requireView()
}

/** Northfield's Visitor Card from the directory, its form filled in and sent: the card step. */
internal fun visitorCardStep(dashboard: FragmentActivity): View {
    val templates = templatesOf(dashboard, "Northfield")
    AppDriver.drawFramesAsTimePasses()
    rowWith(templates, "Visitor Card").performClick()
    val form = shown<CardFormFragment>(dashboard).requireView()
    // The form adds its fields after it is shown, so the test waits for member-id before filling
    // it in.
    assertTrue(AppDriver.runUntil { form.findViewWithTag<EditText>("member-id") != null })
    form.findViewWithTag<EditText>("member-id").setText("NF-2044")
    form.findViewById<View>(R.id.tv_submit).performClick()
    val step = shown<com.utilities.NextStepFragment>(dashboard).requireView()
    assertTrue(AppDriver.runUntil { "Alex" in SignedInUser.texts(step) })
    return step
}

/** Dashboard → toolbar search (add-card hub) → Search directory → [organisation], tapped. */
internal fun openOrganisation(dashboard: FragmentActivity, organisation: String) {
    searchDirectory(dashboard, organisation)
    // Results can arrive after the search button is tapped, so the test waits for at least one
    // row. It then taps the first row, whatever organisation that is.
    val list = shown<OrganizationResultFragment>(dashboard).requireView().findViewById<ListView>(R.id.organization_list)
    assertTrue(AppDriver.runUntil { list.childCount > 0 })
    // The click goes to the row's place_layout child, not to the row view itself.
    list.getChildAt(0).findViewById<View>(R.id.place_layout).performClick()
}

/** Dashboard → toolbar search (add-card hub) → Search directory → [organisation], searched. */
internal fun searchDirectory(dashboard: FragmentActivity, organisation: String) {
    dashboard.findViewById<View>(app.resources2.ResourceIds.EncodeAccuracy).performClick() // the toolbar's search
    // The hub's view is bound with ProfileHeaderBinding to reach its add-card entry.
    app.ui.binding.ProfileHeaderBinding.bind(shown<InvitationFragment2>(dashboard).requireView()).linearAddCard.performClick()
    val directory = shown<DirectoryFragment>(dashboard).requireView()
    directory.findViewById<EditText>(R.id.organization_input).setText(organisation)
    directory.findViewById<View>(R.id.search_button).performClick()
}

/** Taps the toolbar's menu item [id] once it shows. */
internal fun tapMenu(activity: FragmentActivity, id: Int) {
    // findViewById returns null until the menu item exists, hence the null-safe check compared
    // with true.
    assertTrue(AppDriver.runUntil { activity.findViewById<View>(id)?.isShown == true })
    activity.findViewById<View>(id).performClick()
}

/** Runs the main looper until the app shows a [T] on its container, and returns it. */
internal inline fun <reified T : Fragment> shown(activity: FragmentActivity): T {
    // found is set inside the lambda, so the last polled value is still there after runUntil
    // returns. If nothing matched in time, checkNotNull fails and lists the fragments on screen.
    var found: T? = null
    AppDriver.runUntil {
        // lastOrNull takes the most recently added match, so a screen pushed over an earlier one
        // of the same class wins. Fragments that are not resumed or have no view are skipped.
        found = activity.supportFragmentManager.fragments.lastOrNull { it is T && it.isResumed && it.view != null } as T?
        found != null
    }
    return checkNotNull(found) { "${T::class.java.simpleName} not shown; on screen: ${activity.supportFragmentManager.fragments}" }
}

/** The row of a list on [screen] that shows [text]. */
internal fun rowWith(screen: View, text: String): View {
    // This first pass only waits for a matching row and ignores runUntil's result. If none
    // appeared, first throws NoSuchElementException.
    AppDriver.runUntil { rows(screen).any { text in SignedInUser.texts(it) } }
    return rows(screen).first { text in SignedInUser.texts(it) }
}

/**
 * The search is depth first and stops at each RecyclerView or ListView, returning that list's
 * direct children; items nested inside a list are not searched further. For example, a layout with
 * a toolbar and a RecyclerView that has three laid-out items yields those three item views. Only
 * attached children count, so recycled or off-screen items are not returned.
 */
private fun rows(view: View): List<View> = when (view) {
    is RecyclerView, is ListView -> (0 until (view as ViewGroup).childCount).map { view.getChildAt(it) }
    is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
    else -> emptyList()
}
