package app.notification2

import preview.OpenGraphLoader

internal suspend fun mediaSourceAction(
    openGraphLoader: OpenGraphLoader,
    fragment: NotificationDetailFragment
) {
        // A null media value is passed on as the text "null" through string templating.
        openGraphLoader.loadUrl("${fragment.mNotification.media}")
    }
