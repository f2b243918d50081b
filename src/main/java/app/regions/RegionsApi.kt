/*
 * Declares four Retrofit region endpoints, each a POST that sends a body model as the request
 * body. They cover region metadata, the region list, the user's registered regions and new
 * registrations. Each method returns a Call that the caller must execute or enqueue, and each path
 * is resolved against the base URL of the Retrofit instance.
 */
package app.regions

import com.zalvenor.model.GetRegionsBodyData
import com.zalvenor.model.GetRegionsDataResponse
import com.zalvenor.model.GetRegisteredRegionRequest
import com.zalvenor.model.GetRegisteredRegionResponse
import com.zalvenor.model.RegionMetaDataResponse
import com.zalvenor.model.RegionMetadataBodyData
import com.zalvenor.model.RegionRegistrationResponseBody
import com.zalvenor.model.RegionRegistrationsBodyData

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RegionsApi {

    @POST("v02/regions-meta")
    fun getRegionsMeta(@Body regionMetadataBodyData: RegionMetadataBodyData): Call<RegionMetaDataResponse>

    @POST("v02/regions")
    fun getRegions(@Body getRegionsBodyData: GetRegionsBodyData): Call<GetRegionsDataResponse>

    @POST("v02/get-registered-regions")
    fun getRegisteredRegions(@Body regionRegistrationsBodyData: GetRegisteredRegionRequest?): Call<GetRegisteredRegionResponse>

    @POST("v02/region-registrations")
    fun registerRegions(@Body regionRegistrationsBodyData: RegionRegistrationsBodyData): Call<RegionRegistrationResponseBody>

}
