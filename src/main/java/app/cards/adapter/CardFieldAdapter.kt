package app.cards.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ConstraintTitlesBinding
import com.telsanor.model.CardFieldModel
import com.utilities.AccessibilityRolesEnum
import com.utilities.DateFormats
import com.utilities.UtilsNew
import dashboard.viewmodel.CardFieldDiffCallback
import timber.log.Timber

class CardFieldAdapter : RecyclerView.Adapter<CardFieldAdapter.CardFieldViewHolder>() {

    companion object {

    }

    /**
     * Reads always go through the differ, so position lookups match the list most recently applied
     * by the differ.
     */
    private val currentList: List<CardFieldModel>
        get() = differ.currentList


    /**
     * A [AsyncListDiffer] for handling differences between old and new card fields efficiently.
     */
    private val differ: AsyncListDiffer<CardFieldModel> =
        AsyncListDiffer(this, CardFieldDiffCallback())

    /**
     * A ViewHolder for displaying card field information.
     */
    inner class CardFieldViewHolder(val binding: ConstraintTitlesBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Submits a new list of card fields to be displayed.
     *
     * @param cardFieldModelList The new list of card field models.
     */
    fun submitList(cardFieldModelList: List<CardFieldModel>) {
        differ.submitList(cardFieldModelList)
    }

    /**
     * Binds the appropriate fields to the views, including label, value, hyperlink setup, and accessibility.
     *
     * @param holder The ViewHolder holding the views.
     * @param model The model containing field information.
     */
    private fun bindFieldValue(holder: CardFieldViewHolder, model: CardFieldModel) {

        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the previous row's state.
        if (model.mFieldLabel.isNotEmpty()) {
            holder.binding.boldTitle.visibility = View.VISIBLE
            holder.binding.boldTitle.text = model.mFieldLabel
        } else {
            holder.binding.boldTitle.visibility = View.GONE
        }

        if (model.mFieldValue.isEmpty()) {
            holder.binding.tvValue.visibility = View.GONE
        } else {
            holder.binding.tvValue.visibility = View.VISIBLE
        }

        val fieldLabel = model.mFieldLabel
        val displayInfo = model.mFieldDisplayInfo
        // Display info overrides the raw value and type when present. With no display info, link
        // text and target are both the field value.
        val linkText = displayInfo?.linkText ?: model.mFieldValue
        val value = displayInfo?.value ?: model.mFieldValue
        val displayType = displayInfo?.displayType ?: model.mFieldType

        // Parse the label color, falling back to black when missing or invalid
        val color = try {
            if (model.mFieldLabelColor.isNotEmpty()) {
                Color.parseColor(model.mFieldLabelColor)
            } else {
                Color.BLACK
            }
        } catch (e: Exception) {
            Timber.e("Invalid color string: ${model.mFieldLabelColor}, using default")
            Color.BLACK
        }
        
        // Only these display types, matched ignoring case, get a hyperlink and a link or phone
        // accessibility role.
        val supportedLinks = listOf("phone", "website", "url")
        // A recycled row drops the link tap of the row it showed before; a link row sets it again.
        holder.binding.tvValue.setOnClickListener(null)
        holder.binding.tvValue.isClickable = false
        // A non-empty format wins over link handling, so a formatted phone or website value shows
        // as plain text with plain text accessibility.
        if (model.mFieldFormat.isNotEmpty()) {
            // Only "date" fields are reformatted from ISO. Any other type with a format shows its
            // value unchanged.
            val formattedValue = if (model.mFieldType.equals("date", ignoreCase = true)) {
                Timber.d("CardFieldAdapter: setFieldsLabelAndValue: date format: ${model.mFieldFormat} value: ${model.mFieldValue}")
                DateFormats().convertIsoFormatToDateAsDateFormat(model.mFieldValue, model.mFieldFormat)
            } else {
                model.mFieldValue
            }
            holder.binding.tvValue.text = formattedValue

            UtilsNew.delegateAccessibility(
                holder.binding.root, "$fieldLabel $formattedValue", className = TextView::class.java.name
            )
        } else {
            if (supportedLinks.any { it.equals(displayType, ignoreCase = true) }) {
                UtilsNew.setHyperLink(
                    holder.binding.root.context, holder.binding.root, holder.binding.tvValue,
                    linkText, value, displayType, color
                )
                
                // The else branch cannot be reached, because the supportedLinks check above admits
                // only these three types.
                val role = when {
                    displayType.equals("website", true) || 
                    displayType.equals("url", true) -> AccessibilityRolesEnum.LINK
                    displayType.equals("phone", true) -> AccessibilityRolesEnum.PHONE_NUMBER
                    else -> AccessibilityRolesEnum.BUTTON
                }.role
                
                UtilsNew.delegateAccessibility(
                    holder.binding.root, "$fieldLabel $linkText $value", role, Button::class.java.name
                )
            } else {
                holder.binding.tvValue.text = model.mFieldValue
                
                UtilsNew.delegateAccessibility(
                    holder.binding.root, "$fieldLabel ${model.mFieldValue}", className = TextView::class.java.name
                )
            }
        }
    }

    /**
     * Applies label color and alpha to the views.
     *
     * @param holder The ViewHolder holding the views.
     * @param model The model containing field information.
     */
    private fun applyColorAndAlpha(holder: CardFieldViewHolder, model: CardFieldModel) {
        // The string is parsed once here only to validate it, so the parses below never see an
        // invalid value.
        val color = try {
            if (model.mFieldLabelColor.isNotEmpty()) {
                Color.parseColor(model.mFieldLabelColor)
                model.mFieldLabelColor
            } else {
                "#000000"
            }
        } catch (e: IllegalArgumentException) {
            Timber.e("Invalid color: ${model.mFieldLabelColor}, using default")
            "#000000"
        }
        holder.binding.boldTitle.setTextColor(Color.parseColor(color))
        holder.binding.tvValue.setTextColor(Color.parseColor(color))

        // A model with hasAlpha shows label and value at half opacity. The same values are written
        // back on every bind, so recycled holders never keep a previous model's alpha.
        val alpha = if (model.hasAlpha) 0.5f else 1f
        holder.binding.tvValue.alpha = alpha
        holder.binding.boldTitle.alpha = alpha
    }

    override fun getItemCount(): Int = currentList.size

    override fun onBindViewHolder(holder: CardFieldViewHolder, position: Int) {
        val model = currentList[position]
        // Color and alpha are applied before binding, so the link color that setHyperLink receives
        // matches the label color set here.
        applyColorAndAlpha(holder, model) // Apply color and alpha
        bindFieldValue(holder, model)     // Set label, value and accessibility
    }

    /**
     * Creates a new ViewHolder when there is no existing one available.
     *
     * @param parent The parent view group.
     * @param viewType The type of the view.
     * @return A new instance of [CardFieldViewHolder].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardFieldViewHolder {
        val binding = ConstraintTitlesBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CardFieldViewHolder(binding)
    }


}
