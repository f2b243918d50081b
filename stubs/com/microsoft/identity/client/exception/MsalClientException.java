// Stand-in for Microsoft's MSAL (com.microsoft.identity.client:msal), MsalClientException: an error raised on
// the device side.
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {
    public MsalClientException(String errorCode) {
        super(errorCode);
    }
}
