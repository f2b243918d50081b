package app.ui

import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Toast
import androidx.core.view.AccessibilityDelegateCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.zenmedex.model.AdvancedFilters
import com.zalvenor.model.Region
import com.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginEmailFragment : Fragment() {

    // Keeps the host view from being reported as clickable or long-clickable to accessibility services
    class NonInteractiveDelegate : AccessibilityDelegateCompat() {
        /**
         * Runs each time an event is populated and clears both flags on the host itself, so the
         * view stops handling clicks too, not just reporting them.
         */
        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            host.isClickable = false
            host.isLongClickable = false
        }
    }

    private fun setAccessibility(region: Region) {
        requireView().importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        setRegion(region)
    }

    /**
     * A null or empty name leaves the label unchanged, but both stored region keys are still
     * overwritten with the same abbreviation.
     */
    private fun saveRegion(regionName: String?, region: Region) {
        if (regionName != null && regionName.isNotEmpty())
            tvRegion.text = regionName
        sharedPreferenceData.putString(
            context,
            "CURRENT_REGION",
            region.abbr
        )
        sharedPreferenceData.putString(
            context,
            "DEFAULT_REGION",
            region.abbr
        )
    }

    private fun sendFilters(adv: AdvancedFilters) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The body runs on the IO dispatcher so the version lookup and registration call stay
            // off the main thread; the launch is tied to the fragment lifecycle.
            withContext(Dispatchers.IO) {
                val userAgent =
                    Utils.getVersionCodeName(
                        activity,
                        false
                    )
                val deviceModel = Build.MODEL
                val deviceManufacturer = Build.MANUFACTURER
                startRegistrationFlow(
                    activity,
                    requireActivity().resources.getString(R.string.app_type),
                    requireActivity().resources.getString(R.string.app_type),
                    "alumniid123",
                    userAgent,
                    deviceModel,
                    adv,
                    "10",
                    "0",
                    deviceManufacturer
                )
            }
        }
    }


    /**
     * Re-initialises the stored preferences after removing the progress bar, then shows a short
     * generic message.
     */
    private fun handleIllegalSessionError() {
        BaseDashboardActivity.removeProgressBar(false)
        sharedPreferenceData.initPreferences(context)
        Toast.makeText(
            context,
            "Something went wrong! Please try again.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
