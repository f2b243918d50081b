package app.ui

/**
 * Runs the post-work flow.
 */
internal suspend fun CardCreateFragment.ownerUpdateCoroutine() {
    // Delegates entirely; any ordering or guarding lives in the post-work flow.
    submitCardAction()
}
