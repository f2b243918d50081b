/*
 * Runnable that reads the country info list from assets and hands it to the activity through
 * setAlternateEmails.
 */
package com.dorbedex.dorbedex

import com.utilities.CountryInfoJson
import timber.log.Timber

/** Loads the country list from the bundled CountryInfoJson asset. */
class CountryListLoader(private val activity : DashboardNativeActivity) : Runnable {

    override fun run() {
        try {
            val countryInfo : ArrayList<*> = CountryInfoJson().loadJSONFromAssetsFolder(activity)
            DashboardNativeActivity.setAlternateEmails(activity, countryInfo)
        } catch (ex : Exception) {
            // Any failure is logged and swallowed, so setAlternateEmails is skipped and the
            // exception never escapes the runner's thread.
            Timber.e(ex, "Failed to load country list")
        }
    }
}
