package app.regions

import com.zalvenor.model.GetRegisteredRegionResponse

/**
 * Wraps a GetRegisteredRegionResponse as a single result object.
 */
class RegisteredRegionResult(val registrationResponseBody: GetRegisteredRegionResponse) {}
