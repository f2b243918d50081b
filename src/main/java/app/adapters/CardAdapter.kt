package app.adapters

import app.resources2.ColorIds
import app.resources2.ResourceIds
import app.resources2.ValueIds
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telsanor.model.submodel.Card
import com.utilities.AccessibilityRolesEnum
import com.utilities.UtilsNew
import timber.log.Timber

/**
 * Adapter Class for Cards Listing.
 */
class CardAdapter(
    mContext: Context,
    cardList: ArrayList<Card>?,
    listener: CardClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listener: CardClickListener
    private var cards: ArrayList<Card>?
    private val context: Context
    private val inflater: LayoutInflater =
        LayoutInflater.from(mContext)

    interface CardClickListener {
        fun onCardClick(position: Int)
    }

    /**
     *
     * @param mContext : Screen Context
     * @param cardList : Card List
     */
    init {
        this.context = mContext
        this.cards = cardList
        this.listener = listener
        // A null list is replaced with an empty one, so the non-null assertion in getItemCount
        // holds.
        if (cards == null)
            cards = ArrayList()
    }

    /**
     * CardViewHolder Class View Adopted for Card
     */
    inner class CardViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val instituteNameView: TextView = itemView.findViewById(ResourceIds.institute_name)
        val cardNameView: TextView = itemView.findViewById(ResourceIds.card_name)
        val cardTypeView: TextView = itemView.findViewById(ResourceIds.card_type)
        val cardStatusView: TextView = itemView.findViewById(ResourceIds.card_status)
        private val arrowView: ImageView = itemView.findViewById(ResourceIds.img_arrow)
        private val dragHandleView: ImageView = itemView.findViewById(ResourceIds.iv_drag)
        val rootLayout: LinearLayout = itemView.findViewById(ResourceIds.root_layout)

        /**
         * CardViewHolder Class Constructor
         */
        init {
            // The arrow and the whole row report the same adapter position to the listener.
            arrowView.setOnClickListener({ view -> onArrowClicked(this, view) })
            itemView.setOnClickListener(this)
        }

        private fun onArrowClicked(viewHolder: CardViewHolder, view: View) {
            listener.onCardClick(viewHolder.bindingAdapterPosition)
        }

        /**
         * Click Handler for individual Card List
         */
        override fun onClick(v: View) {
            listener.onCardClick(bindingAdapterPosition)
        }
    }

    /**
     * onCreateViewHolder : [CardViewHolder] : create view and set View holder
     * @param i              View type of the cardItem
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CardViewHolder {
        // Inflated with a null parent, so layout params from the row's root are not applied.
        val itemView = inflater.inflate(ValueIds.item_card, null, false)
        return CardViewHolder(itemView)
    }

    /**
     * bindCard : [CardViewHolder] : set card details on the View holder
     * @param i Position of the cardItem
     */
    fun bindCard(viewHolder: CardViewHolder, i: Int) {
        try {
            // The element at i is cast to a nullable Card, so a null entry takes the removal
            // branch below.
            val card = cards?.let { it.getOrNull(i) as Card? }
            if (card != null) {
                val talkbackText = StringBuilder()

                // Set the details to the card
                viewHolder.instituteNameView.text = card.organization
                talkbackText.append(card.organization).append(". ")
                viewHolder.cardNameView.text = card.cardName
                talkbackText.append(card.cardName).append(". ")
                viewHolder.cardTypeView.text = card.cardType
                talkbackText.append(card.cardType).append(". ")

                // Check if the card status is active or not
                if (!card.cardDesign.cardActive) {
                    viewHolder.cardStatusView.text = card.cardDesign.bannerText ?: ""
                    viewHolder.cardStatusView.setTextColor(context.getColor(ColorIds.card_inactive_text))
                    viewHolder.cardStatusView.visibility = View.VISIBLE
                    // When bannerText is null this appends "null" to the spoken text, while the
                    // visible label falls back to an empty string.
                    talkbackText.append(card.cardDesign.bannerText).append(". ")
                } else {
                    viewHolder.cardStatusView.visibility = View.GONE
                }
                // The row is announced as a button with organisation, name, type and, if inactive,
                // the banner, each followed by ". ".
                UtilsNew.delegateAccessibility(
                    viewHolder.rootLayout,
                    talkbackText.toString(),
                    AccessibilityRolesEnum.BUTTON.role,
                    Button::class.java.name
                )
            } else {
                // A null card is removed from the list after the current layout pass and the
                // removal is signalled for its position, so the remaining items shift up by one.
                Handler(Looper.getMainLooper()).post {
                    val index = cards?.indexOfFirst { (it as Card?) == null } ?: -1
                    if (index >= 0) {
                        cards?.removeAt(index)
                        notifyItemRemoved(index)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while binding is logged and the row is left with whatever it showed
            // before.
            Timber.e(e)
        }
    }

    /**
     * getItemCount of cards  Retrieved From Adapter
     */
    override fun getItemCount(): Int {
        return cards!!.size
    }

    /**
     * onBindViewHolder: [RecyclerView.ViewHolder] : Set Card Details for individual card
     * @param i Position of the cardItem
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val mViewHolder: CardViewHolder = viewHolder as CardViewHolder
        bindCard(mViewHolder, i)
    }

}
