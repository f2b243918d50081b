package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Keeps the values typed into the card form fields (keyed by field tag) across view re-creation.
 */
class CropViewModel : ViewModel() {
    val fieldValues = HashMap<String, String>()
    val dayValues = HashMap<String, String>()
    val monthValues = HashMap<String, String>()
    val yearValues = HashMap<String, String>()

    /**
     * Empties all four maps at once, so the next form starts with no stored values.
     */
    fun clearData() {
        fieldValues.clear()
        dayValues.clear()
        monthValues.clear()
        yearValues.clear()
    }
}
