package com.utilities;

import app.ui.CardCreateFragment;
import com.squareup.otto.Subscribe;
import app.auth.session.UnLinkResult;
import app.auth.session.UnlinkErrorEvent;
import app.pelberen.CardDetailErrorEvent;
import app.pelberen.CardIssueResult;
import app.pelberen.CardIssueSuccess;
import app.token.GetTokenErrorEvent;
import app.token.GetTokenResponseEvent;
import com.login.AuthenticateErrorEvent;
import com.login.AuthenticateResultHolder;
import com.login.AutoRegisterDataErrorEvent;
import com.login.AutoRegisterSuccessEvent;
import com.login.ErrorInfo;
import com.login.LoginEmailDataResponseEvent;

/**
 * The card step screen opened for the step after check-card-exists (from the card form, card info
 * and a "cid" deep link): the card create/update screen, which the dashboard activity backs out of
 * through its edit-mode and unsaved-changes checks. requestCode counts the camera requests that
 * the activity starts for it. Otto finds handlers only on the registered class itself, so each one
 * is declared here again.
 */
public class NextStepFragment extends CardCreateFragment {

    public static int requestCode = 0;

    @Subscribe
    @Override
    public void onAuthenticationEvent(AuthenticateResultHolder event) throws Exception {
        super.onAuthenticationEvent(event);
    }

    @Subscribe
    @Override
    public void onAuthenticationEventError(AuthenticateErrorEvent event) {
        super.onAuthenticationEventError(event);
    }

    @Subscribe
    @Override
    public void onAutoRegistrationEvent(AutoRegisterSuccessEvent event) {
        super.onAutoRegistrationEvent(event);
    }

    @Subscribe
    @Override
    public void onAutoRegistrationEventError(AutoRegisterDataErrorEvent event) {
        super.onAutoRegistrationEventError(event);
    }

    @Subscribe
    @Override
    public void onCardDetailErrorEvent(CardDetailErrorEvent event) throws Exception {
        super.onCardDetailErrorEvent(event);
    }

    @Subscribe
    @Override
    public void onCheckUserErrorEvent(ErrorInfo event) throws Exception {
        super.onCheckUserErrorEvent(event);
    }

    @Subscribe
    @Override
    public void onCheckUserServerEvent(LoginEmailDataResponseEvent event) {
        super.onCheckUserServerEvent(event);
    }

    @Subscribe
    @Override
    public void onDeleteCardEvent(UnLinkResult event) {
        super.onDeleteCardEvent(event);
    }

    @Subscribe
    @Override
    public void onDeleteCardEventError(UnlinkErrorEvent event) throws Exception {
        super.onDeleteCardEventError(event);
    }

    @Subscribe
    @Override
    public void onErrorEvent(ErrorInfo event) {
        super.onErrorEvent(event);
    }

    @Subscribe
    @Override
    public void onGetTokenErrorEvent(GetTokenErrorEvent event) throws Exception {
        super.onGetTokenErrorEvent(event);
    }

    @Subscribe
    @Override
    public void onGetTokenResponseEvent(GetTokenResponseEvent event) {
        super.onGetTokenResponseEvent(event);
    }

    @Subscribe
    @Override
    public void onIssueCardServerErrorEvent(CardIssueResult event) {
        super.onIssueCardServerErrorEvent(event);
    }

    @Subscribe
    @Override
    public void onIssueCardServerEvent(CardIssueSuccess event) {
        super.onIssueCardServerEvent(event);
    }

    @Subscribe
    @Override
    public void onServerEvent(LoginEmailDataResponseEvent event) {
        super.onServerEvent(event);
    }
}
