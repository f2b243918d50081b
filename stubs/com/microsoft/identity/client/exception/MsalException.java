// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), MsalException: MSAL only talks to
// Microsoft's sign-in service, which is not rebuilt here (see PublicClientApplication).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode) {
        this(errorCode, errorCode);
    }

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
