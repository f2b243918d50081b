/*
 * Carries a failed organisation search over the event bus. The interactor builds it from a server
 * or transport error, and subscribers read back only its code and message.
 */
package app.organisation.search;

public class OrganisationSearchFailure {
    private String status;
    private String totalFound;
    private String errorMessage;
    private String errorCode;

    OrganisationSearchFailure(String status, String totalFound, String errorMessage, String errorCode) {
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
