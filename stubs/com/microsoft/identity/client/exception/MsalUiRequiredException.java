// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), MsalUiRequiredException: a silent token
// request that only an interactive sign-in can answer.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {
    public MsalUiRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
