/*
 * Wraps a successful organisation search response for the event bus. Its constructor is
 * package-private, so only this package can create one.
 */
package app.organisation.search;

import com.zenmedex.model.OrganisationDataResponse;

public class OrganisationSearchSuccess {
    private OrganisationDataResponse response;

    OrganisationSearchSuccess(OrganisationDataResponse organisationSearchSuccessResponse) {
        this.response = organisationSearchSuccessResponse;
    }

    public OrganisationDataResponse getResponse() {
        return this.response;
    }
}
