/*
 * Gathers the search parameters from the app version, a string resource, fragment fields and the
 * argument map. It passes them, with the given token, to startSearch.
 */
package app.ui

import app.resources2.StringIds2
import com.utilities.Utils

internal suspend fun OrganizationResultFragment.SubmitOrganisationDetailsCoroutine(
    strTokenValue: String?
) {
    val appVersion = Utils.getVersionCodeName(activity, false)
    // The same fixed member id is sent with every search.
    val employeeMemberId = "alumniid123"
    var instituteType = getString(StringIds2.app_type)
    // Each argumentMapOf lookup gives null when the map is null or lacks the key, and that null is
    // passed on unchanged.
    val organisationType = argumentMapOf?.get("INSTITUTE_VALUE")
    val deviceId = deviceId
    val organisationCountryCode = argumentMapOf?.get("ORGANISATION_COUNTRY_CODE")
    val oLatitude = argumentMapOf?.get("ORGANISATION_LATITUDE")
    val oLongitude = argumentMapOf?.get("ORGANISATION_LONGITUDE")
    val oZipCode = argumentMapOf?.get("ORGANISATION_ZIP_CODE")
    val oRadius = argumentMapOf?.get("ORGANISATION_RADIUS")
    val oRadiusUnit = unitMiles
    val oName = argumentMapOf?.get("ORGANISATION_NAME")
    val oIsSeekBar = isSeekBar
    val token = strTokenValue
    val androidPackageVariant = argumentMapOf?.get("USER_COUNTRY_SHORT_NAME")
    val coutrypackageName = argumentMapOf?.get("PHONE_COUNTRY_SHORT_NAME")
    // The values are positional, so their order must match the parameter order of startSearch.
    startSearch(
        employeeMemberId,
        appVersion,
        instituteType,
        organisationType,
        deviceId,
        organisationCountryCode,
        oLatitude,
        oLongitude,
        oZipCode,
        oRadius,
        oRadiusUnit,
        oName,
        oIsSeekBar,
        token,
        androidPackageVariant,
        coutrypackageName
    )
}
