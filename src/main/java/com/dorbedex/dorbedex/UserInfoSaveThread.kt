/*
 * Stores the dashboard user record through the activity's database helper on its own thread once
 * started. With a photo URL it fetches the image, converts it to bytes and passes them, otherwise
 * it passes null; the token is passed either way.
 */
package com.dorbedex.dorbedex

import com.utilities.Utils
import app.dashboard.DashboardData

class UserInfoSaveThread(
    private val dashboardData: DashboardData, private val activity: EmailVerifyCodeActivity
) : Thread() {

    override fun run() {
        val sharedKey = dashboardData.token

        if (dashboardData.dashboardData.user?.photo != null) {
            val imageBitmap =
                Utils.convertImageUrlToBitmap(dashboardData.dashboardData.user?.photo)
            val baos = Utils.getBytes(imageBitmap)
            activity.databaseHelperDashBoardInfo.insertUserInfo(
                dashboardData.dashboardData.user, baos, sharedKey
            )
        } else {
            activity.databaseHelperDashBoardInfo.insertUserInfo(
                dashboardData.dashboardData.user, null, sharedKey
            )
        }
    }
}
