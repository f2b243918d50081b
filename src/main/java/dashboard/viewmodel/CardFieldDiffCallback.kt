/*
 * Supplies DiffUtil with comparisons for CardFieldModel lists. Whether two entries are the same
 * item is decided by equals together with matching label, value, thumb and primary values, while
 * whether their contents are the same is decided by the field key alone.
 */
package dashboard.viewmodel

import androidx.recyclerview.widget.DiffUtil

import com.telsanor.model.CardFieldModel

class CardFieldDiffCallback : DiffUtil.ItemCallback<CardFieldModel>() {
    override fun areItemsTheSame(oldItem: CardFieldModel, newItem: CardFieldModel): Boolean {
        return areFieldContentsEqual(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: CardFieldModel, newItem: CardFieldModel): Boolean {
        return areFieldKeysEqual(oldItem, newItem)
    }

    /**
     * Short-circuits on equals first, so the four field checks are reached only for objects that
     * already compare equal.
     */
    fun areFieldContentsEqual(oldItem: CardFieldModel, newItem: CardFieldModel): Boolean {
        return oldItem == newItem
                && oldItem.mFieldLabel == newItem.mFieldLabel
                && oldItem.mFieldValue == newItem.mFieldValue
                && oldItem.mThumbValue == newItem.mThumbValue
                && oldItem.mPrimaryValue == newItem.mPrimaryValue
    }

    /**
     * Only mFieldKey is compared, so two entries with the same key but different label or value
     * still count as matching here.
     */
    fun areFieldKeysEqual(oldItem: CardFieldModel, newItem: CardFieldModel): Boolean {
        return oldItem.mFieldKey == newItem.mFieldKey
    }
}
