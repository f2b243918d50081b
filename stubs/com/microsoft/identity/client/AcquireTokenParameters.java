// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), AcquireTokenParameters: an interactive
// token request.
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public final class AcquireTokenParameters {
    final Activity activity;
    final List<String> scopes;
    final AuthenticationCallback callback;

    private AcquireTokenParameters(Builder builder) {
        activity = builder.activity;
        scopes = builder.scopes;
        callback = builder.callback;
    }

    /**
     * Only the activity, scopes and callback can be set here, whereas MSAL's builder also takes a
     * login hint, a prompt, an account and an authority.
     */
    public static final class Builder {
        private Activity activity;
        private List<String> scopes;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }
    }
}
