/*
 * Lists the app's languages from two parallel string-array resources, marks the current one with
 * an icon and a "selected" suffix in its accessibility label, and on tap switches the locale and
 * restarts the dashboard. Names and values are paired by index, so both arrays need the same order
 * and at least as many values as names, because the item count comes from the names array alone.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorbedex.dorbedex.R
import app.resources2.StringIds2
import app.ui.binding.RelativeIconRowBinding
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.utilities.AccessibilityRolesEnum
import com.utilities.Constants
import com.utilities.LocaleManager
import com.utilities.UtilsNew
import app.settings.LanguageFragment
import android.widget.Button

class LanguageAdapter(private val context: Context) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private val languageNames: Array<String> =
        context.resources.getStringArray(R.array.locale_names)
    private val languageValues: Array<String> =
        context.resources.getStringArray(R.array.locale_values)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = RelativeIconRowBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return LanguageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(
            language = languageNames[position],
            languageValue = languageValues[position]
        )
    }

    override fun getItemCount(): Int = languageNames.size

    inner class LanguageViewHolder(private val binding: RelativeIconRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(language: String, languageValue: String) {
            var displayName = language
            binding.apply {
                linearCardName.contentDescription = language
                linearCardName.setOnClickListener { v ->
                    if (LanguageFragment.language == languageValue) {
                        return@setOnClickListener
                    }
                    Constants.isFromWithinApp = true
                    // The locale is updated before the activity finishes and the dashboard starts,
                    // so the new dashboard is created with the new language.
                    LocaleManager.updateResources(context, languageValue)
                    // The cast requires an Activity context; any other Context throws
                    // ClassCastException on tap.
                    val activity = context as Activity
                    activity.finish()
                    context.startActivity(
                        Intent(
                            context,
                            DashboardNativeActivity::class.java
                        ).apply {
                            // With CLEAR_TOP, an existing DashboardNativeActivity in the task has
                            // the activities above it cleared instead of a second copy being
                            // stacked on top.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    )
                }
                title.text = language

                val currentLanguage = LocaleManager.getLanguage(context)
                if (currentLanguage == languageValue) {
                    binding.icon.visibility = View.VISIBLE
                    // Only the accessibility label gets the suffix, for example the name followed
                    // by the localized "selected" string, while the visible title keeps the plain
                    // name.
                    displayName += " ${context.getString(StringIds2.selected)}"
                } else {
                    binding.icon.visibility = View.INVISIBLE
                }
                UtilsNew.delegateAccessibility(
                    linearCardName,
                    displayName,
                    AccessibilityRolesEnum.BUTTON.role,
                    Button::class.java.name
                )
            }
        }
    }
}
