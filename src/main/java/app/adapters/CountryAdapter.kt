/*
 * Feeds a sticky-header list of countries: each row shows a country's name, code, dial code and a
 * flag image from the app's assets, and rows are grouped under headers keyed by the first
 * character of the name. The adapter holds the country list by reference, replaces it as a whole
 * through updateCountries, and looks rows up by index in every callback. Tapping a row fills a
 * reused selection list with that country's fields and passes it, with the owning Activity, to
 * Utils.setResultFromActivity.
 */
package app.adapters

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

import com.dorbedex.dorbedex.R
import models.CountryItem
import app.ui.binding.LinearTitleBinding as ItemSelectcountryLayoutBinding
import app.ui.binding.ConstraintBoldBinding as ListItemSelectCountryBinding

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.utilities.Utils
import com.utilities.UtilsNew

import timber.log.Timber

import java.io.IOException
import java.util.Locale

class CountryAdapter(private val context: Context, private var countries: ArrayList<CountryItem>) : BaseAdapter(), StickyListHeadersAdapter {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val selectedItems: ArrayList<String> = ArrayList<String>()
    /**
     * Set only in init from the constructor's context, so building the adapter with a context that
     * is not an Activity throws ClassCastException.
     */
    private val activity: Activity

    init {
        this.activity = context as Activity
    }

    /**
     * Load a flag from assets
     */
    private fun loadFlag(context: Context, countryCode: String): Drawable? {
        try {
            // The asset path is the country code plus .png under flags; use closes the stream
            // whether decoding returns normally or throws.
            context.assets.open("flags/$countryCode.png").use { stream ->
                return Drawable.createFromStream(stream, null)
            }
        } catch (e: IOException) {
            // A missing or unreadable flag file is only logged and yields null, which clears the
            // row's icon instead of failing the bind.
            Timber.d(e)
        }
        return null
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: ItemSelectcountryLayoutBinding
        val retval: View
        if (convertView == null) {
            binding = ItemSelectcountryLayoutBinding.inflate(layoutInflater, parent, false)
            retval = binding.root
            retval.tag = binding
        } else {
            // The binding was stored in the tag when this view was first inflated, so a recycled
            // view is rebound without inflating again.
            binding = convertView.tag as ItemSelectcountryLayoutBinding
            retval = convertView
        }

        // The header shows the name's first character as written, or empty text for an empty name.
        binding.title.text = countries.get(position).getName().firstOrNull()?.toString() ?: ""

        return retval
    }

    override fun getHeaderId(position: Int): Long {
        // The id is the code of that first character, e.g. "Sweden" gives 'S' = 83, so names
        // sharing a first character share one header; an empty name maps to 0.
        return countries.get(position).getName().firstOrNull()?.code?.toLong() ?: 0L
    }

    /**
     * Compares the uppercased first character with a character code, e.g. 65 finds the first name
     * starting with a or A; returns -1 when no name matches.
     */
    fun positionForLetter(letter: Int): Int {
        for (i in countries.indices) {
            val c = countries.get(i).getName().uppercase(Locale.getDefault()).firstOrNull()
            if (c != null && c.code == letter) {
                return i
            }
        }

        return -1
    }

    fun updateCountries(newCountryList: ArrayList<CountryItem>) {
        // Keeps the given list itself, not a copy, then tells the list view to redraw.
        this.countries = newCountryList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return countries.size
    }

    override fun getItem(position: Int): Any {
        return countries.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so an id does not stay with a country after the list is
        // replaced.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: ListItemSelectCountryBinding
        val retval: View

        if (convertView == null) {
            binding = ListItemSelectCountryBinding.inflate(layoutInflater, parent, false)
            retval = binding.root
            retval.tag = binding
        } else {
            binding = convertView.tag as ListItemSelectCountryBinding
            retval = convertView
        }

        val entry = countries.get(position)

        binding.titleThree.text = entry.getName()
        binding.titleOne.text = entry.getCode()
        binding.titleTwo.text = entry.getDialCode()

        val icon = binding.icon
        icon.setImageDrawable(loadFlag(context, entry.getCode()))

        // Set on every bind so the listener captures this row's entry rather than the one a
        // recycled view showed before.
        binding.container.setOnClickListener { view ->
            selectedItems.clear()
            // The order is code, dial code, minimum digits, name; clearing first means each tap
            // sends only the latest choice.
            selectedItems.addAll(
                listOf(entry.getCode(), entry.getDialCode(), entry.getMinDigits(), entry.getName())
            )
            Utils.setResultFromActivity(activity, "KEY_ARRAY_DATA", selectedItems)
        }

        val cl = binding.root
        // Builds one spoken description for the whole row, e.g. "<country name label>. France,
        // <country code label>. FR, <dial code label>. +33." from three label strings and the
        // entry's fields.
        UtilsNew.delegateAccessibility(
            cl, (context.getString(R.string.country_name) + ". " + entry.getName()
                    + ", " + context.getString(R.string.country_code) + ". " + entry.getCode()
                    + ", " + context.getString(R.string.dial_code) + ". " + entry.getDialCode() + ".")
        )

        return retval
    }
}
