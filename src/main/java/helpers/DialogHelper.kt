package helpers

import android.app.Dialog
import android.view.WindowManager

/** Keeps dialogs that show personal data out of screenshots and the recents view. */
object DialogHelper {
    @JvmStatic
    fun secure(dialog: Dialog?) {
        // Does nothing for a null dialog or one without a window.
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
