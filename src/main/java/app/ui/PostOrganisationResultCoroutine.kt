/*
 * Starts an organisation search. It looks up the default region for the organisation id and saves
 * it as the current region in preferences. It then passes every search parameter and that region
 * to the search repository, with this fragment as the callback. Any exception is logged, not
 * rethrown.
 */
package app.ui

import com.utilities.CountryInfoJson
import timber.log.Timber

internal suspend fun OrganizationResultFragment.PostOrganisationResultCoroutine(
    url: String, countryName: String, orgName: String, instituteType: String,
    organisationType: String, slabel: String, srank: String, posWhoping: String,
    posSsoWhoping: String, posRegistWhoping: String, posIntentHome: String, SeededId: String,
    posShopWatsapp: String, organisationId: String, slastcontact: String
) {
    try {
        val defaultRegionShortCode = CountryInfoJson().getDefaultRegionShortCode(
            requireContext(),
            organisationId
        )
        // The region is saved before the search starts. If preferences is null, the call throws
        // and the search is skipped.
        preferences!!.putString2(requireContext(), "CURRENT_REGION", defaultRegionShortCode)

        if (searchRepository != null) {
            searchRepository?.searchOrganisations(
                requireContext(), url, countryName, orgName, "0",
                instituteType, organisationType, slabel, srank, posWhoping, posSsoWhoping,
                posRegistWhoping, posIntentHome, SeededId, posShopWatsapp,
                organisationId, slastcontact, this@PostOrganisationResultCoroutine, defaultRegionShortCode
            )
        }
    } catch (e: Exception) {
        Timber.e(e, "Error in organisationResultPostApiAsync()")
    }
}
