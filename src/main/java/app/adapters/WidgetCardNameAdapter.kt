/*
 * Lists cards so one can be chosen for a card widget. The chosen row shows an icon; before any
 * tap, that row is the one whose id matches the id stored in EncryptedPrefs. After the first tap,
 * the tapped position decides instead. Each time a row is marked, the card data is saved through
 * CardWidgetDataSaver and the ExpiredListener learns whether the row title contains the localized
 * "expired" string. A card with a "barcode-id" field whose value is null is dimmed and disabled.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.prefs.EncryptedPrefs
import app.resources2.StringIds2
import app.ui.binding.RelativeTwoTitleBinding
import app.widget.card.CardWidgetDataSaver
import app.widget.card.ExpiredListener
import com.telsanor.model.submodel.Card

class WidgetCardNameAdapter(
    private val context: Context,
    private val cardList: List<*>,
    private val idCardWidgetsExpired: ExpiredListener
) : RecyclerView.Adapter<WidgetCardNameAdapter.WidgetCardViewHolder>() {

    private val preferences = EncryptedPrefs()
    /**
     * -1 means no tapped row; selectionActive becomes true on the first tap and nothing here sets
     * it back.
     */
    private var selectedPosition = -1
    private var selectionActive = false

    private companion object {
        private val TAG: String = WidgetCardNameAdapter::class.java.name
    }

    private fun updateExpiredState(holder: WidgetCardViewHolder) {
        // Saves using the holder's current adapter position and the whole list cast to Card; any
        // element that is not a Card throws here.
        CardWidgetDataSaver().saveCardData(context, holder.bindingAdapterPosition, cardList.map { it as Card }, preferences)
        // Reads the title that bindCard set to cardTitle before calling this; the listener gets
        // true only when that title contains the localized expired string.
        val text = holder.binding.boldTitle.text.toString()
        val str = context.getString(StringIds2.expired)
        text.contains(str).let { isEqual ->
            if (isEqual) {
                idCardWidgetsExpired.onIdCardExpiredChanged(true)
            } else {
                idCardWidgetsExpired.onIdCardExpiredChanged(false)
            }
        }
    }

    fun bindCard(holder: WidgetCardViewHolder, i: Int) {
        val card = cardList[i] as Card
        holder.binding.boldTitle.text = card.cardTitle
        holder.binding.regularTitle.text = card.cardType

        // The card id is compared with the stored id ignoring case.
        val selectedId = preferences.getString2(context, "ID_CARD_WIDGETS_CARD_ID")
        if (card.cardId.equals(selectedId, ignoreCase = true))
        {
            holder.binding.icon.visibility = View.VISIBLE
            updateExpiredState(holder)
        } else {
            holder.binding.icon.visibility = View.INVISIBLE
        }
        // notifyDataSetChanged rebinds every row, so each one recomputes its icon from the new
        // selectedPosition.
        holder.binding.container.setOnClickListener {
            selectedPosition = i
            selectionActive = true
            notifyDataSetChanged()
        }
        // Once a tap has happened, this overrides the stored-id result above. If the stored id
        // matches row 0 and row 2 is tapped, row 0 first shows the icon and then hides it, while
        // row 2 shows it.
        if (selectionActive)
        {
            if (holder.bindingAdapterPosition == selectedPosition) {
                holder.binding.icon.visibility = View.VISIBLE
                updateExpiredState(holder)
            } else {
                holder.binding.icon.visibility = View.INVISIBLE
            }
        }
        // Each field before a match resets the row to full opacity and enabled. The first
        // "barcode-id" field with a null value dims and disables the row and stops the loop. With
        // an empty field list, the row keeps the alpha and enabled state it already had.
        for (fields in card.cardFieldsList) {
            if (fields.fieldKey.equals(
                    "barcode-id",
                    ignoreCase = true
                ) && fields.fieldValue == null
            ) {
                holder.binding.container.alpha = 0.4f
                holder.binding.container.isEnabled = false
                // Clearing the selection means that on later rebinds no row matches
                // selectedPosition, so every icon is hidden while selectionActive is true.
                if (selectedPosition == holder.bindingAdapterPosition) {
                    selectedPosition = -1
                }
                break
            } else {
                holder.binding.container.alpha = 1.0f
                holder.binding.container.isEnabled = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetCardViewHolder =
        WidgetCardViewHolder(
            RelativeTwoTitleBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )

    override fun getItemCount(): Int = cardList.size

    override fun onBindViewHolder(holder: WidgetCardViewHolder, i: Int) {
        bindCard(holder, i)
    }

    inner class WidgetCardViewHolder(val binding: RelativeTwoTitleBinding) : RecyclerView.ViewHolder(binding.root)
}
