package config

import com.dorbedex.dorbedex.R

/** Where the Microsoft sign-in (MSAL) configuration of the app is kept: the raw resource msal_config. */
object MsalConfig {
    /**
     * Resolved through R, so renaming the raw file needs a change here.
     */
    val resourceId: Int = R.raw.msal_config
}
