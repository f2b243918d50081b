// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), AuthenticationCallback: how a token
// request answers (on the main thread).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface AuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
