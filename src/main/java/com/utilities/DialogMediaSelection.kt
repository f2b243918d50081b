/*
 * Dialog fragment that offers a camera option, a choose-existing-photos option and cancel.
 * onAttach finds a listener in the host context or, failing that, in the parent fragment.
 * onViewCreated makes each option close the dialog first; the first two options then call the
 * listener. onStart stretches the window to full width with a transparent background.
 */
package com.utilities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.resources2.ResourceIds
import app.resources2.ValueIds
import timber.log.Timber

class DialogMediaSelection : DialogFragment() {
  private var listener: DialogListener? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<TextView>(ResourceIds.cameraOptionText).setOnClickListener {
      dismiss()
      listener?.onCameraOptionClick()
    }
    view.findViewById<TextView>(ResourceIds.chooseExistingPhotosText).setOnClickListener {
      dismiss()
      listener?.onChooseExistingPhotos()
    }
    view.findViewById<TextView>(ResourceIds.cancelText).setOnClickListener {
      dismiss()
    }
  }

  @Override
  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      Timber.d("DialogMediaSelection Context: $context")
      // The context is checked first, so a host that implements the listener wins over a parent
      // fragment. If neither implements it, attaching fails with ClassCastException.
      listener = if (context is DialogListener) context else if (parentFragment is DialogListener) parentFragment as DialogListener else throw ClassCastException("$context must implement DialogListener")
    } catch (e: ClassCastException) {
      throw ClassCastException("$context must implement DialogListener")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(ValueIds.valueRes109, container, false)
  }

  override fun onStart() {
    super.onStart()
    // Set in onStart because the dialog window exists by then; the width matches the parent and
    // the height wraps the content.
    dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }

  interface DialogListener {
    fun onCameraOptionClick()

    fun onChooseExistingPhotos()
  }
}
