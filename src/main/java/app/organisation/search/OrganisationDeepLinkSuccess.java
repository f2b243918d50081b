/*
 * Wraps a successful deep-link lookup response so it can be posted on the event bus and handed
 * whole to the subscriber.
 */
package app.organisation.search;

import com.zenmedex.model.OrganisationDataResponseForDeepLinking;

public class OrganisationDeepLinkSuccess {
    private OrganisationDataResponseForDeepLinking linking;

    public OrganisationDeepLinkSuccess(OrganisationDataResponseForDeepLinking linking) {
        this.linking = linking;
    }

    public OrganisationDataResponseForDeepLinking getLinking() {
        return this.linking;
    }
}
