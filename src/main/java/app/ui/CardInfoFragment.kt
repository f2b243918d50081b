/*
 * Shows one card's details, read from the "CARD_MODEL" argument, and lets the user reissue or
 * delete that card. createContentView inflates the binding, sets up the toolbar and loads the
 * card, then bindCardDetails fills the profile image, institution, signature, expiration, media
 * and field sections. The action button sends an issue request through CardIssuePresenter on a
 * background coroutine, and the Otto event handlers then either open the next workflow fragment or
 * show an error snackbar. Deletion runs as a confirmation dialog, then an email link step, then
 * onMessage and onTokenReady, which get an integrity token before DashboardPresenter unlinks the
 * card.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvaren.model.CompanionCredentialResponse
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.File
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.MediaScreenActivity
import com.login.AuthRepositoryImpl
import com.login.LoginView
import com.login.CheckUserErrorEvent
import com.login.LoginEmailDataResponseEvent
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.utilities.AccessibilityRolesEnum
import com.utilities.DateFormats
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.INonEditablePoup
import com.utilities.Utils
import com.utilities.UtilsNew
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.pelberen.CardDetailErrorEvent
import app.pelberen.CardIssuePresenter
import app.pelberen.CardIssueResult
import app.pelberen.CardIssueSuccess
import app.pelberen.CardIssueListener
import app.pelberen.WorkflowQueue
import app.prefs.EncryptedPrefs
import app.dashboard.DashboardPresenter
import com.dorbedex.dorbedex.R
import app.ui.binding.ScreenBinding
import app.adapters.FieldAdapter
import app.adapters.FileAdapter
import app.signature.SignatureFileManager
import dashboard.viewmodel.DashboardViewModel
import com.squareup.otto.Subscribe
import timber.log.Timber
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import com.utilities.NextStepFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment that takes four callback roles: media taps from FileAdapter, flag updates through
 * INonEditablePoup, button clicks, and issue and integrity-token callbacks. The card, names and
 * helpers it holds are shared by all of these paths.
 */
class CardInfoFragment :
    BaseFragment(),
    FileAdapter.ItemSelectedListener,
    INonEditablePoup,
    View.OnClickListener, CardIssueListener, PlayIntegrityToken.SessionTokenListener {
    /**
     * Looked up in the hosting activity, not in this fragment's layout, so the activity must
     * contain R.id.toolbar. It must be set before setupToolbar reads its title.
     */
    private lateinit var toolbar: Toolbar
    /**
     * Null until createContentView inflates the layout. Every view access goes through
     * requireBinding, which throws while this is null.
     */
    private var binding: ScreenBinding? = null
    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    /**
     * Value of the first card field whose type is "picture" and key is "thumb". It stays null when
     * the card has no such field, and the profile image section is then hidden.
     */
    private var thumbnailValue: String? = null
    /**
     * Set only by loadCardFromArguments, and replaced by startCardDetail with the card being
     * issued. If the argument is missing, any later read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var card: Card
    private var signatureHelper: SignatureFileManager = SignatureFileManager()
    /**
     * This flag and isThumbnailRequired are copied from the thumbnail field in bindCardDetails and
     * keep false when no such field exists.
     */
    private var isThumbnailEditable = false
    private var isThumbnailRequired = false
    /**
     * instName, organisationType and templateName are assigned together in loadCardFromArguments,
     * and showInstitutionInfo reads all three.
     */
    private lateinit var instName: String
    private lateinit var organisationType: String
    private lateinit var templateName: String
    /**
     * This flag and isFromNothingEditable are written only by the INonEditablePoup callbacks
     * below.
     */
    private var isFromDialogBox: Boolean = false
    private var isFromNothingEditable: Boolean = false
    private var sharedPreferenceData: EncryptedPrefs = EncryptedPrefs()
    private var cardPresenter: DashboardPresenter =
        DashboardPresenter()
    private var loginController: AuthRepositoryImpl =
        AuthRepositoryImpl()
    private var unlinkController: DeviceSessionClient =
        DeviceSessionClient()
    /**
     * Scoped to this fragment through viewModels(), so it survives configuration changes but is
     * not shared with the activity.
     */
    private val viewModel: DashboardViewModel by viewModels()
    /**
     * userToken and appLink are filled by the companion-credential observer in bindCardDetails,
     * and only when the response carries a non-blank token.
     */
    private var userToken = ""
    private var appLink = ""
    // Card id kept until the integrity token is ready
    private lateinit var mValue: String

    /**
     * Called from createContentView before setupToolbar, which needs toolbar to be initialized.
     */
    override fun onViewReady(rootView: View?) {
        toolbar =
            requireActivity().findViewById<Toolbar>(R.id.toolbar)
    }

    /**
     * The order of steps matters. The toolbar must exist before setupToolbar, the card and names
     * must load before bindCardDetails reads them, and databaseHelperDashBoardInfo must be set
     * because bindCardDetails and loadProfileImage query it for SSO state and the stored logo.
     */
    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // With a null inflater the binding stays null and the next line throws
        // NullPointerException.
        binding = inflater?.let { ScreenBinding.inflate(it, container, false) }
        val rootView = requireBinding().root
        onViewReady(rootView)
        val mTitle = rootView.resources.getString(R.string.card_information)
        setupToolbar(mTitle)
        loadCardFromArguments()
        databaseHelperDashBoardInfo =
            DatabaseHelperDashBoardInfo.getInstance(requireContext())
        bindCardDetails()
        // The delete button always gets this listener. The action button gets it only in
        // bindCardDetails, and only when the card may be reissued.
        requireBinding().deleteCardButton.setOnClickListener(this)
        return rootView
    }

    /**
     * Runs on the IO dispatcher from issueCardInBackground. It replaces the held preferences and
     * card with the passed ones, then calls issueCardWithSteps with step "initialize" and index 0.
     * Only one argument depends on AppState.required: "upload-photo" when it is true, null
     * otherwise. Every other argument is the same in both calls.
     */
    private fun startCardDetail(
        context: Context, mSharedPreferenceData: EncryptedPrefs?,
        cardDetailInteractor: CardIssuePresenter, mApp: String,
        mAppVersion: String, mAppType: String, mCard: Card?,
        mUserToken: String, mDeviceToken: String, iViews: LoginView,
    ) {

        // Both casts throw NullPointerException on null input. issueCardInBackground catches that
        // and logs it.
        sharedPreferenceData=mSharedPreferenceData!!
        card=mCard!!
        val isSSOActive = AppState.getInstance()!!.required
        if (isSSOActive)
            cardDetailInteractor.issueCardWithSteps(
                requireContext(),
                mApp,
                mAppVersion,
                mAppType,
                null,
                card.apiToken,
                card.cardId,
                card.cardTemplateId,
                mUserToken,
                mDeviceToken,
                null,
                iViews,
                "initialize",
                0, card.instituteId, "upload-photo",
                sharedPreferenceData.getString2(context, "DEFAULT_REGION")
            );
        else
            cardDetailInteractor.issueCardWithSteps(
                requireContext(),
                mApp,
                mAppVersion,
                mAppType,
                null,
                card.apiToken,
                card.cardId,
                card.cardTemplateId,
                mUserToken,
                mDeviceToken,
                null,
                iViews,
                "initialize",
                0, card.instituteId, null,
                sharedPreferenceData.getString2(context, "DEFAULT_REGION")
            );

    }

    override fun onCardNothingEditable(isFromCardNothingEditable: Boolean) {
        this.isFromNothingEditable = isFromCardNothingEditable
    }

    override fun onShowForDialogBox(isFromShowForDialogBox: Boolean) {
        this.isFromDialogBox = isFromShowForDialogBox
    }

    /**
     * Otto calls this for each posted CheckUserErrorEvent, and the presenter handles the error.
     */
    @Subscribe
    fun onCheckUserErrorEvent(loginEmailDataErrorEvent: CheckUserErrorEvent?) {
        cardPresenter.onCheckUserError(loginEmailDataErrorEvent);
    }

    /**
     * Hands the email-check response to the presenter, which holds the follow-up logic.
     */
    @Subscribe
    fun onCheckUserServerEvent(loginEmailDataResponseEvent: LoginEmailDataResponseEvent?) {
        cardPresenter.onEmailLoginResponse(loginEmailDataResponseEvent);
    }

    /**
     * Runs on the main dispatcher, so the fragment transaction below happens on the UI thread. Any
     * status other than "success" (case ignored) does nothing. A successful response stores its
     * card id in AppState.sourceName, and navigation happens only when the response lists workflow
     * steps.
     */
    @Subscribe
    fun onIssueCardServerEvent(issueCardResponseEvent: CardIssueSuccess) = CoroutineScope(
        Dispatchers.Main
    ).launch {

        if (issueCardResponseEvent.issueCardResponse.status.equals(
                "success",
                ignoreCase = true
            )
        ) {
            AppState.getInstance()?.sourceName = issueCardResponseEvent.issueCardResponse.card.cardId

            // Show the workflow steps received in the response
            val workflowSteps = issueCardResponseEvent.issueCardResponse.workflowSteps
            if (!workflowSteps.isNullOrEmpty()) {
                // The shared queue is cleared first, so it holds only this response's steps and
                // none left over from an earlier issue.
                WorkflowQueue.steps.clear()
                WorkflowQueue.steps.addAll(workflowSteps)

                // "check-card-exists" anywhere in the list, in any case, routes to the card form
                // (the check-card-exists step). Otherwise NextStepFragment is used.
                val checkCardExists =
                    workflowSteps.any { it.equals("check-card-exists", ignoreCase = true) }
                // For example, steps ["initialize", "Check-Card-Exists"] open CardFormFragment,
                // while ["initialize", "upload-photo"] open NextStepFragment.
                val nextFragment =
                    if (checkCardExists) CardFormFragment() else NextStepFragment()
                // The new fragment gets the card from the response and that card's apiToken, not
                // the card held by this fragment.
                Utils.setIssueCardResponseFragment(
                    nextFragment,
                    requireActivity(),
                    CardInfoFragment.getTag(),
                    Bundle(),
                    0,
                    null,
                    null,
                    issueCardResponseEvent.issueCardResponse.card,
                    issueCardResponseEvent.issueCardResponse.card.apiToken,
                    false, issueCardResponseEvent.issueCardResponse.card.cardName, true, true, "", ""
                )
            }
        }

    }

    /**
     * Opens MediaScreenActivity with the whole file list and the tapped index, so the viewer can
     * page through all files. An empty list opens nothing.
     */
    override fun onItemSelected(context: Context, position: Int, fileList: List<*>) {
        try {
            if (fileList.isEmpty()) {
                Timber.d("File list is empty")
                return
            }

            val intent = Intent(requireContext(), MediaScreenActivity::class.java).apply {
                // The cast throws ClassCastException if the list is not Serializable. The catch
                // below logs it and nothing opens.
                putExtra("MEDIA_LIST", fileList as Serializable)
                putExtra("SELECT_DATA_POSITION", position)
            }

            requireContext().startActivity(intent)

        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }

    /**
     * The action button reaches this method only when bindCardDetails attached the listener, which
     * means the card is editable and SSO is not activated.
     */
    override fun onClick(view: View) {
        when (view.id) {
            requireBinding().actionButton.id -> {
                launchIssueCard(card)
            }

            // Show the confirmation dialog
            requireBinding().deleteCardButton.id -> {
                showConfirmDialog()
            }
        }
    }
    /**
     * Throws NullPointerException before createContentView has inflated the layout, or when
     * inflation was skipped.
     */
    private fun requireBinding() = binding!!

    /**
     * The media section is shown only when the card has a non-empty file list. A null cardMedia,
     * null files or an empty list all hide it.
     */
    private fun showMedia() {
        val mediaFragment = card.cardMedia
            ?.files?.takeIf { it.isNotEmpty() }

        if (mediaFragment != null) {
            requireBinding().confirmQuestionLayout.clMedia.visibility = View.VISIBLE

            // The media files are laid out in a three-column grid, and taps on them come back to
            // onItemSelected.
            requireBinding().confirmQuestionLayout.rvMedia.layoutManager =
                GridLayoutManager(requireContext(), 3)
            requireBinding().confirmQuestionLayout.rvMedia.adapter =
                FileAdapter(
                    requireContext(),
                    mediaFragment.toMutableList(),
                    this
                )

            UtilsNew.delegateAccessibility(
                requireBinding().confirmQuestionLayout.clMedia,
                getString(R.string.card_info_media)
            )
        } else {
            requireBinding().confirmQuestionLayout.clMedia.visibility = View.GONE
        }
    }

    /**
     * Only the OK button does anything. It asks the presenter to link the stored email for this
     * card, passing the device id and this fragment in two listener roles. Cancel, text input and
     * list selection are all ignored.
     */
    private fun showConfirmDialog() {
        val dialogListener = object : IDialogBoxListener {
            override fun onDialogOkPressed() {
                cardPresenter.linkEmail(
                    activity,
                    sharedPreferenceData,
                    loginController,
                    "YOUR_APP_ID",
                    Utils.getVersionCodeName(activity, false),
                    getString(R.string.app_type),
                    sharedPreferenceData.getString2(activity, "EMAIL_ID"),
                    DeviceID().getDeviceId(requireActivity()),
                    card.cardId,
                    requireBinding().coordinatorLayout,
                    this@CardInfoFragment,this@CardInfoFragment
                )
            }

            override fun onDialogCancelPressed() {}

            override fun getInputData(input: CharSequence) {

            }

            override fun getListSelectData(
                position: Int,
                selectData: String,
                selectDataUrl: String,
                organization: Organization
            ) {
            }
        }

        DialogBox(
            activity,
            resources.getString(R.string.card_issue_alert_dailog_description_with_interrupt),
            resources.getString(R.string.card_issue_alert_dailog_button_okay),
            resources.getString(R.string.card_issue_AlertDialogue_cancel_Msg),
            resources.getString(R.string.app_name),
            dialogListener
        )
    }

    /**
     * Each text view is set only when its value is non-empty. An empty name leaves the view with
     * whatever text the layout gives it.
     */
    private fun showInstitutionInfo() {
        instName.takeIf { it.isNotEmpty() }?.let {
            requireBinding().confirmQuestionLayout.tvInstituteName.text = it
            UtilsNew.delegateAccessibilityField(
                requireBinding().confirmQuestionLayout.tvInstituteName,
                it,
                getString(R.string.institution_toolbar_title_label)
            )
        }

        templateName.takeIf { it.isNotEmpty() }?.let {
            requireBinding().confirmQuestionLayout.tvTemplateName.text = it
        }

        organisationType.takeIf { it.isNotEmpty() }?.let {
            requireBinding().confirmQuestionLayout.tvOrganisation.text = it
            // The accessibility text for organisation goes on the whole institution container and
            // uses the label view's current text together with the value.
            UtilsNew.delegateAccessibilityField(
                requireBinding().confirmQuestionLayout.clInstitution,
                requireBinding().confirmQuestionLayout.tvOrganisationLabel.text.toString(),
                it
            )
        }
    }

    /**
     * The section is hidden when there is no expiration date or the card turns showExpiration off.
     * Otherwise it shows the date in "MMMM dd, yyyy" form, then " at ", then the time in upper
     * case.
     */
    private fun showExpiration() {
        val expirationTimeStamp = card.expirationDate

        if (expirationTimeStamp == null || !card.showExpiration) {
            requireBinding().confirmQuestionLayout.clExpiration.visibility = View.GONE
            return
        }

        try {

            val expirationText = buildString {

                // Unless expirationTimeZone reads as "true" (case ignored), the GMT format with
                // brackets is used. When it does read as true, the time gets the device's current
                // timezone offset in parentheses.
                val isTimeZoneWithBracket = !card.expirationTimeZone.toBoolean()

                val exactTime = if (isTimeZoneWithBracket) {
                    DateFormats().timeStampConvertTimeWithAmPmGMTWithBracket(expirationTimeStamp)
                } else {
                    val timePart = DateFormats().timeStampConvertTimeWithAmPm(expirationTimeStamp)
                    val timezoneOffset = Utils.getCurrentTimezoneOffset()
                    "$timePart ($timezoneOffset)"
                }

                append(
                    DateFormats()
                        .getDateWithTheHelpOfTimeZoneAndDateTimeStamp(
                            card.expirationDate,
                            "MMMM dd, yyyy"
                        )
                )
                append(" at ")
                // Upper-casing with Locale.ROOT turns "am" into "AM" the same way on every device
                // locale.
                append(exactTime.uppercase(Locale.ROOT))
            }

            if (expirationText.isNotEmpty()) {

                requireBinding().confirmQuestionLayout.clExpiration.visibility = View.VISIBLE
                requireBinding().confirmQuestionLayout.tvExpiration.text = expirationText

                UtilsNew.delegateAccessibilityField(
                    requireBinding().confirmQuestionLayout.clExpiration,
                    requireBinding().confirmQuestionLayout.tvExpirationLabel.text.toString(),
                    expirationText
                )

            } else {

                requireBinding().confirmQuestionLayout.clExpiration.visibility = View.GONE

            }


        } catch (throwable: Throwable) {

            // Any formatting failure hides the section instead of showing partial text.
            Timber.d(throwable)
            requireBinding().confirmQuestionLayout.clExpiration.visibility = View.GONE

        }
    }

    /**
     * Failures such as a missing bundle, a missing "CARD_MODEL" entry or a wrong type are only
     * logged. The card and name fields then stay uninitialized, and the first read of them throws.
     */
    private fun loadCardFromArguments() {
        try {
            arguments?.let {
                card = it.getParcelable<Parcelable>("CARD_MODEL")!! as Card
                // The template name is stored upper-cased with Locale.ROOT, so it looks the same
                // under every device locale.
                templateName = card.cardName.uppercase(Locale.ROOT)
                instName = card.cardTitle
                organisationType = card.organization
            }
        } catch (throwable: Throwable) {
            Timber.d(throwable)
        }
    }

    /**
     * Returns early when the fragment is not attached or has no context. Otherwise it fills every
     * section from the loaded card and decides whether the action button is usable.
     */
    private fun bindCardDetails() {
        if (!isAdded || context == null) return

        requireBinding().tvStepName.text =
            getString(R.string.card_info_fragment_name)
        UtilsNew.delegateAccessibilityField(
            requireBinding().tvStepName,
            requireBinding().tvStepName.text.toString(),
            getString(R.string.accessibility_headline_role_value)
        )

        // Both type and key are compared ignoring case. Only the first matching field is used.
        val thumbnailField = card.cardFieldsList.firstOrNull {
            it.fieldType.equals("picture", true) &&
                    it.fieldKey.equals("thumb", true)
        }

        thumbnailField?.let {
            thumbnailValue = it.fieldValue
            isThumbnailEditable = it.fieldEditable
            isThumbnailRequired =
                it.fieldRequired
        }

        // An expired card always hides the profile image. Otherwise the image is shown only for an
        // active design that has a thumbnail value, and loading starts only in that case.
        if (card.expired.toBoolean()) {
            requireBinding().confirmQuestionLayout.clProfileImage.visibility = View.GONE
        } else if (card.cardDesign.cardActive && !Utils.isNull(
                thumbnailValue
            )
        ) {
            requireBinding().confirmQuestionLayout.clProfileImage.visibility = View.VISIBLE
            loadProfileImage()
        } else {
            requireBinding().confirmQuestionLayout.clProfileImage.visibility = View.GONE
        }
        showInstitutionInfo()
        showSignature()
        showExpiration()
        showMedia()

        // A missing or blank token is ignored, so the previous token and app link are kept.
        setupFieldsList()
        // Keep the companion credentials once they arrive
        viewModel.getCardFieldsLiveData().observe(viewLifecycleOwner) { response ->
            val credentialResponse = response as CompanionCredentialResponse
            val credentials = credentialResponse.accessControl.credentials ?: return@observe
            val appLink = credentials.appLink ?: ""

            val token = credentials.token

            if (!token.isNullOrBlank()) {
                this@CardInfoFragment.userToken = token
                this@CardInfoFragment.appLink = appLink
            }

        }
        // The same SSO check runs again in loadProfileImage before an image is fetched from its
        // URL.
        val isSsoActive: Boolean = UtilsNew.isCardSSOActivated(card, databaseHelperDashBoardInfo)

        if (card.cardEditable && !isSsoActive) {
            requireBinding().actionButton.visibility = View.VISIBLE
            requireBinding().actionButton.setOnClickListener(this)
        } else {
            // The disabled button keeps its current visibility. It is dimmed to half opacity and
            // has no click listener.
            requireBinding().actionButton.setOnClickListener(null)
            requireBinding().actionButton.isEnabled = false
            requireBinding().actionButton.alpha = 0.5f
        }

    }

    /**
     * The coroutine is bound to the fragment's lifecycle and runs the issue request off the main
     * thread.
     */
    private fun launchIssueCard(card: Card) {
        lifecycleScope.launch(Dispatchers.IO) {
            issueCardInBackground(card)
        }
    }

    // Loads the profile image from its URL, falling back to the stored logo
    private fun loadProfileImage() {
        // Runs on the main thread because it touches views directly. A successful URL load returns
        // straight away. A failed load, or a card that is inactive, expired or SSO-activated,
        // falls back to the logo stored in the database.
        CoroutineScope(Dispatchers.Main).launch {
            val view = requireBinding().confirmQuestionLayout.ivProfileImage
            val placeholder = R.drawable.user_default
            try {
                val shouldLoad = card.cardDesign.cardActive &&
                        !card.expired.toBoolean() &&
                        !UtilsNew.isCardSSOActivated(card, databaseHelperDashBoardInfo)

                if (shouldLoad) {
                    thumbnailValue?.let { url ->
                        try {
                            UtilsNew.displayImageFromUrlWithCache(view, url)
                            return@launch
                        } catch (e: Exception) {
                            Timber.e(e, "Image load failed, falling back to DB")
                        }
                    }
                }

                // Fallback → fetch from DB using IO context
                loadCardLogoFromDb(view, placeholder)

            } catch (exception: Exception) {
                Timber.tag(CardInfoFragment.getTag()).e(exception, "Error setting profile image")

                // Always final fallback to DB image
                loadCardLogoFromDb(view, placeholder)
            } finally {

                // Runs after every path, including early returns, so the image container's
                // background is always removed.
                requireBinding().confirmQuestionLayout.clProfileImage.background = null
            }

        }
    }

    /**
     * The accessibility text is set before the availability check, so the image view gets it even
     * when the section ends up hidden. The section shows only when a signature file exists for
     * this card and template and decodes to a bitmap. A missing file, an exception or a null
     * bitmap all hide it.
     */
    private fun showSignature() {
        // Accessibility
        Utils.delegateAccessibility(
            requireBinding().confirmQuestionLayout.ivSignature,
            getString(R.string.signature_default) + getString(R.string.signature_content_description)
        )

        // Handle missing signature
        if (!signatureHelper.isSignatureAvailable(
                requireContext(),
                card.cardId,
                card.cardTemplateId
            )
        ) {
            requireBinding().confirmQuestionLayout.clSignature.visibility = View.GONE
            return
        }

        val bitmap = try {
            UtilsNew.delegateAccessibilityField(
                requireBinding().confirmQuestionLayout.clSignature,
                getString(R.string.card_acknowledgement_digital_signature_label),
                getString(R.string.signature_content_description)
            )

            val signatureFile = signatureHelper.getExistingSignatureFile(
                requireContext(),
                card.cardId,
                card.cardTemplateId
            )


            signatureFile?.let {
                signatureHelper.loadBitmap(
                    it
                )
            }
        } catch (throwable: Throwable) {
            Timber.d(throwable)
            requireBinding().confirmQuestionLayout.clSignature.visibility = View.GONE
            return
        }

        // Set image and visibility
        bitmap?.let {
            requireBinding().confirmQuestionLayout.ivSignature.setImageBitmap(it)
            requireBinding().confirmQuestionLayout.clSignature.visibility = View.VISIBLE
        } ?: run {
            requireBinding().confirmQuestionLayout.clSignature.visibility = View.GONE
        }
    }

    /**
     * The whole title gets a bold span. When the activity has no support action bar, neither the
     * title nor the toolbar accessibility is set.
     */
    private fun setupToolbar(mTitle: String) {
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar

        if (supportActionBar != null) {
            supportActionBar.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(true)
                val spannableTitle = SpannableString(mTitle)
                spannableTitle.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    spannableTitle.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                title = spannableTitle
            }

            // Accessibility delegate for toolbar
            UtilsNew.delegateAccessibility(
                toolbar,
                toolbar.title.toString(),
                AccessibilityRolesEnum.HEADING.role
            )
        }
    }

    // Loads the stored card logo, or the placeholder, into the image view
    private suspend fun loadCardLogoFromDb(imageView: ImageView, placeholderResId: Int) {
        withContext(Dispatchers.IO) {
            try {
                val imageBytes =
                    databaseHelperDashBoardInfo.getCardLogoByteArray(card.cardId, "PROFILE")

                withContext(Dispatchers.Main) {
                    if (imageBytes != null) {
                        // decodeByteArray returns null for bytes it cannot decode, and setting a
                        // null bitmap leaves the view empty, not showing the placeholder.
                        val bm = BitmapFactory.decodeByteArray(
                            imageBytes, 0, imageBytes.size
                        )
                        imageView.setImageBitmap(bm)
                    } else {
                        imageView.setImageResource(placeholderResId)
                    }
                }

            } catch (e: Exception) {
                Timber.e(e, "Fallback DB image load failed")

                // Fallback to placeholder on main thread
                withContext(Dispatchers.Main) {
                    imageView.setImageResource(placeholderResId)
                }
            }
        }
    }

    /**
     * Builds a new CardIssuePresenter for each request and reads the user and device tokens from
     * preferences. requireActivity throws IllegalStateException when the fragment is detached;
     * that is caught here and only logged.
     */
    private suspend fun issueCardInBackground(card: Card) {
        withContext(Dispatchers.IO) {
            try {
                val presenter = CardIssuePresenter()
                val activity = requireActivity()

                startCardDetail(
                    activity,
                    sharedPreferenceData,
                    presenter,
                    "YOUR_APP_ID",
                    Utils.getVersionCodeName(activity, false),
                    resources.getString(R.string.app_type),
                    card,
                    sharedPreferenceData.getString2(activity, "USER_TOKEN"),
                    sharedPreferenceData.getString2(activity, "DEVICE_TOKEN"),
                    this@CardInfoFragment,
                )
            } catch (error: Exception) {
                Timber.tag(CardInfoFragment.getTag()).e(error, "Error processing card info")

            }
        }
    }

    /**
     * A field is kept when it has a key and at least one of label or value. For example, key
     * "name" with a null label and value "X" is kept, while any field with a null key is dropped.
     */
    private fun setupFieldsList() {
        val rv = requireBinding().confirmQuestionLayout.rvFields
        rv.layoutManager = LinearLayoutManager(requireContext())
        val fields = ArrayList(
            card.cardFieldsList.filter {
                it.fieldKey != null && (it.fieldLabel != null || it.fieldValue != null)
            }
        );

        // Assign adapter
        requireBinding().confirmQuestionLayout.rvFields.adapter = FieldAdapter(
            requireContext(),
            fields,
            card
        )
    }

    /**
     * TAG is the class's simple name. It serves as the logging tag and is passed to unlinkCard as
     * the caller tag.
     */
    companion object {
        private var TAG: String = CardInfoFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Despite the handler's name, the unlink result goes to the presenter's onOtpSent.
     */
    @Subscribe
    fun onDeleteCardEvent(unLinkResponseEvent: UnLinkResult?) {
        cardPresenter.onOtpSent(unLinkResponseEvent)
    }

    @Subscribe
    fun onDeleteCardEventError(unlinkErrorEvent: UnlinkErrorEvent?) {
        cardPresenter.onUnlinkResponse(unlinkErrorEvent)
    }

    /**
     * No-op, so loading-state changes from CardIssueListener do not change the view.
     */
    override fun onStateChanged(isForCardDetailLoading: Boolean) {}

    /**
     * A null errorInfo shows nothing. A value that Utils.isNull treats as empty shows the generic
     * error message, and any other value is shown as it is.
     */
    @Subscribe
    fun onIssueCardServerErrorEvent(cardDetailErrorEvent: CardDetailErrorEvent) =
        CoroutineScope(Dispatchers.Main).launch {
            val mErrorMessage = cardDetailErrorEvent.errorInfo
            if (mErrorMessage != null) {
                if (Utils.isNull(mErrorMessage))
                    Utils.showSnackBar(
                        requireBinding().coordinatorLayout,
                        getString(R.string.global_error_msg_label),
                        true
                    )
                else
                    Utils.showSnackBar(requireBinding().coordinatorLayout, mErrorMessage, true)
            }


        }

    /**
     * Step one of unlinking. It keeps the card id in mValue and sets the stored auth token as the
     * integrity session token, then asks for an integrity token, which arrives in onTokenReady.
     */
    override fun onMessage(cardId: String) {
        val ctx = requireContext()

        // Stored auth token used as the integrity session token
        val storedToken = sharedPreferenceData.getString2(ctx, "AUTH_TOKEN")

        mValue = cardId

        PlayIntegrityToken.sessionToken = storedToken
        PlayIntegrityToken.requestIntegrityToken(ctx, this)
    }

    /**
     * Step two of unlinking. It gathers the app version, auth token, device id and stored tokens,
     * then unlinks the card that onMessage saved in mValue, passing the new integrity token along.
     */
    override fun onTokenReady(integrityToken: String) {
        val ctx = requireContext()
        val appType = ctx.resources.getString(R.string.app_type)

        val version = Utils.getVersionCodeName(activity, false)
        val dashboardToken = sharedPreferenceData.getString2(ctx, "AUTH_TOKEN")
        val deviceId = DeviceID().getDeviceId(ctx)
        // This local value is read from preferences. It shadows the userToken field that the
        // credential observer fills.
        val userToken = sharedPreferenceData.getString2(ctx, "USER_TOKEN")
        val storedDeviceToken = sharedPreferenceData.getString2(ctx, "DEVICE_TOKEN")

        cardPresenter.unlinkCard(
            ctx,
            unlinkController,
            TAG,
            "YOUR_APP_ID",
            version,
            appType,
            dashboardToken,
            deviceId,
            userToken,
            storedDeviceToken,
            mValue,
            this,
            integrityToken
        )

    }

    /**
     * Overload of the error handler above. Otto tells the two apart by parameter type. Only the
     * first error entry is read, and its message is shown, or the generic message when
     * Utils.isNull treats it as empty.
     */
    @Subscribe
    fun onIssueCardServerErrorEvent(issueCardErrorEvent: CardIssueResult) =
        CoroutineScope(Dispatchers.Main).launch {
            val mErrorMessage = issueCardErrorEvent.errorInfo[0].errorMessage
            mErrorMessage?.let {
                if (Utils.isNull(it))
                    Utils.showSnackBar(
                        requireBinding().coordinatorLayout,
                        getString(R.string.global_error_msg_label),
                        true
                    )
                else
                    Utils.showSnackBar(requireBinding().coordinatorLayout, it, true)
            }

        }
}
