/*
 * Forwards each EmailAdapter click to the fragment with the region bound at construction; a null
 * email is sent as an empty string.
 */
package app.login.region

import app.adapters.EmailAdapter
import com.zalvenor.model.Region

class EmailSelectedListener(
    private val fragment: RegionSwitchMenuFragment,
    private val region: Region
) : EmailAdapter.EmailClickListener {
    override fun onEmailClick(email: String?) {
        fragment.handleEmailSelection(email ?: "", region)
    }
}
