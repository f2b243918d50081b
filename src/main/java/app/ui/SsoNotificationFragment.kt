/*
 * Shows a single-sign-on notice built from fragment arguments: an optional logo, institution name
 * and invite email, plus a login button whose icon and label follow the identity provider named in
 * the arguments. The view binding is inflated in onCreateView before createContentView runs,
 * because that method reads the arguments and fills every view through screenBinding. The host
 * activity's shared toolbar is hidden once the view exists and shown again on every way out:
 * system back, the left icon, the negative button and the positive button. Each exit pops the back
 * stack and then reports to the listener given to setListener, onReset for the negative button and
 * onBack otherwise.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.ui.binding.DialogButtonsBinding
import com.dorbedex.dorbedex.AppState
import com.login.LoginProvider
import com.utilities.AccessibilityRolesEnum
import com.utilities.UtilsNew
import timber.log.Timber

class SsoNotificationFragment: BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; screenBinding asserts non-null, so
     * touching it outside that window throws.
     */
    private var binding: DialogButtonsBinding? = null

    /**
     * Left uninitialised when the fragment has no arguments, which is why createContentView checks
     * isInitialized before using the logo, name and email.
     */
    private lateinit var sourceIdp: String
    private lateinit var instituteName: String
    private lateinit var inviteEmail: String
    private lateinit var logoUrl: String

    private val screenBinding get() = binding!!

    private lateinit var toolbar: Toolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must come before createContentView, which dereferences screenBinding straight away.
        binding = DialogButtonsBinding.inflate(inflater, container, false)
        return createContentView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy so the fragment does not keep it
        // alive.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar belongs to the activity, not to this layout, so hiding it here is undone by
        // each exit handler below.
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        //hide toolbar
        toolbar.visibility = View.GONE

        // Register onBackPressed callback
        registerBackPressedCallback()
    }

    /**
     * Read arguments from the bundle
     */
    private fun readArguments() {
        // Any exception while reading is swallowed and leaves the remaining fields uninitialised.
        // A missing key becomes an empty string instead, which the visibility checks treat as
        // hidden.
        runCatching {
            arguments?.also { argument->
                sourceIdp = argument.getString(SOURCE_IDP) ?: ""
                inviteEmail = argument.getString(INVITE_EMAIL) ?: ""
                if (inviteEmail.isNotEmpty()) {
                    Timber.tag(TAG).d("Invite email bundle: $inviteEmail")
                }
                instituteName = argument.getString(INSTITUTION_NAME) ?: ""
                logoUrl = argument.getString(LOGO_URL) ?: ""
            }
        }
    }

    /**
     * Callback action and event handling
     */
    private var listener: ScreenCallbacks? = null

    /**
     * Register onBackPressed callback
     */
    private fun registerBackPressedCallback() {
        // Register onBackPressed callback
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // Replaces the default back behaviour while enabled. It is registered against
            // viewLifecycleOwner, so it is removed when the view is destroyed.
            override fun handleOnBackPressed() {
                requireActivity().supportFragmentManager.popBackStack()
                toolbar.visibility = View.VISIBLE
                listener?.onBack()
            }
        })
    }

    /**
     * Update the login button based on the source IDP
     */
    private fun updateLoginButton() {
        var btnIcon: Int? = null
        var btnName: Int? = null

        // Matched by exact string equality against each provider's providerName. For example, a
        // value equal to LoginProvider.MICROSOFT.providerName selects the Microsoft icon and
        // label, while an empty or unmatched value falls through to the last branch.
        if(sourceIdp == LoginProvider.GOOGLE.providerName) {
            Timber.tag(TAG).d("Google SSO")
            btnIcon = DrawableIds.googleIcon
            btnName = StringIds2.googleSso
        } else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
            Timber.tag(TAG).d("Microsoft SSO")
            btnIcon = DrawableIds.microsoftIcon
            btnName = StringIds2.microsoftSso
        } else if (sourceIdp == LoginProvider.SSO.providerName) {
            Timber.tag(TAG).d("Custom SSO")
            btnIcon = DrawableIds.ssoIcon
            btnName = StringIds2.customSso
        } else {
            Timber.tag(TAG).d("Unknown source IDP: $sourceIdp")
        }

        // Both are set together or neither is, so this tests whether a known provider matched.
        if (btnIcon != null && btnName != null) {
            screenBinding.negativeButton.apply {
                text = getString(btnName)
                setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(requireContext(), btnIcon),
                    null,
                    null,
                    null
                )
                // Gives assistive technology the same label as the visible text, announced with a
                // button role.
                UtilsNew.delegateAccessibility(this, getString(btnName as Int), AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)
            }
        } else {
            // For an unknown provider only the icon is removed; the button keeps whatever text the
            // layout defines.
            screenBinding.negativeButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * @see BaseFragment.createContentView
     */
    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //read from arguments
        readArguments()

        if (::logoUrl.isInitialized) {
            UtilsNew.displayImageFromUrlWithPlaceholder(screenBinding.ivLogo, logoUrl, DrawableIds.logoPlaceholder)
        }
        //check title and subtitle
        val isInstituteNameVisible = ::instituteName.isInitialized && instituteName.isNotEmpty()
        // A field is shown only when it was read and is non-empty. For example, an empty name with
        // a set email hides the heading and shows the title, and the footer below still shows
        // because one of the two is visible.
        val isInviteEmailVisible = ::inviteEmail.isInitialized && inviteEmail.isNotEmpty()

        Timber.tag(TAG).d("isInstituteNameVisible: $isInstituteNameVisible")
        Timber.tag(TAG).d("isInviteEmailVisible: $isInviteEmailVisible")
        // Update Title
        screenBinding.heading.apply {
            visibility = if (isInstituteNameVisible) View.VISIBLE else View.GONE
            if (isInstituteNameVisible) {
                Timber.tag(TAG).d("Institute name: $instituteName")
                text = instituteName
                UtilsNew.delegateAccessibility(this, instituteName, AccessibilityRolesEnum.TEXT.role, TextView::class.java.name)
            }
        }

        // Update Subtitle
        screenBinding.title.apply {
            visibility = if (isInviteEmailVisible) View.VISIBLE else View.GONE
            if (isInviteEmailVisible) {
                Timber.tag(TAG).d("Invite email: $inviteEmail")
                text = inviteEmail
                UtilsNew.delegateAccessibility(this, inviteEmail, AccessibilityRolesEnum.TEXT.role, TextView::class.java.name)
            }
        }

        // Adjust the footer visibility based on the above changes
        screenBinding.footer.visibility = if (isInstituteNameVisible || isInviteEmailVisible) View.VISIBLE else View.GONE

        // Update the button based on the source IDP
        updateLoginButton()

        // LeftIcon Click listener
        screenBinding.leftIcon.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
            toolbar.visibility = View.VISIBLE
            listener?.onBack()
        }

        // Negative button click listener
        screenBinding.negativeButton.setOnClickListener {
            // This exit reports onReset rather than onBack.
            requireActivity().supportFragmentManager.popBackStack()
            toolbar.visibility = View.VISIBLE
            listener?.onReset()
        }

        screenBinding.positiveButton.setOnClickListener {
            // Clears the shared subtitle, footer and title held by AppState before leaving; the
            // other exits leave them untouched.
            AppState.getInstance()!!.subtitle = ""
            AppState.getInstance()!!.footer = ""
            AppState.getInstance()!!.title = ""
            requireActivity().supportFragmentManager.popBackStack()
            toolbar.visibility = View.VISIBLE
            listener?.onBack()
        }

        //Return the root view
        return screenBinding.root
    }

    /**
     * Register callbacks
     */
    fun setListener(callback: ScreenCallbacks) {
        // Stored in a plain field, not in arguments or saved state; until this is called, every
        // exit skips its callback.
        this.listener = callback
    }

    companion object SsoCompanion {
        private const val TAG = "SSONotificationFragment"
        /**
         * Argument keys that callers use when building the bundle this fragment reads.
         */
        const val SOURCE_IDP = "source_idp"
        const val INVITE_EMAIL = "invite_email"
        const val INSTITUTION_NAME = "INSTITUTION_NAME"
        const val LOGO_URL = "logo_url"
    }
}
