/*
 * Shows a list of files as image items. An item whose file has a URL loads that media, reports
 * taps to the listener with its position and the whole list, and gets an accessibility description
 * built from its 1-based position, the item count and any alternate text. An item with no file or
 * no URL is cleared, so a recycled view keeps no image, click handling or accessibility text from
 * its previous item.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.resources2.StringIds2
import app.ui.binding.AvatarItemBinding
import com.squareup.picasso.Picasso
import com.telsanor.model.submodel.File
import com.utilities.AccessibilityRolesEnum
import com.utilities.UtilsNew

class FileAdapter(
    private val context: Context,
    private val fileArrayList: List<*>,
    private val iItemSelectedListener: ItemSelectedListener
) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    class FileViewHolder(val binding: AvatarItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Created once from the adapter's context and reused for every onCreateViewHolder call.
     */
    private val inflater = LayoutInflater.from(context)
    init { fileArrayList.toMutableList() }

    fun bindFile(holder: FileViewHolder, i: Int) {
        // getOrNull yields null for an index out of range, and a null file takes the clearing
        // branch; an element that is not a File throws on the cast.
        val file = fileArrayList.getOrNull(i) as File?

        if (file?.url != null) {
            holder.binding.divider.visibility = View.GONE
            val avatar = holder.binding.imageView

            UtilsNew.displayMediaFromUrl(avatar, file.url!!)
            holder.binding.imageView.setOnClickListener {
                // Passes the position captured at bind time, not a live adapter position.
                iItemSelectedListener.onItemSelected(holder.binding.root.context, i, fileArrayList)
            }

            // The position is 1-based: the third of five items passes 3 and 5. Alternate text is
            // appended with no separator, and only when it is non-empty.
            val description =
                context.getString(StringIds2.imagePosition, i + 1, itemCount).plus(file.alternateText?.let {
                    if (it.length > 0) it else null
                } ?: "")

            UtilsNew.delegateAccessibility(
                avatar,
                description,
                AccessibilityRolesEnum.IMAGE_BUTTON.role,
                ImageButton::class.java.name
            )
        } else {
            // Cancelling the pending Picasso request stops a late image from landing in this
            // reused view.
            Picasso.get().cancelRequest(holder.binding.imageView)
            holder.binding.imageView.setImageDrawable(null)
            holder.binding.imageView.setOnClickListener(null)
            holder.binding.imageView.isClickable = false
            holder.binding.imageView.contentDescription = null
            holder.binding.imageView.setAccessibilityDelegate(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder =
        FileViewHolder(
            AvatarItemBinding.inflate(inflater, parent, false)
        )

    override fun getItemCount(): Int = fileArrayList.size

    override fun onBindViewHolder(holder: FileViewHolder, i: Int) {
        bindFile(holder, i)
    }

    interface ItemSelectedListener {
        fun onItemSelected(
            context: Context,
            position: Int,
            fileList: List<*>,
        )
    }
}
