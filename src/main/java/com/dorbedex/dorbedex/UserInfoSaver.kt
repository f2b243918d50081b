package com.dorbedex.dorbedex

import com.telsanor.model.DashboardDataResponse

/** Persists the response's user info and devices into the local database for the region. */
class UserInfoSaver(
    private val response : DashboardDataResponse,
    private val activity : DashboardNativeActivity,
    private val region : String
) : Runnable {

    override fun run() {
        val user = response.user
        val database = DashboardNativeActivity.getDatabaseHelper(activity)
        // With no user in the response, no user row is written to the database.
        if (user != null) {
            database.insertUserInfo(user, null, region)
        }
        // The devices the sync lists replace the region's stored ones (My devices), as Settings' refresh does.
        database.deleteRecordFromTable("iDeeDashboardDeviceInfo", region)
        response.devices?.let { database.insertDeviceInfo(it, region) }
    }
}
