/*
 * Carries a failed deep-link lookup over the event bus. The interactor fills it with the server's
 * status, count, message and code, and subscribers read back only the code and the message.
 */
package app.organisation.search;

public class OrganisationDeepLinkFailure {
    private String status;
    private String totalFound;
    private String errorMessage;
    private String errorCode;

    OrganisationDeepLinkFailure(String status, String totalFound, String errorMessage, String errorCode) {
        this.status = status;
        this.totalFound = totalFound;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
