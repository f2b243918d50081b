/*
 * Binds each Card held by an AsyncListDiffer into a DetailBinding row, covering layout, activation
 * prompt, fields, expiration, footer, colors, banner, logo, hologram, signature, barcode and
 * accessibility labels. bindCardHolder first wipes the recycled views and then runs the binders in
 * a fixed order, because later binders read visibilities that earlier ones set. QR images come
 * from one coroutine per holder, kept in boundJob. That job is cancelled on rebind and recycle,
 * and it ends once the weakly held holder leaves the position it started for. Images load through
 * Glide into CardLogoTarget, which also keeps bytes in the dashboard database. Taps reach the
 * ActionCallback with the holder's binding position.
 */
package app.cards.adapter

import account.NativeAccountHelper

import animation.BorderAnimator

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import barcode.BarcodeRenderer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.telsanor.model.CardFieldModel
import com.telsanor.model.submodel.BarcodeDetails
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.CardActivationInfo
import com.telsanor.model.submodel.CardCompletionInfo
import com.telsanor.model.submodel.CardFields
import com.telsanor.model.submodel.CardMedia
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.Id123Application
import com.dorbedex.dorbedex.MediaScreenActivity
import com.utilities.AccessibilityRolesEnum
import com.utilities.BarcodeType
import com.utilities.CardActivationEnum
import com.utilities.CardFieldKeyEnum
import com.utilities.CardLayoutType
import com.utilities.CardStatusType
import com.utilities.DateFormats
import com.utilities.TOTPGenerator
import com.utilities.UtilsNew

import app.ui.binding.DetailBinding

import app.dashboard.ActionCallback

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.adapters.FileAdapter

import com.dorbedex.dorbedex.R

import app.signature.SignatureFileManager

import timber.log.Timber

import dashboard.viewmodel.DashboardViewModel
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.telsanor.model.submodel.CardDesign

/**
 * Adapter for the dashboard cards: binds card design, fields, barcodes, signature,
 * hologram and accessibility information of each card.
 */
class CardDashboardAdapter(
    private val cardDashboardAdapterListener: ActionCallback,
    private val activity: DashboardNativeActivity
) : RecyclerView.Adapter<CardDashboardAdapter.CardViewHolder>(),
    FileAdapter.ItemSelectedListener {

    /**
     * Snapshot of the differ's list, reassigned at the start of every bindCardHolder. The QR code
     * paths read differ.currentList directly instead.
     */
    private var cards: List<Card> = emptyList()

    /**
     * ViewModelProvider keyed on the activity returns the activity-scoped DashboardViewModel, the
     * same instance any other caller gets from a provider for that activity.
     */
    private val viewModel =
        ViewModelProvider(activity)[DashboardViewModel::class.java]

    // Diffs card lists in the background
    private val differ = AsyncListDiffer(this, CardDiffCallback())

    /**
     * Brightness read before toggleCardExpanded raises it, so that collapsing the enlarged barcode
     * can restore it. It lives on the adapter, so every holder shares one value.
     */
    private var screenBrightness = 0f

    /**
     * setHasStableIds may only change while no observer is registered, and that holds in the
     * constructor. getItemId then supplies ids derived from cardId.
     */
    init {
        setHasStableIds(true)
        // Seeds screenBrightness with the activity's current brightness. toggleCardExpanded reads
        // it again on every expansion.
        screenBrightness = UtilsNew.getScreenBrightness(activity)
    }

    // ========== ViewHolder ==========
    inner class CardViewHolder(val binding: DetailBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Passed to every UtilsNew.isCardSSOActivated call made for this holder and to the logo
         * cache paths.
         */
        val dbHelper: DatabaseHelperDashBoardInfo =
            DatabaseHelperDashBoardInfo.getInstance(binding.root.context)
        /**
         * The single QR job of this holder. updateQrCode cancels it before launching a static,
         * TOTP or refresh coroutine into it, and bindCardHolder and onHolderRecycled also cancel
         * it.
         */
        var boundJob: Job? = null
        /**
         * Clock timer owned by this holder. startQrTimer and cancelQrTimer keep at most one of
         * them running.
         */
        private var qrTimer: CountDownTimer? = null
        /**
         * Countdown of the enlarged barcode view. Adapter methods replace or cancel it, which is
         * why it is not private.
         */
        var enlargeTimer: CountDownTimer? = null
        /**
         * Set when the border animation starts and cleared on detach, so startMovableCircle does
         * not start a second animation while the view stays attached.
         */
        private var circleAnimated = false
        val signatureRepository = SignatureFileManager()
        val cardHelper = NativeAccountHelper()
        /**
         * Unchecked cast made when the holder is built: a context that is not a FragmentActivity
         * raises ClassCastException here. startCardRefresh uses this value as its lifecycle owner.
         */
        val fragmentActivity = (itemView.context as FragmentActivity)
        // Adapter for the secondary fields shown on the card front
        val itemAdapter = CardFieldAdapter()

        /**
         * The front field list gets its layout manager and adapter once per holder. Later binds
         * only submit new lists to itemAdapter.
         */
        init {
            binding.recycleFrontFields.apply {
                layoutManager =
                    LinearLayoutManager(binding.root.context)
                adapter = itemAdapter
            }
        }

        /**
         * Idempotent: after the first call qrTimer is null, so later calls do nothing.
         */
        fun cancelQrTimer() {
            qrTimer?.cancel()
            qrTimer = null
        }

        /**
         * Cancels the old timer first, so a rebind never leaves two timers writing to the same
         * labels.
         */
        fun startQrTimer() {
            cancelQrTimer()
            // A duration of Long.MAX_VALUE with a 1000 ms interval makes the timer tick once a
            // second until it is cancelled. onFinish is not reached in practice.
            qrTimer = object : CountDownTimer(Long.MAX_VALUE, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each tick writes the same time string to the footer label, the vertical QR
                    // label and the enlarged view, so all three clocks agree.
                    val currentTime = DateFormats().getCurrentTime()
                    binding.tvCurrentTimer.text = currentTime
                    binding.tvTimerForQrCode.text = currentTime
                    binding.tvEnlargedTimer.text = currentTime
                }

                override fun onFinish() {}
            }.start()
        }

        /**
         * Marks the holder as animated before BorderAnimator moves the view around
         * clCardDetailsContainer over 3000 ms.
         */
        fun animateMovableCircle(movableCircle: View) {
            circleAnimated = true
            BorderAnimator().animateAlongBorder(movableCircle, binding.clCardDetailsContainer, 3000L, false)
        }

        /**
         * Written once per bind. No timer updates the date afterwards, unlike the time labels.
         */
        fun bindCurrentDate() {
            val currentDate = DateFormats().getCurrentDateWithBarCode()
            binding.tvCurrentDate.text = currentDate
            binding.tvDateForQrCode.text = currentDate
            binding.tvEnlargedDate.text = currentDate
        }

        fun releaseAnimator() {
            // Reset flag to allow re-animation when view is re-attached
            circleAnimated = false
        }

        /**
         * Starts the border animation only for a circle that is visible and not already animating.
         * rebindOnAttach calls this after every attach.
         */
        fun startMovableCircle() {
            val movableCircle = binding.movableCircle
            if (movableCircle.visibility == View.VISIBLE && !circleAnimated) {
                // post runs the animation on a later main-thread message instead of inside the
                // attach callback itself.
                movableCircle.post {
                    animateMovableCircle(movableCircle)
                }
            }
        }

        /**
         * This is bindingAdapterPosition, which is RecyclerView.NO_POSITION (-1) when the holder
         * is not bound. Click handlers test for that value, and the QR loops compare it with the
         * position they were launched for.
         */
        val bindingPosition: Int
            get() = bindingAdapterPosition
    }

    /**
     * Sets content descriptions, roles and class names of the card's views for accessibility services.
     */
    private fun applyAccessibilityDescriptions(
        holder: CardViewHolder,
        card: Card,
        position: Int
    ) {
        // Runs last in bindCardHolder, so the texts and visibilities it reads are the ones the
        // other binders have just set.
        val binding = holder.binding
        val ctx = binding.root.context
        // Converts to the 1-based number spoken to users. For example, position 0 in a list of 5
        // passes 1 and 5 to card_position_of_total.
        val index = position + 1
        val total = itemCount
        // Empty when the card has no status. It is only compared against the deactivated status
        // further down.
        val status = card.cardDesign.cardStatus?.statusText.orEmpty()
        val org = card.organization
        // Blank alternate text falls back to the organization followed by the localized logo word.
        val cardLogo = card.cardDesign.cardLogoAlternateText.orEmpty().let {
            if (it.isBlank()) "$org ${ctx.getString(R.string.logo)}" else it
        }
        val barcodeType = card.barcodeType
        // QR and Aztec cards are spoken as a QR code. Every other barcode type, including null, is
        // spoken as a barcode.
        val barcodeText = ctx.getString(
            when (barcodeType) {
                BarcodeType.QR.type, BarcodeType.AZTEC.type -> R.string.qr_code
                else -> R.string.barcode
            }
        )
        // The dimmed-state rule used by most binders: expired parses as true (toBoolean accepts
        // only "true", in any case), the design is inactive, or the card is SSO activated.
        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // === Main Card Container ===
        holder.itemView.contentDescription =
            "${ctx.getString(R.string.card_position_of_total, index, total)}. ${ctx.getString(R.string.card_hint)}"

        // === Enlarged Barcode ===
        delegateAccessibility(
            binding.ivEnlargedBarcode,
            "$barcodeText. ${ctx.getString(R.string.close_view_hint)}",
            role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
            ImageButton::class.java.name
        )

        // Value of the first THUMB field, or null. An empty value makes the profile hint invite
        // adding a photo. This matches setEnlargeClickListener, which calls onUpdateCard when the
        // thumbnail is empty and enlarges the photo otherwise.
        val sec = card.cardFieldsList
            .firstOrNull { it.fieldKey == CardFieldKeyEnum.THUMB.key }
            ?.fieldValue

        // === Profile Image
        listOf(binding.profileImage, binding.profileImageRight).forEach { imgProfile ->
            val desc = if (isExpired) {
                // Dimmed cards get no tap hint, since no enlarge listener is attached for them.
                ctx.getString(R.string.profile_photo)
            } else {
                if (sec.isNullOrEmpty()) {
                    "${ctx.getString(R.string.profile_photo)}. ${ctx.getString(R.string.add_photo_hint)}"
                } else {
                    "${ctx.getString(R.string.profile_photo)}. ${ctx.getString(R.string.enlarge_view_hint)}"
                }
            }
            // Determine the role based on expiration status
            val role = if (isExpired) {
                // Dimmed cards are announced as a plain image and all others as an image button,
                // matching whether a tap does anything.
                AccessibilityRolesEnum.IMAGE.role
            } else {
                AccessibilityRolesEnum.IMAGE_BUTTON.role
            }

            // Determine the class name based on expiration status
            val roleName = if (isExpired) {
                android.widget.ImageView::class.java.name
            } else {
                android.widget.ImageButton::class.java.name
            }
            // The center and right profile images get the same label, since only one of them is
            // visible for a given layout.
            delegateAccessibility(
                imgProfile,
                desc,
                role = role,
                roleName
            )
        }

        // === Signature Images ===
        listOf(binding.ivSignatureRight, binding.ivSignature).forEach { signature ->
            delegateAccessibility(
                signature,
                "${ctx.getString(R.string.signature)}. ${ctx.getString(R.string.enlarge_view_hint)}",
                role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
                ImageButton::class.java.name
            )
        }

        // Missing-signature labels are announced as buttons because bindSignature wires them to
        // onSignatureClick.
        listOf(binding.tvMissingSignature, binding.tvMissingSignatureRight).forEach { view ->
            delegateAccessibility(
                view,
                ctx.getString(R.string.missing_signature),
                AccessibilityRolesEnum.BUTTON.role,
                Button::class.java.name
            )
        }

        // === Enlarged Signature Images ===
        listOf(binding.ivEnlargedSignature, binding.ivEnlargedSignatureRight).forEach { btn ->
            delegateAccessibility(
                btn,
                "${ctx.getString(R.string.signature)}. ${ctx.getString(R.string.close_view_hint)}",
                role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
                ImageButton::class.java.name
            )
        }
        // bindFooter makes the footer images open the enlarged barcode view when tapped, so they
        // carry the enlarge hint.
        listOf(binding.imgFooter, binding.imgFooterQrCode).forEach { footerQr ->
            delegateAccessibility(
                footerQr,
                "$barcodeText. ${ctx.getString(R.string.enlarge_view_hint)}",
                role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
                ImageButton::class.java.name
            )
        }

        // === Close Buttons ===
        listOf(
            binding.tvCloseSignatureView,
            binding.tvCloseEnlargedView,
            binding.tvCloseBarcodeView
        ).forEach { textView ->
            delegateAccessibility(
                textView,
                "${ctx.getString(R.string.close)}. ${ctx.getString(R.string.close_view_hint)}",
                role = AccessibilityRolesEnum.BUTTON.role,
                Button::class.java.name
            )
        }

        // === Logo Images ===
        listOf(binding.imgCircleLogo, binding.imgRectangularLogo).forEach { logo ->
            delegateAccessibility(
                logo,
                cardLogo,
                role = AccessibilityRolesEnum.IMAGE.role,
                ImageView::class.java.name
            )
        }

        // === QR Code and Barcode Images ===
        delegateAccessibility(
            binding.imgQrCode,
            "${ctx.getString(R.string.qr_code)}. ${ctx.getString(R.string.enlarge_view_hint)}",
            role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
            ImageButton::class.java.name
        )

        // imgQrCode and imgBarcode are labeled by their own kind whatever the card's barcode type
        // is, unlike ivEnlargedBarcode above.
        delegateAccessibility(
            binding.imgBarcode,
            "${ctx.getString(R.string.barcode)}. ${ctx.getString(R.string.enlarge_view_hint)}",
            role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
            ImageButton::class.java.name
        )

        // The enlarged profile view closes when tapped, as wired in setupEnlargeButtons, hence the
        // close hint.
        delegateAccessibility(
            binding.ivEnlargedProfileView,
            "${ctx.getString(R.string.profile_photo)}. ${ctx.getString(R.string.close_view_hint)}",
            role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
            ImageButton::class.java.name
        )

        // This adapter sets no listener on this view, so it is labeled as a plain image.
        delegateAccessibility(
            binding.ivEnlargedBarcodeProfile,
            ctx.getString(R.string.profile_photo),
            role = AccessibilityRolesEnum.IMAGE.role,
            ImageView::class.java.name
        )

        // Reads the label that resetCardViews has just reset, so on a fresh bind the state is
        // collapsed. toggleAdditionalInfo announces later changes itself.
        val verticalText = binding.tvAdditionalDetails.text?.toString().orEmpty()
        val state =
            if (binding.clAdditional.visibility == View.VISIBLE) ctx.getString(R.string.expanded)
            else ctx.getString(R.string.collapsed)

        delegateAccessibility(
            binding.clAdditionalCardDetails,
            "$verticalText $state",
            role = null,
            ConstraintLayout::class.java.name
        )

        // The overlay is labeled only for dimmed cards. A status equal to DEACTIVATED, ignoring
        // case, selects the deactivated text; any other status selects the expired text.
        if (isExpired) {
            // === Expiration Warning Overlay ===
            delegateAccessibility(
                binding.clExpired,
                "$barcodeText ${
                    ctx.getString(
                        if (status.equals(CardStatusType.DEACTIVATED.status, ignoreCase = true))
                            R.string.card_deactivated
                        else R.string.card_expired
                    )
                }",
                role = AccessibilityRolesEnum.IMAGE.role,
                ImageView::class.java.name
            )
        }
        // Reads the name text set by bindCardFields. A card with no PRIMARY_1 value yields just
        // the name word and a space, which is not blank and is still applied.
        listOf(binding.tvUserName, binding.tvUserNameLeft, binding.tvEnlargedProfileName).forEach { tx ->
            delegateAccessibility(
                tx,
                "${ctx.getString(R.string.name)} ${tx.text ?: ""}",
                role = null,
                tx.javaClass.name
            )
        }

        // The hologram is labeled as a button whether or not it has a tap listener. Only the
        // static-image path in bindHologram sets one.
        delegateAccessibility(
            binding.ivHologramAnimation,
            ctx.getString(R.string.hologram),
            role = AccessibilityRolesEnum.IMAGE_BUTTON.role,
            ImageButton::class.java.name
        )
        // === Expiration Labels ===
        delegateAccessibility(
            binding.clExpirationDateLeft,
            "${binding.tvExpirationLabelLeft.text} ${binding.tvExpirationValueLeft.text}",
            role = null,
            binding.clExpirationDateLeft.javaClass.name
        )

        // When bindExpiration returned early, both texts are empty and the label is a single
        // space, so delegateAccessibility skips it.
        delegateAccessibility(
            binding.clExpirationDateRight,
            "${binding.tvExpirationLabelRight.text} ${binding.tvExpirationValueRight.text}",
            role = null,
            binding.clExpirationDateRight.javaClass.name
        )


        // text?.toString() gives null for a null text, and delegateAccessibility skips a null
        // label.
        delegateAccessibility(
            binding.tvExpirationDate,
            binding.tvExpirationDate.text?.toString(),
            role = null,
            binding.tvExpirationDate.javaClass.name
        )

        // === Date and Timer Containers ===
        delegateAccessibility(
            binding.clVerticalTextTimer,
            "${binding.tvDateForQrCode.text} ${binding.tvTimerForQrCode.text}",
            role = null,
            binding.clVerticalTextTimer.javaClass.name
        )



        // Timer containers are labeled with the texts present at this moment. Later ticks of the
        // clock timer do not refresh these descriptions.
        delegateAccessibility(
            binding.clFooterTimerContainer,
            "${binding.tvCurrentDate.text} ${binding.tvCurrentTimer.text}",
            role = null,
            binding.clFooterTimerContainer.javaClass.name
        )


        // The enlarged view's date and time container is labeled the same way, from its texts at
        // bind time.
        delegateAccessibility(
            binding.clEnlargedTimerContainer,
            "${binding.tvEnlargedDate.text} ${binding.tvEnlargedTimer.text}",
            role = null,
            binding.clEnlargedTimerContainer.javaClass.name
        )
        // === More Actions Button ===
        delegateAccessibility(
            binding.fabMore,
            "${ctx.getString(R.string.more_options)}. ${ctx.getString(R.string.more_options_hint)}",
            role = AccessibilityRolesEnum.BUTTON.role,
            FloatingActionButton::class.java.name
        )

    }


    /**
     * Generates a static QR code for the card in the background and applies it on the main thread.
     */
    private fun launchStaticQrGeneration(
        holder: CardViewHolder,
        scope: CoroutineScope,
        data: String,
        weakHolder: WeakReference<CardViewHolder>,
        position: Int
    ) {
        // Encoding runs on Dispatchers.IO and the result is delivered on Main. The Job is stored
        // so that the next updateQrCode call or rebind can cancel it.
        holder.boundJob = scope.launch(Dispatchers.IO) {
            // Any failure is logged and becomes a null bitmap. This includes the
            // IllegalArgumentException that generateQr raises for blank data.
            val bmp = try {
                generateQr(data, ErrorCorrectionLevel.L)
            } catch (e: Exception) {
                Timber.e(e, "Error generating static QR code")
                null
            }
            withContext(Dispatchers.Main) {
                // applyBitmapOrReset receives the bitmap or null, together with the weak holder
                // and the launch position.
                applyBitmapOrReset(bmp, weakHolder, position)
            }
        }
    }

    /**
     * Delegates label, role and class name of [view] to accessibility services.
     * Blank or null labels are ignored.
     */

    private fun delegateAccessibility(
        view: View, newLabel: String?, role: String?, typeHint: String?
    ) {
        // isBlank also rejects empty and whitespace-only labels. For example, "$a $b" built from
        // two empty texts is a single space, so it is skipped and the view keeps its previous
        // accessibility data.
        if (newLabel == null || newLabel.isBlank()) return
        UtilsNew.delegateAccessibility(view, newLabel, role, typeHint)
    }

    /**
     * Regenerates the TOTP QR code once per TOTP period while the holder stays bound
     * to [position]. The holder's QR image is cleared when the loop ends.
     *
     * @param holder     CardViewHolder bound to the current row
     * @param scope      Lifecycle-aware coroutine scope
     * @param weakHolder Weak reference to prevent memory leaks
     * @param position   Adapter position used to validate binding consistency
     * @param details    Full barcode details containing TOTP details
     */
    private fun startTotpUpdates(
        holder: CardViewHolder,
        scope: CoroutineScope,
        weakHolder: WeakReference<CardViewHolder>,
        position: Int,
        details: BarcodeDetails
    ) {
        // Without TOTP details no coroutine is launched. updateQrCode only calls this after
        // checking that totpDetails is not null.
        val totpDetails = details.totpDetails ?: return

        // Convert TOTP period to milliseconds for use with delay()
        // Example: 30 seconds -> 30,000 ms
        val periodMs = totpDetails.periodSec * 1000L

        // Launch coroutine on the Default dispatcher
        holder.boundJob = scope.launch(Dispatchers.Default) {
            try {
                // Each pass generates the current OTP, shows it as a QR code, then waits until the
                // next period boundary of the epoch clock. With a 30,000 ms period and a current
                // remainder of 12,345 ms, the wait is 17,655 ms. A periodSec of 0 makes the
                // divisor 1 through maxOf, so the wait is 0. The loop ends when the job is
                // cancelled or the holder no longer reports the launch position.
                while (isActive && checkBoundPosition(weakHolder, position)) {

                    // Generate the current TOTP value
                    val otp = details.totpDetails?.let { TOTPGenerator.generateTOTP(it) }

                    // Convert OTP into a QR bitmap for display
                    val bitmap = otp?.let {
                        // Only WriterException is caught here. generateQr rethrows every failure
                        // other than its blank-data check as that type.
                        try {
                            generateQr(it)
                        } catch (e: WriterException) {
                            Timber.tag("CardDashboardAdapter").e(e, "QR generation failed")
                            null
                        }
                    }

                    // Apply bitmap update on the UI thread
                    bitmap?.let {
                        // setBitmapOnCard is called on Main with the weak holder and the launch
                        // position.
                        withContext(Dispatchers.Main) {
                            setBitmapOnCard(weakHolder, position, it)
                        }
                    }

                    // Wait until the next TOTP window begins, as the card may be bound partway
                    // through one
                    delay(periodMs - System.currentTimeMillis() % maxOf(periodMs, 1L))
                }
            } catch (c: CancellationException) {
                // Coroutine was cancelled by adapter lifecycle
                Timber.tag("CardDashboardAdapter").d("TOTP Updater job cancelled")
            } finally {
                // Loop ended: the card rebound, the job was cancelled or an error occurred
                withContext(Dispatchers.Main) {
                    // clearHolderBitmap also runs when the loop ends because the holder was
                    // rebound, and it is passed position so it can tell which binding it belongs
                    // to.
                    clearHolderBitmap(weakHolder, position)
                }
            }
        }
    }

    private fun bindActivation(holder: CardViewHolder, card: Card) {
        val binding = holder.binding
        val cardActionInfo = card.cardDesign.cardActionInfo
        val ssoSettings = card.ssoSettings
        // The SSO activation list is used only when it is non-empty and the card is SSO activated.
        // Otherwise the completion list is used, and failing that the activation list. takeIf
        // turns an empty list into null so that the next source is tried.
        val cardActivationInfoList =
            ssoSettings?.cardActivationInfo?.takeIf {
                it.isNotEmpty() && UtilsNew.isCardSSOActivated(
                    card,
                    holder.dbHelper
                )
            }
                ?: cardActionInfo?.cardCompletionInfo?.takeIf { it.isNotEmpty() }
                ?: cardActionInfo?.cardActivationInfo?.takeIf { it.isNotEmpty() }

        // Hidden up front, so the prompt appears only on paths that call showActivationMessage.
        binding.clActivate.visibility = View.GONE
        // Declared without values. Kotlin requires every path that reaches showActivationMessage
        // to assign them first.
        val description: String?
        val text: String?
        val hasLink: Boolean

        // Without any activation source, only a card that requires a signature and has none saved
        // can show a prompt.
        if (cardActivationInfoList.isNullOrEmpty()) {
            val hasSignatureData = card.cardDesign.signature
            if (hasSignatureData) {
                if (holder.signatureRepository.isSignatureAvailable(
                        binding.root.context,
                        card.cardId,
                        card.cardTemplateId
                    )
                ) {
                    binding.clActivate.visibility = View.GONE
                } else {
                    description =
                        binding.root.context.getString(R.string.card_requires_signature)
                    text = binding.root.context.getString(R.string.add_signature)
                    if (holder.signatureRepository.isSignatureAvailable(
                            binding.root.context,
                            card.cardId,
                            card.cardTemplateId
                        )
                    ) {
                        binding.clActivate.visibility = View.GONE
                    } else {
                        // hasLink follows cardActive, so the arrow next to the add-signature
                        // prompt appears only for active cards.
                        hasLink = card.cardDesign.cardActive
                        showActivationMessage(binding, description, text, hasLink)
                    }
                }

            } else {
                binding.clActivate.visibility = View.GONE
            }
        } else {
            // Only the first entry is shown. An entry of neither type returns before the click
            // listener below is attached.
            when (val info = cardActivationInfoList.firstOrNull()) {
                is CardActivationInfo -> {
                    description = info.description
                    text = info.text
                    // hasLink is the negation of UtilsNew.isNull on the link and controls the
                    // arrow.
                    hasLink = !UtilsNew.isNull(info.link)
                }

                is CardCompletionInfo -> {
                    description = info.description
                    text = info.text
                    hasLink = !UtilsNew.isNull(info.link)
                }

                else -> return
            }
            Timber.tag("CardDashboardAdapter")
                .d("Card Activation Info: $text, $description, hasLink: $hasLink")
            showActivationMessage(binding, description, text, hasLink)
        }

        // The tap is routed by the text currently in tvActivate, lowercased with Locale.ROOT, so a
        // CardActivationEnum message can only match when it is lowercase itself. The first
        // matching branch wins, in this order: sync, SSO, device limit, signature texts, name
        // texts, activate text, the activation link, then onUpdateCard.
        binding.clActivate.setOnClickListener {
            try {
                val activationText = holder.binding.tvActivate.text?.toString().orEmpty()
                    .lowercase(Locale.ROOT)

                when (activationText) {
                    CardActivationEnum.SYNC_CARDS.message -> {
                        Timber.tag("CardDashboardAdapter").d("Sync My Cards")
                        cardDashboardAdapterListener.onSyncCards(holder.bindingPosition)
                    }

                    else -> when {
                        // Evaluated at tap time against the card captured at bind time, and ahead
                        // of the text-based branches.
                        UtilsNew.isCardSSOActivated(card, holder.dbHelper) -> {
                            Timber.tag("CardDashboardAdapter").d("SSO card is deactivated")
                            cardDashboardAdapterListener.onSsoCardDeactivated(holder.bindingPosition)
                        }

                        // Checked before the signature and name texts, so an inactive card with a
                        // device-limit link reports the limit unless the sync or SSO branch
                        // matched first.
                        isDeviceLimitExceeded(card) -> {
                            Timber.tag("CardDashboardAdapter").d("Device limit exceeded")
                            cardDashboardAdapterListener.onDeviceLimitExceeded(holder.bindingPosition)
                        }

                        activationText == CardActivationEnum.ADD_SIGNATURE.message ||
                                activationText == CardActivationEnum.MISSING_SIGNATURE.message -> {
                            cardDashboardAdapterListener.onAddSignature(holder.bindingPosition)
                        }

                        activationText == CardActivationEnum.FULL_NAME_MISSING.message ||
                                activationText == CardActivationEnum.FULL_NAME_REQUIRED.message -> {
                            Timber.tag("CardDashboardAdapter").d("Update My Cards")
                            cardDashboardAdapterListener.onUpdateCard(holder.bindingPosition)
                        }

                        activationText == CardActivationEnum.ACTIVATE_CARDS.message -> {
                            Timber.tag("CardDashboardAdapter").d("Activate My Cards")
                            cardDashboardAdapterListener.onActivateCard(holder.bindingPosition)
                        }

                        // Falls back to the first entry's link. A link containing the upload-photo
                        // or update-card message, compared in lowercase, opens the update flow;
                        // any other link goes to onActivationLink.
                        !cardActivationInfoList.isNullOrEmpty() ->
                            when (val info = cardActivationInfoList.getOrNull(0)) {
                                is CardActivationInfo -> {
                                    if (info.link!!.lowercase(Locale.ROOT)
                                            .contains(CardActivationEnum.UPLOAD_PHOTO.message) ||
                                        info.link.lowercase(Locale.ROOT)
                                            .contains(CardActivationEnum.UPDATE_CARD.message)
                                    ) {
                                        cardDashboardAdapterListener.onUpdateCard(holder.bindingPosition)
                                    } else {
                                        Timber.tag("CardDashboardAdapter")
                                            .d("No action defined for card activation--1")
                                        cardDashboardAdapterListener.onActivationLink(
                                            holder.bindingPosition,
                                            info.link
                                        )
                                    }
                                }

                                is CardCompletionInfo -> {
                                    if (info.link.lowercase(Locale.ROOT)
                                            .contains(CardActivationEnum.UPLOAD_PHOTO.message) ||
                                        info.link.lowercase(Locale.ROOT)
                                            .contains(CardActivationEnum.UPDATE_CARD.message)
                                    ) {
                                        cardDashboardAdapterListener.onUpdateCard(holder.bindingPosition)
                                    } else {
                                        Timber.tag("CardDashboardAdapter")
                                            .d("No action defined for card activation")
                                        cardDashboardAdapterListener.onActivationLink(
                                            holder.bindingPosition,
                                            info.link
                                        )
                                    }
                                }

                                else -> return@setOnClickListener
                            }

                        else -> {
                            // Neither text nor link matched, so the update flow is opened.
                            Timber.tag("CardDashboardAdapter")
                                .d("No action defined for card activation else ")
                            cardDashboardAdapterListener.onUpdateCard(holder.bindingPosition)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception during routing is logged at debug level, and the tap has no other
                // effect.
                Timber.d(e, "Error handling card activation")
            }
        }
    }

    private fun applyCardColors(holder: CardViewHolder, card: Card) {
        val ctx = holder.binding.root.context
        // Same dimmed rule as elsewhere. Dimmed views get alpha 0.5.
        val isDimmed = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)
        // SSO-activated cards take every color below from the invalid SSO template instead of the
        // card design.
        val isSSO = UtilsNew.isCardSSOActivated(card, holder.dbHelper)
        val alpha = if (isDimmed) 0.5f else 1f
        // Local parser: a null or blank color uses the fallback. A string that Color.parseColor
        // rejects, such as "abc", also uses the fallback.
        fun parseColorOrDefault(color: String?, fallback: String): Int =
            try {
                Color.parseColor(if (color.isNullOrBlank()) fallback else color)
            } catch (_: Exception) {
                Color.parseColor(fallback)
            }
        val bgColor = parseColorOrDefault(
            if (isSSO) card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardBgColor
            else card.cardDesign.cardBgColor,
            "#FFFFFF"
        )
        val bodyViewBg = parseColorOrDefault(
            if (isSSO) card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardBodyviewBgColor
            else card.cardDesign.cardBodyviewBgColor,
            "#CCCCCC"
        )
        val labelColor = parseColorOrDefault(
            if (isSSO) card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardLabelColor
            else card.cardDesign.cardLabelColor,
            "#000000"
        )
        val bodyViewLabel = parseColorOrDefault(
            if (isSSO) card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardBodyviewLabelColor
            else card.cardDesign.cardBodyviewLabelColor,
            "#000000"
        )

        // -----------------------------
        // Moderation Banner Colors
        // -----------------------------
        val moderationBgColor =
            card.cardDesign.moderationBgColor?.let { parseColorOrDefault(it, "#FFFFFF") }
                ?: ContextCompat.getColor(ctx, android.R.color.holo_orange_dark)
        // Moderation colors have three outcomes. A null value uses a system color, a value that is
        // present but blank or unparseable uses the literal fallback, and a valid value is used as
        // it is. This applies both to the background above and to the label color here.
        val moderationLabelColor =
            card.cardDesign.moderationLabelColor?.let { parseColorOrDefault(it, "#000000") }
                ?: ContextCompat.getColor(ctx, android.R.color.black)

        // The center and right moderation labels get the same colors, since only one layout is
        // visible.
        holder.binding.tvUploadIdCardPhoto.apply {
            setBackgroundColor(moderationBgColor)
        }
        holder.binding.tvUploadIdCardPhotoRight.apply {
            setBackgroundColor(moderationBgColor)
        }

        holder.binding.tvUploadIdCardPhoto.apply {
            setTextColor(moderationLabelColor)
        }
        holder.binding.tvUploadIdCardPhotoRight.apply {
            setTextColor(moderationLabelColor)
        }

        // -----------------------------
        // Alpha for dimmed state
        // -----------------------------
        listOf(
            holder.binding.tvUserRole, holder.binding.tvUserName, holder.binding.tvExpirationDate,
            holder.binding.tvUserRoleRight, holder.binding.tvUserNameLeft, holder.binding.tvExpirationLabelLeft,
            holder.binding.tvExpirationValueLeft, holder.binding.tvExpirationValueRight,
            holder.binding.tvExpirationLabelRight,
            holder.binding.tvUploadIdCardPhoto, holder.binding.tvUploadIdCardPhotoRight,
            holder.binding.profileImage, holder.binding.profileImageRight
        ).forEach { it.alpha = alpha }

        // A dimmed card ends with placeholder photos and no QR, barcode or footer bitmaps. Turning
        // clicks off stops taps on both photos from reaching any listener.
        if (alpha < 1f) {
            holder.binding.profileImage.apply {
                setImageResource(R.drawable.profile_placeholder)
                holder.binding.profileImageRight.setImageResource(R.drawable.profile_placeholder)
                holder.binding.imgQrCode.setImageBitmap(null)
                holder.binding.imgBarcode.setImageBitmap(null)
                holder.binding.imgFooter.setImageBitmap(null)

                isClickable = false
                holder.binding.profileImageRight.isClickable = false
            }
        }

        // Background colors
        listOf(holder.binding.clCardContainer, holder.binding.clCardDetailsContainer).forEach {
            // The outer card container and the details container share the card background color.
            it.setBackgroundColor(bgColor)
        }

        listOf(
            holder.binding.clCardBody,
            holder.binding.clAdditional,
            holder.binding.clEnlargedViewContainer
        ).forEach {
            // The body, the additional section and the enlarged view share the body background.
            it.setBackgroundColor(bodyViewBg)
        }

        // Label colors
        listOf(
            holder.binding.tvCardTitle, holder.binding.tvCurrentDate,
            holder.binding.tvCurrentTimer, holder.binding.tvDateForQrCode, holder.binding.tvTimerForQrCode
        ).forEach { it.setTextColor(labelColor) }

        // Body labels, including the signature label, use the body label color. The header texts
        // above use the card label color.
        listOf(
            holder.binding.tvUserName, holder.binding.tvUserRole, holder.binding.tvExpirationDate,
            holder.binding.tvUserNameLeft, holder.binding.tvExpirationLabelLeft,
            holder.binding.tvExpirationValueLeft, holder.binding.tvExpirationValueRight,
            holder.binding.tvExpirationLabelRight, holder.binding.tvSignatureLabel
        ).forEach { it.setTextColor(bodyViewLabel) }
    }

    private fun bindCardFields(holder: CardViewHolder, card: Card) {
        val binding = holder.binding
        val ctx = binding.root.context

        // Drives the alpha of the title and of every field model below.
        val hasAlpha = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // 1. HEADER INFO
        val formattedType = card.cardType.uppercase(Locale.ROOT)
        // uppercase with Locale.ROOT gives the same result whatever the device language is.
        binding.tvUserRole.text = formattedType
        binding.tvUserRoleRight.text = formattedType
        // An empty title hides the view instead of leaving a blank line.
        binding.tvCardTitle.apply {
            visibility = if (card.cardTitle.isNotEmpty()) View.VISIBLE else View.GONE
            text = card.cardTitle
            alpha = if (hasAlpha) 0.5f else 1f
        }

        // 2. PREPARE FIELDS DATA
        // Exclude fields that are shown in the header, profile or barcode views
        val excludedKeys = setOf(
            CardFieldKeyEnum.THUMB.key,
            CardFieldKeyEnum.BARCODE_ID.key,
            CardFieldKeyEnum.LOGO.key,
            CardFieldKeyEnum.PRIMARY_1.key
        )

        // Field labels follow the SSO template color when the card is SSO activated. A missing
        // color becomes an empty string, which is passed on to CardFieldAdapter.
        val isSsoActivated = UtilsNew.isCardSSOActivated(card, holder.dbHelper)
        val labelColor = if (isSsoActivated) {
            card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardBodyviewLabelColor
        } else {
            card.cardDesign.cardBodyviewLabelColor
        }.orEmpty()

        // Every field except THUMB, BARCODE_ID, LOGO and PRIMARY_1 becomes a CardFieldModel, with
        // null strings turned into empty ones. For example, five fields that include one THUMB and
        // one PRIMARY_1 give three models.
        val sideModels = card.cardFieldsList
            .filter { it.fieldKey !in excludedKeys }
            .map { field ->
                CardFieldModel().apply {
                    mFieldKey = field.fieldKey.orEmpty()
                    mFieldLabel = field.fieldLabel.orEmpty()
                    mFieldValue = field.fieldValue.orEmpty()
                    mFieldType = field.fieldType.orEmpty()
                    mFieldFormat = field.fieldFormat.orEmpty()
                    mFieldDisplayInfo = field.fieldDisplayInfo
                    mFieldLabelColor = labelColor
                    this.hasAlpha = hasAlpha
                }
            }

        // 3. DISTRIBUTE FIELDS BY FIELD KEY
        card.cardFieldsList.forEach { field ->
            when (field.fieldKey) {

                // Only a THUMB field triggers bindThumbnail. Without one, the profile views keep
                // the placeholder set by resetCardViews.
                CardFieldKeyEnum.THUMB.key -> {
                    bindThumbnail(holder, field.fieldValue, card)
                }

                // Uses the holder's current position rather than the position passed to
                // bindCardHolder. updateQrCode returns early when that position is not a valid
                // index, since getOrNull yields null for NO_POSITION.
                CardFieldKeyEnum.BARCODE_ID.key -> {
                    bindBarcode(holder, card, field, holder.bindingPosition)
                }

                CardFieldKeyEnum.PRIMARY_1.key -> {
                    // A missing or empty PRIMARY_1 value hides all three name labels.
                    if (!field.fieldValue.isNullOrEmpty()) {
                        binding.tvUserName.text = field.fieldValue
                        binding.tvUserNameLeft.text = field.fieldValue
                        binding.tvEnlargedProfileName.text = field.fieldValue
                        binding.tvUserName.visibility = View.VISIBLE
                        binding.tvUserNameLeft.visibility = View.VISIBLE
                        binding.tvEnlargedProfileName.visibility = View.VISIBLE
                    } else {
                        binding.tvUserName.visibility = View.GONE
                        binding.tvUserNameLeft.visibility = View.GONE
                        binding.tvEnlargedProfileName.visibility = View.GONE
                    }
                }
            }
        }

        // 4. BIND FIELD LISTS
        val isCenteredLayout = card.cardDesign.cardLayout == CardLayoutType.CENTER.layout

        // Front SEC fields:
        // - Center Layout: SEC fields go to the additional details list instead.
        // - Other Layouts: SEC fields are shown on the card front (recycleFrontFields).
        val secFields = if (!isCenteredLayout) {
            // Front fields are those whose key starts with the SEC key, ignoring case. With a
            // center layout this list is empty.
            sideModels.filter { it.mFieldKey.startsWith(CardFieldKeyEnum.SEC.key, ignoreCase = true) }
        } else emptyList()

        // An empty front list hides the RecyclerView. submitList receives a new mutable copy of
        // the list.
        binding.recycleFrontFields.visibility = if (secFields.isEmpty()) View.GONE else View.VISIBLE
        holder.itemAdapter.submitList(secFields.toMutableList())


        // Additional details list
        val otherFields: List<CardFieldModel> = when {
            // A center layout puts every side model into the additional list; other layouts put
            // only the non-SEC ones there. For example, three SEC fields and two others give 0
            // front and 5 additional in a center layout, or 3 front and 2 additional otherwise.
            isCenteredLayout -> {
                // All fields, including SEC fields
                sideModels.toMutableList()
            }

            else -> {
                // Default: Only non-SEC fields go here.
                // SEC fields are handled in the 'secFields' block above.
                sideModels.filter { !it.mFieldKey.startsWith(CardFieldKeyEnum.SEC.key, ignoreCase = true) }
                    .toMutableList()
            }
        }

        // Show the additional details trigger if there is data to show
        val hasInfo = otherFields.isNotEmpty() || !card.cardMedia?.files.isNullOrEmpty()
        // The trigger shows for an undimmed card that has fields or media files. It also shows for
        // an undimmed center-layout card that requires a signature, even with nothing else to
        // show. A dimmed card never shows it.
        val shouldShow =
            (!hasAlpha && hasInfo) || (isCenteredLayout && card.cardDesign.signature && !hasAlpha)

        binding.clAdditionalCardDetails.visibility = if (!shouldShow) View.GONE else View.VISIBLE

        // Bind the trigger button logic
        setupAdditionalInfoToggle(holder, card, otherFields)
    }

    /**
     * Three close paths for the enlarged profile and signature views. The listeners are replaced
     * on every bind, so they always refer to the current holder.
     */
    private fun setupEnlargeButtons(holder: CardViewHolder) {
        holder.binding.tvCloseEnlargedView.setOnClickListener { onCloseEnlargedClick(holder, it) }

        holder.binding.ivEnlargedProfileView.setOnClickListener { onCloseOverlayClick(holder, it) }

        holder.binding.ivEnlargedSignatureRight.setOnClickListener { onCloseSignatureClick(holder, it) }
    }

    /**
     * Restores the card content and hides the enlarged container and both enlarged images,
     * whichever one was open.
     */
    private fun onCloseEnlargedClick(holder: CardViewHolder, view: View) {
        holder.binding.tvCloseEnlargedView.visibility = View.GONE
        holder.binding.clCardContent.visibility = View.VISIBLE
        holder.binding.clEnlargedViewContainer.visibility = View.GONE
        holder.binding.ivEnlargedSignatureRight.visibility = View.GONE
        holder.binding.ivEnlargedProfileView.visibility = View.GONE
    }

    /**
     * Same reset as onCloseEnlargedClick, reached by tapping the enlarged profile image.
     */
    private fun onCloseOverlayClick(holder: CardViewHolder, view: View) {
        holder.binding.tvCloseEnlargedView.visibility = View.GONE
        holder.binding.clCardContent.visibility = View.VISIBLE
        holder.binding.clEnlargedViewContainer.visibility = View.GONE
        holder.binding.ivEnlargedSignatureRight.visibility = View.GONE
        holder.binding.ivEnlargedProfileView.visibility = View.GONE
    }

    /**
     * Same reset again, reached by tapping the enlarged right-side signature.
     */
    private fun onCloseSignatureClick(holder: CardViewHolder, view: View) {
        holder.binding.tvCloseEnlargedView.visibility = View.GONE
        holder.binding.clCardContent.visibility = View.VISIBLE
        holder.binding.clEnlargedViewContainer.visibility = View.GONE
        holder.binding.ivEnlargedSignatureRight.visibility = View.GONE
        holder.binding.ivEnlargedProfileView.visibility = View.GONE
    }

    private fun bindFooter(holder: CardViewHolder, card: Card) {
        val ctx = holder.itemView.context
        val binding = holder.binding
        // Padding values: 15 dp around the footer row by default, and 5 dp when a code container
        // is shown.
        val defaultPadding = UtilsNew.dpToPx(15, ctx)
        val linePadding = UtilsNew.dpToPx(5, ctx)

        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // A footer is shown only for an undimmed card that has a footer image URL.
        val footerImage = card.cardDesign.cardFooterImage
        val noImage = (footerImage.isNullOrEmpty())

        // First BARCODE_ID field that has a value. It decides whether footer taps can open the
        // enlarged barcode.
        val barcodeField = card.cardFieldsList.firstOrNull {
            it.fieldKey == CardFieldKeyEnum.BARCODE_ID.key && !it.fieldValue.isNullOrEmpty()
        }

        // Determine if footer-related views should be shown
        if (!isExpired && !noImage) {
            with(binding) {

                // --- FOOTER IMAGE ---
                imgFooter.visibility = View.VISIBLE
                // A footer image replaces the inline QR and barcode containers. bindBarcode may
                // have shown them during bindCardFields, which runs earlier.
                clFooterContainer.visibility = View.VISIBLE
                clHologramFooterTimerQrContainer.visibility = View.VISIBLE
                clBarcodeContainer.visibility = View.GONE
                clQrCodeContainer.visibility = View.GONE
                clExpired.visibility = View.GONE

                // Clearing the bitmap first keeps the previous card's footer out of view while
                // Glide loads. The FOOTER type selects the logo placeholder.
                imgFooter.setImageBitmap(null)
                loadImageWithGlide(
                    footerImage.toString(),
                    imgFooter,
                    card.cardId,
                    "FOOTER",
                    holder.dbHelper
                )

                // Show the footer QR button only when a barcode exists and no barcode container is shown
                imgFooterQrCode.visibility =
                    if (barcodeField != null && (clQrCodeContainer.visibility != View.VISIBLE && clBarcodeContainer.visibility != View.VISIBLE)) {
                        View.VISIBLE
                    } else View.INVISIBLE

                // Both code containers were set GONE just above, so the QR button is visible
                // exactly when barcodeField exists; otherwise INVISIBLE keeps its space. Tapping
                // the button, or the footer image when a barcode exists, sees a visible
                // clCardBody, so it opens the enlarged view and restarts its countdown.
                imgFooterQrCode.setOnClickListener {
                    toggleCardExpanded(holder, clCardBody)
                    startQrTimerAction(holder)
                }
                imgFooter.setOnClickListener {
                    barcodeField?.let {
                        toggleCardExpanded(holder, clCardBody)
                        startQrTimerAction(holder)
                    }
                }
            }
        } else {
            // Dimmed cards and cards without a footer image hide the footer. The QR button goes
            // INVISIBLE rather than GONE.
            binding.clFooterContainer.visibility = View.GONE
            binding.imgFooter.visibility = View.GONE
            binding.imgFooterQrCode.visibility = View.INVISIBLE
        }

        // --- LAYOUT PADDING & VISIBILITY ---
        when {
            // Padding depends on what is shown. A QR container hides the footer clock and pads 5
            // dp below; a barcode container keeps the clock with 5 dp above and below; otherwise
            // the row gets 15 dp above and below.
            binding.clQrCodeContainer.visibility == View.VISIBLE -> {
                binding.clFooterTimerContainer.visibility = View.GONE
                binding.clHologramFooterTimerQrContainer.setPadding(0, 0, 0, linePadding)
            }

            binding.clBarcodeContainer.visibility == View.VISIBLE -> {
                binding.clFooterTimerContainer.visibility = View.VISIBLE
                binding.clHologramFooterTimerQrContainer.setPadding(0, linePadding, 0, linePadding)
            }

            else -> {
                binding.clFooterTimerContainer.visibility = View.VISIBLE
                binding.clHologramFooterTimerQrContainer.setPadding(0, defaultPadding, 0, defaultPadding)
            }
        }
    }

    private fun bindHologram(holder: CardViewHolder, card: Card) {
        val ctx = holder.itemView.context
        val defaultPadding = UtilsNew.dpToPx(15, ctx)

        val binding = holder.binding
        val isExpired =
            card.expired.toBoolean() || !card.cardDesign.cardActive ||
                    UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // A hologram needs both the animation flag and the hologram flag, and an undimmed card.
        val hasHologram =
            card.cardDesign.cardAnimation && card.cardDesign.cardHologram && !isExpired

        // Stop existing animations
        val existing =
            binding.ivHologramAnimation.background as? AnimationDrawable
        // Frame animations left from the previous bind are stopped before their backgrounds are
        // replaced.
        existing?.stop()

        val existingW =
            binding.ivEnlargedHologramAnimation.background as? AnimationDrawable
        existingW?.stop()

        // Listeners are cleared, so that only the static-image path below adds tap handling.
        binding.ivHologramAnimation.setOnClickListener(null)
        binding.ivEnlargedHologramAnimation.setOnClickListener(null)

        when {
            hasHologram -> {
                binding.clHologramContainer.visibility = View.VISIBLE
                binding.clHologramFooterTimerQrContainer.visibility = View.VISIBLE
                binding.clQrCodeContainer.setPadding(0, defaultPadding, 0, 0)

                // With system animations enabled, the frames start at once on both views. With
                // them disabled, each view shows a static image that animates only after a tap.
                if (isAnimationEnabled()) {
                    binding.ivHologramAnimation.setBackgroundResource(R.drawable.hologram_animation)
                    binding.ivEnlargedHologramAnimation.setBackgroundResource(R.drawable.hologram_animation)
                    (binding.ivHologramAnimation.background as? AnimationDrawable)?.start()
                    (binding.ivEnlargedHologramAnimation.background as? AnimationDrawable)?.start()
                } else {
                    startHologramAnimation(holder, card, binding.ivHologramAnimation)
                    startHologramAnimation(holder, card, binding.ivEnlargedHologramAnimation)
                }
            }

            // No hologram but a visible QR container: the hologram row is hidden, and the QR
            // container gets 15 dp above and below.
            binding.clQrCodeContainer.visibility == View.VISIBLE -> {
                binding.clHologramContainer.visibility = View.GONE
                binding.clHologramFooterTimerQrContainer.visibility = View.GONE
                binding.clQrCodeContainer.setPadding(
                    0,
                    defaultPadding,
                    0,
                    defaultPadding
                )
            }

            // Barcode cards keep the hologram slot INVISIBLE so the row keeps its space. When
            // neither container is visible, the visibilities stay as earlier binders set them.
            binding.clBarcodeContainer.visibility == View.VISIBLE -> {
                binding.clHologramContainer.visibility = View.INVISIBLE
                binding.clHologramFooterTimerQrContainer.visibility = View.VISIBLE
            }
        }
    }

    // Sets a static hologram image that starts the animation when tapped
    private fun startHologramAnimation(holder: CardViewHolder, card: Card, imageView: ImageView) {
        imageView.setBackgroundResource(R.drawable.hologram_static)
        imageView.setOnClickListener { onHologramClick(holder, imageView, card, it) }
    }

    private fun onHologramClick(holder: CardViewHolder, imageView: ImageView, card: Card, view: View) {
        val position = holder.bindingPosition
        // Ignores taps from a holder that is no longer bound.
        if (position == RecyclerView.NO_POSITION) return

        val animation = imageView.background as? AnimationDrawable
        // Tapping a running animation stops it, restores the static image and hides the moving
        // circle. It then calls updateQrCode without forcing; with system animations still off,
        // that picks TOTP or a static image.
        if (animation != null && animation.isRunning) {
            animation.stop()
            imageView.setBackgroundResource(R.drawable.hologram_static)
            with(holder.binding.movableCircle) {
                visibility = View.GONE
                background = null
            }
            updateQrCode(differ.currentList, position, holder, false)
        } else {
            // Otherwise the circle and the hologram start and the QR refresh is forced.
            // bindHologram wires this tap only when cardAnimation is set, so a QR or Aztec card
            // always enters startQrRefreshLoop, which stops after 15 seconds.
            animateCardAnimation(holder, card, true)
            imageView.setBackgroundResource(R.drawable.hologram_animation)
            (imageView.background as? AnimationDrawable)?.start()
            updateQrCode(differ.currentList, position, holder, true)
        }
    }

    private fun bindCardLayout(
        holder: CardViewHolder, card: Card?
    ) {
        // A null or empty layout counts as the right layout. A value that matches neither CENTER
        // nor RIGHT hides both bodies.
        val layout = card?.cardDesign?.cardLayout
        val isCenterLayout = layout == CardLayoutType.CENTER.layout
        val isRightLayout =
            layout == CardLayoutType.RIGHT.layout || layout.isNullOrEmpty()
        with(holder.binding) {
            clCenterProfileCardBody.visibility = if (isCenterLayout) View.VISIBLE else View.GONE
            clRightProfileCardBody.visibility = if (isRightLayout) View.VISIBLE else View.GONE
        }
    }

    private fun bindLogo(holder: CardViewHolder, card: Card) {
        // Dims the logo further down. The title is aligned to the start when a logo URL is present
        // and centered otherwise.
        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // Set label alignment based on logo presence
        holder.binding.tvCardTitle.gravity = card.cardDesign.cardLogoUrl
            .takeIf { it.isNullOrEmpty().not() }
            ?.let { Gravity.START }
            ?: Gravity.CENTER

        val logoType = card.cardDesign.cardLogoType
        val logoUrl = card.cardDesign.cardLogoUrl

        // Only null values hide the logos here. An empty URL with a type continues and is handed
        // to Glide.
        if (logoUrl == null || logoType == null) {
            with(holder.binding) {
                imgCircleLogo.visibility = View.GONE
                imgRectangularLogo.visibility = View.GONE
            }
            return
        }
        // The logo download and database insert run in a new scope with no parent, so recycling
        // the holder does not cancel them. insertCardLogo launches its own IO coroutine inside
        // this one.
        CoroutineScope(Dispatchers.IO).launch {
            insertCardLogo(card, logoType, logoUrl, holder.dbHelper)
        }
        // Logo types must match these exact upper-case strings. Any other type leaves both logos
        // hidden and the title visible.
        val isCircle = logoType == "CIRCLE"
        val isRectangle = logoType == "RECTANGLE"

        with(holder.binding) {
            imgCircleLogo.visibility = View.GONE
            imgRectangularLogo.visibility = View.GONE
            tvCardTitle.visibility = View.VISIBLE

            // The return inside with exits bindLogo itself, because with is inline.
            if (!isCircle && !isRectangle) return

            val targetView = if (isCircle) imgCircleLogo else imgRectangularLogo
            targetView.visibility = View.VISIBLE
            targetView.alpha = if (isExpired) 0.5f else 1.0f

            // A rectangular logo hides the title. With a circular logo the title stays visible.
            if (isRectangle) {
                tvCardTitle.visibility = View.GONE
            }
            // logoType doubles as the cache key name inside CardLogoTarget, matching the name
            // insertCardLogo was given above.
            loadImageWithGlide(
                logoUrl, targetView, card.cardId, logoType, holder.dbHelper
            )
        }
    }

    private fun bindBanner(holder: CardViewHolder, card: Card) {
        val binding = holder.binding

        // --- 1. Normal Card Banner Values ---
        val normalText = card.cardDesign.bannerText?.takeIf { it.isNotEmpty() }
        // Empty banner strings count as missing, and missing colors use fixed literal fallbacks.
        val normalTextColor =
            card.cardDesign.bannerLabelColor?.takeIf { it.isNotEmpty() } ?: "#000000"
        val normalBgColor = card.cardDesign.bannerBgColor?.takeIf { it.isNotEmpty() } ?: "#FFFFFF"

        // --- 2. SSO Card Values ---
        val ssoText =
            card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.bannerText?.takeIf { it.isNotEmpty() }
        val ssoTextColor =
            card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.bannerLabelColor?.takeIf { it.isNotEmpty() }
                ?: "#000000"
        val ssoBgColor =
            card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.bannerBgColor?.takeIf { it.isNotEmpty() }
                ?: "#FFFFFF"
        // --- 3. Apply Banner Output Logic ---
        when {
            // Case A: SSO activated + ssoText
            !ssoText.isNullOrEmpty() &&
                    UtilsNew.isCardSSOActivated(card, holder.dbHelper) -> {

                // Case A needs both SSO banner text and an SSO-activated card. An SSO-activated
                // card without SSO text falls through to Case B when normal text exists.
                binding.tvCardStatus.apply {
                    text = ssoText.uppercase(Locale.getDefault())
                    visibility = View.VISIBLE
                    // An invalid non-empty banner colour string falls back to the default colour.
                    setTextColor(parseBannerColor(ssoTextColor, "#000000"))
                    setBackgroundColor(parseBannerColor(ssoBgColor, "#FFFFFF"))
                }
            }

            // Case B: Normal text
            !normalText.isNullOrEmpty() -> {
                binding.tvCardStatus.apply {
                    // Uppercased with the device's default locale, unlike the card type, which
                    // uses Locale.ROOT.
                    text = normalText.uppercase(Locale.getDefault())
                    visibility = View.VISIBLE
                    setTextColor(parseBannerColor(normalTextColor, "#000000"))
                    setBackgroundColor(parseBannerColor(normalBgColor, "#FFFFFF"))
                }
            }

            // Case C: Hide banner
            else -> {
                // Neither source has text, so the banner is hidden.
                binding.tvCardStatus.visibility = View.GONE
            }
        }
        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)
        // Only the expired flag, not the other dimming causes, chooses between the two icon rules
        // below.
        val hasImage = card.expired.toBoolean()
        val alpha = if (isExpired) 0.5f else 1.0f

        // Runs after bindFooter in bindCardHolder. For dimmed cards it sets the status overlay and
        // hides the code and footer containers, whatever was set before.
        if (isExpired) {
            with(binding) {
                profileImage.setImageBitmap(null)
                profileImageRight.setImageBitmap(null)
                profileImage.setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.profile_placeholder))
                profileImageRight.setImageDrawable(
                    ContextCompat.getDrawable(root.context, R.drawable.profile_placeholder)
                )

                imgQrCode.setImageBitmap(null)
                imgBarcode.setImageBitmap(null)
                imgFooter.setImageBitmap(null)

                profileImage.alpha = alpha
                profileImageRight.alpha = alpha
                profileImage.isClickable = false
                profileImageRight.isClickable = false
                clExpired.visibility = View.VISIBLE
                clQrCodeContainer.visibility = View.GONE
                clBarcodeContainer.visibility = View.GONE
                clFooterContainer.visibility = View.GONE

                // Cards with the expired flag show the deactivated icon when applyStatus is true
                // or the status text is Deactivated in any case, and the expired icon otherwise.
                // Inactive or SSO cards show the deactivated icon only when applyStatus is true,
                // and the inactive icon otherwise.
                if (hasImage) {
                    ivExpiredStatus.setImageResource(
                        if (card.cardDesign.cardStatus?.applyStatus == true ||
                            card.cardDesign.cardStatus?.statusText.equals("Deactivated", ignoreCase = true)
                        ) R.drawable.ic_card_deactivated
                        else R.drawable.ic_card_expired
                    )
                } else {
                    ivExpiredStatus.setImageResource(
                        if (card.cardDesign.cardStatus?.applyStatus == true) R.drawable.ic_card_deactivated
                        else R.drawable.ic_card_inactive
                    )
                }
            }
        } else {
            // Undimmed cards re-enable photo taps. The alpha of profileImageRight is set in
            // applyCardColors.
            with(binding) {
                profileImage.alpha = alpha
                clExpired.visibility = View.GONE
                profileImage.isClickable = true
                profileImageRight.isClickable = true
            }
        }

    }

    /**
     * Only IllegalArgumentException, which Color.parseColor throws for an unknown color, is
     * caught. The fallback is parsed without a guard, and every caller passes a literal.
     */
    private fun parseBannerColor(color: String, fallback: String): Int =
        try {
            Color.parseColor(color)
        } catch (_: IllegalArgumentException) {
            Color.parseColor(fallback)
        }

    private fun animateCardAnimation(
        holder: CardViewHolder, card: Card, animate: Boolean
    ) {
        val binding = holder.binding
        val ctx = binding.movableCircle.context

        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)
        // Animation runs when the design asks for it, system animations are on and the card is not
        // dimmed. It also runs when animate forces it from a hologram tap.
        val isAnimationAllowed = card.cardDesign.cardAnimation && isAnimationEnabled() && !isExpired

        // Only run animations if allowed or forced
        if (isAnimationAllowed || animate) {
            val colorString = card.cardDesign.cardAnimationColor
            // A blank color uses gray. An unparseable one is logged and also uses gray.
            val color = try {
                if (!colorString.isNullOrBlank()) Color.parseColor(colorString)
                else Color.GRAY
            } catch (e: Exception) {
                Timber.tag("CardDashboardAdapter")
                    .e(e, "Invalid animation color: $colorString")
                Color.GRAY
            }
            val lifecycleOwner =
                holder.itemView.context as? LifecycleOwner
            // lifecycleScope needs a LifecycleOwner context. Without one, the circle is left as it
            // is and nothing is launched.
            if (lifecycleOwner == null) {
                Timber.tag("CardDashboardAdapter")
                    .w("Context is not a LifecycleOwner. Skipping animation.")
                return
            }
            // The coroutine belongs to the context's lifecycle, so it is cancelled when that
            // lifecycle is destroyed, not when the holder is recycled.
            lifecycleOwner.lifecycleScope.launch {
                showCardBackground(binding, ctx, color)

            }
        } else {
            // Animation is not allowed, so the circle is cleared and hidden.
            with(binding.movableCircle) {
                clearAnimation()
                background = null
                visibility = View.GONE
            }

        }
    }

    private fun bindExpiration(holder: CardViewHolder, card: Card) {
        val binding = holder.binding
        val ctx = holder.itemView.context

        val rawDate = card.expirationDate.orEmpty()
        val rawFormat = card.expirationDateFormat
        // All three expiration views start hidden, so every early return leaves none of them
        // visible.
        binding.tvExpirationDate.visibility = View.GONE
        binding.clExpirationDateLeft.visibility = View.GONE
        binding.clExpirationDateRight.visibility = View.GONE

        if (rawDate.isBlank()) return

        // Conversion failures are logged and treated like a missing date.
        val formattedDate = try {
            DateFormats().convertIsoFormatToDateAsDateFormat(rawDate, rawFormat)
        } catch (e: Exception) {
            Timber.e(e, "Invalid expiration date format: $rawFormat")
            null
        }

        if (formattedDate.isNullOrBlank()) return

        binding.tvExpirationDate.apply {
            visibility = View.VISIBLE
            text = ctx.getString(
                R.string.expiration_date_format, formattedDate
            )
        }

        binding.tvExpirationValueLeft.text = formattedDate
        binding.tvExpirationValueRight.text = formattedDate

        // Counts fields whose key starts with the SEC key, ignoring case. Fields with null keys do
        // not count.
        val secFields =
            card.cardFieldsList.filter {
                it.fieldKey?.startsWith(CardFieldKeyEnum.SEC.key, ignoreCase = true) == true
            }

        // Show the left or the right expiration layout based on SEC count
        val hasManySecFields = secFields.size >= 3
        // Two SEC fields give the left layout, and three or more give the right one.
        // tvExpirationDate above is shown in both cases.
        binding.clExpirationDateLeft.visibility = if (hasManySecFields) View.GONE else View.VISIBLE
        binding.clExpirationDateRight.visibility = if (hasManySecFields) View.VISIBLE else View.GONE
    }

    private fun startCardRefresh(
        holder: CardViewHolder, card: Card
    ) {
        val binding = holder.binding
        val lifecycleOwner = holder.fragmentActivity

        // The unlock button is hidden on every bind, before the lifecycle check.
        binding.fabUnlock.visibility = View.GONE

        // Nothing is launched unless the activity is at least STARTED.
        if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        ) return

        // applyAccessInfoVisibility runs in the activity's lifecycleScope with the binding, the
        // holder and the card.
        lifecycleOwner.lifecycleScope.launch {
            applyAccessInfoVisibility(binding, holder, card)
        }
    }

    private fun setupFabListeners(holder: CardViewHolder) {
        val binding = holder.binding

        // Both listeners are replaced on every bind, and both read the holder's position at tap
        // time.
        binding.fabMore.setOnClickListener {
            onFabMoreClick(binding, holder, this, it)
        }

        binding.fabUnlock.setOnClickListener {
            onFabUnlockClick(holder, this, it)
        }
    }

    private fun onFabMoreClick(
        binding: DetailBinding,
        holder: CardViewHolder,
        adapter: CardDashboardAdapter,
        view: View
    ) {
        // Both buttons are hidden before the position check. onMoreClicked receives both of them.
        binding.fabMore.visibility = View.INVISIBLE
        binding.fabUnlock.visibility = View.GONE

        val position = holder.bindingPosition
        if (position == RecyclerView.NO_POSITION) return

        adapter.cardDashboardAdapterListener.onMoreClicked(position, binding.fabMore, binding.fabUnlock)
    }

    private fun onFabUnlockClick(holder: CardViewHolder, adapter: CardDashboardAdapter, it: View) {
        val position = holder.bindingPosition
        // Taps from an unbound holder are ignored.
        if (position == RecyclerView.NO_POSITION) return

        adapter.cardDashboardAdapterListener.onUnlockClicked(position)
    }

    private fun bindMediaList(holder: CardViewHolder, media: CardMedia?) {
        try {
            // Starts hidden and with no adapter, so a card without files shows nothing left over
            // from a previous card.
            val recyclerView = holder.binding.recycleMediaFile
            recyclerView.visibility = View.GONE
            recyclerView.adapter = null

            val files = media?.files
            if (!files.isNullOrEmpty()) {
                recyclerView.visibility = View.VISIBLE

                // The three-column grid layout manager is created once per RecyclerView and kept
                // across binds.
                if (recyclerView.layoutManager == null) {
                    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
                }

                // A new FileAdapter is made on every bind, with this adapter as its
                // ItemSelectedListener, so a tap on a file ends in onItemSelected.
                recyclerView.adapter = FileAdapter(
                    recyclerView.context, files.toMutableList(), this
                )
            }
        } catch (e: Exception) {
            // On any failure the list is hidden and its adapter removed.
            Timber.e(e, "Error setting media card")
            holder.binding.recycleMediaFile.apply {
                visibility = View.GONE
                adapter = null
            }
        }
    }

    private fun bindThumbnail(
        holder: CardViewHolder,
        thumbImage: String?,
        card: Card,
    ) {
        val binding = holder.binding
        val ctx = binding.root.context

        val defaultImage = R.drawable.profile_placeholder
        // All four profile views show the same image or the same placeholder.
        val imageViews = listOf(
            binding.profileImage,
            binding.profileImageRight,
            binding.ivEnlargedProfileView,
            binding.ivEnlargedBarcodeProfile
        )

        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // A thumbnail loads only for undimmed cards. Each view gets its own Glide request of type
        // PROFILE, which selects the profile placeholder and is the cache key name in
        // CardLogoTarget.
        if (!thumbImage.isNullOrEmpty() && !isExpired) {
            // Load actual profile image
            imageViews.forEach {
                if (!thumbImage.isNullOrEmpty()) {
                    loadImageWithGlide(
                        thumbImage, it, card.cardId, "PROFILE", holder.dbHelper
                    )
                } else {
                    setPlaceholderImage(it, ctx, defaultImage)
                }
            }

            // Click listener to toggle enlarged profile view or redirect
            setEnlargeClickListener(
                isExpired,
                thumbImage,
                this,
                holder,
                binding,
                if (binding.clCenterProfileCardBody.visibility == View.VISIBLE) binding.profileImage
                else binding.profileImageRight
            )

            // Hide moderation UI if image is present
            binding.tvUploadIdCardPhoto.visibility = View.GONE
            // Moderation labels are hidden once a photo exists. Only the image in the visible
            // layout body, chosen earlier by bindCardLayout, gets the enlarge listener.
            binding.tvUploadIdCardPhotoRight.visibility = View.GONE

        } else {
            // If no profile image and card active, show moderation if provided
            if (thumbImage.isNullOrEmpty() && card.cardDesign.cardActive && card.allowPhotoNavigation &&
                !UtilsNew.isCardSSOActivated(card, holder.dbHelper)
            ) {
                // Applies to an active card that has no photo, allows photo navigation and is not
                // SSO activated. It shows the moderation text, and both photos open the update
                // flow because the thumbnail is empty.
                setModerationText(card, binding, ctx)
                setEnlargeClickListener(
                    isExpired,
                    thumbImage,
                    this,
                    holder,
                    binding,
                    binding.profileImage
                )
                setEnlargeClickListener(
                    isExpired,
                    thumbImage,
                    this,
                    holder,
                    binding,
                    binding.profileImageRight
                )
                // Returning here keeps the moderation background that setModerationText set on
                // clProfileContainer.
                return
            } else {
                // Dimmed cards, and cards without a photo that cannot navigate to adding one, show
                // placeholders.
                imageViews.forEach {
                    setPlaceholderImage(it, ctx, defaultImage)

                }
            }
        }

        // Reset background
        binding.clProfileContainer.background = null
    }

    private fun setPlaceholderImage(view: ImageView, ctx: Context, defaultImage: Int) {
        view.apply {
            setImageBitmap(null)
            setImageDrawable(ContextCompat.getDrawable(ctx, defaultImage))
        }
    }

    private fun setEnlargeClickListener(
        isExpired: Boolean,
        thumbImage: String?,
        adapter: CardDashboardAdapter,
        holder: CardViewHolder,
        binding: DetailBinding,
        imageView: ImageView
    ) {
        // Dimmed cards get no listener.
        if (isExpired) return
        imageView.setOnClickListener {
            when {
                // The thumbnail captured at bind time decides the action. When it is empty, the
                // tap opens the update flow; otherwise the tap toggles between the card content
                // and the enlarged profile.
                thumbImage.isNullOrEmpty() -> {
                    adapter.cardDashboardAdapterListener.onUpdateCard(holder.bindingPosition)

                }

                else -> {
                    // The state is read at tap time, so each tap flips it: an open enlarged view
                    // returns to the card content, and the next tap opens it again.
                    val isVisible = binding.clEnlargedViewContainer.visibility == View.VISIBLE

                    with(binding) {
                        ivEnlargedSignatureRight.visibility = View.GONE
                        clCardContent.visibility = if (isVisible) View.VISIBLE else View.GONE
                        clEnlargedViewContainer.visibility = if (isVisible) View.GONE else View.VISIBLE
                        tvCloseEnlargedView.visibility = if (isVisible) View.GONE else View.VISIBLE
                        ivEnlargedProfileView.visibility = if (isVisible) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    private fun setModerationText(
        card: Card,
        binding: DetailBinding,
        ctx: Context,
    ) {
        val moderationText = card.cardDesign.moderationText
        when {
            // Non-empty moderation text is shown in both layouts over the moderation background.
            // Otherwise the labels are hidden and the background removed.
            !moderationText.isNullOrEmpty() -> {
                binding.tvUploadIdCardPhoto.apply {
                    text = moderationText
                    visibility = View.VISIBLE
                }
                binding.tvUploadIdCardPhotoRight.apply {
                    text = moderationText
                    visibility = View.VISIBLE
                }
                binding.clProfileContainer.setBackgroundColor(
                    ContextCompat.getColor(
                        ctx, R.color.moderation_background
                    )
                )
            }

            else -> {
                binding.clProfileContainer.background = null
                binding.tvUploadIdCardPhoto.visibility = View.GONE
                binding.tvUploadIdCardPhotoRight.visibility = View.GONE
            }
        }
    }

    private fun resetExpandedViews(holder: CardViewHolder) {
        val binding = holder.binding

        // Open overlays are closed through performClick, so their close listeners run their own
        // resets. For the barcode view this includes the brightness restore in toggleCardExpanded.
        if (binding.clBarcodeEnlargedView.visibility == View.VISIBLE) binding.tvCloseBarcodeView.performClick()
        if (binding.clEnlargedViewContainer.visibility == View.VISIBLE) binding.tvCloseEnlargedView.performClick()
        if (binding.ivEnlargedSignature.visibility == View.VISIBLE) binding.tvCloseSignatureView.performClick()
        // The additional section is collapsed directly. Rotation 360 is the collapsed arrow;
        // toggleAdditionalInfo uses 180 for the expanded one.
        if (binding.clAdditional.visibility == View.VISIBLE) {
            binding.imgArrowAdditional.rotation = 360f
            binding.tvAdditionalDetails.text = holder.binding.root.context.getString(R.string.additional_details)
            // The scroll is posted, so it runs after the current layout changes.
            binding.nestedScrollView.post {
                scrollToTop(binding)
            }
            binding.imgArrowAdditional.rotation = 360f
            binding.clAdditional.visibility = View.GONE
        }
    }

    private fun bindSignature(holder: CardViewHolder, card: Card) {
        val binding = holder.binding
        val ctx = binding.root.context

        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // Signature views are hidden for cards that need no signature and for dimmed cards. Both
        // branches return before any listener is wired.
        if (card.cardDesign.signature.not()) {
            listOf(
                binding.clSignature,
                binding.ivSignatureRight,
                binding.tvMissingSignatureRight,
                binding.tvMissingSignature
            ).forEach { it.visibility = View.GONE }
            return
        } else if (isExpired) {
            listOf(
                binding.clSignature,
                binding.ivSignatureRight,
                binding.tvMissingSignatureRight,
                binding.tvMissingSignature
            ).forEach { it.visibility = View.GONE }
            return
        } else if (holder.signatureRepository.isSignatureAvailable(
                ctx,
                card.cardId,
                card.cardTemplateId
            )
        ) {

            // Read errors from the file manager are logged and treated as a missing signature.
            val sigBitmap = runCatching {
                val sigFile = holder.signatureRepository.getExistingSignatureFile(
                    ctx,
                    card.cardId,
                    card.cardTemplateId
                )
                sigFile?.let {
                    holder.signatureRepository.loadBitmap(
                        it
                    )
                }
            }.onFailure { e ->
                Timber.tag("CardDashboardAdapter").e(e, "Error loading signature image")
            }.getOrNull()

            // The inline, right-side and right enlarged images receive the bitmap and are made
            // visible. ivEnlargedSignature only receives the bitmap, without a visibility change.
            if (sigBitmap != null) {
                // Show signature preview
                listOf(
                    binding.ivSignature,
                    binding.ivSignatureRight,
                    binding.ivEnlargedSignatureRight
                ).forEach {
                    it.apply {
                        setImageBitmap(sigBitmap)
                        visibility = View.VISIBLE
                    }
                }
                binding.ivEnlargedSignature.setImageBitmap(sigBitmap)
                listOf(
                    binding.tvMissingSignature,
                    binding.tvMissingSignatureRight
                ).forEach { it.visibility = View.GONE }
                binding.clSignature.visibility = View.VISIBLE
            } else {
                showMissingSignature(holder)
            }
        } else {
            showMissingSignature(holder)
        }

        // One-time click listeners
        if (!binding.ivSignature.hasOnClickListeners()) {
            // Wired only while ivSignature has no listener, so a recycled holder keeps its first
            // listeners. Those listeners capture this same holder object, so they still refer to
            // it for later cards.
            binding.ivSignature.setOnClickListener { showSignatureView(binding, it) }
            binding.tvCloseSignatureView.setOnClickListener { hideSignatureView(binding, it) }
            binding.ivSignatureRight.setOnClickListener { showEnlargedView(binding, it) }
            listOf(binding.tvMissingSignature, binding.tvMissingSignatureRight).forEach {
                it.setOnClickListener { v -> onSignatureClick(holder, this, v) }
            }
        }

        // Adjust visibility per layout
        val isCenterLayout = card.cardDesign.cardLayout == CardLayoutType.CENTER.layout
        // The layout decides clSignature last. It is visible for a center layout even when the
        // signature is missing, and hidden otherwise, overriding the value set above.
        binding.clSignature.visibility = if (isCenterLayout) View.VISIBLE else View.GONE
    }

    private fun scrollToTop(binding: DetailBinding) {
        binding.nestedScrollView.smoothScrollTo(0, 0)
    }

    /**
     * Tapping the inline signature swaps it for the enlarged one, and hideSignatureView swaps them
     * back.
     */
    private fun showSignatureView(binding: DetailBinding, v: View) {
        binding.tvCloseSignatureView.visibility = View.VISIBLE
        binding.ivSignature.visibility = View.GONE
        binding.ivEnlargedSignature.visibility = View.VISIBLE
        binding.ivEnlargedProfileView.visibility = View.GONE
    }

    // --- QR Generation Helper ---

    /**
     * Generates a QR code bitmap.
     *
     * @param data The data string to encode in the QR code
     * @param level Error correction level (default: L)
     * @return Bitmap representation of the QR code
     */
    @Throws(WriterException::class)
    private fun generateQr(
        data: String, level: ErrorCorrectionLevel = ErrorCorrectionLevel.L
    ): Bitmap {
        // require runs before the try, so blank data such as a single space escapes as
        // IllegalArgumentException instead of WriterException.
        require(!data.isBlank()) { "QR code content cannot be blank" }

        return try {
            // Argument failures and any other exception from the renderer are logged and rethrown
            // as WriterException carrying the original message.
            BarcodeRenderer.encode(
                data, BarcodeFormat.QR_CODE, level
            )
        } catch (e: IllegalArgumentException) {
            Timber.tag("CardDashboardAdapter").e(e, "Invalid input for QR code generation")
            throw WriterException("Invalid input: ${e.message}")
        } catch (e: Exception) {
            Timber.tag("CardDashboardAdapter")
                .e(e, "Unexpected error during QR code generation")
            throw WriterException("QR code generation failed: ${e.message}")
        }
    }

    private fun hideSignatureView(binding: DetailBinding, v: View) {
        binding.tvCloseSignatureView.visibility = View.GONE
        binding.ivSignature.visibility = View.VISIBLE
        binding.ivEnlargedSignature.visibility = View.GONE
    }

    private suspend fun loadPlaceholderDrawable(context: Context, drawableId: Int): Drawable? =
        withContext(Dispatchers.IO) {
            // The drawable lookup runs on Dispatchers.IO, and the caller resumes on its own
            // dispatcher.
            ContextCompat.getDrawable(context, drawableId)
        }

    /**
     * Opened from the right-side signature image. It shows the enlarged signature inside the full
     * enlarged container.
     */
    private fun showEnlargedView(binding: DetailBinding, view: View) {
        binding.tvCloseEnlargedView.visibility = View.VISIBLE
        binding.clCardContent.visibility = View.GONE
        binding.clEnlargedViewContainer.visibility = View.VISIBLE
        binding.ivEnlargedSignatureRight.visibility = View.VISIBLE
        binding.ivEnlargedProfileView.visibility = View.GONE
    }

    private fun isAnimationEnabled(): Boolean {
        return try {
            // An ANIMATOR_DURATION_SCALE of 0 means system animations are off. A missing setting
            // counts as enabled.
            Settings.Global.getFloat(
                Id123Application.getAppContext()!!.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE
            ) != 0f
        } catch (e: SettingNotFoundException) {
            true
        }
    }

    private fun onSignatureClick(
        holder: CardViewHolder, adapter: CardDashboardAdapter, view: View
    ) {
        // Ignores taps from an unbound holder.
        if (holder.bindingPosition != RecyclerView.NO_POSITION) {
            adapter.cardDashboardAdapterListener.onAddSignature(holder.bindingPosition)
        }
    }

    private fun isDeviceLimitExceeded(card: Card?): Boolean {
        // Early return if any required property is missing
        if (card == null) return false
        val design = card.cardDesign ?: return false
        val actionInfo = design.cardActionInfo ?: return false

        // True only for an inactive design whose first activation entry has a link containing the
        // device-limit message, compared case-sensitively.
        val activationList = actionInfo.cardActivationInfo

        // Check for deactivated state and a device limit link in the first activation entry
        return !design.cardActive && activationList?.isNotEmpty() == true && activationList[0].link?.contains(
            CardActivationEnum.DEVICE_LIMIT_EXCEEDED.message, ignoreCase = false
        ) == true
    }

    private fun showActivationMessage(
        binding: DetailBinding,
        description: String?,
        text: String?,
        hasLink: Boolean,
    ) {
        // The prompt container is always shown here. An empty text hides tvActivate.
        binding.clActivate.visibility = View.VISIBLE
        binding.tvActivateMessage.text = description.orEmpty()
        binding.tvActivate.text = text.orEmpty()
        binding.tvActivate.visibility =
            if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.imgArrowActivate.visibility =
            if (hasLink) View.VISIBLE else View.GONE
        val ctx = binding.root.context
        val defaultPadding = UtilsNew.dpToPx(20, ctx)
        val linePadding = UtilsNew.dpToPx(5, ctx)


        when {
            // With a button text the message has no padding. Without one it gets 20 dp on both
            // sides and 5 dp above and below.
            text.isNullOrEmpty().not() -> {
                binding.tvActivateMessage.setPadding(0, 0, 0, 0)
            }

            else -> {
                binding.tvActivateMessage.setPadding(
                    defaultPadding, linePadding, defaultPadding, linePadding
                )
            }

        }
    }

    private fun loadImageWithGlide(
        imageSource: String,
        imageView: ImageView,
        cardId: String,
        type: String,
        dbHelper: DatabaseHelperDashBoardInfo
    ) {
        try {
            // PROFILE requests use the profile placeholder, and every other type uses the logo
            // placeholder.
            val fallbackImage = when (type) {
                "PROFILE" -> R.drawable.profile_placeholder
                else -> R.drawable.logo_placeholder
            }

            // The tag records the source, so CardLogoTarget applies a result only while the tag
            // still equals this source.
            imageView.tag = imageSource

            // Clear any previous Glide request for this ImageView
            Glide.with(imageView.context).clear(imageView)

            // Results go to a CardLogoTarget. It sets the drawable and passes cardId and type as
            // the cache key to the database paths.
            Glide.with(imageView.context).load(imageSource).placeholder(fallbackImage)
                .error(fallbackImage)

                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                .skipMemoryCache(false)
                .into(
                    CardLogoTarget(
                        imageView, imageSource, dbHelper, cardId, type, this, fallbackImage
                    )
                )

        } catch (e: Exception) {
            Timber.tag("CardDashboardAdapter").e(e, "Unexpected error in image loading")
        }
    }

    // Reads the cached card logo from the database and applies it on the main thread
    private suspend fun applyCachedCardLogo(
        imageView: ImageView,
        dbHelper: DatabaseHelperDashBoardInfo,
        cardId: String,
        type: String?,
        fallbackImage: Int,
        imageSource: String?
    ) {
        // Runs on the caller's dispatcher, which is IO in both shown callers. setImageIfTagMatches
        // receives the bytes, possibly null, on Main.
        val logoBytes = dbHelper.getCardLogoByteArray(cardId, type)
        withContext(Dispatchers.Main) {
            setImageIfTagMatches(imageView, imageSource, logoBytes, fallbackImage)
        }
    }

    // Sets up the underlined toggle that shows or hides the barcode value
    private fun setupBarcodeValueToggle(holder: CardViewHolder, barcodeType: String?) {
        val ctx = holder.itemView.context
        val showText = ctx.getString(R.string.show_barcode_value)
        val hideText = ctx.getString(R.string.hide_barcode_value)

        // QR and Aztec values toggle ivEnlargedQrCode, and other types toggle ivEnlargedBarcode.
        val isQrOrAztec = barcodeType == BarcodeType.QR.type || barcodeType == BarcodeType.AZTEC.type

        with(holder.binding) {
            // Every bind resets the label to the show text, and the lambda captures the type
            // decided here.
            tvBarcodeValueToggle.text = createUnderlinedText(showText)
            tvBarcodeValueToggle.setOnClickListener {
                toggleBarcodeValue(this, isQrOrAztec, hideText, showText, it)
            }
        }
    }

    // Sets up the toggle of the additional card details (clAdditional)
    private fun setupAdditionalInfoToggle(
        holder: CardViewHolder, card: Card, cardFieldModelList: List<CardFieldModel>
    ) {
        val binding = holder.binding
        // The listener is replaced on every bind and captures the current card and its additional
        // field list.
        binding.clAdditionalCardDetails.setOnClickListener {
            toggleAdditionalInfo(binding, this, holder, card, cardFieldModelList, it)
        }

    }

    // --- UI Helpers ---

    /**
     * Returns [text] with an underline span over its whole length.
     */
    private fun createUnderlinedText(text: String): SpannableString {
        return SpannableString(text).apply {
            setSpan(UnderlineSpan(), 0, text.length, 0)
        }
    }

    // Expands or collapses the additional card details and announces the new state
    private fun toggleAdditionalInfo(
        binding: DetailBinding,
        adapter: CardDashboardAdapter,
        holder: CardViewHolder,
        card: Card,
        cardFieldModelList: List<CardFieldModel>,
        view: View
    ) {
        val isVisible = binding.clAdditional.visibility == View.VISIBLE
        val ctx = binding.root.context

        when {
            // Collapsing resets the label and the arrow and scrolls to the top.
            isVisible -> {
                binding.tvAdditionalDetails.text = ctx.getString(R.string.additional_details)
                binding.nestedScrollView.smoothScrollTo(0, 0)
                binding.imgArrowAdditional.rotation = 360f
                binding.clAdditional.visibility = View.GONE
            }


            else -> {
                binding.tvAdditionalDetails.text = ctx.getString(R.string.hide_additional_details)
                binding.imgArrowAdditional.rotation = 180f

                // Each expansion builds a new layout manager and a new CardFieldAdapter, and binds
                // the media again through bindMediaList.
                binding.clAdditional.visibility = View.VISIBLE
                // Show the fields in a vertical list

                binding.recycleAdditionalInfo.apply {
                    layoutManager = LinearLayoutManager(ctx)
                    val adapter = CardFieldAdapter()
                    adapter.submitList(cardFieldModelList)
                    setAdapter(adapter)
                    visibility = View.VISIBLE
                }

                adapter.bindMediaList(holder, card.cardMedia)
            }
        }

        // --- Accessibility announcement ---
        val state = if (binding.clAdditional.visibility == View.VISIBLE) {
            ctx.getString(R.string.expanded)
        } else {
            ctx.getString(R.string.collapsed)
        }

        // Announces the label just set, followed by the new state. For example, after opening it
        // speaks the hide label followed by expanded.
        binding.clAdditionalCardDetails.announceForAccessibility("${binding.tvAdditionalDetails.text} $state")
    }

    // Toggles the barcode value text and updates the underlined toggle label
    private fun toggleBarcodeValue(
        binding: DetailBinding,
        isQrOrAztec: Boolean,
        hideText: String,
        showText: String,
        view: View
    ) {
        // One tap flips between the image and the value text. On a QR card with the text hidden, a
        // tap shows the text, makes the QR image INVISIBLE so it keeps its space, and sets the
        // hide label. The next tap reverses all three.
        val isVisible = binding.tvShowBarcodeValue.visibility == View.VISIBLE

        // visibility of the text itself
        binding.tvShowBarcodeValue.visibility = if (isVisible) View.GONE else View.VISIBLE

        if (isQrOrAztec) {
            binding.ivEnlargedQrCode.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            binding.ivEnlargedBarcode.visibility = View.GONE

        } else {

            binding.ivEnlargedBarcode.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            binding.ivEnlargedQrCode.visibility = View.GONE
        }
        // update text label
        binding.tvBarcodeValueToggle.text = createUnderlinedText(if (isVisible) showText else hideText)
    }


    internal fun toggleCardExpanded(
        holder: CardViewHolder, view: View
    ) {
        // Every caller passes clCardBody, so a visible body means the card is collapsed and this
        // call expands the barcode view.
        if (view.visibility == View.VISIBLE) {
            val ctx = holder.binding.root.context
            // Show the enlarged barcode view with raised brightness
            screenBrightness = UtilsNew.getScreenBrightness(activity)
            // Brightness below 0.5 is raised to 0.5. For example, 0.3 becomes 0.5 and is restored
            // to 0.3 on collapse, while 0.8 is left alone both ways.
            if (screenBrightness < 0.50f) {
                UtilsNew.setScreenBrightness(
                    activity, 0.50f
                )
            }
            // Hides the body, the additional section, the hologram row and the footer. It also
            // resets the additional toggle, so it reads collapsed when the body returns.
            holder.binding.clCardBody.visibility = View.GONE
            holder.binding.clAdditional.visibility = View.GONE
            holder.binding.clHologramFooterTimerQrContainer.visibility = View.GONE
            holder.binding.clCardFooter.visibility = View.GONE
            holder.binding.nestedScrollView.smoothScrollTo(0, 0)
            holder.binding.imgArrowAdditional.rotation = 360f
            holder.binding.tvAdditionalDetails.text = ctx.getString(R.string.additional_details)
            holder.binding.clBarcodeEnlargedView.visibility = View.VISIBLE

        } else {
            // Return to the card body and restore brightness
            if (screenBrightness < 0.50f) {
                // Brightness is restored only when it was raised. resetLayoutParameters runs in
                // either case.
                UtilsNew.setScreenBrightness(
                    activity, screenBrightness
                )
            }
            UtilsNew.resetLayoutParameters(activity)

            // Resets the value toggle: the text is hidden, the enlarged image for the visible
            // container is shown, and the label reads the show text again.
            holder.binding.ivEnlargedBarcode.visibility = View.VISIBLE
            holder.binding.tvShowBarcodeValue.visibility = View.GONE
            (if (holder.binding.clBarcodeContainer.visibility == View.VISIBLE) holder.binding.ivEnlargedBarcode
            else holder.binding.ivEnlargedQrCode).visibility = View.VISIBLE
            holder.binding.tvBarcodeValueToggle.text =
                UtilsNew.getUnderlinedText(holder.binding.root.context.getString(R.string.show_barcode_value))
            holder.binding.clCardBody.visibility = View.VISIBLE
            holder.binding.clHologramFooterTimerQrContainer.visibility = View.VISIBLE
            holder.binding.clCardFooter.visibility = View.VISIBLE
            holder.binding.clBarcodeEnlargedView.visibility = View.GONE
        }
    }

    // Restarts the timer of the enlarged barcode view
    private fun startQrTimerAction(holder: CardViewHolder) {
        // A new CardCountdownTimer of 30,000 ms with 100 ms ticks replaces any running one.
        holder.enlargeTimer?.cancel()
        holder.enlargeTimer = CardCountdownTimer(30000L, 100L, holder, this)
        holder.enlargeTimer?.start()
    }

    private fun showMissingSignature(holder: CardViewHolder) {
        val binding = holder.binding
        binding.ivSignature.visibility = View.GONE
        binding.ivSignatureRight.visibility = View.GONE
        binding.ivEnlargedSignature.visibility = View.GONE
        binding.ivEnlargedSignatureRight.visibility = View.GONE
        binding.tvMissingSignature.visibility = View.VISIBLE
        binding.tvMissingSignatureRight.visibility = View.VISIBLE
    }

    private fun resetCardViews(holder: CardViewHolder) {
        val binding = holder.binding
        val ctx = binding.root.context
        val placeholder = ContextCompat.getDrawable(ctx, R.drawable.profile_placeholder)

        // Stops the previous card's enlarge countdown. The clock timer is handled later, in
        // bindCardHolder.
        holder.enlargeTimer?.cancel()
        holder.enlargeTimer = null

        // Bitmaps of the previous card are dropped before placeholders are set, so a recycled
        // holder starts without that card's images.
        listOf(
            binding.imgCircleLogo, binding.imgRectangularLogo, binding.ivSignature,
            binding.ivSignatureRight, binding.imgQrCode, binding.imgBarcode, binding.imgFooter,
            binding.profileImage, binding.profileImageRight, binding.ivEnlargedProfileView,
            binding.ivEnlargedBarcodeProfile
        ).forEach { it.setImageBitmap(null) }
        binding.profileImage.setImageDrawable(placeholder)
        binding.profileImageRight.setImageDrawable(placeholder)
        binding.ivEnlargedBarcodeProfile.setImageDrawable(placeholder)

        binding.movableCircle.visibility = View.GONE
        binding.movableCircle.background = null
        // Resource 0 removes the hologram backgrounds.
        binding.ivHologramAnimation.setBackgroundResource(0)
        binding.ivEnlargedHologramAnimation.setBackgroundResource(0)

        listOf(
            binding.tvUserName, binding.tvUserNameLeft, binding.tvUserRole, binding.tvUserRoleRight,
            binding.tvActivateMessage, binding.tvActivate, binding.tvCardStatus, binding.tvExpirationDate,
            binding.tvExpirationValueLeft, binding.tvExpirationValueRight, binding.tvEnlargedProfileName
        ).forEach { it.text = "" }

        // Every optional view starts hidden, and each binder then shows what its card needs.
        listOf(
            binding.tvCardTitle, binding.tvExpirationDate, binding.imgCircleLogo, binding.imgRectangularLogo,
            binding.clQrCodeContainer, binding.clBarcodeContainer, binding.clFooterContainer,
            binding.tvCardStatus, binding.clExpired, binding.clAdditional, binding.clAdditionalCardDetails,
            binding.recycleFrontFields, binding.recycleAdditionalInfo, binding.recycleMediaFile,
            binding.clActivate, binding.clHologramFooterTimerQrContainer, binding.clFooterTimerContainer,
            binding.clEnlargedViewContainer, binding.clBarcodeEnlargedView, binding.tvCloseEnlargedView,
            binding.tvCloseSignatureView, binding.ivSignature, binding.ivSignatureRight, binding.imgQrCode,
            binding.imgBarcode, binding.imgFooter
        ).filterNotNull().forEach { it.visibility = View.GONE }

        // The countdown is reset to zero progress, its default tint and the two-digit zero text.
        with(binding.countdown) {
            progressBar.progress = 0
            progressBar.progressTintList = null
            regularText.text = "00"
        }

        // The card body and content start visible, so a holder recycled while expanded shows the
        // collapsed card.
        binding.clCardBody.visibility = View.VISIBLE
        binding.clCardContent.visibility = View.VISIBLE
        binding.imgArrowAdditional.rotation = 360f
        binding.tvAdditionalDetails.text = ctx.getString(R.string.additional_details)
    }

    private fun bindBarcode(holder: CardViewHolder, card: Card, field: CardFields, position: Int) {
        val binding = holder.binding
        val isExpired = card.expired.toBoolean() || !card.cardDesign.cardActive ||
                UtilsNew.isCardSSOActivated(card, holder.dbHelper)

        // Both code containers and all code images start hidden and empty, and the hologram row
        // starts visible.
        binding.clQrCodeContainer.visibility = View.GONE
        binding.clBarcodeContainer.visibility = View.GONE
        binding.clFooterContainer.visibility = View.GONE
        binding.clExpired.visibility = View.GONE
        binding.clHologramFooterTimerQrContainer.visibility = View.VISIBLE
        binding.imgQrCode.setImageBitmap(null)
        binding.imgBarcode.setImageBitmap(null)
        binding.imgFooter.setImageBitmap(null)
        binding.ivEnlargedBarcode.setImageBitmap(null)
        binding.ivEnlargedQrCode.setImageBitmap(null)
        binding.imgQrCode.visibility = View.GONE
        binding.imgBarcode.visibility = View.GONE
        binding.ivEnlargedBarcode.visibility = View.GONE
        binding.ivEnlargedQrCode.visibility = View.GONE

        // Dimmed cards show the status overlay and no code.
        if (isExpired) {
            binding.clExpired.visibility = View.VISIBLE
            binding.clHologramFooterTimerQrContainer.visibility = View.GONE
            return
        }

        val fieldValue = field.fieldValue.orEmpty()
        val barcodeType = card.barcodeType.orEmpty()

        // Nothing is drawn when either the type or the value is empty.
        if (barcodeType.isNotEmpty() && fieldValue.isNotEmpty()) {
            if (barcodeType == BarcodeType.QR.type || barcodeType == BarcodeType.AZTEC.type) {
                // updateQrCode cancels the previous job, clears both QR images and launches the
                // asynchronous job. The level-M image below is then encoded and set synchronously,
                // right after.
                updateQrCode(differ.currentList, position, holder, false)
                // The barcode is generated on the main thread; a generator error is logged and
                // leaves the image empty.
                val bitmap = try {
                    BarcodeRenderer.encode(
                        fieldValue, BarcodeRenderer.parseFormat(barcodeType), ErrorCorrectionLevel.M
                    )
                } catch (e: Exception) {
                    Timber.tag("CardDashboardAdapter").e(e, "Barcode generation failed")
                    null
                }
                binding.imgQrCode.setImageBitmap(bitmap)
                binding.ivEnlargedQrCode.setImageBitmap(bitmap)
                binding.clQrCodeContainer.visibility = View.VISIBLE
                binding.imgQrCode.visibility = View.VISIBLE
                binding.ivEnlargedQrCode.visibility = View.VISIBLE
                binding.ivEnlargedBarcode.visibility = View.GONE
            } else if (barcodeType == BarcodeType.CODE39.type || barcodeType == BarcodeType.CODE128.type ||
                barcodeType == BarcodeType.PDF417.type
            ) {
                // CODE39, CODE128 and PDF417 fill the barcode container. Any other type leaves
                // both containers hidden, while the value text and listeners below are still set.
                val bitmap = try {
                    BarcodeRenderer.encode(
                        fieldValue, BarcodeRenderer.parseFormat(barcodeType), ErrorCorrectionLevel.M
                    )
                } catch (e: Exception) {
                    Timber.tag("CardDashboardAdapter").e(e, "Barcode generation failed")
                    null
                }
                binding.imgBarcode.setImageBitmap(bitmap)
                binding.ivEnlargedBarcode.setImageBitmap(bitmap)
                binding.ivEnlargedQrCode.visibility = View.GONE
                binding.clBarcodeContainer.visibility = View.VISIBLE
                binding.imgBarcode.visibility = View.VISIBLE
                binding.ivEnlargedBarcode.visibility = View.VISIBLE
            }
            setupBarcodeValueToggle(holder, barcodeType)
            binding.tvShowBarcodeValue.text = fieldValue

            // Tapping either inline code opens the enlarged view and starts its countdown. Tapping
            // the close text or either enlarged image collapses the view and stops the countdown.
            binding.imgQrCode.setOnClickListener {
                toggleCardExpanded(holder, binding.clCardBody)
                startQrTimerAction(holder)
            }
            binding.imgBarcode.setOnClickListener {
                toggleCardExpanded(holder, binding.clCardBody)
                startQrTimerAction(holder)
            }
            binding.tvCloseBarcodeView.setOnClickListener {
                toggleCardExpanded(holder, binding.clCardBody)
                holder.enlargeTimer?.cancel()
            }
            binding.ivEnlargedBarcode.setOnClickListener {
                toggleCardExpanded(holder, binding.clCardBody)
                holder.enlargeTimer?.cancel()
            }
            binding.ivEnlargedQrCode.setOnClickListener {
                toggleCardExpanded(holder, binding.clCardBody)
                holder.enlargeTimer?.cancel()
            }
        }
    }

    /**
     * Update QR code for given card with optional animation.
     *
     * This function determines whether to show a static QR code, a TOTP QR code
     * or an animated QR code based on animation settings and card design properties.
     *
     * @param cards List of all cards
     * @param position Position of the card in the list
     * @param holder ViewHolder containing UI references
     * @param animate Force animation even if disabled in settings
     */
    private fun updateQrCode(
        cards: List<Card>,
        position: Int,
        holder: CardViewHolder,
        animate: Boolean
    ) {
        // getOrNull returns null, ending the call, for NO_POSITION or an index outside the list.
        val card = cards.getOrNull(position) ?: return
        // Unlike animateCardAnimation, this method throws IllegalStateException when the context
        // is not a LifecycleOwner.
        val context = holder.itemView.context

        // Ensure we have a LifecycleOwner context for safe coroutine scoping
        val lifecycleOwner = context as? LifecycleOwner
            ?: throw IllegalStateException("Context must implement LifecycleOwner")

        // Use lifecycle scope instead of global scope
        val scope: CoroutineScope = lifecycleOwner.lifecycleScope

        // Weak reference to holder to avoid memory leaks
        val weakHolder = WeakReference(holder)

        // Extract QR data string from the card
        val qrData = card.cardFieldsList
            .find { it.fieldKey == CardFieldKeyEnum.BARCODE_ID.key }?.fieldValue.orEmpty()

        // Cancel any existing QR generation job
        holder.boundJob?.cancel()

        // Clear current QR images
        holder.binding.imgQrCode.setImageBitmap(null)
        // The job and both images are reset before the type check, so non-QR cards also end with
        // no QR job.
        holder.binding.ivEnlargedQrCode.setImageBitmap(null)

        val barcodeType = card.barcodeType

        // Only handle QR or Aztec codes
        if (barcodeType != BarcodeType.QR.type && barcodeType != BarcodeType.AZTEC.type) {
            Timber.tag("CardDashboardAdapter")
                .d("Skipping QR update as barcode type is not QR or AZTEC")
            return
        }

        // Decide between animated refresh, TOTP or static QR
        if (card.cardDesign.cardAnimation && (isAnimationEnabled() || animate)) {
            // The refresh loop is chosen when the design animates and either system animations are
            // on or animate forces it. Otherwise TOTP is used when enabled with details, and a
            // single static image when not. For example, cardAnimation true with system animations
            // off and animate false goes to TOTP or static.
            startQrRefreshLoop(
                holder, scope, this, qrData, animate, weakHolder, position
            )
        } else {
            val barcode = card.barcodeDetails
            if (barcode?.totpEnabled == true && barcode.totpDetails != null) {
                startTotpUpdates(holder, scope, weakHolder, position, barcode)
            } else {
                // With a blank qrData, generateQr fails its require check; the error is caught and
                // logged, and applyBitmapOrReset receives null.
                launchStaticQrGeneration(holder, scope, qrData, weakHolder, position)
            }
        }
    }

    /**
     * Ensure the weak holder is still bound to the expected position.
     *
     * @param weak Weak reference to CardViewHolder.
     * @param pos Expected adapter position.
     * @return True if the holder still has the same binding position.
     */
    private fun checkBoundPosition(weak: WeakReference<CardViewHolder>, pos: Int): Boolean {
        // A collected holder, or one now bound elsewhere, makes the calling loop stop.
        val holder = weak.get() ?: return false
        return holder.bindingPosition == pos
    }

    /**
     * Handles animated & continuously refreshed QR rendering.
     *
     * The QR code alternates between higher & lower ECC levels every second while the
     * holder stays bound. When the animation is forced, it stops after 15 seconds.
     *
     * @param holder CardViewHolder
     * @param scope Coroutine scope
     * @param adapter Adapter reference
     * @param qrData String content for QR
     * @param animate Force animation even if disabled
     * @param weakHolder Weak reference to holder for safe UI updates
     * @param position Expected position of the holder
     */
    private fun startQrRefreshLoop(
        holder: CardViewHolder,
        scope: CoroutineScope,
        adapter: CardDashboardAdapter,
        qrData: String,
        animate: Boolean,
        weakHolder: WeakReference<CardViewHolder>,
        position: Int
    ) {
        // The refresh runs on Dispatchers.Default and replaces boundJob.
        holder.boundJob = scope.launch(Dispatchers.Default) {
            val start = System.currentTimeMillis()
            var toggle = true

            try {
                // Passes start one second apart, with levels M, L, M and so on. A blank qrData
                // fails every pass and is only logged. When the animation is forced, the check
                // after each delay breaks the loop once 15,000 ms have passed, which is after
                // about fifteen images.
                while (isActive && checkBoundPosition(weakHolder, position)) {

                    // Toggle between two ECC levels for subtle visual refresh
                    val eccLevel = if (toggle) ErrorCorrectionLevel.M else ErrorCorrectionLevel.L
                    toggle = !toggle

                    val bmp = try {
                        generateQr(qrData, eccLevel)
                    } catch (e: WriterException) {
                        Timber.tag("CardDashboardAdapter").e(e, "QR generation failed")
                        null
                    } catch (e: IllegalArgumentException) {
                        Timber.tag("CardDashboardAdapter").e(e, "QR generation failed")
                        null
                    }

                    // Update UI safely if bitmap is available
                    bmp?.let {
                        withContext(Dispatchers.Main) {
                            setBitmapOnHolder(
                                weakHolder, position, it
                            )
                        }
                    }

                    delay(1000L)

                    // A forced animation stops after 15 seconds
                    if (animate && System.currentTimeMillis() - start >= 15_000L) {
                        withContext(Dispatchers.Main) {
                            clearCardBackground(weakHolder, position)
                        }
                        // Breaking out of the loop still runs the finally block, so
                        // resetCardHolder follows clearCardBackground.
                        break
                    }
                }

            } catch (c: CancellationException) {
                Timber.tag("CardDashboardAdapter").d("QR Updater job cancelled")
            } finally {
                // resetCardHolder runs on Main with the launch position after the loop exits
                // normally, including the forced-timeout break.
                withContext(Dispatchers.Main) {
                    resetCardHolder(
                        weakHolder, position
                    )
                }
            }

        }
    }

    /**
     * Counts the differ's current list, not the cards snapshot.
     */
    override fun getItemCount(): Int = differ.currentList.size

    /**
     * The stable id is the cardId hash code widened to Long, so two cards whose ids share a hash
     * code also share an id.
     */
    override fun getItemId(position: Int): Long = differ.currentList[position].cardId.hashCode().toLong()

    fun syncCard(position: Int, card: Card) {
        try {
            // Returns without any change when there is no offline design or offline template.
            val offlineDesign = card.cardDesign.offlineCardSettings.offlineCardDesign
                ?: return
            val offlineCardTemplate = offlineDesign.offlineCardTemplate ?: return

            // The card is copied with its design fields replaced by the offline template's values.
            // The offline settings keep their own activation list.
            val updatedCard = card.copy(
                cardDesign = card.cardDesign.copy(
                    bannerText = offlineCardTemplate.bannerText,
                    cardActive = offlineCardTemplate.cardActive,

                    cardAnimation = offlineCardTemplate.cardAnimation,
                    cardTint = offlineCardTemplate.cardTint,
                    cardBodyviewLabelColor = offlineCardTemplate.cardBodyviewLabelColor,
                    cardBgColor = offlineCardTemplate.cardBgColor,
                    cardBodyviewBgColor = offlineCardTemplate.cardBodyviewBgColor,
                    bannerLabelColor = offlineCardTemplate.bannerLabelColor,
                    bannerBgColor = offlineCardTemplate.bannerBgColor,
                    cardLabelColor = offlineCardTemplate.cardLabelColor,
                    underModeration = offlineCardTemplate.underModeration,

                    signature = offlineCardTemplate.signature,
                    offlineCardSettings = card.cardDesign.offlineCardSettings.copy(
                        cardActivationInfoList = card.cardDesign.offlineCardSettings.cardActivationInfoList
                    ),
                )
            )
            // The list is copied, the item replaced and the copy submitted; an index outside the
            // list throws, and the exception is only logged. notifyItemChanged passes the card as
            // a payload. Only the two-argument onBindViewHolder is overridden, so the row is fully
            // rebound.
            val updatedList = differ.currentList.toMutableList()
            updatedList[position] = updatedCard
            differ.submitList(updatedList)
            notifyItemChanged(position, updatedCard)
        } catch (e: Exception) {
            Timber.e(
                e, "Error while syncing card at position: $position"
            )
        }
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) =
        bindCardHolder(holder, position)

    private fun bindCardHolder(holder: CardViewHolder, position: Int) {
        // The width is adjusted before binding, and UtilsNew decides how tablets are handled.
        UtilsNew.applyCardWidthIfTablet(
            holder.binding.nestedScrollView,
            holder.binding.root.context,
        )
        cards = differ.currentList
        val card = differ.currentList[position]

        // Cancel any previous job for this holder
        holder.boundJob?.cancel()

        // resetCardViews must come first, and the order after it matters. Layout precedes fields,
        // so bindThumbnail sees the visible body. Fields, which run bindBarcode, precede footer
        // and hologram, which read the code container visibility. Banner follows footer and sets
        // the dimmed overlay. Accessibility comes last and reads the texts set above.
        resetCardViews(holder)

        // Card structure (title, fields, footer)
        bindCardLayout(holder, card)
        // Interactions and details
        setupEnlargeButtons(holder)
        bindActivation(holder, card)
        bindCardFields(holder, card)
        bindExpiration(holder, card)
        bindFooter(holder, card)
        applyCardColors(holder, card)
        bindBanner(holder, card)
        bindLogo(holder, card)
        bindHologram(holder, card)
        bindSignature(holder, card)
        animateCardAnimation(holder, card, false)
        setupFabListeners(holder)
        startCardRefresh(holder, card)
        // The clock timer is restarted and the date written before the accessibility pass reads
        // the date labels.
        holder.cancelQrTimer()
        holder.bindCurrentDate()
        holder.startQrTimer()
        applyAccessibilityDescriptions(holder, card, position)
    }

    override fun onItemSelected(context: Context, position: Int, fileList: List<*>) {
        val intent = Intent(
            context, MediaScreenActivity::class.java
        )
        // The file list is passed as a Serializable extra together with the tapped index.
        intent.putExtra("MEDIA_LIST", fileList as Serializable)
        intent.putExtra("SELECT_DATA_POSITION", position)
        context.startActivity(intent)
    }

    /**
     * Inflated without attaching to the parent, because RecyclerView adds item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(
            DetailBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )


    /**
     * Re-applies the card layout modifications in the correct order.
     * This prevents stale data and incorrect view visibility on re-attach.
     *
     * @param holder CardViewHolder whose views must be updated.
     */
    private fun rebindOnAttach(holder: CardViewHolder) {
        // The base Adapter method does nothing by default. The holder's position selects the card,
        // and an unbound holder returns here.
        super.onViewAttachedToWindow(holder)
        val card = differ.currentList.getOrNull(holder.bindingPosition) ?: return

        // Re-runs the visual binders without resetCardViews, the timers or the accessibility pass.
        // It then restarts the border circle, which releaseAnimator allowed again on detach.
        bindCardLayout(holder, card)
        setupEnlargeButtons(holder)
        bindActivation(holder, card)
        bindCardFields(holder, card)
        bindExpiration(holder, card)
        bindFooter(holder, card)
        applyCardColors(holder, card)
        bindBanner(holder, card)
        bindLogo(holder, card)
        bindHologram(holder, card)
        bindSignature(holder, card)

        holder.startMovableCircle()
    }

    // ========== RecyclerView Callbacks ==========

    /**
     * Collapse expanded sections and reset the animation flag when a card view is detached.
     */
    private fun onHolderDetached(holder: CardViewHolder) {
        // Open overlays are closed so a reattached card starts collapsed. The animation flag is
        // then cleared, so startMovableCircle can run again.
        super.onViewDetachedFromWindow(holder)

        // Collapse any expanded sections
        resetExpandedViews(holder)

        holder.releaseAnimator()
    }

    /**
     * Cancel async tasks and clear timers when a card view is recycled.
     */
    private fun onHolderRecycled(holder: CardViewHolder) {
        // Cancels the QR job before the base call, then stops the clock and countdown timers that
        // write into this holder's views.
        holder.boundJob?.cancel()
        super.onViewRecycled(holder)

        // Stop the date/time timer
        holder.cancelQrTimer()

        // Cancel pending enlarged view timer
        holder.enlargeTimer?.cancel()
    }

    /**
     * Submits a new card list and refreshes the whole list.
     */
    fun submitCardList(newList: List<Card>) {
        val currentList = differ.currentList
        // Only growth counts as an addition: going from 3 to 4 cards scrolls to the top once the
        // diff is applied, while 4 to 4 or 4 to 3 does not.
        val wasItemAdded = newList.size > currentList.size
        differ.submitList(newList) {
            scrollToFirstIfAdded(wasItemAdded, this)
        }
        // Also requests a full rebind, in addition to the differ's own update dispatch.
        notifyDataSetChanged()
    }

    private fun scrollToFirstIfAdded(wasItemAdded: Boolean, adapter: CardDashboardAdapter) {
        if (wasItemAdded) {
            adapter.cardDashboardAdapterListener.onScrollToPosition(0)
        }
    }

    override fun onViewAttachedToWindow(holder: CardViewHolder) {
        rebindOnAttach(holder)
    }

    // Forward detach events to the handler
    override fun onViewDetachedFromWindow(holder: CardViewHolder) {
        onHolderDetached(holder)
    }

    // Forward recycle events to the handler
    override fun onViewRecycled(holder: CardViewHolder) {
        onHolderRecycled(holder)
    }

    fun loadCardLogo(imageView: ImageView, card: Card, logoUrl: String?, placeholder: Int, logoName: String?, context: Context?, info: DatabaseHelperDashBoardInfo?) {
        // The tag is set first, so later callbacks can check that the view still shows this URL.
        imageView.tag = logoUrl
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The cache key is logoName, an underscore and the value of the first field.
                val logoNamePropertly =
                    logoName + "_" + card.cardFieldsList.firstOrNull()!!.fieldValue
                val cachedBytes = info!!.getCardLogoByteArray(card.cardId, logoNamePropertly)

                fun setAlpha0ToImageView() {
                    imageView?.setImageResource(placeholder) // fallback to placeholder
                }

                suspend fun loadImageBytesIntoImageView(logoNamePropertly: String?) {
                    applyCachedCardLogo(imageView, info, card.cardId, logoNamePropertly, placeholder, logoUrl)
                }

                // Non-empty cached bytes go through applyCachedCardLogo, which reads them again by
                // the same key, but only while the view still shows this URL.
                if (cachedBytes != null && cachedBytes.isNotEmpty()) {
                    if (imageView?.tag == logoUrl) {
                        loadImageBytesIntoImageView(logoNamePropertly)
                    }
                } else {
                    // With nothing cached, the placeholder is set on Main while the tag matches.
                    // Glide then loads the URL into a CardLogoTarget, and insertCardLogo stores
                    // it, both under the same key.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (imageView?.tag == logoUrl) {
                            setAlpha0ToImageView()
                        }
                    }

                    if (!logoUrl.isNullOrEmpty() && info!= null) {
                        Glide.with(context!!)
                            .asDrawable()
                            .load(logoUrl)
                            .into(CardLogoTarget(imageView, logoUrl, info, card.cardId, logoNamePropertly, this@CardDashboardAdapter, placeholder))

                        insertCardLogo(card, logoNamePropertly, logoUrl, info)

                    } else {
                        // Without a URL, the cached lookup path runs with the same key.
                        loadImageBytesIntoImageView(logoNamePropertly)
                    }

                }

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }


    // CustomTarget for Glide
    private class CardLogoTarget(
        private val imageView: ImageView,
        private val logoUrl: String,
        private val info: DatabaseHelperDashBoardInfo,
        private val cardId: String,
        private val logoName: String,
        private val adapter: CardDashboardAdapter,
        private val placeholderRes: Int
    ) : CustomTarget<Drawable>() {

        /**
         * The drawable is set only while the view's tag still equals this URL, so a rebound view
         * keeps its new image.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (imageView.tag == logoUrl) {
                imageView.setImageDrawable(resource)
            }

            // Bytes for the URL are fetched on IO through UtilsNew.getImageBytesFromUrl and
            // compared with the stored ones. The database is written only when nothing is stored
            // or the content differs.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val existingBytes = info.getCardLogoByteArray(cardId, logoName)
                    val bytes = UtilsNew.getImageBytesFromUrl(logoUrl)
                    // Only rewrite the stored logo when it is missing or differs from the download
                    if (existingBytes == null || !existingBytes.contentEquals(bytes)) {
                        Timber.tag("CardDashboardAdapter").d("Image changed, updating DB")
                        UtilsNew.downloadAndInsertCardLogo(
                            cardId,
                            logoName,
                            logoUrl,
                            info
                        ) { status, error ->
                            Timber.tag("DATABASE").d(if (status) "Logo updated" else "Logo update failed: $error")
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "DB store failed in Glide success path")
                }
            }
        }

        /**
         * After a Glide failure the URL is fetched manually. The bytes are stored and decoded into
         * the view while its tag matches. A null result or any exception falls back to the cached
         * bytes.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Timber.tag("CardDashboardAdapter").d("Glide failed, attempting manual download")
                    val manualBytes = UtilsNew.getImageBytesFromUrl(logoUrl)

                    if (manualBytes != null) {
                        UtilsNew.downloadAndInsertCardLogo(
                            cardId,
                            logoName,
                            logoUrl,
                            info
                        ) { status, error ->
                            Timber.tag("DATABASE").d(
                                if (status) "Logo saved on Glide failure"
                                else "DB insert failed on Glide failure: $error"
                            )
                        }

                        val bm = BitmapFactory.decodeByteArray(manualBytes, 0, manualBytes.size)
                        withContext(Dispatchers.Main) {
                            if (imageView.tag == logoUrl) {
                                Timber.tag("CardDashboardAdapter").d("Manual download successful")
                                imageView.setImageBitmap(bm)
                            }
                        }
                    } else {
                        Timber.tag("CardDashboardAdapter").d("Manual download failed, fallback to DB")
                        adapter.applyCachedCardLogo(imageView, info, cardId, logoName, placeholderRes, logoUrl)
                    }
                } catch (e: Exception) {
                    Timber.tag("CardDashboardAdapter").e(e, "Manual download failed after Glide failure")
                    adapter.applyCachedCardLogo(imageView, info, cardId, logoName, placeholderRes, logoUrl)
                }
            }
        }


        /**
         * Only logs. The drawable already set in the view stays.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            Timber.tag("CardDashboardAdapter").e("Image loading cleared")
        }
    }

    // Draws a radial gradient circle in the given color and softens it with a blur
    suspend fun createBlurredCircleBitmap(context: Context, color: Int): Bitmap? = withContext(Dispatchers.Default) {
        // Draws a 700 by 700 bitmap with a circle of radius 350 at its center, shaded from the
        // given color in the middle to transparent at the edge. It then blurs the circle with
        // ScriptIntrinsicBlur at radius 5, off the main thread on Dispatchers.Default.
        var script: RenderScript? = null
        var bitmap: Bitmap? = null
        try {
            val gradient = RadialGradient(350f, 350f, 350f, color, 0, Shader.TileMode.CLAMP)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.isDither = true
            paint.shader = gradient
            bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawCircle(350f, 350f, 350f, paint)
            script = RenderScript.create(context)
            val input = Allocation.createFromBitmap(script, bitmap)
            val output = Allocation.createTyped(script, input.type)
            val blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script))
            blur.setInput(input)
            blur.setRadius(5f)
            blur.forEach(output)
            // The blurred output overwrites the source bitmap, so only one bitmap is returned.
            output.copyTo(bitmap)
            input.destroy()
            output.destroy()
            blur.destroy()
        } catch (e: Exception) {
            // Errors are printed. The bitmap is returned unblurred if it was drawn, or null if it
            // could not be created.
            e.printStackTrace()
        } finally {
            // The RenderScript context is destroyed on every path.
            script?.destroy()
        }
        bitmap
    }

    private fun insertCardLogo(
        card: Card,
        logoName: String,
        logoUrl: String,
        info: DatabaseHelperDashBoardInfo
    ) {
        // Fire-and-forget: a new scope on IO runs the download and insert, and the callback only
        // logs the status.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                UtilsNew.downloadAndInsertCardLogo(
                    card.cardId,
                    logoName,
                    logoUrl,
                    info
                ) { status, error ->
                    Timber.tag("DATABASE").d(if (status) "Successfully inserted card logo" else "Failed to insert card logo: $error")
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }


    /**
     * Used by the AsyncListDiffer: items match by cardId, and contents are compared by the checks
     * below.
     */
    class CardDiffCallback : DiffUtil.ItemCallback<Card>() {
        override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Same item when the card ids match
            return cardIdsEqual(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Same contents when the card and all its displayed parts match
            return cardContentsEqual(oldItem, newItem)
        }

        private fun cardContentsEqual(oldItem: Card, newItem: Card): Boolean {
            // True only when Card.equals holds and every listed property and field also matches.
            return (oldItem == newItem &&
                    oldItem.cardId == newItem.cardId &&
                    oldItem.cardName == newItem.cardName &&
                    oldItem.cardType == newItem.cardType &&
                    oldItem.expired == newItem.expired &&
                    oldItem.cardEditable == newItem.cardEditable &&
                    oldItem.cardFieldsList == newItem.cardFieldsList &&
                    designsEqual(oldItem.cardDesign, newItem.cardDesign) &&
                    fieldsEqual(oldItem.cardFieldsList, newItem.cardFieldsList))
        }

        private fun cardIdsEqual(oldItem: Card, newItem: Card): Boolean {
            return oldItem.cardId == newItem.cardId
        }

        private fun designsEqual(oldDesign: CardDesign?, newDesign: CardDesign?): Boolean {
            // The same reference, including both null, counts as equal, and exactly one null does
            // not. Otherwise every listed design property must match.
            return oldDesign === newDesign ||
                    (oldDesign != null &&
                            newDesign != null &&
                            oldDesign.cardActive == newDesign.cardActive &&
                            oldDesign.cardStatus == newDesign.cardStatus &&
                            oldDesign.cardStatus?.statusText == newDesign.cardStatus?.statusText &&
                            oldDesign.cardStatus?.statusBgColor == newDesign.cardStatus?.statusBgColor &&
                            oldDesign.cardAnimation == newDesign.cardAnimation &&
                            oldDesign.offlineCardSettings == newDesign.offlineCardSettings &&
                            oldDesign.cardLabelColor == newDesign.cardLabelColor &&
                            oldDesign.cardBodyviewBgColor == newDesign.cardBodyviewBgColor &&
                            oldDesign.cardBodyviewLabelColor == newDesign.cardBodyviewLabelColor &&
                            oldDesign.cardBgColor == newDesign.cardBgColor &&
                            oldDesign.bannerText == newDesign.bannerText &&
                            oldDesign.bannerLabelColor == newDesign.bannerLabelColor &&
                            oldDesign.bannerBgColor == newDesign.bannerBgColor &&
                            oldDesign.signature == newDesign.signature &&
                            oldDesign.cardAnimationColor == newDesign.cardAnimationColor &&
                            oldDesign.deactivated == newDesign.deactivated &&
                            oldDesign.underModeration == newDesign.underModeration &&
                            oldDesign.cardTint == newDesign.cardTint &&
                            oldDesign.moderationText == newDesign.moderationText &&
                            oldDesign.moderationBgColor == newDesign.moderationBgColor &&
                            oldDesign.moderationLabelColor == newDesign.moderationLabelColor &&
                            oldDesign.cardActionInfo == newDesign.cardActionInfo &&
                            oldDesign.cardActionInfo?.cardActivationInfo == newDesign.cardActionInfo?.cardActivationInfo &&
                            oldDesign.cardActionInfo?.cardCompletionInfo == newDesign.cardActionInfo?.cardCompletionInfo &&
                            oldDesign.cardLayout == newDesign.cardLayout &&
                            oldDesign.cardFooterImage == newDesign.cardFooterImage &&
                            oldDesign.cardHologram == newDesign.cardHologram &&
                            oldDesign.cardLogoUrl == newDesign.cardLogoUrl &&
                            oldDesign.cardLogoAlternateText == newDesign.cardLogoAlternateText &&
                            oldDesign.cardLogoType == newDesign.cardLogoType)
        }

        private fun fieldsEqual(oldFields: List<CardFields>?, newFields: List<CardFields>?): Boolean {
            // Fields are compared in order, by key and value only, so the same fields in a
            // different order count as changed.
            if (oldFields === newFields) return true
            if (oldFields == null || newFields == null) return false
            if (oldFields.size != newFields.size) return false

            for (i in oldFields.indices) {
                if (oldFields[i].fieldKey != newFields[i].fieldKey ||
                    oldFields[i].fieldValue != newFields[i].fieldValue
                ) {
                    return false
                }
            }
            return true
        }
    }
}
