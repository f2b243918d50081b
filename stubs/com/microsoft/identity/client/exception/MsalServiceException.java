// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), MsalServiceException: an error answered
// by the sign-in service.
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {
    public MsalServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
