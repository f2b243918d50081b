// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), IAccount: a signed-in Microsoft account.
package com.microsoft.identity.client;

public interface IAccount {
    String getUsername();

    String getIdToken();

    String getAuthority();
}
