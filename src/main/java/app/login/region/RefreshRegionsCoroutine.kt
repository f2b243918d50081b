/*
 * Reloads the fragment's regions, calling reloadRegions with no argument.
 */
package app.login.region

internal class RefreshRegionsCoroutine(
    private val fragment: RegionSwitchMenuFragment
) {
    suspend fun run() {
        fragment.reloadRegions()
    }
}
