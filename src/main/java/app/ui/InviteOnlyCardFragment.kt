/*
 * Shows the invite-only card screen. The title states the stored count of new card invitations,
 * the subtitle shows an error message passed in the arguments, and an action button opens the
 * invitation list. createContentView inflates the binding and creates the prefs object before
 * updateInvitationCountText reads it. It then sets a bold action-bar title. The context field is
 * valid only between onAttach and onDetach, and the binding only between createContentView and
 * onDestroyView.
 */
package app.ui

import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.ui.binding.RippleItemBinding

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.utilities.Utils

class InviteOnlyCardFragment : BaseFragment(), View.OnClickListener {

    companion object {
        @JvmField
        var fragmentTag = "InviteOnlyCard"
    }

    /**
     * Set in onAttach and cleared in onDetach. The !! reads in updateInvitationCountText need the
     * fragment to be attached.
     */
    private var context: Context? = null
    private var preferences: EncryptedPrefs? = null
    private var organizationName: String? = ""

    private var invitationCount: String = ""
    private var binding: RippleItemBinding? = null
    /**
     * Throws if read before createContentView or after onDestroyView, because binding is null
     * then.
     */
    private val getBinding get() = binding!!

    private fun openInviteFragment() {

        val invitationFragment = InvitationFragment()

        Utils.callFragmentWithoutBundle(
            invitationFragment,
            activity,
            InvitationFragment.TAG
        )
    }

    private fun showArgumentMessages() {
        if (arguments != null) {
            // If the ERROR_MESSAGE key is missing, the subtitle text is set to null.
            getBinding.subtitle.text = requireArguments().getString("ERROR_MESSAGE")
            organizationName = requireArguments().getString("ORGANIZATION_NAME")
        }
    }

    private fun updateInvitationCountText() {
        // The count is turned into text, so the cases below compare strings. A count of 0 gives
        // the plural noun and hides the action button. A count of 1 gives the singular noun. Any
        // other value, for example 5, gives prefix + " 5 " + plural, with the button shown.
        invitationCount = "" + preferences!!.getInt2(context, "NEW_CARD_INVITATION_COUNT")

        when {
            invitationCount.equals("0", ignoreCase = true) -> {

                getBinding.title.text = context!!.resources.getString(StringIds2.invitation_count_prefix) +
                        " " + invitationCount +
                        " " + context!!.resources.getString(StringIds2.card_invitations)

                getBinding.action.visibility = View.GONE
            }
            invitationCount.equals("1", ignoreCase = true) -> {

                getBinding.title.text = context!!.resources.getString(StringIds2.invitation_count_prefix) +
                        " " + invitationCount +
                        " " + context!!.resources.getString(StringIds2.card_invitation)

                getBinding.action.visibility = View.VISIBLE
            }
            else -> {

                getBinding.title.text = context!!.resources.getString(StringIds2.invitation_count_prefix) +
                        " " + invitationCount +
                        " " + context!!.resources.getString(StringIds2.card_invitations)

                getBinding.action.visibility = View.VISIBLE
            }
        }
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = RippleItemBinding.inflate(inflater!!, container, false)

        getBinding.action.setOnClickListener(this)

        // Must be created before updateInvitationCountText, which reads preferences with !!.
        preferences = EncryptedPrefs()

        showArgumentMessages()

        updateInvitationCountText()

        setupActionBar()
        setHasOptionsMenu(true)

        return getBinding.root
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity?)?.let {
            it.supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        }

        (activity as AppCompatActivity?)?.let {
            it.supportActionBar?.let { actionbar ->
                actionbar.setDisplayShowHomeEnabled(true)
            }
        }

        val ss = SpannableString(getString(StringIds2.invite_only_card))
        // The bold span covers the whole title, from index 0 to its length.
        ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Needs an AppCompatActivity host with a support action bar; otherwise this throws.
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar!!
        actionBar.title = ss
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, getBinding throws until createContentView runs again.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored count into invitationCount on every resume.
        invitationCount = "" + preferences!!.getInt2(context, "NEW_CARD_INVITATION_COUNT")
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        this.context = activity
    }

    override fun onDetach() {
        super.onDetach()
        this.context = null
    }

    override fun onClick(view: View) {
        when {

            // Only the ripple action id is handled; clicks from any other view do nothing.
            view.id == ResourceIds.rippleAction -> {
                openInviteFragment()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu before super runs.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }
}
