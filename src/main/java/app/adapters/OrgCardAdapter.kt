/*
 * Shows organization cards as overlay tiles and reports taps by position to a
 * CardSelectionListener. A card whose installation is invite-only shows the subtitle and poster,
 * hides the backdrop and disables the info panel; any other card shows the opposite set. Each
 * branch sets all four views, so a recycled holder carries no state from its previous card.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.CardTemplateFragment
import app.ui.binding.OverlayBinding
import com.zenmedex.model.OrgCard
import timber.log.Timber

class OrgCardAdapter(
    private val mContext: Context,
    private val cards: ArrayList<*>,
    private val mListener: CardSelectionListener
) : RecyclerView.Adapter<OrgCardAdapter.OrgCardViewHolder>() {

    inner class OrgCardViewHolder(val binding: OverlayBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(card: OrgCard, i: Int) {
            // A null installation or a null or false inviteOnly takes the else branch.
            if (card.installation?.inviteOnly == true) {
                Timber.tag(CardTemplateFragment.TAG).d("Invite only")
                binding.subtitleText.visibility = View.VISIBLE
                binding.poster.visibility = View.VISIBLE
                binding.backdrop.visibility = View.GONE
                binding.infoPanel.isEnabled = false
            } else {
                Timber.tag(CardTemplateFragment.TAG).d("Not invite only")
                binding.subtitleText.visibility = View.GONE
                binding.poster.visibility = View.GONE
                binding.backdrop.visibility = View.VISIBLE
                binding.infoPanel.isEnabled = true
            }

            binding.titleText.text = card.cardName
            // Stores the position as a string on the panel.
            binding.infoPanel.tag = i.toString()

            // The listener gets the position captured at bind time.
            binding.infoPanel.setOnClickListener {
                mListener.onCardSelected(i)
            }
        }
    }

    init { cards.toList() }

    fun bindCard(holder: OrgCardViewHolder, i: Int) {
        // Unchecked cast: an element that is not an OrgCard throws ClassCastException.
        holder.bind(cards[i] as OrgCard, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgCardViewHolder =
        OrgCardViewHolder(
            OverlayBinding.inflate(LayoutInflater.from(mContext), parent, false)
        )

    override fun getItemCount(): Int = cards.size

    override fun onBindViewHolder(holder: OrgCardViewHolder, i: Int) {
        bindCard(holder, i)
    }

    interface CardSelectionListener {
        fun onCardSelected(position: Int)
    }
}
