/*
 * Shows a list of media files, each row holding a thumbnail in ivImage and an optional caption.
 * Each image also gets a spoken description of its place in the list and its alternate text.
 * bindMedia does the row work and defers both the image load and the accessibility setup by
 * posting them to the image view.
 */
package app.adapters

import android.widget.ImageView
import app.resources2.StringIds2
import app.ui.binding.TextRowBinding
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telsanor.model.submodel.File
import com.utilities.AccessibilityRolesEnum
import com.utilities.UtilsNew
import com.utilities.imageloader.cache.ImageLoader

class MediaAdapter(
    private val context: Context,
    fileList: List<File>
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    /**
     * A copy of the given list, so later changes to the caller's list do not reach the adapter.
     */
    private val files = fileList.toMutableList()

    inner class MediaViewHolder(val binding: TextRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val binding = TextRowBinding.inflate(LayoutInflater.from(context), parent, false)
        return MediaViewHolder(binding)
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        bindMedia(holder, position)
    }

    fun bindMedia(holder: MediaViewHolder, position: Int) {
        val file = files[position]
        val binding = holder.binding

        // Posted so the loader reads ivImage's height and width after layout rather than at bind
        // time, when a new view may still measure 0.
        binding.ivImage.post {
            loadThumbnail(file, binding)
        }

        val displayText = file.displayText
        // Null, empty or whitespace-only text hides the details area. The label is still set on
        // every bind, so a recycled row does not keep old text.
        val hasDisplayText = displayText != null && !displayText.isBlank()
        binding.layoutMediaDetails.visibility = if (hasDisplayText) View.VISIBLE else View.GONE

        binding.label.text = file.displayText ?: ""

        // Build accessibility string
        val itemPosition = context.getString(StringIds2.media_position, (position + 1), itemCount)
        val combinedAccessibilityText = buildString {
            append(itemPosition)

            file.alternateText
                ?.takeIf { !it.isBlank() }
                ?.let { append(" $it") }
        }
        holder.binding.ivImage.post {
            announceMediaImage(holder, combinedAccessibilityText)
        }
    }

    private fun loadThumbnail(file: File, binding: TextRowBinding) {
        ImageLoader.getInstance().loadImage(
            file.url ?: "",
            binding.ivImage,
            binding.ivImage.height,
            binding.ivImage.width,
            0,
            BitmapCallback()
        )
    }

    // The loaded bitmap is not used here; the callback only satisfies the loader's API
    class BitmapCallback : ImageLoader.BitmapLoadCallback {
        override fun onPrepareLoad() {}
        override fun onBitmapLoaded(bitmap: Bitmap) {}
        override fun onBitmapFailed() {}
    }

    private fun announceMediaImage(holder: MediaViewHolder, talkbackText: String) {
        UtilsNew.delegateAccessibility(
            holder.binding.ivImage,
            talkbackText,
            AccessibilityRolesEnum.IMAGE.role,
            ImageView::class.java.name
        )
    }
}
