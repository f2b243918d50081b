/*
 * Builds a title-less dialog from an inflated layout on a transparent window, where only the OK
 * button can close it: it dismisses the dialog, then opens the dashboard.
 */
package app.ui

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import app.resources2.ResourceIds
import app.resources2.ValueIds
import com.utilities.UtilsNew

/**
 * Shows a non-cancelable dialog whose button opens the dashboard.
 */
internal suspend fun CardCreateFragment.exitDialogCoroutine() {
    val dialog = Dialog(requireContext())

    // Must come before setContentView, because a window rejects feature requests once content is
    // added.
    dialog.requestWindowFeature(
        Window.FEATURE_NO_TITLE
    )

    val view = LayoutInflater.from(
        requireContext()
    ).inflate(
        ValueIds.dialogLayout,
        null
    )

    dialog.setContentView(
        view
    )

    val okButton = view.findViewById<TextView>(
        ResourceIds.okButton
    )

    okButton.setOnClickListener {

        dialog.dismiss()

        UtilsNew.launchDashboard(
            requireActivity()
        )
    }

    dialog.window?.setBackgroundDrawable(
        ColorDrawable(
            android.graphics.Color.TRANSPARENT
        )
    )

    // Together with the next call this blocks back presses and outside taps, leaving the button as
    // the only exit.
    dialog.setCancelable(
        false
    )

    dialog.setCanceledOnTouchOutside(
        false
    )

    dialog.show()
}
