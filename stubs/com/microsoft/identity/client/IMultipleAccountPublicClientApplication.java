// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), IMultipleAccountPublicClientApplication:
// an MSAL application that keeps several signed-in accounts.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
    List<IAccount> getAccounts() throws MsalException;

    boolean removeAccount(IAccount account) throws MsalException;
}
