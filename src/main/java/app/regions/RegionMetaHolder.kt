/*
 * Wraps a region metadata response in a single read-only property.
 */
package app.regions

import com.zalvenor.model.RegionMetaDataResponse

class RegionMetaHolder(val regionMetaData: RegionMetaDataResponse)
