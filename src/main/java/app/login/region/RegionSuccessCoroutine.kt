/*
 * Saves fetched regions to the database. It then maps the device locale's country to a region
 * short code, looks that region up and stores its abbreviation as DEFAULT_REGION. A null holder or
 * region list returns early, and errors are only logged.
 */
package app.login.region

import app.regions.RegionsDataHolder
import com.utilities.CountryInfoJson
import timber.log.Timber

internal class RegionSuccessCoroutine(
    private val holder: RegionsDataHolder?,
    private val fragment: RegionSwitchMenuFragment
) {
    suspend fun run() {
        try {
            val regions = holder?.regionsData?.regions ?: return
            fragment.databaseHelperDashBoardInfo.insertRegionTable(regions)
            val szCountryCode = CountryInfoJson().getDefaultRegionShortCode(
                fragment.activity,
                fragment.resources.configuration.locale.country
            )
            val defRegion = fragment.databaseHelperDashBoardInfo.getRegion(szCountryCode)
            // If no region matches, the existing DEFAULT_REGION is left as it was.
            defRegion?.abbr?.let {
                fragment.prefs.putString(fragment.activity, "DEFAULT_REGION", it)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error processing region success event")
        }
    }
}
