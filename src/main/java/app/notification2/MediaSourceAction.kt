/*
 * Passes the notification's media to the Open Graph loader as text, so a null media value becomes
 * "null".
 */
package app.notification2

import opengraph.OpenGraphLoader

internal suspend fun mediaSourceAction(
    openGraphLoader: OpenGraphLoader,
    fragment: NotificationDetailFragment
) {
        openGraphLoader.load("${fragment.mNotification.media}")
    }
