/*
 * Opens EmailVerifyCodeActivity from the fragment's activity through Utils.startActivityResult,
 * passing the bundle and the "CLASS_TAG" and fragment-tag pair; LoginEventCoroutine calls it on
 * Main.
 */
package app.login.region

import android.os.Bundle
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.utilities.Utils

internal class StartVerifyActivityCoroutine(
    private val fragment: RegionSwitchMenuFragment,
    private val bundle: Bundle
) {
    
    suspend fun run() {
        Utils.startActivityResult(
            fragment.activity,
            EmailVerifyCodeActivity::class.java,
            bundle,
            "CLASS_TAG",
            "RegionSwitchMenuFragmen",
            33,
            true
        )
    }
}
