/*
 * Shows a full-screen, frameless, translucent progress dialog whose content is the inflated
 * progress frame layout. The view binding lives only from onCreateDialog to onDestroyView.
 */
package com.utilities

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.ui.binding.FrameProgressBinding
import res.ThemeIds

class ProgressDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateDialog and onDestroyView; the binding getter throws outside
     * that window.
     */
    private var _binding: FrameProgressBinding? = null

    /**
     * The class is handling the [binding]
     */
    private val binding: FrameProgressBinding
        get() = _binding!!

    /**
     * New instance of [ProgressDialogFragment]
     *
     */
    companion object {
        const val TAG = "ProgressDialogFragment"

        /**
         * Instance for [ProgressDialogFragment]
         *
         * @return [ProgressDialogFragment]
         */
        @JvmStatic
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }

    /**
     * Used for oncreate
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before onCreateDialog builds the dialog, so that it applies.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    /**
     * Used for oncreate dialog
     *
     * @param savedInstanceState
     * @return [Dialog]
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent because the dialog, not a container, hosts the root view.
        _binding = FrameProgressBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(
            requireContext(),
            ThemeIds.fragmentDialogTheme
        )
            .setView(binding.root)
            .setCancelable(false)
            .create()


        return dialog
    }

    /**
     * Used for ondestroy view
     *
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment no longer holds the destroyed layout.
        _binding = null
    }

}
