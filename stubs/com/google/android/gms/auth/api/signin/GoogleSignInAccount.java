// Stand-in for GoogleSignInAccount of Google Sign-In (com.google.android.gms:play-services-auth), which only
// talks to Google's sign-in service: the signed-in Google account, made from the email and ID token that the
// sign-in returned.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
