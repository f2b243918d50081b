package security

import android.content.Context
import android.os.Build
import java.io.File

/** Tells whether the device looks rooted: a test-keys build or an su binary on a usual path. */
class RootChecker(private val context: Context) {

    private val suPaths = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    )

    /**
     * Build.TAGS may be null, hence == true; any one su path found counts as rooted.
     */
    fun isDeviceRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
