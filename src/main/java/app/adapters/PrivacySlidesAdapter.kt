/*
 * Supplies the pages of a privacy walkthrough: five slides, each an image and text from resources,
 * are built once when the adapter is created. Only the fifth slide carries a link, so only its
 * page shows the read-full-policy area, which opens that link through
 * Utils.callBrowserOrAppByLink. Every bind also underlines the link text and marks the area with
 * the link accessibility role.
 */
package app.adapters

import com.dorbedex.dorbedex.R
import app.privacy.PrivacySlide
import app.ui.binding.ScrollPanelBinding

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.utilities.AccessibilityRolesEnum
import com.utilities.Utils
import com.utilities.UtilsNew

class PrivacySlidesAdapter(private val context: Context) : RecyclerView.Adapter<PrivacySlidesAdapter.PrivacySlideViewHolder>() {
    private val slides: List<PrivacySlide>

    class PrivacySlideViewHolder(private val binding: ScrollPanelBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        // Exposes the binding so bindSlide can reach the page's views.
        fun getBinding(): ScrollPanelBinding {
            return binding
        }
    }

    init {
        // Built eagerly from the constructor context; the !! makes construction throw if any slide
        // drawable cannot be loaded.
        this.slides = listOf<PrivacySlide>(
            PrivacySlide(
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_privacy_slide1, null)!!,
                context.getString(R.string.privacy_slide1_text),
                null
            ),
            PrivacySlide(
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_privacy_slide2, null)!!,
                context.getString(R.string.privacy_slide2_text),
                null
            ),
            PrivacySlide(
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_privacy_slide3, null)!!,
                context.getString(R.string.privacy_slide3_text),
                null
            ),
            PrivacySlide(
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_privacy_slide4, null)!!,
                context.getString(R.string.privacy_slide4_text),
                null
            ),
            PrivacySlide(
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_privacy_slide5, null)!!,
                context.getString(R.string.privacy_slide5_text),
                "https://www.vendor.example/app/privacy-policy/"
            )
        )
    }

    fun bindSlide(holder: PrivacySlideViewHolder, position: Int) {
        val slide = slides.get(position)

        // OR-ing the flag keeps the existing paint flags, and repeating it on a recycled view
        // changes nothing.
        holder.getBinding().thirdText.setPaintFlags(holder.getBinding().thirdText.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

        UtilsNew.delegateAccessibility(
            holder.getBinding().layoutReadFullPolicy,
            context.getString(R.string.read_privacy_policy), AccessibilityRolesEnum.LINK.role
        )

        // Example: position 4 has a link and shows the area; positions 0 to 3 have null and hide
        // it with GONE, so it takes no space.
        holder.getBinding().layoutReadFullPolicy.setVisibility(if ((slide.link != null)) View.VISIBLE else View.GONE)

        holder.getBinding().image.setImageDrawable(slide.image)
        holder.getBinding().secondText.setText(slide.text)

        // Reset on each bind so the listener uses this slide's link; on pages where the area is
        // GONE it cannot be tapped.
        holder.getBinding().layoutReadFullPolicy.setOnClickListener(OnClickListener { Utils.callBrowserOrAppByLink(context, slide.link) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivacySlideViewHolder {
        val binding = ScrollPanelBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        return PrivacySlideViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return slides.size
    }

    override fun onBindViewHolder(holder: PrivacySlideViewHolder, position: Int) {
        bindSlide(holder, position)
    }
}
