package com.dorbedex.dorbedex

import com.telsanor.model.DashboardDataResponse

/** Persists the response's user info into the local database. */
class UserInfoSaver(
    private val response : DashboardDataResponse,
    private val activity : DashboardNativeActivity,
    private val email : String
) : Runnable {

    override fun run() {
        val user = response.user
        // With no user in the response, nothing is written to the database.
        if (user != null) {
            DashboardNativeActivity.getDatabaseHelper(activity).insertUserInfo(user, null, email)
        }
    }
}
