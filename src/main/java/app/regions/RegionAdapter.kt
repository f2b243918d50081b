/*
 * Shows each Region's name as a row in a RecyclerView and reports taps by list position. The
 * constructor keeps the given list, or an empty one when it is null. Every bind stores the row's
 * position as a string tag, and the click handler parses that tag and hands the number to
 * OnRegionClickListener. That position is only meaningful against the same list the caller gave
 * the adapter.
 */
package app.regions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.resources2.ResourceIds
import app.resources2.ValueIds

import com.zalvenor.model.Region

class RegionAdapter(
    private val context: Context,
    regions: ArrayList<Region>?,
    private val listener: OnRegionClickListener
) :
    RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {
    private var inflater: LayoutInflater
    private var regions: ArrayList<Region> = ArrayList()

    init {
        inflater = LayoutInflater.from(context)
        // A null list leaves the empty default in place, so getItemCount returns 0.
        regions?.let { this.regions = it }
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        bindRegion(holder, position)
    }

    override fun getItemCount(): Int {
        return regions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        // Inflating with no parent means the layout params on the item XML's root are not applied.
        val view: View = inflater.inflate(ValueIds.item_region, null, false)
        return RegionViewHolder(view)
    }

    interface OnRegionClickListener {
        fun onRegionClick(position: Int)
    }

    inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val rootLayout: ConstraintLayout

        init {
            nameView = itemView.findViewById<View>(ResourceIds.tv_card_name) as TextView
            rootLayout = itemView.findViewById(ResourceIds.root_layout)
        }
    }

    fun bindRegion(viewHolder: RegionViewHolder, position: Int) {
        viewHolder.nameView.text = regions[position].name
        // The row's tag carries its position for the click handler
        viewHolder.rootLayout.tag = "" + position
        viewHolder.rootLayout.contentDescription = regions[position].name
        // The listener is set again on every bind, so a recycled row reports the position it was
        // last bound to.
        viewHolder.rootLayout.setOnClickListener { handleItemClick(this, it) }
    }

    private fun RegionAdapter.handleItemClick(adapter: RegionAdapter, it: View) {
        // For example, the tag "3" written in bindRegion parses back to position 3, which is
        // passed on unchanged.
        val s = it.tag as String
        val position = s.toInt()
        listener.onRegionClick(position)
    }
}
