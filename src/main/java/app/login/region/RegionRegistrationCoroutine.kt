/*
 * Reconciles stored dashboard user rows against a registration response and then reloads regions
 * on Main. A failure anywhere calls the retry reload instead.
 */
package app.login.region

import app.regions.RegistrationHolder
import com.dorbedex.dorbedex.Id123Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class RegionRegistrationCoroutine(
    private val holder: RegistrationHolder?,
    private val fragment: RegionSwitchMenuFragment
) {
    
    suspend fun run() {
        try {
            val body = holder?.registrationBody
            // With a null holder or body the status is null, and String?.equals then returns
            // false, so nothing is reconciled and regions are still reloaded.
            if (body?.status.equals("success", true)) {
                // LinkedHashSet drops duplicate regions and keeps response order for the saved
                // list.
                val regionListObj = LinkedHashSet<String>()
                body?.registrations?.forEach { reg ->
                    reg.region?.let { regionListObj.add(it) }
                    val email = fragment.databaseHelperDashBoardInfo.getUserEmail(reg.region)
                    if (!email.isNullOrEmpty()) {
                        val emails = reg.users?.mapNotNull { it.email } ?: emptyList()
                        // For example, region EU stored with a@x but listing only user b@x gets
                        // its row deleted.
                        if (!emails.contains(email)) {
                            fragment.databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardUserInfo", reg.region)
                        }
                    }
                }
                // Any stored region absent from this response also loses its row, so rows exist
                // only for regions registered now.
                val prevRegions = fragment.databaseHelperDashBoardInfo.allLoginRegionAbbr ?: emptyList()
                prevRegions.forEach { prev ->
                    if (!regionListObj.contains(prev)) {
                        fragment.databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardUserInfo", prev)
                    }
                }
                fragment.prefs.saveList(
                    Id123Application.getAppContext(),
                    "USER_REGION_LIST",
                    ArrayList(regionListObj)
                )
            }
            
            // Refresh regions on Main thread
            withContext(Dispatchers.Main) {
                RefreshRegionsCoroutine(fragment).run()
            }
        } catch (e: Exception) {
            Timber.tag("RegionSwitchMenuFragmen").e(e, "Error processing region registration response")
            // Retry regions load on Main thread
            withContext(Dispatchers.Main) {
                RegionRetryCoroutine(fragment).run()
            }
        }
    }
}
