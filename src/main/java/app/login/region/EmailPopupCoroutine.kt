/*
 * Shows a picker listing the given emails in the fragment's secondary recycler view and reveals
 * its container. A picked email goes through EmailSelectedListener to the fragment together with
 * the region. Tapping the container itself hides it again without a selection.
 */
package app.login.region

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.EmailAdapter
import com.zalvenor.model.Region
import timber.log.Timber

internal class EmailPopupCoroutine(
    private val emails: ArrayList<String>,
    private val fragment: RegionSwitchMenuFragment,
    private val region: Region
) {
    /**
     * Hides only pickerContainer; the view passed in is not used.
     */
    private fun hideProgress(fragment: RegionSwitchMenuFragment, view: View) {
        fragment.getSecondaryBindingOf().pickerContainer.visibility = View.GONE
    }
    
    suspend fun run() {
        Timber.tag("RegionSwitchMenuFragmen").d("showEmailPopup: $emails")
        
        // A layout manager is set before the adapter, since RecyclerView lays out no items without
        // one.
        fragment.getSecondaryBindingOf().recyclerView.layoutManager = LinearLayoutManager(fragment.requireContext())
        
        val adapter = EmailAdapter(emails, EmailSelectedListener(fragment, region))
        fragment.getSecondaryBindingOf().recyclerView.adapter = adapter
        
        fragment.getSecondaryBindingOf().pickerContainer.visibility = View.VISIBLE
        fragment.getSecondaryBindingOf().pickerContainer.setOnClickListener { v ->
            hideProgress(fragment, v)
        }
    }
}
