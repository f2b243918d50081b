/*
 * Wraps a regions list response in a single read-only property.
 */
package app.regions

import com.zalvenor.model.GetRegionsDataResponse

class RegionsDataHolder(
    val regionsData: GetRegionsDataResponse
)
