package app.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.microsoft.identity.client.PublicClientApplication
import org.robolectric.shadows.ShadowServiceManager
import android.net.Uri
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.SplashScreen
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.zalraro.LinkDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/**
 * SSO: an organisation's own sign-in page hands back id123://sso/login?token=…, which auto-registers;
 * a card whose template forces Google or Microsoft sign-in goes on to the card once signed in.
 */
@RunWith(RobolectricTestRunner::class)
class SsoSignInTest {

    @Test
    fun organisationSsoReturnLinkRegistersTheUserAndOpensTheDashboard() {
        val server = AppDriver.startServer()
        try {
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val welcome = AppDriver.follow(WelcomeAddIdCard::class.java).get()
            assertTrue(AppDriver.runUntil { DatabaseHelperDashBoardInfo.getInstance(welcome).regionList.isNotEmpty() })
            AppDriver.runUntil(3_000) { false } // the start's region calls finish before the user leaves for the browser

            // The browser opens the link the organisation's sign-in page returns (the IdP's token).
            val claims = """{"email":"kim@harbor.example","given_name":"Kim","family_name":"Lee","iid":"acct-inst-harbor",""" +
                """"region":"US","exp":${System.currentTimeMillis() / 1000 + 3600}}"""
            // An unsigned JWT: base64url header and claims without padding, a fixed ".sig" third
            // part, and exp one hour (3600 s) ahead.
            val token = listOf("""{"alg":"none"}""", claims).joinToString(".") {
                Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray())
            } + ".sig"
            Robolectric.buildActivity(LinkDispatcherActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("id123://sso/login?token=$token"))).setup()

            AppDriver.follow(DashboardNativeActivity::class.java)
            // Registration is checked on the server itself, not through the app.
            val check = postTo(server, "check-user", """{"identifier":"kim@harbor.example","identifier-type":"email"}""")
            assertEquals("true", check.getAsJsonObject("data").get("registered").asString)
        } finally {
            server.stop()
        }
    }

    @Test
    fun googleSignInForACardThatForcesItGoesOnToTheCard() {
        // The platform credential service is off, so the Play services provider set up on the next
        // line answers Google sign-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        CredentialProviderPlayServicesImpl.setGoogleAccount("alex@example.com", idToken("alex@example.com"))
        // Firebase gets the same account and token as the Google sign-in.
        com.google.firebase.auth.FirebaseAuth.setAccount("alex@example.com", idToken("alex@example.com"))
        signInForCardOf("Lakeside", "Lakeside Academy Member")
    }

    @Test
    fun microsoftSignInForACardThatForcesItGoesOnToTheCard() {
        PublicClientApplication.setSignInAccount("alex@example.com", idToken("alex@example.com"), "ms-access-token")
        signInForCardOf("Ridgeway", "Ridgeway Polytechnic Member")
    }

    /** Directory → [organisation] → its Member Card, whose template forces its IdP: the notice's sign-in, the card's fields, the card [cardTitle] issued. */
    private fun signInForCardOf(organisation: String, cardTitle: String) {
        val server = AppDriver.startServer()
        try {
            SignedInUser.withCard(server, "alex@example.com", null)
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
            val templates = templatesOf(dashboard, organisation)
            // Must come before the card form opens; that form lays itself out on every frame and
            // would keep the looper busy.
            AppDriver.drawFramesAsTimePasses()
            rowWith(templates, "Member Card").performClick()
            // The app holds no token for the IdP: the notice's sign-in button starts it; auto-register,
            // the card checked with the IdP's token, then the card's own fields.
            app.ui.binding.DialogButtonsBinding.bind(shown<SsoNotificationFragment>(dashboard).requireView()).negativeButton.performClick()
            val step = shown<CardCreateFragment>(dashboard).requireView()
            assertTrue(AppDriver.runUntil { step.findViewWithTag<EditText>("member-id")?.isShown == true })
            step.findViewWithTag<EditText>("member-id").setText("MB-3141")
            tapMenu(dashboard, R.id.menu_next)
            tapMenu(dashboard, R.id.menu_confirm)
            assertTrue(AppDriver.runUntil { cardTitle in SignedInUser.texts(dashboard.window.decorView) })
        } finally {
            server.stop()
        }
    }

    private fun idToken(email: String): String {
        // Same token shape as the organisation link: alg none, claims valid for one hour.
        val claims = """{"email":"$email","given_name":"Alex","family_name":"Moss","exp":${System.currentTimeMillis() / 1000 + 3600}}"""
        return listOf("""{"alg":"none"}""", claims).joinToString(".") {
            Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray())
        } + ".sig"
    }
}
