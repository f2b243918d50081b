/*
 * Passes the notification's redirect URL to the Open Graph loader as text, so a null URL becomes
 * "null".
 */
package app.notification2

import opengraph.OpenGraphLoader

internal suspend fun redirectUrlAction(
    openGraphLoader: OpenGraphLoader,
    fragment: NotificationDetailFragment
) {
        openGraphLoader.load("${fragment.mNotification.redirectUrl}")
    }
