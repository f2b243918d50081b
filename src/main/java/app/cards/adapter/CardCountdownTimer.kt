/*
 * Drives a card's countdown display from a CountDownTimer. Each tick updates the progress bar, a
 * two-digit seconds label and the bar's tint. Finishing zeroes the display and calls
 * toggleCardExpanded on the adapter for the card body.
 */
package app.cards.adapter

import android.content.res.ColorStateList
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import app.resources2.ColorIds

class CardCountdownTimer(
    private val totalMillis: Long,
    intervalMillis: Long,
    private val holder: CardDashboardAdapter.CardViewHolder,
    private val adapter: CardDashboardAdapter
) : CountDownTimer(totalMillis, intervalMillis) {
    override fun onTick(millisUntilFinished: Long) {
        val seconds = (millisUntilFinished / 1000).toInt()
        // Time left as a percentage of the total, for example 7,500 ms of 30,000 gives 25, with
        // the label showing 07.
        val progress = ((millisUntilFinished * 100) / totalMillis).toInt()
        val content = holder.binding.countdown
        content.progressBar.progress = progress
        content.regularText.text =
            seconds.toString().padStart(2, '0')
        // The warning color applies once five or fewer whole seconds remain.
        val colorRes = if (seconds <= 5) ColorIds.countdownWarning else ColorIds.countdownNormal
        val progressBar = content.progressBar
        progressBar.progressTintList =
            ColorStateList.valueOf(ContextCompat.getColor(progressBar.context, colorRes))
    }

    override fun onFinish() {
        val content = holder.binding.countdown
        content.progressBar.progress = 0
        content.regularText.text = "00"
        adapter.toggleCardExpanded(holder, holder.binding.clCardBody)
    }
}
