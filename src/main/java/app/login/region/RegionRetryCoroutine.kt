package app.login.region

/**
 * Reloads regions with true after a failed registration update.
 */
internal class RegionRetryCoroutine(
    private val fragment: RegionSwitchMenuFragment
) {
    suspend fun run() {
        fragment.reloadRegions(true)
    }
}
