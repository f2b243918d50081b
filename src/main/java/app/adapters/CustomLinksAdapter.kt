/*
 * Shows a list of custom links, each a title next to an icon glyph; tapping the title hands the
 * link's target, address and title to the LinkClickListener given at construction.
 * onBindViewHolder delegates to bindLink, which sets the text and icon, attaches the click
 * handler, then replaces the title with an underlined copy. Failures while setting text or the
 * font are logged and the bind continues.
 */
package app.adapters

import com.dorbedex.dorbedex.R

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telsanor.model.submodel.CustomLinks
import com.utilities.Utils

import timber.log.Timber

class CustomLinksAdapter(
    private var context: Context,
    private val links: MutableList<CustomLinks>,
    private val listener: LinkClickListener
) : RecyclerView.Adapter<CustomLinksAdapter.LinkViewHolder>() {
    /**
     * Interface to handle link clicks
     */
    interface LinkClickListener {
        /**
         * Receives the three fields as strings; a null field arrives as the text "null" because
         * bindLink calls toString on each one.
         */
        fun onLinkClick(target: String?, link: String?, title: String?)
    }

    fun bindLink(holder: LinkViewHolder, position: Int) {
        try {
            holder.titleView.text = links[position].title

            // The typeface is read from assets on every bind; if that throws, the error is logged
            // and the row keeps the title already set.
            val tf = Typeface.createFromAsset(context.assets, "fontawesome-webfont.ttf")
            holder.iconView.typeface = tf
            holder.iconView.text = "\uf0c6"
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Handle link click
        holder.titleView.setOnClickListener { view: View? ->
            listener.onLinkClick(
                links[position].target.toString(),
                links[position].link.toString(),
                links[position].title.toString()
            )
        }

        // Underline the text
        try {
            // The span covers the whole title, and assigning it overwrites the plain text set
            // earlier in the bind.
            val content = SpannableString(links[position].title)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            holder.titleView.text = content

            if (Utils.isNull(links[position].title)) {
                val content1 = SpannableString(links[position].title)
                content1.setSpan(UnderlineSpan(), 0, content1.length, 0)
                holder.titleView.text = content1
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_link, parent, false)
        return LinkViewHolder(view)
    }

    override fun getItemCount(): Int {
        return links.size
    }

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        bindLink(holder, position)
    }

    /**
     * ViewHolder class for caching view references
     */
    inner class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once when the holder is created and then reused for every bind.
         */
        val titleView: TextView

        val iconView: TextView

        init {
            titleView = itemView.findViewById(R.id.tv_link)
            iconView = itemView.findViewById(R.id.iv_link)
        }
    }
}
