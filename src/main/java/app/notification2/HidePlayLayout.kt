/*
 * Hides the notification detail fragment's play layout by collapsing it.
 */
package app.notification2

import android.view.View

internal suspend fun hidePlayLayout(fragment: NotificationDetailFragment) {
        fragment.mRelativeLayoutPlay.visibility = View.GONE
    }
