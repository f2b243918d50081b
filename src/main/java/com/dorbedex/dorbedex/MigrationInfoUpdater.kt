/*
 * Runnable that gathers the version code, the iemi string and the source region's user and device
 * tokens, then passes them with the email and migration info to the profile interactor as an
 * update-migration-info request.
 */
package com.dorbedex.dorbedex

import com.cytalor.model.submodel.MigrationInfo
import com.utilities.Utils
import app.profile.ProfileUpdateInteractor
import app.resources2.StringIds2

/** Sends the migration info update using the tokens of the migration source region. */
class MigrationInfoUpdater(
    private val interactor : ProfileUpdateInteractor,
    private val activity : DashboardNativeActivity,
    private val migrationInfo : MigrationInfo,
    private val email : String
) : Runnable {

    override fun run() {
        val versionCode : String? = Utils.getVersionCodeName(activity, false)
        val iemi : String? = activity.getString(StringIds2.iemi)
        // Tokens are read for the migration source region
        val userToken : String? = DashboardNativeActivity.getPreferences(activity)
            .getRegionString(activity, "USER_TOKEN", migrationInfo.mMigrationRegions!!.mSource!!)
        // Both reads dereference mMigrationRegions and mSource with !!, so run throws a
        // NullPointerException if either is null.
        val deviceToken : String? = DashboardNativeActivity.getPreferences(activity)
            .getRegionString(activity, "DEVICE_TOKEN", migrationInfo.mMigrationRegions!!.mSource!!)
        // Arguments are positional; the five nulls sit between the action name and the email, so
        // their order must match updateProfile's parameters.
        interactor.updateProfile(
            activity,
            "alumniid123",
            versionCode,
            iemi,
            userToken,
            deviceToken,
            "update-migration-info",
            null, null, null, null, null,
            email,
            migrationInfo
        )
    }
}
