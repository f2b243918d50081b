package dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Hands the two buttons of the unsaved-changes dialog to the activity that observes them. */
class DialogViewModel : ViewModel() {
    val positiveButtonClick = MutableLiveData<Unit>()
    val negativeButtonClick = MutableLiveData<Unit>()

    fun onPositive() {
        // setValue must run on the main thread, and it notifies observers even when the value is
        // unchanged.
        positiveButtonClick.value = Unit
    }

    fun onNegative() {
        negativeButtonClick.value = Unit
    }
}
