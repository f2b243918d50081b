/*
 * Declares the Retrofit endpoints behind organisation lookup. Both are JSON POSTs resolved against
 * the client's base URL. Each takes a request body model and returns a typed call that the caller
 * must enqueue or execute.
 */
package app.organisation.search;

import com.zenmedex.model.OrganisationBodyData;
import com.zenmedex.model.OrganisationBodyForDeepLinkingData;
import com.zenmedex.model.OrganisationDataResponse;
import com.zenmedex.model.OrganisationDataResponseForDeepLinking;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrganisationApi {

    @POST("v02/organizations")
    Call<OrganisationDataResponse> searchOrganisations(
            @Body OrganisationBodyData body
    );

    @POST("v02/get-organization")
    Call<OrganisationDataResponseForDeepLinking> getOrganisationForDeepLinking(
            @Body OrganisationBodyForDeepLinkingData body
    );

}
