package app.cards.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.CardDesign
import com.telsanor.model.submodel.CardFields
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.utilities.UtilsNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CardDashboardAdapter {



    fun loadCardLogo(imageView: ImageView, card: Card, logoUrl: String?, placeholder: Int, logoName: String?, context: Context?, info: DatabaseHelperDashBoardInfo?) {
        // The view's tag records which URL it is currently meant to show; every later callback
        // compares against it so a recycled view is never given a logo from an earlier bind.
        imageView.tag = logoUrl
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The cache key joins the logo name with the first field's value, so two cards
                // sharing a logo name are stored apart; a card with no fields throws here and is
                // only logged by the catch below.
                val logoNamePropertly =
                    logoName + "_" + card.cardFieldsList.firstOrNull()!!.fieldValue
                // Cached bytes are looked up first so a stored logo is shown without touching the
                // network.
                val cachedBytes = info!!.getCardLogoByteArray(card.cardId, logoNamePropertly)

                fun setAlpha0ToImageView() {
                    imageView?.setImageResource(placeholder) // fallback to placeholder
                }

                suspend fun loadImageBytesIntoImageView(logoNamePropertly: String?) {
                    loadCardLogoAsync(imageView, info, card.cardId, logoNamePropertly, placeholder, logoUrl)
                }

                // An empty array counts as a miss, the same as null.
                if (cachedBytes != null && cachedBytes.isNotEmpty()) {
                    if (imageView?.tag == logoUrl) {
                        loadImageBytesIntoImageView(logoNamePropertly)
                    }
                } else {
                    // The placeholder is set on the main thread because this coroutine runs on IO,
                    // and only if the view still belongs to this URL.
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

                        // The database insert runs alongside the Glide load and does not wait for
                        // it, so the same logo can be downloaded both here and again in the
                        // target's success path.
                        insertCardLogo(card, logoNamePropertly, logoUrl, info)

                    } else {
                        // Without a URL or database helper, the stored bytes are still tried;
                        // loadCardLogoAsync receives the placeholder to use when nothing is found.
                        loadImageBytesIntoImageView(logoNamePropertly)
                    }

                }

            } catch (e: Exception) {
                // Any failure, including the non-null assertions above, is only logged and leaves
                // the view as it was.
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

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // The drawable is applied only if the view was not rebound to another URL meanwhile,
            // but the database refresh below still runs either way.
            if (imageView.tag == logoUrl) {
                imageView.setImageDrawable(resource)
            }

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val existingBytes = info.getCardLogoByteArray(cardId, logoName)
                    // The logo is fetched a second time as raw bytes to compare with what is
                    // stored, since the Glide drawable is not turned back into bytes.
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
         * On a Glide failure the bytes are fetched by hand; if that also fails or throws, the view
         * falls back to whatever the database holds for this card and logo name.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Timber.tag("CardDashboardAdapter").d("Glide failed, attempting manual download")
                    val manualBytes = UtilsNew.getImageBytesFromUrl(logoUrl)

                    if (manualBytes != null) {
                        // The insert downloads the logo again by itself, separately from
                        // manualBytes, which are only used for display.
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

                        // Decoding returns null for bytes that are not an image, in which case the
                        // view is given a null bitmap rather than keeping the placeholder.
                        val bm = BitmapFactory.decodeByteArray(manualBytes, 0, manualBytes.size)
                        withContext(Dispatchers.Main) {
                            if (imageView.tag == logoUrl) {
                                Timber.tag("CardDashboardAdapter").d("Manual download successful")
                                imageView.setImageBitmap(bm)
                            }
                        }
                    } else {
                        Timber.tag("CardDashboardAdapter").d("Manual download failed, fallback to DB")
                        adapter.loadCardLogoAsync(imageView, info, cardId, logoName, placeholderRes, logoUrl)
                    }
                } catch (e: Exception) {
                    Timber.tag("CardDashboardAdapter").e(e, "Manual download failed after Glide failure")
                    adapter.loadCardLogoAsync(imageView, info, cardId, logoName, placeholderRes, logoUrl)
                }
            }
        }


        /**
         * Called when Glide releases the target; nothing is held here, so only a log line is
         * written.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            Timber.tag("CardDashboardAdapter").e("Image loading cleared")
        }
    }

    // Draws a radial gradient circle in the given color and softens it with a blur
    suspend fun createBlurredCircleBitmap(context: Context, color: Int): Bitmap? = withContext(Dispatchers.Default) {
        var script: RenderScript? = null
        var bitmap: Bitmap? = null
        try {
            // Center and radius are half of the 700 pixel bitmap, so the gradient fades from the
            // given color at the center to fully transparent at the edge.
            val gradient = RadialGradient(350f, 350f, 350f, color, 0, Shader.TileMode.CLAMP)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.isDither = true
            paint.shader = gradient
            bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawCircle(350f, 350f, 350f, paint)
            // The RenderScript context is released in the finally block, so it is freed even when
            // a step above throws.
            script = RenderScript.create(context)
            val input = Allocation.createFromBitmap(script, bitmap)
            val output = Allocation.createTyped(script, input.type)
            val blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script))
            blur.setInput(input)
            // ScriptIntrinsicBlur accepts radii from just above 0 up to 25; 5 softens only the
            // circle's edge.
            blur.setRadius(5f)
            blur.forEach(output)
            // The blurred result overwrites the source bitmap, so one bitmap is both drawn into
            // and returned.
            output.copyTo(bitmap)
            input.destroy()
            output.destroy()
            blur.destroy()
        } catch (e: Exception) {
            // On failure the bitmap is still returned if it was created, possibly drawn but not
            // blurred; it is null only when creation failed.
            e.printStackTrace()
        } finally {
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
        // Runs on its own IO scope, so the caller does not wait for the download or insert and
        // failures are only logged.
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
            // Whole-object equality is checked first; the field-by-field checks after it only
            // matter when that equality already holds.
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
            // Identical references, including both null, count as equal; exactly one null counts
            // as different.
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
            if (oldFields === newFields) return true
            if (oldFields == null || newFields == null) return false
            // Lists of different length never match, so the indexed loop below cannot run past the
            // shorter list.
            if (oldFields.size != newFields.size) return false

            for (i in oldFields.indices) {
                // Fields are compared by position, so the same fields in a different order count
                // as a content change.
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
