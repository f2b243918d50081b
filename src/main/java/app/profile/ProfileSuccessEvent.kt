/*
 * Event posted on the bus with a successful update response.
 */
package app.profile

import com.cytalor.model.ProfileDataResponse

class ProfileSuccessEvent(val profileDataResponse: ProfileDataResponse)
