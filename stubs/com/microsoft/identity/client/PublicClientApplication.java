// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), PublicClientApplication. The real library
// only talks to Microsoft's sign-in service, which is not rebuilt here. This one keeps the signed-in accounts of
// the application and answers on the main thread as the service does: an interactive sign-in returns the
// account set with setSignInAccount, or is cancelled (as by the user) when none is set; a silent request
// answers for an account signed in before, else asks for an interactive sign-in.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.util.ArrayList;
import java.util.List;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {
    private static final String AUTHORITY = "https://login.microsoftonline.com/common";
    private static volatile Account signInAccount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in memory per instance; MSAL persists accounts across restarts.
     */
    private final List<Account> accounts = new ArrayList<>();

    private PublicClientApplication() {
    }

    /**
     * Sets the account that the next interactive sign-ins return (a test or a run calls this);
     * a null username clears it, and sign-ins are then cancelled.
     */
    public static void setSignInAccount(String username, String idToken, String accessToken) {
        signInAccount = username == null ? null : new Account(username, idToken, accessToken);
    }

    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IMultipleAccountApplicationCreatedListener listener) {
        // The config resource is ignored and onError is never called; MSAL reads it and reports a
        // bad one there.
        PublicClientApplication application = new PublicClientApplication();
        application.mainHandler.post(() -> listener.onCreated(application));
    }

    @Override
    public synchronized List<IAccount> getAccounts() {
        return new ArrayList<>(accounts);
    }

    @Override
    public synchronized boolean removeAccount(IAccount account) {
        return account != null && accounts.remove(find(account.getUsername()));
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        Account account = signInAccount;
        if (account == null) {
            mainHandler.post(parameters.callback::onCancel);
            return;
        }
        synchronized (this) {
            accounts.remove(find(account.getUsername()));
            accounts.add(account);
        }
        mainHandler.post(() -> parameters.callback.onSuccess(account));
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        Account account;
        synchronized (this) {
            // Scopes, authority and forceRefresh are ignored; MSAL would fetch new tokens on
            // forceRefresh.
            account = parameters.account == null ? null : find(parameters.account.getUsername());
        }
        if (account == null) {
            mainHandler.post(() -> parameters.callback.onError(
                    new MsalUiRequiredException("no_account_found", "No signed-in account for this request")));
        } else {
            mainHandler.post(() -> parameters.callback.onSuccess(account));
        }
    }

    private Account find(String username) {
        for (Account account : accounts) {
            if (account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /** A signed-in account; it is also the result of the request that returned it. */
    private static final class Account implements IAccount, IAuthenticationResult {
        final String username;
        final String idToken;
        final String accessToken;

        Account(String username, String idToken, String accessToken) {
            this.username = username;
            this.idToken = idToken;
            this.accessToken = accessToken;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getIdToken() {
            return idToken;
        }

        @Override
        public String getAuthority() {
            return AUTHORITY;
        }

        @Override
        public IAccount getAccount() {
            return this;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }
    }
}
