/*
 * Shows card invitations in a RecyclerView, styles each row by expiry or status, and routes taps
 * and long presses to injected callbacks. bind sets the texts and works out a per-row click lock.
 * A tap on an unlocked row checks connectivity and hands off to
 * IInvitationRegionLogin.onOrganisationCheck, while a long press goes through onItemClick. If the
 * card's region is stored in the dashboard database, onItemClick makes it the default region in
 * encrypted preferences and then either asks to delete through a confirmation dialog or opens the
 * invitation; otherwise it hands off to onInvitationRegionClick. Archive and view requests go to
 * IDeleteCardInvitation, and this adapter's own code never removes list items.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.regions.IInvitationRegionLogin
import app.notification.INotificationRead
import app.prefs.EncryptedPrefs
import app.resources2.ColorIds
import app.resources2.StringIds2
import app.ui.binding.CardItemBinding2
import com.lanleria.model.submodel.CardInvitation
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.login.LoginView
import com.zenmedex.model.Organization
import com.utilities.Constants
import com.utilities.DateFormats
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.utilities.UtilsNew
import invitation.IDeleteCardInvitation
import timber.log.Timber
import java.util.Locale

/**
 * The list is held by reference, and every position passed to the callbacks indexes into this same
 * list, so it must not be reordered between a click and the callback without notifying the
 * adapter.
 */
class CardInvitationAdapter(
    // --- Constructor Parameters ---
    private val context: Context,
    private val cardInvitationList: ArrayList<CardInvitation>,
    private val iViews: LoginView,
    private val iDeleteCardInvitation: IDeleteCardInvitation,
    private val iReadNotification: INotificationRead,
    private val coordinatorLayout: CoordinatorLayout,
    private val iInvitationRegionLogin: IInvitationRegionLogin,
    private val databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo

) : RecyclerView.Adapter<CardInvitationAdapter.CardInvitationViewHolder>() {

    // --- Companion Object ---
    companion object {
        private val TAG = CardInvitationAdapter::class.java.simpleName
    }

    // --- Member Properties ---
    private val preferenceStore = EncryptedPrefs()
    private var isDeleting = false
    private var pendingPosition = 0

    /**
     * Returns the backing list itself, not a copy, so changes made through it appear only after
     * the caller notifies the adapter.
     */
    fun getCardInvitationList(): ArrayList<CardInvitation> {
        return cardInvitationList
    }

    // --- ViewHolder Creation and Binding ---
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardInvitationViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val binding = CardItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardInvitationViewHolder(binding)
    }

    override fun getItemCount(): Int = cardInvitationList.size

    override fun onBindViewHolder(holder: CardInvitationViewHolder, position: Int) {
        val cardInvitation = cardInvitationList[position]
        holder.bind(cardInvitation)
    }

    // --- ViewHolder Implementation ---
    inner class CardInvitationViewHolder(
        private val binding: CardItemBinding2
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each rebind of a recycled holder replaces both listeners and the captured
         * isClickDisabled, so the listeners always act on the invitation currently bound.
         */
        fun bind(cardInvitation: CardInvitation) {

            // Basic Text Binding
            binding.tvInstituteName.text = cardInvitation.institutionName
            // The plain email set here stays only if the date formatting below throws before the
            // labelled email is written.
            binding.tvLinkedEmail.text = cardInvitation.invitationEmail

            // Sent On Date
            var isClickDisabled = false
            // Any exception from date parsing or formatting is only logged; isClickDisabled then
            // stays false and the row keeps whatever was set before the failure.
            try {
                with(binding) {
                    tvInvitationDate.text =
                        context.getString(StringIds2.invitationSentOn) + " " + DateFormats().dateToDay(
                            cardInvitation.sentOn,
                            context
                        )
                    tvLinkedEmail.text =
                        context.getString(StringIds2.linkedEmail) + " " + cardInvitation.invitationEmail

                    // Expiration Check
                    val isExpired = !UtilsNew.isNull(cardInvitation.expirationDate) &&
                            DateFormats().isCardInvitationExpired(
                                cardInvitation.expirationDate,
                                DateFormats().getCurrentDateWithISOUTCFormat()
                            )
                    // A null expiration date gives an empty string here rather than null.
                    val formattedExpirationDate = cardInvitation.expirationDate?.let {
                        DateFormats().dateToDay(it, context)
                    }.orEmpty()

                    // Expiry wins over status: an expired card is dimmed to 0.7 and locked even if
                    // its status is "new". Otherwise the status is lowercased first, so "New" and
                    // "VIEWED" match, and any other status leaves the views unchanged and the card
                    // unlocked.
                    when {
                        isExpired -> {
                            isClickDisabled = true
                            updateItemViews(
                                context.getString(StringIds2.expired),
                                ColorIds.colorRes27,
                                0.7f, false, true, false, binding, null
                            )
                        }

                        else -> when (cardInvitation.status.lowercase(Locale.getDefault())) {
                            "new", "viewed" -> {
                                isClickDisabled = false
                                // Only new or viewed cards are fully opaque, hide the status label
                                // and show the thumbnail and the expires-on line.
                                updateItemViews(
                                    null, null, 1.0f, true, false, true,
                                    binding, formattedExpirationDate
                                )
                            }

                            "accepted" -> {
                                isClickDisabled = true
                                updateItemViews(
                                    context.getString(StringIds2.accepted),
                                    ColorIds.colorRes30,
                                    0.7f, false, true, false, binding, null
                                )
                            }

                            else -> {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.d(e)
            }

            // --- Click Listeners ---
            binding.card.setOnClickListener { itemView ->

                if (isClickDisabled) {
                    // This guard is what blocks taps on expired or accepted cards, because
                    // setOnClickListener, called after updateItemViews, makes the card clickable
                    // again despite card.isClickable being set to false.
                    return@setOnClickListener
                } else {
                    // An offline tap shows the asset-defined message for code ENO01 in a snackbar
                    // and returns before any shared state changes.
                    if (!UtilsNew.isInternetAvailable(context)) {
                        val errorMsg = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                            context, "ENO01", null
                        )
                        Utils.showSnackBar(coordinatorLayout, errorMsg, true)
                        return@setOnClickListener
                    }

                    try {
                        // The !! throws if AppState has no instance, and the empty catch swallows
                        // that and any failure in the callback, so the tap then does nothing
                        // visible. inviteRegion is set before the callback runs, so it holds this
                        // card's region during the callback.
                        AppState.getInstance()!!.confirmed = true
                        Constants.inviteRegion = cardInvitation.region
                        iInvitationRegionLogin.onOrganisationCheck(
                            adapterPosition,
                            cardInvitation.invitationId,
                            cardInvitation.institutionId,
                            false,
                            this@CardInvitationViewHolder
                        )


                    } catch (e1: Exception) {
                    }
                }
            }

            // Long presses are not checked against isClickDisabled, so expired and accepted cards
            // can still be long-pressed into the delete flow.
            binding.card.setOnLongClickListener { itemView ->
                // Call outer adapter's method
                this@CardInvitationAdapter.onItemClick(
                    adapterPosition,
                    true,
                    this@CardInvitationViewHolder
                )
                true // Consume event
            }
        }

    }

    // --- Action Handling Methods (called from ViewHolder) ---
    fun onItemClick(
        adapterPosition: Int,
        isLongClick: Boolean,
        holder: CardInvitationViewHolder
    ) {
        val itemPos = adapterPosition
        // adapterPosition is read when the event fires, so it reflects the row's current place in
        // the list rather than its place at bind time.
        val cardInvitation = cardInvitationList[itemPos]
        val currentRegion = cardInvitation.region
        val defaultRegion =
            preferenceStore.getString2(
                context,
                "DEFAULT_REGION"
            )
        // This flag is written on every call, before the region check, so it is also set on the
        // path that defers to the region login callback.
        preferenceStore.putBoolean2(
            context,
            "IS_FROM_DEEP_LINK_FOR_LOCK",
            true
        )

        if (UtilsNew.isRegionPresentInDB(currentRegion, databaseHelperDashBoardInfo)) {
            // Example: a stored default of "EU" and a card region of "US" stores "US" as the
            // default and sets AppState.exported, while a card already in "EU" changes neither.
            if (defaultRegion != currentRegion) {
                Timber.tag(TAG).d("Switching region to: $currentRegion")
                AppState.getInstance()?.exported = true
                preferenceStore.putString2(
                    context,
                    "DEFAULT_REGION",
                    currentRegion
                )
            }

            if (isLongClick) {
                deleteCardInvitation(itemPos) // Call outer adapter method
            } else {
                Timber.tag(TAG).d("Opening invitation: ${cardInvitation.invitationId}")
                openInvitation(cardInvitation, itemPos, holder) // Call outer adapter method
            }
        } else {
            // Region not present, trigger login callback
            iInvitationRegionLogin.onInvitationRegionClick(
                itemPos,
                cardInvitation.invitationId,
                cardInvitation.institutionId,
                isLongClick
            )
        }
    }

    /**
     * An invalid itemPosition throws at the id lookup, is logged, and resets isDeleting. Nothing
     * is removed here; only a confirmed dialog sends an archive request.
     */
    fun deleteCardInvitation(itemPosition: Int) {
        try {
            isDeleting = true
            pendingPosition = itemPosition
            val pendingInvitationId = cardInvitationList[itemPosition].invitationId
            notifyDataSetChanged()

            // OK leads to archiveCardInvitation and cancel to onDeleteCancel, while the input and
            // list-selection callbacks are left empty.
            DialogBox(
                context,
                context.getString(StringIds2.deleteInvitationTitle),
                context.getString(StringIds2.deleteInvitationMessage),
                context.getString(StringIds2.delete),
                context.getString(android.R.string.cancel),
                true,
                object : IDialogBoxListener {
                    override fun getInputData(input: CharSequence) {}
                    override fun getListSelectData(
                        position: Int,
                        selectData: String,
                        selectDataUrl: String,
                        organization: Organization
                    ) {
                    }

                    override fun onDialogCancelPressed() {
                        onDeleteCancel() // Call outer adapter method
                    }

                    // The callback looks up the invitation captured when the dialog opened by its
                    // id, so a list change while the dialog is shown does not retarget it.
                    override fun onDialogOkPressed() {
                        // If the invitation is gone, indexOfFirst returns -1, the lookup in
                        // archiveCardInvitation throws, the catch only logs it, and no archive
                        // request is sent.
                        archiveCardInvitation(cardInvitationList.indexOfFirst { it.invitationId == pendingInvitationId }) // Call outer adapter method
                    }
                }
            )
        } catch (e: Exception) {
            Timber.e(e, "Error deleting card invitation")
            isDeleting = false // Reset state on error
            notifyDataSetChanged()
        }
    }

    // --- Delete Dialog Callbacks ---

    private fun onDeleteCancel() {
        isDeleting = false
        notifyDataSetChanged()
    }

    /**
     * Clears the deleting state and refreshes all rows before asking the listener to archive by
     * id; the list itself is left as it is.
     */
    private fun archiveCardInvitation(position: Int) {
        try {
            isDeleting = false
            notifyDataSetChanged()

            iDeleteCardInvitation.onInvitationActionRequested(cardInvitationList[position].invitationId, "archive")
        } catch (e: Exception) {
            Timber.e(e, "Error processing OK button press in deleteCardInvitation")
        }
    }

    // --- Internal Helper Methods ---

    private fun openInvitation(
        cardInvitation: CardInvitation,
        position: Int,
        holder: CardInvitationViewHolder
    ) {
        // A "new" invitation, matched ignoring case, is reported as a link click and marked viewed
        // through the listener without opening any link. Other statuses open the link directly
        // when the network is available.
        if (cardInvitation.status.equals(
                "new",
                ignoreCase = true
            )
        ) {
            iReadNotification.onInvitationLinkClick(cardInvitation.invitationLink, position)
            iDeleteCardInvitation.onInvitationActionRequested(
                cardInvitation.invitationId,
                "view"
            ) // Mark as viewed
        } else {
            if (Utils.isNetworkAvailable(context)) {
                AppState.getInstance()!!.dismissed = true
                Constants.isFromWithinApp = true
                // The cast requires the adapter to be built with an Activity context; any other
                // Context throws ClassCastException here.
                val activity = context as Activity
                if (!Utils.isNull(cardInvitation.invitationLink)) {

                    Utils.callBrowserOrAppByLink(
                        activity,
                        cardInvitation.invitationLink
                    )
                }
            } else {
                val errorMsg = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    context,
                    "ENO01",
                    null
                )
                Utils.showSnackBar(coordinatorLayout, errorMsg, true)
            }
        }
    }

    /**
     * Applies one style to a row: the status label's text, visibility and optional color, the
     * thumbnail's visibility, the expires-on line and a shared alpha. Example: an expired card
     * gets the "expired" label in colorRes27, alpha 0.7, and a hidden thumbnail and expiry line.
     */
    private fun updateItemViews(
        statusText: String?,
        textColorRes: Int?,
        alpha: Float,
        cardClickable: Boolean,
        priceTextVisible: Boolean,
        thumbnailVisible: Boolean,
        binding: CardItemBinding2,
        firstLineText: String?
    ) {
        with(binding) {
            // Status text is shown only for 'accepted' and 'expired' cards
            priceText.text = statusText.orEmpty()
            priceText.visibility = when {
                priceTextVisible -> View.VISIBLE
                else -> View.GONE
            }

            // A null color leaves the label with whatever color the recycled view last had; the
            // two-argument Resources.getColor with a null theme requires API 23 or later.
            textColorRes?.let {
                priceText.setTextColor(
                    priceText.context.resources.getColor(
                        it,
                        null
                    )
                )
            }

            thumbnail.visibility = if (thumbnailVisible) View.VISIBLE else View.GONE

            // Set firstLine text if it's not null
            if (UtilsNew.isNull(firstLineText)) {
                firstLine.visibility = View.GONE
            } else {
                firstLine.text = context.getString(StringIds2.expiresOn) + " " + firstLineText
                firstLine.visibility = View.VISIBLE
            }
            card.alpha = alpha
            card.isClickable = cardClickable


            // Apply alpha to other text views
            listOf(tvInstituteName, tvLinkedEmail, tvInvitationDate).forEach { it.alpha = alpha }

        }
    }

}
