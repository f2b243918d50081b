/*
 * Binds a list of card fields into label/value rows, one row per list element. Rows whose label is
 * "logo image", "thumb image" or "barcode" are hidden; every other row gets its text, its
 * accessibility wiring and a hyperlink setup through UtilsNew. Date fields then have their value
 * text replaced by formatted output, and the label is localized last. An optional color string
 * overrides both the text color and the link color.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ColorIds
import app.resources2.StringIds2
import app.ui.binding.LinearBoldRegularBinding
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.CardFields
import com.utilities.AccessibilityRolesEnum
import com.utilities.DateFormats
import com.utilities.Utils
import com.utilities.UtilsNew
import timber.log.Timber
import java.util.Locale

class FieldAdapter(
    private val context: Context,
    private val fieldArrayList: ArrayList<*>,
    private val card: Card,
    private var fieldColor: String? = null
) : RecyclerView.Adapter<FieldAdapter.FieldViewHolder>() {

    /**
     * Matches on the label text already in the view, so it must run after that text is set; the
     * view text is lowercased with the default locale, so "Full Name" matches too. Other labels
     * are left unchanged, and s selects the resources through Utils.getLocalizedResources.
     */
    private fun localizeLabel(view: TextView, s: String?) {
        when (view.text.toString().lowercase(Locale.getDefault())) {
            "full name" -> {
                view.text = Utils.getLocalizedResources(context, s).getString(StringIds2.fullName)
            }
            "barcode" -> {
                view.text = Utils.getLocalizedResources(context, s).getString(StringIds2.barcode)
            }
            "expiration" -> {
                view.text = Utils.getLocalizedResources(context, s).getString(StringIds2.expiration)
            }
        }
    }

    /**
     * A null label gives false; the match ignores case.
     */
    private fun isMediaField(s: String?): Boolean =
        s != null && (s.equals("logo image", true) || s.equals("thumb image", true) || s.equals("barcode", true))


    inner class FieldViewHolder(val binding: LinearBoldRegularBinding) : RecyclerView.ViewHolder(binding.root)

    fun bindField(holder: FieldViewHolder, position: Int) {
        // A string that Color.parseColor cannot read makes it throw, so binding fails; when
        // fieldColor is null the views keep the colors they already have.
        fieldColor?.let {
            val textColor = Color.parseColor(it)
            holder.binding.label.setTextColor(textColor)
            holder.binding.value.setTextColor(textColor)
        }

        // Unchecked cast: an element that is not CardFields throws ClassCastException.
        val fields = fieldArrayList[position] as CardFields
        if (isMediaField(fields.fieldLabel)) {
            // Hidden rows still count in getItemCount; they take a position but no space.
            holder.binding.parentLinearLayout.visibility = View.GONE
        } else {
            // Reset to VISIBLE because a recycled holder may have been hidden for a media field.
            holder.binding.parentLinearLayout.visibility = View.VISIBLE
            holder.binding.label.text = fields.fieldLabel
            holder.binding.value.text = fields.fieldValue

            UtilsNew.delegateAccessibilityField(
                holder.binding.parentLinearLayout,
                fields.fieldLabel,
                fields.fieldValue
            )

            // Each value falls back to the plain field when fieldDisplayInfo or the property is
            // null; with no fieldDisplayInfo, both texts are fieldValue and displayType is
            // fieldType.
            val labelText = fields.fieldDisplayInfo?.linkText ?: fields.fieldValue
            val linkText = fields.fieldDisplayInfo?.value ?: fields.fieldValue
            val displayType = fields.fieldDisplayInfo?.displayType ?: fields.fieldType

            // The link color is the parsed fieldColor when set, otherwise the linkColor resource.
            UtilsNew.setHyperLink(
                context,
                holder.binding.parentLinearLayout,
                holder.binding.value,
                labelText,
                linkText,
                displayType,
                fieldColor?.let { color -> Color.parseColor(color) } ?: ContextCompat.getColor(
                    context,
                    ColorIds.linkColor
                )
            )

            if (arrayOf("phone", "website", "url").any { it.equals(displayType, ignoreCase = true) }) {
                val accessibilityRole = when {
                    displayType.equals("website", ignoreCase = true) || displayType.equals("url", ignoreCase = true) -> AccessibilityRolesEnum.LINK
                    displayType.equals("phone", ignoreCase = true) -> AccessibilityRolesEnum.PHONE_NUMBER
                    else -> AccessibilityRolesEnum.BUTTON
                }
                // Label and value are joined with no separator, so "Phone" and "555" become
                // "Phone555".
                UtilsNew.delegateAccessibility(
                    holder.binding.parentLinearLayout,
                    fields.fieldLabel + fields.fieldValue,
                    accessibilityRole.role,
                    Button::class.java.name
                )
            }

            // Exact, case-sensitive match on fieldType, unlike the case-insensitive displayType
            // checks above; this runs after setHyperLink, so the formatted text replaces the value
            // set there.
            if (fields.fieldType == "date and time" || fields.fieldType == "date") {
                try {
                    val outputFieldValue = DateFormats().convertIsoFormatToDateAsDateFormatForCardDAshboard(
                        fields.fieldValue,
                        fields.fieldFormat
                    )
                    holder.binding.value.text = outputFieldValue
                } catch (ex: Exception) {
                    Timber.e(ex)
                }
            }

            localizeLabel(holder.binding.label, card.cardDesign.language)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder =
        FieldViewHolder(
            LinearBoldRegularBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )

    /**
     * Counts every element, including hidden media rows.
     */
    override fun getItemCount(): Int = fieldArrayList.size

    override fun onBindViewHolder(holder: FieldViewHolder, i: Int) {
        bindField(holder, i)
    }
}
