// Stand-in for SignInClient of Google Identity Services One Tap (com.google.android.gms:play-services-auth),
// which only talks to Google's sign-in service: the app only declares a field of this type (its sign-in goes
// through androidx.credentials).
package com.google.android.gms.auth.api.identity;

/**
 * Declares no methods, unlike the real SignInClient.
 */
public interface SignInClient {
}
