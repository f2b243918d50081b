package app.ui

/**
 * Shows the photo sheet while the fragment is still attached to a running activity.
 */
internal suspend fun CardCreateFragment.attachedStateCoroutine() {
    // The checks are ordered so requireActivity is only reached once activity is known non-null.
    if (!isAdded || activity == null || requireActivity().isFinishing) {
        return
    }

    showPhotoChoice()
}
