package app.ui

/**
 * Runs the post-work flow.
 */
internal suspend fun CardConfirmFragment.ownerUpdateCoroutine() {
    // Delegates entirely; any ordering or guarding lives in the post-work flow.
    triggerPostWorkFlow()
}
