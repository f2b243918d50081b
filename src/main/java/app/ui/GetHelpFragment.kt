/*
 * Builds the whole screen once from the fragment arguments. The non-blank support fields are
 * joined line by line into one text, and the contacts into blocks separated by blank lines. Both
 * texts then go through Utils.setPhoneLink with the link colour.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorbedex.dorbedex.R
import com.telsanor.model.submodel.Support
import com.utilities.Utils

/**
 * Shows a card's support details: the institution, its support entry (title, message, email,
 * phone) and the contact list, all from the bundle that Utils.callFragmentForSupportBundle fills.
 * The feedback link, when given, opens in the browser.
 */
class GetHelpFragment : BaseFragment() {

    companion object {
        /**
         * JvmField exposes this to Java code as a plain static field.
         */
        @JvmField
        var defaultTitle = "GetHelp"
    }

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater!!.inflate(R.layout.fragment_get_help, parent, false)
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.get_help)
        // Missing arguments give an empty bundle, so every lookup returns null and the texts stay
        // empty.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.tv_institution_name).text = args.getString("INSTITUTION_NAME")
        val support: Support? = args.getParcelable("SUPPORT_MODEL")
        val contacts: ArrayList<Support>? = args.getParcelableArrayList("CONTACT_MODEL")
        val linkColor = resources.getColor(R.color.linkColor, null)
        view.findViewById<TextView>(R.id.tv_support).apply {
            // Nulls are dropped first, then any value Utils.isNull rejects. For example, a title
            // and a phone with no message or email give two lines.
            text = listOfNotNull(support?.title, support?.message, support?.email, support?.phone)
                .filterNot { Utils.isNull(it) }.joinToString("\n")
            Utils.setPhoneLink(this, linkColor)
        }
        view.findViewById<TextView>(R.id.tv_contacts).apply {
            // Each contact becomes one block, and blocks are separated by a blank line; a missing
            // list gives an empty text.
            text = contacts.orEmpty().joinToString("\n\n") { contact ->
                listOfNotNull(contact.name, contact.role, contact.company, contact.email, contact.phone)
                    .filterNot { Utils.isNull(it) }.joinToString("\n")
            }
            Utils.setPhoneLink(this, linkColor)
        }
        val feedbackUrl = args.getString("CARD_FEED_BACK_URL")
        view.findViewById<TextView>(R.id.tv_feedback).apply {
            // Without a feedback URL the link is hidden, so its listener cannot fire.
            visibility = if (Utils.isNull(feedbackUrl)) View.GONE else View.VISIBLE
            setOnClickListener { Utils.callBrowserOrAppByLink(activity, feedbackUrl) }
        }
        return view
    }
}
