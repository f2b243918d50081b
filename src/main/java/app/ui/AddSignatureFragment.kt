/*
 * Lets the user make a signature for a card by typing it, with a bold live preview, or by
 * switching to a drawing fragment, then saves the preview as a signature file and hands its file
 * URI back to the parent through a fragment result. createContentView drives setup in a fixed
 * order: inflate, bind views in onViewReady, read arguments and titles in populateCardInfo on a
 * fresh start, then wire clicks, issuance type, save-button state, the text watcher and the stored
 * full name. onClick routes save, clear, help and the two tab layouts. Separately, onMessage
 * requests an integrity token whose callback onTokenReady asks the dashboard presenter to unlink
 * the chosen card, and the subscribed event handlers pass login and unlink results to that
 * presenter.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.pelberen.CardIssueListener
import com.seltatec.model.submodel.CardInfoCard
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.Support
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.login.AuthRepositoryImpl
import com.login.ErrorInfo
import com.login.LoginEmailDataResponseEvent
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.utilities.AccessibilityRolesEnum
import com.utilities.AppLockScreenOpen
import com.utilities.DeviceID
import com.utilities.Utils
import com.utilities.UtilsNew
import app.dashboard.DashboardPresenter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.squareup.otto.Subscribe
import app.prefs.EncryptedPrefs
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.signature.SignatureFileManager
import timber.log.Timber

/**
 * Card data can come from three sources: card, organization with cardPosition indexing its cards,
 * or cardInfoCard. openSupportFragment and the issuance-type chain in createContentView try them
 * in that order, while populateCardInfo only looks at card and then cardInfoCard.
 */
class AddSignatureFragment : OrganisationBaseFragment (), CardIssueListener, View.OnClickListener,
    PlayIntegrityToken.SessionTokenListener {
    /**
     * typedMode and drawnMode are only assigned, by the tab branches of onClick.
     */
    private var typedMode = true
    /**
     * Set when the help screen opens, so the next createContentView repopulates card info even if
     * a saved state exists; that method resets it to false.
     */
    private var needsSetup = false
    private var card : Card? = null
    private var cardNameUpper: String? = null
    private var cardOrganization: String? = null
    private var cardTitle:String? = null
    private var sessionKey:String? = null
    private var presenter: DashboardPresenter? = null
    private var addCard = false
    private var typedSignatureLayout: LinearLayout? = null
    private var drawnSignatureLayout: LinearLayout? = null
    private var drawnSignaturePanel: LinearLayout? = null
    private var typedSignaturePanel: LinearLayout? = null
    private var signatureOptionsPanel: LinearLayout? = null
    private var signatureInput: AppCompatEditText? = null
    private var signaturePreviewText: TextView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var hintText: TextView? = null
    private var drawTabLabel: TextView? = null
    private var typeTabLabel: TextView? = null
    private var clearButton: TextView? = null
    private var saveButton: TextView? = null
    private var scrollView: NestedScrollView? = null
    private var signatureImage: ImageView? = null
    private var loginPresenter: AuthRepositoryImpl? = null
    private lateinit var toolbar: Toolbar
    /**
     * Assigned in onMessage and read in onTokenReady, so the token callback must follow onMessage;
     * reading it earlier throws, and the catch in onTokenReady logs that.
     */
    private lateinit var selectedCardId: String
    /**
     * Bound in onViewReady and written by populateCardInfo, so views must be bound before card
     * info is loaded.
     */
    private lateinit var stepNameText: TextView
    private val signatureHelper = SignatureFileManager()
    /**
     * This field shadows Fragment.context inside the class: onAttach sets it and onDetach clears
     * it, so the context!! uses below need an attached fragment.
     */
    private var context: Context? = null
    private var organization: Organization? = null
    private var cardInfoCard: CardInfoCard? = null
    private var drawnMode = false
    private var restored = false
    /**
     * Both helpers are created again in createContentView, so each new view gets fresh instances.
     */
    private var trackingHelper = DeviceSessionClient()
    private var preferenceStore = EncryptedPrefs()
    /**
     * Parsed with toInt() wherever organization.cards is indexed, so it must hold a decimal index
     * inside that list or those calls throw.
     */
    private var cardPosition = ""
    /**
     * Filled from arguments only while still blank, compared ignoring case.
     */
    private var apiToken = ""

    /**
     * A nested (not inner) class, so it is given the fragment explicitly to reach its private save
     * and clear buttons.
     */
    class SignatureTextWatcher(
        private val preview: TextView,
        private val fragment: AddSignatureFragment
    ) : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            // no-op
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Trimmed so outer spaces never reach the preview; typing "  Ann " shows "Ann".
            preview.text = s.toString().trim()
        }

        override fun afterTextChanged(s: Editable?) {

            // Blank rather than empty, so input of only spaces still dims both buttons to half
            // alpha and disables them.
            val empty = s.toString().isBlank()

            fragment.saveButton?.apply {
                alpha = if (empty) 0.5f else 1f
                isEnabled = !empty
            }

            fragment.clearButton?.apply {
                alpha = if (empty) 0.5f else 1f
                isEnabled = !empty
            }
        }
    }

    /**
     * Needs SELECT_DATA_POSITION whenever arguments exist; the !! throws if it is missing.
     */
    private fun loadArguments() {
        if (arguments != null) {
            cardPosition = requireArguments().getString("SELECT_DATA_POSITION")!!

            // A missing key resets the field to null, so no value from an earlier load is kept.
            if (requireArguments().containsKey("ORGANIZATION_MODEL")) {
                organization = requireArguments().getParcelable("ORGANIZATION_MODEL")
            } else {
                organization = null
            }
            if (requireArguments().containsKey("CARD_INFO_CARD")) {
                cardInfoCard = requireArguments().getParcelable("CARD_INFO_CARD")
            } else {
                cardInfoCard = null
            }
            card = requireArguments().getParcelable("CARD")
            // getBoolean gives false when ADD_CARD is absent, and then card!! below needs a CARD
            // argument.
            addCard = requireArguments().getBoolean("ADD_CARD")
            if (!addCard && activity != null) {
                // The card id is stored under CARD_ID only when not adding a card and the fragment
                // has an activity.
                preferenceStore.putString2(context, "CARD_ID", card!!.cardId)
            }

            // The token is read only if none is held yet, so a token already loaded survives a
            // later call; a missing API_TOKEN argument throws through !!.
            if (arguments != null && apiToken.equals(
                    "",
                    true
                )
            ) {
                apiToken =
                    requireArguments().getString("API_TOKEN")!!
            }
        }
    }

    /**
     * Chooses which support data feeds the help screen and sets needsSetup so this fragment
     * reloads its card info when its view is built again.
     */
    private fun openSupportFragment() {
        Utils.hideSoftKeyboard(context)
        needsSetup = true

        val getHelpFragment = GetHelpFragment()
        val activity = requireActivity()

        val bundle = Bundle()

        val title = GetHelpFragment.defaultTitle
        val support: Support?
        val organization: String?
        val cardFeedbackUrl: String?
        val contactList: java.util.ArrayList<Support>?

        if (card != null) {
            support = card!!.support
            organization = card!!.organization
            cardFeedbackUrl = card!!.cardFeedbackUrl
            contactList = card!!.contactList
        } else {
            // Organization path: support and contacts come from the card at cardPosition, the name
            // from the organization, and the feedback URL is passed as empty.
            val org = this.organization
            if (org != null) {
                val cards = org.cards
                support = cards[cardPosition.toInt()].support
                organization = org.name
                cardFeedbackUrl = ""
                contactList = cards[cardPosition.toInt()].contactList
            } else {
                // Last fallback uses cardInfoCard, which must be non-null here, and returns early
                // because the shared call below would read unassigned locals.
                Utils.callFragmentForSupportBundle(
                    getHelpFragment,
                    activity,
                    bundle,
                    cardInfoCard!!.support,
                    cardInfoCard!!.organization,
                    cardInfoCard!!.cardFeedbackUrl,
                    title,
                    cardInfoCard!!.contactList
                )
                return
            }
        }

        Utils.callFragmentForSupportBundle(
            getHelpFragment,
            activity,
            bundle,
            support,
            organization,
            cardFeedbackUrl,
            title,
            contactList
        )
    }

    /**
     * Loads the card details from the arguments and sets up the step name and title.
     */
    private fun populateCardInfo() {
        setHasOptionsMenu(true)

        sessionKey = OrganisationBaseFragment.createSessionKey()

        // Arguments must load before the card fields below are read.
        loadArguments()

        // card wins over cardInfoCard; if both are null the names stay null and no support check
        // runs.
        if (card != null) {
            cardNameUpper = card!!.cardName.uppercase(Locale.ROOT)
            cardTitle = card!!.cardTitle
            cardOrganization = card!!.organization
            validateSupport(card!!.support)
        } else if (cardInfoCard != null) {
            cardNameUpper = cardInfoCard!!.cardName.uppercase(Locale.ROOT)
            cardTitle = cardInfoCard!!.cardTitle
            cardOrganization = cardInfoCard!!.organization

            validateSupport(cardInfoCard!!.support)
        }

        // context!! needs the fragment attached; stepNameText needs onViewReady to have run first.
        stepNameText.setText(context!!.resources.getString(StringIds2.add_signature_step))

        if (context != null) {
            // The flow title is chosen by comparing the current action bar title with the literal
            // "Add Card".
            val currentTitle = getContext()?.let { getActionBarTitle(it) } ?: ""

            setTitleForFlow(context!!, currentTitle == "Add Card")
        } else {
            setActionBarTitle(requireContext(), "Add Card")
        }
    }

    /**
     * Routes every click to onClick; the views are force-unwrapped, so onViewReady must have found
     * them in the layout.
     */
    private fun bindClickListeners() {
        setClickListener(this)
        clearButton!!.setOnClickListener(this)
        saveButton!!.setOnClickListener(this)
        typedSignatureLayout!!.setOnClickListener(this)
        drawnSignatureLayout!!.setOnClickListener(this)
    }

    /**
     * JvmField exposes SCREEN_TAG as a plain static field to Java callers; it serves as log tag
     * and screen name in unlink and fragment calls.
     */
    companion object Companion2 {
        @JvmField
        var SCREEN_TAG: String = "CreateCardAddSignatureField"
    }

    /**
     * The three name parameters are not read; the value comes from the dashboard database instead.
     */
    private fun loadUserFullName(
        mUserFullName: String?,
        mUserFirstName: String?,
        mUserLastName: String?
    ) {
        // Runs in lifecycleScope, so the work is cancelled with the fragment's lifecycle; the
        // database read moves to the IO dispatcher and the result returns to the scope's main
        // dispatcher.
        lifecycleScope.launch {

            try {
                val fullName = withContext(Dispatchers.IO) {
                    val dbHelper =
                        DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)

                    // A null helper or a missing value becomes an empty string through orEmpty().
                    dbHelper
                        ?.getUserInfo(
                            "full_name"
                        ).orEmpty()

                }

                // setText fires SignatureTextWatcher, so the preview and button states follow the
                // loaded name; an empty name leaves save and clear disabled.
                signatureInput?.setText(fullName)

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Collects the auth header prefix, the stored auth, user and device tokens, device id and
     * version, then asks the presenter to unlink selectedCardId with this integrity token; a null
     * presenter skips the call, and any exception is logged.
     */
    override fun onTokenReady(integrityToken: String) {
        try {
            val context = requireContext()

            val mAuthHeader = this.requireActivity()
                .resources?.getString(StringIds2.auth_header_prefix)
            val mAuthToken = preferenceStore.getString2(context, "AUTH_TOKEN")
            val mUserToken = preferenceStore.getString2(context, "USER_TOKEN")
            val mDeviceToken = preferenceStore.getString2(context, "DEVICE_TOKEN")

            val mDeviceId = DeviceID().getDeviceId(context)
            val mVersion = Utils.getVersionCodeName(context, false)

            presenter?.unlinkCard(
                context,
                trackingHelper,
                SCREEN_TAG,
                "alumniid123",
                mVersion,
                mAuthHeader,
                mAuthToken,
                mDeviceId,
                mUserToken,
                mDeviceToken,
                selectedCardId,
                this,
                integrityToken
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Binds views from the inflated layout and the toolbar from the host activity; view!! requires
     * a non-null view.
     */
    override fun onViewReady(view: View?) {
        super.onViewReady(view)
        val activity = requireActivity()
        toolbar = activity.findViewById(ResourceIds.toolbar)
        scrollView = view!!.findViewById(ResourceIds.scroll_view)
        titleText = view.findViewById(ResourceIds.title_text)
        saveButton = view.findViewById(ResourceIds.save_button)
        // Accessibility labels are the element's string joined with a role string, here a button
        // suffix.
        Utils.delegateAccessibility(
            saveButton,
            getString(StringIds2.save_signature) + getString(StringIds2.accessibility_button)
        )
        subtitleText = view.findViewById(ResourceIds.subtitle_text)
        hintText = view.findViewById(ResourceIds.hint_text)
        clearButton = view.findViewById(ResourceIds.clear_button)
        Utils.delegateAccessibility(
            clearButton,
            getString(StringIds2.clear) + getString(StringIds2.accessibility_button)
        )
        typedSignatureLayout = view.findViewById(ResourceIds.typed_signature_layout)
        Utils.delegateAccessibility(
            typedSignatureLayout,
            getString(StringIds2.typed_signature_tab) + getString(StringIds2.accessibility_button)
        )
        val layout: LinearLayout? = view.findViewById(ResourceIds.drawn_signature_layout)
        drawnSignatureLayout = layout
        // The drawn tab gets a button role and class name through UtilsNew, but only when the
        // layout contains it.
        if (layout != null) {
            UtilsNew.delegateAccessibility(
                layout,
                getString(StringIds2.drawn_signature_tab) + getString(StringIds2.accessibility_tab),
                AccessibilityRolesEnum.BUTTON.role,
                Button::class.java.name
            )
        }
        drawTabLabel = view.findViewById(ResourceIds.draw_tab_label)
        typeTabLabel = view.findViewById(ResourceIds.type_tab_label)
        drawnSignaturePanel = view.findViewById(ResourceIds.drawn_signature_panel)
        typedSignaturePanel = view.findViewById(ResourceIds.typed_signature_panel)
        signatureOptionsPanel =
            view.findViewById(ResourceIds.signature_options_panel)
        signatureInput = view.findViewById(ResourceIds.signature_input)
        signaturePreviewText = view.findViewById(ResourceIds.signature_preview_text)
        Utils.delegateAccessibility(
            signaturePreviewText,
            getString(StringIds2.signature_preview) + getString(StringIds2.accessibility_text)
        )

        signatureImage = view.findViewById(ResourceIds.signature_image)
        stepNameText = view.findViewById(ResourceIds.tv_step_name)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onViewReady must run before populateCardInfo and bindClickListeners, which use the views
        // it binds.
        val view = inflater!!.inflate(ValueIds.fragment_add_signature, container, false)
        onViewReady(view)

        // Initialize presenters and helpers
        loginPresenter = AuthRepositoryImpl()
        presenter = DashboardPresenter()
        trackingHelper = DeviceSessionClient()
        preferenceStore = EncryptedPrefs()

        // Parsed as (no saved state and not restored) or needsSetup; for example, a restore with
        // saved state and needsSetup false takes the else branch.
        if (savedInstanceState == null && !restored || needsSetup) {
            needsSetup = false
            populateCardInfo()
        } else {
            // When the current activity is the welcome activity named here, the dashboard is
            // started and this activity finished; otherwise one popBackStack is queued per
            // back-stack entry, emptying it.
            val currentActivityName = AppLockScreenOpen.getCurrentActivityName(context!!)
            if (currentActivityName.equals("com.dorbedex.dorbedex.WelcomeAddIdCard", true)) {
                Utils.startActivityFinish(
                    activity,
                    DashboardNativeActivity::class.java,
                    null,
                    true
                )
            } else {
                val manager = requireActivity().supportFragmentManager
                val count = manager.backStackEntryCount
                for (i in 0 until count) {
                    manager.popBackStack()
                }
            }
        }

        bindClickListeners()

        // Issuance type is checked from card, otherwise cardInfoCard, when present; failures are
        // logged under SCREEN_TAG.
        try {
            if (card != null && card!!.issuanceType != null) {
                checkIssuanceType(card!!.issuanceType, addCard)
            } else if (cardInfoCard != null &&
                cardInfoCard!!.issuanceType != null
            ) {
                checkIssuanceType(
                    cardInfoCard!!.issuanceType,
                    addCard
                )
            }
        } catch (e: Exception) {
            Timber.tag(SCREEN_TAG).e(e)
        }
        setTitleForFlow(context!!, addCard)
        // A second check follows the full source order, including the organization's card at
        // cardPosition.
        if (card != null) {
            checkIssuanceType(card!!.issuanceType, addCard)
        } else if (organization != null) {
            checkIssuanceType(
                organization!!.cards[cardPosition.toInt()].issuanceType,
                addCard
            )
        } else if (cardInfoCard != null &&
            cardInfoCard!!.issuanceType != null
        ) {
            checkIssuanceType(
                cardInfoCard!!.issuanceType,
                addCard
            )
        }
        // A card info that is not editable hides save; otherwise save shows, and its label is
        // uppercased when not adding a card and AppState reports archived.
        if (cardInfoCard != null && !cardInfoCard!!.cardEditable) {
            saveButton!!.visibility = View.GONE
        } else {
            saveButton!!.visibility = View.VISIBLE
            if (!addCard && AppState.getInstance()!!.getArchived()) {
                saveButton!!.text =
                    resources.getString(StringIds2.save_signature).uppercase()
            }
        }
        // Bold is applied over the preview's existing typeface, and the watcher is attached before
        // the full name loads, so that asynchronous setText updates the preview.
        signaturePreviewText?.let { preview ->
            preview.setTypeface(preview.typeface, Typeface.BOLD)
            signatureInput?.addTextChangedListener(
                SignatureTextWatcher(preview, this)
            )
        }
        loadUserFullName(
            preferenceStore.getString2(activity, "USER_FULL_NAME"),
            preferenceStore.getString2(activity, "USER_FIRST_NAME"),
            preferenceStore.getString2(activity, "USER_LAST_NAME")
        )
        return view
    }

    /**
     * Stores the card id for onTokenReady and uses the auth token as the session token of the
     * integrity request whose result comes back to this listener.
     */
    override fun onMessage(cardId: String) {
        val mAuthToken: String? = preferenceStore
            .getString2(activity, "AUTH_TOKEN")
        selectedCardId = cardId
        PlayIntegrityToken.sessionToken = mAuthToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }

    override fun onStateChanged(isForCardDetailLoading: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 26 paired with result code 27 finishes the whole task through
        // finishAffinity.
        if (requestCode == 26 && resultCode == 27) {
            requireActivity().finishAffinity()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    /**
     * Bus handlers forward events straight to the presenter; presenter!! needs createContentView
     * to have run first.
     */
    @Subscribe
    fun onCheckUserErrorEvent(loginEmailDataErrorEvent: ErrorInfo?) {
        presenter!!.handleUnlinkError(loginEmailDataErrorEvent)
    }

    @Subscribe
    fun onCheckUserServerEvent(loginEmailDataResponseEvent: LoginEmailDataResponseEvent?) {
        presenter!!.onEmailLoginResponse(loginEmailDataResponseEvent)
    }

    override fun onClick(v: View?) {
        // Clicks after the fragment is removed are ignored.
        if (!isAdded) return
        when (v!!.id) {
            // Save is refused only when no signature file exists and the input is empty; otherwise
            // any existing file is deleted and the preview view is saved in its place.
            ResourceIds.save_button -> {
                try {
                    val context = requireContext()
                    // With a null card both ids fall back to empty strings.
                    val cardId = card?.cardId ?: ""
                    val templateId = card?.cardTemplateId ?: ""
                    val isSignatureAvailable =
                        signatureHelper.isSignatureAvailable(context, cardId, templateId)

                    if (!isSignatureAvailable && signatureInput?.text.isNullOrEmpty()) {
                        Utils.showMessage(
                            resources.getString(StringIds2.signature_required),
                            requireActivity(),
                            true
                        )
                    } else {
                        if (isSignatureAvailable) {
                            signatureHelper.deleteSignatures(context, cardId, templateId)
                        }
                        signatureHelper.saveSignatureFromView(
                            signaturePreviewText!!,
                            context,
                            cardId,
                            templateId
                        )

                        // Like the lines above, this uses the ids that fall back to empty strings
                        // when card is null, so it reads back the file just saved.
                        val path = signatureHelper.getExistingSignatureFile(
                            context,
                            cardId,
                            templateId
                        )

                        // Uri.fromFile yields a file URI, passed as text in the result bundle.
                        val signatureFile = Uri.fromFile(path)


                        // This fragment is popped first, then the result is posted under
                        // signatureRequestKey for whichever listener the parent manager holds for
                        // that key.
                        parentFragmentManager.popBackStack()

                        val result = Bundle().apply {
                            putString("signaturePath", signatureFile.toString())
                        }

                        parentFragmentManager.setFragmentResult(
                            "signatureRequestKey",
                            result
                        )

                        // The dashboard refresh runs only when the host is
                        // DashboardNativeActivity; the safe cast skips it for other hosts.
                        AppState.getInstance()?.setPrivileged(true)
                        val dashboardActivity = requireActivity() as? DashboardNativeActivity
                        dashboardActivity?.refreshAfterCardRemoval()
                    }

                    // The keyboard is hidden whether or not saving went ahead.
                    UtilsNew.hideKeyboard(this)
                } catch (e: Exception) {
                    Timber.e(e,"Error processing signature")
                }
            }

            ResourceIds.clear_button -> {
                // Clearing the input fires the watcher, which blanks the preview and disables both
                // buttons.
                signatureInput?.setText("")
                signaturePreviewText?.setText("")
            }

            // Help opens only while that button is visible.
            ResourceIds.help_button -> if (v.visibility == View.VISIBLE) {
                openSupportFragment()
            }

            ResourceIds.typed_signature_layout -> {
                try {

                    val typedBackground = ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.tab_selected_background,
                        null
                    )

                    typedSignatureLayout?.background = typedBackground
                    val drawnBackground = ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.tab_unselected_background,
                        null
                    )

                    drawnSignatureLayout?.background = drawnBackground

                    drawTabLabel?.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    typeTabLabel?.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)


                    // This tab holds the Draw label: tapping it sets drawnMode, marks the draw
                    // label bold, and opens the drawing fragment. The Type tab below sets
                    // typedMode. Both tabs always load the selected background drawable before the
                    // unselected one.
                    typedMode = false
                    drawnMode = true
                    val context = requireContext()
                    val digitalSignature =
                        DigitalSignatureFragment()
                    // With a null card both ids fall back to empty strings before the drawing
                    // fragment is shown.
                    val cardID = card?.cardId ?: ""
                    val templateId = card?.cardTemplateId ?: ""
                    signatureHelper.showFragmentWithArgs(
                        context,
                        digitalSignature,
                        SCREEN_TAG,
                        cardID,
                        templateId
                    )

                    UtilsNew.hideKeyboard(this)
                } catch (e: Exception) {
                    Timber.e(
                        SCREEN_TAG, "Error: ${e.message}"
                    )
                }
            }

            // Marks this layout selected and the typed layout unselected, shows the drawn panel,
            // bolds the type label and sets typedMode, leaving drawnMode as it was.
            ResourceIds.drawn_signature_layout -> {


                val typedBackground = ResourcesCompat.getDrawable(
                    resources,
                    DrawableIds.tab_selected_background,
                    null
                )

                drawnSignatureLayout?.background = typedBackground

                val drawnBackground = ResourcesCompat.getDrawable(
                    resources,
                    DrawableIds.tab_unselected_background,
                    null
                )

                typedSignatureLayout?.background = drawnBackground


                drawnSignaturePanel?.visibility = View.VISIBLE

                drawTabLabel?.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                typeTabLabel?.setTypeface(Typeface.DEFAULT, Typeface.BOLD)

                typedMode = true


            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    /**
     * Unlink results and unlink errors are forwarded to the presenter; both need it created in
     * createContentView.
     */
    @Subscribe
    fun onDeleteCardEvent(unLinkResponseEvent: UnLinkResult?) {
        presenter!!.onOtpSent(unLinkResponseEvent)
    }

    @Subscribe
    fun onDeleteCardEventError(unlinkErrorEvent: UnlinkErrorEvent?) {
        presenter!!.onUnlinkResponse(unlinkErrorEvent)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the field makes later context!! calls throw until the next onAttach.
        context = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
