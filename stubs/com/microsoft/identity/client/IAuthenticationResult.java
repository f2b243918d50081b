// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), IAuthenticationResult: the answer to a
// token request.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    IAccount getAccount();

    String getAccessToken();
}
