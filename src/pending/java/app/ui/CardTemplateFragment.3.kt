package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.OrgCardAdapter
import app.analytics.Analytics
import app.pelberen.CardDetailErrorEvent
import app.pelberen.CardIssuePresenter
import app.pelberen.CardIssueResult
import app.pelberen.IssueCardResponseEvent
import app.pelberen.WorkflowQueue
import app.login.region.RegionLoginFragment
import app.prefs.EncryptedPrefs
import app.profile.ProfileErrorEvent
import app.profile.ProfileSuccessEvent
import app.resources2.ColorIds
import app.resources2.DimenIds
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.ui.binding.ListScreenBinding
import app.widget.DividerDecoration
import com.valvaren.model.IssueCardResponse
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.Id123Application
import com.login.AuthRepositoryImpl
import com.login.AutoRegisterErrorEvent
import com.login.AutoRegisterSuccessEvent
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.zenmedex.model.OrgCard
import com.zenmedex.model.Organization
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.DialogOneButton
import com.utilities.DialogOneButtonClickListener
import com.utilities.ErrorCodeJson
import com.utilities.JWTPayloadEnum
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.singleton.DataHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import u5.Subscribe

class CardTemplateFragment : BaseFragment(), OrgCardAdapter.CardSelectionListener, ScreenCallbacks {

    companion object {
        @JvmField
        var TAG: String = CardTemplateFragment::class.java.simpleName
    }

    private var cardPosition: Int = 0
    private var mContext: Context? = null
    private lateinit var organization: Organization
    private lateinit var adapter: OrgCardAdapter
    private lateinit var binding: ListScreenBinding
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo
    private lateinit var savedState: Bundle
    private lateinit var toolbar: Toolbar
    private lateinit var instituteName: String
    private var ssoToken: String? = null
    private val repository = CardIssuePresenter()
    private lateinit var issueCardResponseEvent: IssueCardResponseEvent
    private val preferences = EncryptedPrefs()
    private val loginManager = AuthRepositoryImpl()
    private var ssoEmail: String? = null

    private var instituteId: String = ""
    private var selectedEmail: String = ""
    private val params = HashMap<String, Any?>()
    private val mode = 2
    private var autoRedirect: Boolean = true

    private fun setInvitationCountText() {
        try {
            val count = preferences.getInt2(context, "NEW_CARD_INVITATION_COUNT")
            binding.subtitleBold.text = getString(StringIds2.invitationCountText, count)
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }
    private fun setupRecyclerView() {
        try {
            binding.recyclerView.layoutManager = LinearLayoutManager(mContext)
            binding.recyclerView.adapter = adapter
            val itemDecoration = DividerDecoration(requireContext(), 1)
            itemDecoration.setColor(ContextCompat.getColor(requireContext(), ColorIds.dividerColor))
            itemDecoration.setSize(resources.getDimensionPixelSize(DimenIds.dividerHeight))
            // No divider is drawn after the last card.
            itemDecoration.setDrawLast(false)
            binding.recyclerView.addItemDecoration(itemDecoration)
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        val str = SpannableString(getString(StringIds2.actionBarTitle))
        str.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            str.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (activity as AppCompatActivity?)?.supportActionBar!!.title = str
        toolbar.contentDescription = getString(StringIds2.actionBarTitle)
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    private fun showEmailMismatchDialog(
        errorMessage: String,
        sourceIdpType: String,
        selectedEmail: String,
        expectedEmail: String
    ) {
        UtilsNew.showIncorrectEmailDialog(
            context = requireContext(),
            signedInEmail = selectedEmail,
            expectedEmail = expectedEmail,
            errorMessage = errorMessage,
            databaseHelper = databaseHelper,
            signInAction = IdpSignInAction(sourceIdpType, this@CardTemplateFragment)
        ) {
            // On dismiss callback
            sourceIdp2 = ""
            ssoEmail = ""
            ssoToken = ""
            this.selectedEmail = ""
            UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
        }
    }



    private fun initView() {
        toolbar = requireActivity().findViewById<View>(ResourceIds.toolbar) as Toolbar
    }

    private var sourceIdp2: String = ""

    private fun startIssueCard(
        context: Context?,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        mInstallationType: String,
        mApiToken: String,
        mCardIdTemplateId: String?,
        mUserToken: String?,
        mDeviceToken: String?,
        mFieldsArrayList: ArrayList<String?>,
        mFilePath: String?,
        cardCreateAction: String,
        instituteID: String,
        ssoToken: String
    ) {
        // The call is bound to the view's lifecycle and is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            issueCardFlow(
                context = context,
                fragment = this@CardTemplateFragment,
                mApp = mApp,
                mAppVersion = mAppVersion,
                mAppType = mAppType,
                mInstallationType = mInstallationType,
                mApiToken = mApiToken,
                mCardIdTemplateId = mCardIdTemplateId,
                mUserToken = mUserToken,
                mDeviceToken = mDeviceToken,
                mFieldsArrayList = mFieldsArrayList,
                cardCreateAction = cardCreateAction,
                instituteID = instituteID,
                ssoToken = ssoToken
            )
        }
    }

    /**
     * Calling this also sets the global action to SSO_REGION_CHANGE, even before any callback
     * fires.
     */
    private fun createAuthenticationCallback(): AuthenticationCallback {
        Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
        return object : AuthenticationCallback {
            override fun onCancel() {
                // Cancel and error are handled on the main thread because they touch UI. Success
                // is handled on IO because it does the token and network work.
                CoroutineScope(Dispatchers.Main).launch {
                    handleSsoCancel(this@CardTemplateFragment)
                }
            }

            override fun onError(exception: MsalException) {
                CoroutineScope(Dispatchers.Main).launch {
                    handleSsoError(exception, this@CardTemplateFragment)
                }

            }

            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                CoroutineScope(Dispatchers.IO).launch {
                    handleSsoSuccess(this@CardTemplateFragment, authenticationResult)
                }
            }
        }
    }

    private fun launchProfileUpdate(sourceIdpType: String, email: String, idToken: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            RegistrationFlow(idToken, this@CardTemplateFragment, email, sourceIdpType)
        }

    }

    private fun readInstituteArgument() {
        if (arguments != null) {
            // A missing "institute_name" in non-null arguments throws here. With no arguments at
            // all, instituteName stays unset.
            instituteName = requireArguments().getString("institute_name")!!
        }
    }

    /**
     * Picks the most complete address the fields allow. Example: city "Austin", state "TX",
     * country "US" gives "Austin,TX, US". With no city but zip "73301", it gives "73301,TX, US".
     * With none of these combinations it falls back to the country alone, which may be null.
     */
    private fun buildOrganizationAddress(): String {
        return when {
            !Utils.isNull(organization.city) && !Utils.isNull(organization.state) && !Utils.isNull(organization.country) -> {
                "${organization.city},${organization.state}, ${organization.country}"
            }
            organization.city == null && !Utils.isNull(organization.zip) && !Utils.isNull(organization.state) && !Utils.isNull(organization.country) -> {
                "${organization.zip},${organization.state}, ${organization.country}"
            }
            organization.city == null && !Utils.isNull(organization.zip) && organization.state == null && !Utils.isNull(organization.country) -> {
                "${organization.zip}, ${organization.country}"
            }
            !Utils.isNull(organization.city) && organization.state == null && !Utils.isNull(organization.country) -> {
                "${organization.city}, ${organization.country}"
            }
            else -> organization.country
        }
    }

    private fun handleSsoSettings(issueCardResponseEvent: IssueCardResponseEvent) {
        Timber.tag(TAG).d("getSSOLoggedIn")
        // Only Google, Microsoft and custom SSO start a sign-in. Any other or missing sourceIdp
        // does nothing.
        val sourceIdp=  issueCardResponseEvent.issueCardResponse.card.ssoSettings?.sourceIdp
        if (sourceIdp == LoginProvider.GOOGLE.providerName) {
            signInWithGoogle()
        } else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
            SignInManager.signIn(requireActivity(), createAuthenticationCallback())
        } else if (sourceIdp == LoginProvider.SSO.providerName) {
            UtilsNew.authenticateWithCustomSSO(
                c = requireContext(),
                issueCardResponseEvent = issueCardResponseEvent,
                preferences = preferences
            )
        }
    }

    private fun signInWithGoogle() {
        lifecycleScope.launch {
            val result = SignInManager.fetchGoogleIdToken(requireActivity())

            // A null result means the Google sign-in was cancelled. The current provider is reset
            // to NONE so later errors are not tied to Google.
            if (result == null) {
                Timber.tag(TAG).d("User cancelled Google Sign-In")
                UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
                return@launch
            }

            val (token, email) = result
            Timber.tag("GoogleSignIn").d("User signed in with ID token")
            Timber.tag("GoogleSignIn").d("User signed in with email: $email")

            // Assign to fragment members
            ssoToken = token
            ssoEmail = email
            selectedEmail = email

            // Save token to database
            val expiration = UtilsNew.getJwtData(token, JWTPayloadEnum.EXPIRATION.payload)
            databaseHelper.insertIntoSOSDetailTable(
                "", token, "", email, "OK", expiration,
                preferences.getString2(context, "DEFAULT_REGION"),
                LoginProvider.GOOGLE.providerName
            )

            // Continue flow
            Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
            val currentSourceIdp = LoginProvider.GOOGLE.providerName ?: return@launch
            sourceIdp2 = currentSourceIdp
            UtilsNew.setCurrentSourceIdp(sourceIdp2)

            // A first-time email goes through the profile update post. An email seen before goes
            // through the registration flow with the same token.
            val isEmailNew =
                UtilsNew.isNewAuthenticatedEmail(email, requireContext(), preferences)

            Timber.tag(TAG).d("email: $email")
            Timber.tag(TAG).d("isEmailNew: $isEmailNew")

            if (isEmailNew) {
                UtilsNew.userProfileUpdatePost(
                    requireContext(),
                    preferences,
                    token,
                    this@CardTemplateFragment
                )
            } else {
                launchProfileUpdate(currentSourceIdp, email, token)
            }
        }
    }



    private fun handleIssueCardResponse(issueCardResponseEvent: IssueCardResponseEvent) {
        try {
            Timber.tag(TAG).d("onIssueCard")
            this.issueCardResponseEvent = issueCardResponseEvent
            if (issueCardResponseEvent.issueCardResponse.workflowSteps != null && (issueCardResponseEvent.issueCardResponse.workflowSteps).isNotEmpty()) {
                // The shared queue is replaced only when the response brings a non-empty step
                // list. Otherwise the steps left over from an earlier response are walked again.
                WorkflowQueue.steps.clear()
                WorkflowQueue.steps.addAll(issueCardResponseEvent.issueCardResponse.workflowSteps)
            }
            val steps = WorkflowQueue.steps
            for (action in steps.iterator()) {
                // Blank entries are skipped without clearing any sign-in state, unlike unknown
                // actions.
                if (action.isEmpty()) continue
                val iData    = issueCardResponseEvent.issueCardResponse.instituteId
                val ssoSettings =  issueCardResponseEvent.issueCardResponse.card.ssoSettings
                val apiToken         = issueCardResponseEvent.issueCardResponse.card.apiToken
                val cardName         = issueCardResponseEvent.issueCardResponse.card.cardName

                when (action) {

                    "check-card-exists" -> {

                        val iid_ = iData

                        sourceIdp2 = ssoSettings?.sourceIdp ?: ""

                        val ssoEmail_ = issueCardResponseEvent.issueCardResponse.ssoSettings?.ssoEnabledEmail

                        Timber.tag(TAG).d("mSourceIdp: $sourceIdp2")
                        Timber.tag(TAG).d("ssoEmail: $ssoEmail_")
                        Timber.tag(TAG).d("iid: $iid_")

                        // Blank tokens are treated as absent, so an empty string from a reset
                        // never reaches the card check.
                        val ssoToken0 = ssoToken?.takeIf { it.isNotEmpty() }

                        val ssoTokenFromSql =
                            databaseHelper.getToken(iid_, sourceIdp2, ssoEmail_.takeIf { !it.isNullOrEmpty() } ?: selectedEmail)

                        Timber.tag(TAG).d("Token from DB found: ${!ssoTokenFromSql.isNullOrEmpty()}")
                        Timber.tag(TAG).d("ssoToken present: ${ssoToken0 != null}")

                        // A missing ssoSettings counts as not forced, so such cards go straight to
                        // the form screen.
                        val proceed = ssoSettings?.forceSso == true
                        if (proceed) {
                            Timber.tag(TAG).d("forceSso proceed: $proceed")
                            // Only a present, unexpired token goes to the server card check. Any
                            // other case sends the user to the SSO notice screen to sign in again.
                            if (ssoToken0 != null && ssoToken0.isNotEmpty() && !UtilsNew.isTokenExpired(ssoToken0)) {
                                Timber.tag(TAG).d("ssoToken not null")
                                this.requestSsoCardCheck(
                                    apiToken, issueCardResponseEvent.issueCardResponse, ssoToken0
                                )
                            } else {
                                Timber.tag(TAG).d("ssoToken null")
                                UtilsNew.callSSONotificationFragment(
                                    activity = requireActivity(),
                                    fragment = this@CardTemplateFragment,
                                    email = ssoEmail_ ?: "",
                                    sourceIdp = sourceIdp2,
                                    cardTitle = issueCardResponseEvent.issueCardResponse.card.cardTitle,
                                    iconUrl = organization.branding?.icon ?: organization.logoUrl ?: ""
                                )
                            }
                        } else {
                            Timber.tag(TAG).d("forceSso false goto security question")
                            Utils.setIssueCardResponseFragment(
                                CardFormFragment(),
                                requireActivity(),
                                TAG,
                                Bundle(),
                                0,
                                null,
                                null,
                                issueCardResponseEvent.issueCardResponse.card,
                                apiToken,
                                true,
                                cardName,
                                true,
                                true,"",""
                            )
                        }

                        // Only this step is taken off the queue, and the method returns at once so
                        // the loop never advances past the removal. The confirm-screen steps below
                        // stay queued.
                        steps.remove(action)
                        return
                    }

                    "create-card", "confirm-update", "upload-photo", "update-card" -> {
                        // Known steps go on to the confirmation screen below
                    }

                    else -> {
                        sourceIdp2 = ""
                        ssoEmail = ""
                        ssoToken = ""
                        selectedEmail = ""
                        Timber.tag(TAG).d("Unknown action: $action")
                        continue
                    }
                }
                Timber.tag(TAG).d("nextStepAction: ${issueCardResponseEvent.issueCardResponse.nextStepAction}")
                // Sign-in state is cleared before leaving for the confirmation screen, so a later
                // response cannot reuse this token or email.
                sourceIdp2 = ""
                ssoEmail = ""
                ssoToken = ""
                selectedEmail = ""
                Utils.setIssueCardResponseFragment(
                    CardConfirmFragment(),
                    requireActivity(),
                    TAG,
                    Bundle(),
                    0,
                    null,
                    null,
                    issueCardResponseEvent.issueCardResponse.card,
                    apiToken,
                    true,
                    cardName,
                    false,
                    true,"",""
                )
                return
            }
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
        }
    }


    private fun requestSsoCardCheck(
        mApiToken: String,
        issueCardResponseData: IssueCardResponse,
        ssoToken: String
    ) {
        val context = mContext
        val mAppVersion = Utils.getVersionCodeName(context, false)
        // This needs the fragment to still be attached, because mContext is cleared in onDetach.
        val mAppType = mContext!!.resources.getString(StringIds2.appType)
        val mCardIdTemplateId = issueCardResponseData.card.cardTemplateId
        val userToken = preferences.getString2(mContext, "USER_TOKEN")
        val deviceToken = preferences.getString2(mContext, "DEVICE_TOKEN")
        val fieldsArrayList = ArrayList<String?>()
        startIssueCard(
            context,
            "YOUR_APP_ID",
            mAppVersion,
            mAppType,
            "sso",
            mApiToken,
            mCardIdTemplateId,
            userToken,
            deviceToken,
            fieldsArrayList,
            null,
            "check-card-exists",
            issueCardResponseData.instituteId,
            ssoToken
        )
        Analytics.trackEvent(Analytics.attemptStatus, "status", "attempt")
    }

    private fun initializeIssueCard(
        card: OrgCard,
        instituteId: String
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val apiToken = "YOUR_APP_ID"
                // Stored values are read on the IO dispatcher. The request itself is made after
                // returning to the main thread.
                val versionCode = withContext(Dispatchers.IO) { FetchVersionCodeName(this@CardTemplateFragment) }
                val appType = getString(StringIds2.appType)
                val userToken = withContext(Dispatchers.IO) { FetchUserToken(this@CardTemplateFragment) }
                val deviceToken = withContext(Dispatchers.IO) { FetchDeviceToken(this@CardTemplateFragment) }
                val region = withContext(Dispatchers.IO) { FetchDefaultRegion(this@CardTemplateFragment) }

                repository.issueCardWithSteps(
                    context = requireContext(),
                    mApiToken = apiToken,
                    mVersionCode = versionCode,
                    mAppType = appType,
                    mAction = "search",
                    mCardId = null,
                    mOtp = null,
                    mCardIdTemplateId = card.cardTemplateId,
                    mUserToken = userToken,
                    mDeviceToken = deviceToken,
                    mFieldsArrayList = null,
                    presenterView = this@CardTemplateFragment,
                    cardCreateAction = "initialize",
                    rawCardId = 0,
                    emailId = null,
                    instituteId = instituteId,
                    defaultRegion = region
                )

            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error in postIssueCardInitialize")
            }
        }
    }

    /**
     * initView must run before setupActionBar, since setupActionBar writes to the toolbar that
     * initView finds in the activity.
     */
    override fun createView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListScreenBinding.inflate(inflater!!, parent, false)
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)
        initView()
        savedState = Bundle()
        setupActionBar()
        return binding.root
    }

    private fun bindOrganizationData() {
        try {
            // With no organization in DataHolder the screen stays unbound and the organization
            // property is never set. Members that read it rely on this having run first.
            val organization = DataHolder.organization ?: return
            this.organization = organization

            val backgroundImage: String? = organization.branding?.backgroundImage
            val icon: String? = organization.branding?.icon

            val hasBackground = !backgroundImage.isNullOrEmpty()
            val hasLogo = !icon.isNullOrEmpty()

            binding.imgLogo.visibility = if (hasLogo) View.VISIBLE else View.GONE
            binding.imgBanner.visibility = if (hasBackground) View.VISIBLE else View.GONE

            if (hasLogo) {
                UtilsNew.displayImageFromUrlWithPlaceholder(binding.imgLogo, icon!!)
                binding.imgLogo.clipToOutline = true
            }

            if (hasBackground) {
                UtilsNew.displayImageFromUrlWithPlaceholder(binding.imgBanner, backgroundImage!!, DrawableIds.bannerPlaceholder)
                binding.imgBanner.clipToOutline = true
            } else {
                (binding.imgLogo.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    setMargins(leftMargin, 50, rightMargin, bottomMargin)
                    binding.imgLogo.layoutParams = this
                }
            }

            binding.titleBold.text = organization.name
            binding.titleRegular.text = buildOrganizationAddress()

            binding.container.setOnClickListener {
                Utils.callFragmentWithoutBundle(InvitationFragment(), requireActivity(), InvitationFragment.TAG)
            }

            // The adapter is created before the RecyclerView is set up, because setupRecyclerView
            // attaches it.
            adapter = OrgCardAdapter(requireContext(), organization.cards, this)
            setupRecyclerView()

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in setData()")
        }
    }

    override fun onBack() {
        Timber.tag(TAG).d("SSO Cancelled")
    }

    /**
     * The position is kept so that auto-registration and profile success can start the same card
     * again.
     */
    override fun onCardSelected(position: Int) {
        params["institute-name"] = instituteName
        params["user_registered"] = true
        Analytics.trackMap(Analytics.cardRequested, params)
        val card = organization.cards[position]
        val instituteId = organization.instituteId
        initializeIssueCard(card, instituteId)
        cardPosition = position
        this.instituteId = organization.instituteId ?: ""
    }

    /**
     * This reuses the last stored issue-card response, so it needs a successful response to have
     * arrived first.
     */
    override fun onReset() {
        handleSsoSettings(issueCardResponseEvent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    @Subscribe
    fun onAutoRegistrationEvent(autoRegisterDataResponseEvent: AutoRegisterSuccessEvent) {
        val isSuccess = "success".equals(autoRegisterDataResponseEvent.autoRegisterResponse.status, true)

        if (isSuccess){
            Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
            val appState = AppState.getInstance()
            appState!!.isExported = true

            // A pending region becomes the default and is then cleared. This happens only when one
            // is set, so an empty value never overwrites the default.
            val currentRegion = preferences.getString2(activity, "CURRENT_REGION")

            if (currentRegion.isNotEmpty()) {
                preferences.putString2(activity, "DEFAULT_REGION", currentRegion)
                preferences.putString2(activity, "CURRENT_REGION", "")
            }

            Analytics.trackEvent(
                if ("register".equals(autoRegisterDataResponseEvent.autoRegisterResponse.action, true)) Analytics.registerAttempt else Analytics.loginAttempt,
                "status", "attempt"
            )

            preferences.putString2(activity, "USER_TOKEN", autoRegisterDataResponseEvent.autoRegisterResponse.userToken)
            preferences.putString2(activity, "DEVICE_TOKEN", autoRegisterDataResponseEvent.autoRegisterResponse.deviceToken)
            Timber.tag(TAG).d("institutionId: $instituteId")
            // After registration stores fresh user and device tokens, the card chosen earlier is
            // requested again.
            val card = organization.cards[cardPosition]
            val instituteId = organization.instituteId
            initializeIssueCard(card, instituteId)
        }else{
            // A failed registration drops the stored SSO token for this institute, so the next
            // attempt signs in again.
            databaseHelper.deleteSsoTokenBySourceIdp(instituteId)
        }
    }

    @Subscribe
    fun onAutoRegistrationEventError(autoRegisterDataErrorEvent: AutoRegisterErrorEvent) {
        try {
            UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
            Utils.showMessage(
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    activity,
                    autoRegisterDataErrorEvent.errorCode,
                    autoRegisterDataErrorEvent.errorMessage
                ),
                activity,
                true
            )
            databaseHelper.deleteSsoTokenBySourceIdp(instituteId)
        } catch (e: Exception) {
            Timber.tag(RegionLoginFragment.TAG).d(e)
        }
    }


    @Subscribe
    fun onCardDetailErrorEvent(cardDetailErrorEvent: CardDetailErrorEvent) {
        Timber.tag(TAG).d("onCardDetailErrorEvent")
        Timber.tag(TAG).d("errorCode: " + cardDetailErrorEvent.errorCode)
        Timber.tag(TAG).d("errorMessage: " + cardDetailErrorEvent.errorMessage)
        // Codes in errorsCodeList are checked first, so the device-unlink handling wins over the
        // E1119 email-mismatch dialog.
        when {
            ErrorCodeJson.errorsCodeList.contains(cardDetailErrorEvent.errorCode) -> Utils.unLinkDeviceFromOtherDevice(
                mContext,
                preferences,
                cardDetailErrorEvent.errorCode,
                cardDetailErrorEvent.errorMessage
            )
            cardDetailErrorEvent.errorCode.isNotBlank() && cardDetailErrorEvent.errorCode == "E1119"
                    && cardDetailErrorEvent.errorMessage.isNotBlank() -> showEmailMismatchDialog(
                cardDetailErrorEvent.errorMessage,
                UtilsNew.getCurrentSourceIdp(),
                ssoEmail?.lowercase() ?: "",
                ""
            )
            else -> Utils.showMessage(
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    mContext,
                    cardDetailErrorEvent.errorCode,
                    cardDetailErrorEvent.errorMessage
                ),
                mContext,
                true
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a detached fragment does not keep the activity context.
        mContext = null
    }


    @Subscribe
    fun onIssueCardServerErrorEvent(issueCardErrorEvent: CardIssueResult) {
        try {
            Timber.tag(TAG).d("onIssueCardServerErrorEvent")
            // Only the first reported error is looked at. An empty list throws here, and the
            // exception is swallowed below, so nothing is shown.
            if (issueCardErrorEvent.errorInfoList[0].errorCode == "E1119") {
                // The dialog needs a context, so the mismatch is not shown once the fragment is
                // detached.
                if (context != null) {
                    showEmailMismatchDialog(
                        issueCardErrorEvent.errorInfoList[0].errorMessage!!,
                        UtilsNew.getCurrentSourceIdp(),
                        ssoEmail?.lowercase() ?: "",
                        ""
                    )
                }
            } else {
                Utils.showMessage(
                    issueCardErrorEvent.errorInfoList[0].errorMessage,
                    mContext,
                    true
                )
            }
        } catch (ignored: Exception) {
        }
    }

    @Subscribe
    fun onIssueCardServerEvent(issueCardResponseEvent: IssueCardResponseEvent) {
        // Only responses whose status is "success", in any letter case, go on to the step
        // handling.
        if ("success".equals(issueCardResponseEvent.issueCardResponse.status,true)){
            Timber.tag(TAG).d("onIssueCardServerEvent")
            handleIssueCardResponse(issueCardResponseEvent)
        }
    }

    @Subscribe
    fun onProfileUpdateErrorEvent(profileErrorEvent: ProfileErrorEvent) {
        try {
            Timber.tag(TAG).d("onProfileUpdateErrorEvent")
            Timber.tag(TAG).d("errorCode: " + profileErrorEvent.errorCode)
            Timber.tag(TAG).d("errorMessage: " + profileErrorEvent.errorMessage)
            Utils.showMessage(
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    context,
                    profileErrorEvent.errorCode,
                    profileErrorEvent.errorMessage
                ),
                context,
                true
            )


            Timber.tag(TAG)
                .d("profileErrorEvent.errorCode: " + profileErrorEvent.errorCode)
            Timber.tag(TAG)
                .d("profileErrorEvent.errorMessage: " + profileErrorEvent.errorMessage)
            // Tokens from custom SSO are stored per institute, so they are deleted by institute
            // id. Other providers' tokens are deleted by the signed-in email.
            if (sourceIdp2.equals(LoginProvider.SSO.providerName)) {
                databaseHelper.deleteSsoTokenBySourceIdp(instituteId)
            } else {
                databaseHelper.deleteSsoToken(selectedEmail)
            }

            ssoToken = ""
            sourceIdp2 = ""

            Timber.tag(TAG)
                .d("SSO token deleted for institutionId: $instituteId")


        } catch (e: Exception) {
            Timber.tag(TAG).d(e.toString())
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Subscribe
    fun onProfileUpdateResponseEvent(mProfileResponseEvent: ProfileSuccessEvent) {
        Timber.tag(TAG).d("onProfileUpdateResponseEvent")
        val dialog = this@CardTemplateFragment.activity?.let { activity ->
            val message = mProfileResponseEvent.profileDataResponse.message
                ?: return@let null
            DialogOneButton(
                activity,
                "",
                message,
                getString(StringIds2.ok),
                DialogOneButtonClickListener {
                    val alternateEmailsList = (mProfileResponseEvent.profileDataResponse.user)!!.alternateEmailsList
                    preferences.putList(
                        Id123Application.getAppContext()?.applicationContext,
                        "ALTERNATE_EMAILS",
                        if (alternateEmailsList != null) ArrayList<String>((mProfileResponseEvent.profileDataResponse.user)!!.alternateEmailsList!!) else ArrayList<String>()
                    )
                    Timber.tag(TAG).d("mProfileResponseEvent.profileDataResponse.user!!.alternateEmailsList: " + (mProfileResponseEvent.profileDataResponse.user)!!.alternateEmailsList)
                    val card = organization.cards[cardPosition]
                    val instituteId = organization.instituteId
                    initializeIssueCard(card, instituteId)
                })
        }
        dialog?.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A fresh Bundle goes to the superclass, so outState itself is never written to.
        super.onSaveInstanceState(Bundle())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readInstituteArgument()
        bindOrganizationData()
        setInvitationCountText()
    }
}
