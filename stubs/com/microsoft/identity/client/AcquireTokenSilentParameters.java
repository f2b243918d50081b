// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), AcquireTokenSilentParameters: a token
// request for an account that is already signed in, answered without UI.
package com.microsoft.identity.client;

import java.util.List;

public final class AcquireTokenSilentParameters {
    final List<String> scopes;
    final IAccount account;
    final String authority;
    final boolean forceRefresh;
    final AuthenticationCallback callback;

    private AcquireTokenSilentParameters(Builder builder) {
        scopes = builder.scopes;
        account = builder.account;
        authority = builder.authority;
        forceRefresh = builder.forceRefresh;
        callback = builder.callback;
    }

    public static final class Builder {
        private List<String> scopes;
        private IAccount account;
        private String authority;
        private boolean forceRefresh;
        private AuthenticationCallback callback;

        public Builder withScopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder forceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }
    }
}
