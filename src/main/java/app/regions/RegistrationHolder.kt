/*
 * Wraps a region registration response in a single read-only property.
 */
package app.regions

import com.zalvenor.model.RegionRegistrationResponseBody

class RegistrationHolder(
    val registrationBody: RegionRegistrationResponseBody
)
