package app.ui

import android.content.Intent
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

/** An organisation's own SSO (job 5): its sign-in page hands back id123://sso/login?token=…, which auto-registers. */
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
            val token = listOf("""{"alg":"none"}""", claims).joinToString(".") {
                Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray())
            } + ".sig"
            Robolectric.buildActivity(LinkDispatcherActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("id123://sso/login?token=$token"))).setup()

            AppDriver.follow(DashboardNativeActivity::class.java)
            val check = postTo(server, "check-user", """{"identifier":"kim@harbor.example","identifier-type":"email"}""")
            assertEquals("true", check.getAsJsonObject("data").get("registered").asString)
        } finally {
            server.stop()
        }
    }
}
