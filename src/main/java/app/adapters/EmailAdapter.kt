/*
 * Lists email addresses as tappable text; each holder shows one address and reports taps on it to
 * the EmailClickListener passed in. onBindViewHolder goes through bindEmail to the holder's
 * showEmail.
 */
package app.adapters

import app.ui.binding.LinearTitleBinding as EmailItemBinding

import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber

class EmailAdapter(emails: MutableList<String>, private val listener: EmailClickListener) :
    RecyclerView.Adapter<EmailAdapter.EmailViewHolder>() {
    /**
     * Interface to handle email clicks
     */
    interface EmailClickListener {
        open fun onEmailClick(email: String?)
    }

    inner class EmailViewHolder(private val binding: EmailItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Logs the address, shows it and replaces any earlier click handler, so a recycled holder
         * reports only the address it currently shows.
         */
        open fun showEmail(email: String) {
            Timber.tag("RegionSwitchMenuFragmen").d("Email: %s", email)
            binding.emailText.setText(email)
            binding.emailText.setOnClickListener(OnClickListener { view: View? -> listener.onEmailClick(email) })
        }
    }

    /**
     * Holds the constructor's list itself, so later changes to it appear only once the adapter is
     * notified.
     */
    private val emails: MutableList<String>

    init {
        this.emails = emails
    }

    /**
     * position must be inside the bounds of emails.
     */
    fun bindEmail(holder: EmailViewHolder, position: Int) {
        holder.showEmail(emails.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmailViewHolder {
        val binding = EmailItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        return EmailViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return emails.size
    }

    override fun onBindViewHolder(holder: EmailViewHolder, position: Int) {
        bindEmail(holder, position)
    }
}
