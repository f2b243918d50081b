/*
 * Shows a screen with three ways to connect: a card invitation, a directory search and a QR
 * invite. onCreateView builds the binding, sets up the host activity's toolbar with a bold title,
 * attaches click listeners, fills the invitation subtitle from a stored count, and then sets
 * spoken descriptions. The directory and card entries replace the screen with another fragment
 * through Utils, while the QR entry starts a separate activity.
 */
package app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.R
import app.ui.binding.ProfileHeaderBinding
import com.dorbedex.dorbedex.QRCodeInviteActivity
import com.utilities.AccessibilityRolesEnum
import com.utilities.Utils
import com.utilities.UtilsNew

class InvitationFragment2 : Fragment(R.layout.profile_header) {

    /**
     * Holds the stored invitation count that updateInviteCount reads.
     */
    private val prefs = EncryptedPrefs()

    private lateinit var binding: ProfileHeaderBinding
    private lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ProfileHeaderBinding.inflate(inflater, container, false)
        setupViews()
        // This must run before setupAccessibility, which copies subtitleText's current text into
        // the card invitation's spoken description; swapping the two calls would announce the
        // layout's default text.
        updateInviteCount()
        setupAccessibility()
        return binding.root
    }
    private fun setupViews() {
        // The toolbar belongs to the host activity, not this layout, so the fragment must be
        // attached; the !! and the cast throw if the activity has no R.id.toolbar view that is a
        // Toolbar.
        toolbar = requireActivity().findViewById<View>(R.id.toolbar)!! as Toolbar
        setupToolbar(getString(R.string.add_a_card))
        // The directory entry is only offered for the id123 app type
        if (!"alumniid123".equals("id123", true)) {
            binding.linearAddCard.visibility = View.GONE
        }
        binding.linearAddCard.setOnClickListener { onDirectoryClick(it) }
        binding.relativeScanQr.setOnClickListener { onQrInviteClick(it) }
        binding.linearCardInvitation.setOnClickListener { onCardInviteClick(it) }
    }

    private fun setupAccessibility() {
        UtilsNew.delegateAccessibility(binding.linearCardInvitation, getString(R.string.search_and_connect) + ". " + binding.subtitleText.text,AccessibilityRolesEnum.BUTTON.role,Button::class.java.name)
        UtilsNew.delegateAccessibility(binding.linearAddCard, getString(R.string.search_iden_directory) + ". " + getString(R.string.you_can_search_id_to_connect),AccessibilityRolesEnum.BUTTON.role,Button::class.java.name)
        UtilsNew.delegateAccessibility(binding.relativeScanQr,getString(R.string.id_scan_qr) + ". " + getString(R.string.scan_id_qr_code_to_connect),AccessibilityRolesEnum.BUTTON.role,Button::class.java.name)
    }

    /**
     * This is public so callers can refresh the subtitle later, but it relies on binding, which
     * onCreateView sets.
     */
    fun updateInviteCount() {
        try {
            // The stored int is turned into text so it can be matched and also placed into the
            // message: 0 and 1 have their own strings, while 3 gives you_have_invitation_s, a
            // space, 3, a space, more and a period.
            val count = "${prefs.getInt(context, "NEW_CARD_INVITATION_COUNT")}"
            when {
                count.equals("0",true) -> binding.subtitleText.text = getString(R.string.no_more_invitations)
                count.equals("1",true) -> binding.subtitleText.text = getString(R.string.you_have_one_more_invitation)
                else -> binding.subtitleText.text = getString(R.string.you_have_invitation_s) + " " + count + " " + getString(R.string.more)+ "."
            }
        } catch (e: Exception) {
        }
    }

    private fun setupToolbar(mTitle: String) {
        // If the activity has no support action bar, neither the title nor the heading role is
        // set.
        val supportActionBar: ActionBar? = (requireActivity() as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            val spannableString = SpannableString(mTitle)
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //set the text on toolbar to the title
            supportActionBar.setTitle(spannableString)
            // The title is read back from the toolbar found in setupViews, so the heading
            // announcement matches what the toolbar shows.
            UtilsNew.delegateAccessibility(
                toolbar,
                toolbar.title.toString(),
                AccessibilityRolesEnum.HEADING.role
            )
        }
    }

    private fun onDirectoryClick(view: View) {
        // After opening the directory, the entry's spoken text is reset to only the directory
        // label, which drops the hint set in setupAccessibility.
        Utils.callFragmentWithoutBundle(DirectoryFragment(), activity, "Search Directory")
        Utils.delegateAccessibility(binding.linearAddCard, getString(R.string.search_iden_directory))
    }

    private fun onQrInviteClick(view: View) {
        Utils.startActivity(requireActivity(), QRCodeInviteActivity::class.java, Bundle(), true, getString(R.string.invite_via_qr))
    }

    private fun onCardInviteClick(view: View) {
        Utils.callFragmentWithoutBundle(InvitationFragment(), activity, InvitationFragment.TAG)
        // The card_invitation and screen_opened strings are joined with no separator between them.
        Utils.delegateAccessibility(binding.linearCardInvitation, getString(R.string.card_invitation) + getString(R.string.screen_opened))
    }

    companion object {
        @JvmField
        var TAG: String = InvitationFragment2::class.java.simpleName
    }
}
