/*
 * Extends the phone code screen to verify an e-mail identifier, changing only the action bar title
 * and the handling of dashboard data. Every other event handler here just calls the superclass and
 * is redeclared with @Subscribe so the bus registers it for this class. On dashboard data it
 * starts a thread that saves the user info and, for an intent flagged IS_NOT_REGISTERED, runs
 * MarkDashboardSuccessCoroutine, all before the superclass handles the event.
 */
package com.dorbedex.dorbedex

import android.content.Intent
import android.os.Bundle
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.squareup.otto.Subscribe
import app.prefs.EncryptedPrefs
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.dashboard.DashboardData
import app.dashboard.DashboardErrorEvent
import com.login.AuthenticateErrorEvent
import com.login.AuthenticateSuccessEvent
import com.login.CheckUserSuccessEvent
import com.login.ErrorResponseEvent
import verify.VerifyEmailResponseEvent
import verify.VerifyErrorEvent

/**
 * The e-mail twin of PhoneVerifyCodeActivity: the same code screen for an e-mail identifier.
 * Otto finds handlers only on the registered class itself, so each one is declared here again.
 */
class EmailVerifyCodeActivity : PhoneVerifyCodeActivity() {

    val sharedPreferenceData: EncryptedPrefs = EncryptedPrefs()

    /**
     * Lazy, so getInstance is not called until first read; applicationContext is not available
     * while the activity is being constructed.
     */
    val databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo by lazy { DatabaseHelperDashBoardInfo.getInstance(applicationContext) }

    // The phone screen titles itself "Verify phone"; this screen verifies an e-mail address.
    override fun handleIntentExtras(savedInstanceState: Bundle?, intent: Intent?) {
        // The superclass runs first because it sets its own title; setting ours before it would be
        // overwritten.
        super.handleIntentExtras(savedInstanceState, intent)
        // With no support action bar set, the safe call skips the title.
        supportActionBar?.setTitle(R.string.verify_email_title)
    }

    @Subscribe
    override fun onDashboardDataResponseEvent(dashboardResponseEvent: DashboardData) {
        // start() returns at once, so the save may still be running while the rest of this handler
        // and the superclass go on.
        UserInfoSaveThread(dashboardResponseEvent, this).start()
        // A missing extra reads as false, so the dashboard is marked only when the caller set it
        // to true.
        if (intent.getBooleanExtra("IS_NOT_REGISTERED", false)) MarkDashboardSuccessCoroutine(this).run()
        // Called last, after the save thread has been started and any marking is done.
        super.onDashboardDataResponseEvent(dashboardResponseEvent)
    }

    @Subscribe
    override fun onDashboardDataErrorEvent(dashboardErrorEvent: DashboardErrorEvent) = super.onDashboardDataErrorEvent(dashboardErrorEvent)

    @Subscribe
    override fun onAddPhoneEvent(addPhoneEvent: UnLinkResult) = super.onAddPhoneEvent(addPhoneEvent)

    @Subscribe
    override fun onAddPhoneEventError(unlinkErrorEvent: UnlinkErrorEvent) = super.onAddPhoneEventError(unlinkErrorEvent)

    @Subscribe
    override fun onVerifyEmailResponseEvent(verifyEmailDataResponse: VerifyEmailResponseEvent) = super.onVerifyEmailResponseEvent(verifyEmailDataResponse)

    @Subscribe
    override fun onVerifyEmailErrorEvent(verifyErrorEvent: VerifyErrorEvent) = super.onVerifyEmailErrorEvent(verifyErrorEvent)

    @Subscribe
    override fun onAuthenticationEvent(authenticatePhoneResponseEvent: AuthenticateSuccessEvent) = super.onAuthenticationEvent(authenticatePhoneResponseEvent)

    @Subscribe
    override fun onAuthenticationEventError(authenticatePhoneErrorEvent: AuthenticateErrorEvent) = super.onAuthenticationEventError(authenticatePhoneErrorEvent)

    @Subscribe
    override fun onCheckUserErrorEvent(loginPhoneDataErrorEvent: ErrorResponseEvent) = super.onCheckUserErrorEvent(loginPhoneDataErrorEvent)

    @Subscribe
    override fun onCheckUserServerEvent(loginPhoneDataResponseEvent: CheckUserSuccessEvent) = super.onCheckUserServerEvent(loginPhoneDataResponseEvent)

}
