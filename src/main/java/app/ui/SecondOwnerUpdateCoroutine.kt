package app.ui

/**
 * Runs the post-work flow.
 */
internal suspend fun CardCreateFragment.secondOwnerUpdateCoroutine() {
    // Delegates entirely; identical in effect to the other owner update entry points.
    submitCardAction()
}
