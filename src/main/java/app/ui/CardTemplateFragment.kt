/*
 * Lists one organization's card templates and runs the issue-card workflow for the one the user
 * taps, with SSO sign-in and auto-registration detours. A tap calls issueCardWithSteps with
 * "initialize". Replies arrive through the @Subscribe handlers, and handleIssueCardResponse takes
 * the next step from WorkflowQueue to open the form, the SSO notice, a signed check or the create
 * screen. Google, Microsoft and custom SSO sign-ins store a token, then post a profile update or
 * run RegistrationFlow, and either success path re-initializes the remembered card. The fields
 * ssoToken, ssoEmail, selectedEmail and sourceIdp2 carry sign-in state between these callbacks.
 */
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
import analytics.Analytics
import app.pelberen.CardDetailErrorEvent
import app.pelberen.CardIssuePresenter
import app.pelberen.CardIssueResult
import app.pelberen.CardIssueSuccess as IssueCardResponseEvent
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
import com.squareup.otto.Subscribe
import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalServiceException
import com.utilities.DeviceID
import com.microsoft.identity.client.IAccount

/**
 * Receives row taps as an OrgCardAdapter.CardSelectionListener and resume or back signals as
 * ScreenCallbacks. The view comes from the createContentView override.
 */
class CardTemplateFragment : BaseFragment(), OrgCardAdapter.CardSelectionListener, ScreenCallbacks {

    companion object {
        @JvmField
        var TAG: String = CardTemplateFragment::class.java.simpleName
    }

    /**
     * Index into organization.cards of the last tapped card. It is kept so initializeIssueCard can
     * run again for the same card after auto-registration or a profile update, and it stays 0
     * until onCardSelected sets it.
     */
    private var cardPosition: Int = 0
    /**
     * Set in onAttach and nulled in onDetach. requestSsoCardCheck dereferences it with !!, so that
     * call must happen while the fragment is attached.
     */
    private var mContext: Context? = null
    /**
     * Assigned only in bindOrganizationData from DataHolder. If DataHolder.organization was null,
     * any later read, such as in onCardSelected, throws UninitializedPropertyAccessException.
     */
    private lateinit var organization: Organization
    private lateinit var adapter: OrgCardAdapter
    private lateinit var binding: ListScreenBinding
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo
    private lateinit var savedState: Bundle
    private lateinit var toolbar: Toolbar
    /**
     * Set only when fragment arguments exist. onCardSelected reads it for analytics, so the
     * "institute_name" argument must be supplied.
     */
    private lateinit var instituteName: String
    /**
     * In-memory SSO token for the current sign-in. The Google and Microsoft callbacks and
     * RegistrationFlow write it, the check-card-exists step reads it, and it is reset to empty
     * when the flow moves past SSO.
     */
    private var ssoToken: String? = null
    private val repository = CardIssuePresenter()
    /**
     * Latest successful issue-card reply. It is lateinit and set only in handleIssueCardResponse,
     * so onReset and the custom SSO branch of IdpSignInAction need that method to have run first.
     */
    private lateinit var issueCardResponseEvent: IssueCardResponseEvent
    private val preferences = EncryptedPrefs()
    private val loginManager = AuthRepositoryImpl()
    private var ssoEmail: String? = null

    private var instituteId: String = ""
    private var selectedEmail: String = ""
    /**
     * Reused map of analytics parameters. Each selection overwrites the same two keys before
     * trackMap.
     */
    private val params = HashMap<String, Any?>()
    private val mode = 2
    private var autoRedirect: Boolean = true

    /**
     * Formats the stored invitation count into the bold subtitle. Any exception is only logged and
     * leaves the subtitle unchanged.
     */
    private fun setInvitationCountText() {
        try {
            val count = preferences.getInt2(context, "NEW_CARD_INVITATION_COUNT")
            binding.subtitleBold.text = getString(StringIds2.invitationCountText, count)
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }
    /**
     * Needs adapter already built, so bindOrganizationData calls this only after creating
     * OrgCardAdapter.
     */
    private fun setupRecyclerView() {
        try {
            binding.recyclerView.layoutManager = LinearLayoutManager(mContext)
            binding.recyclerView.adapter = adapter
            val itemDecoration = DividerDecoration(requireContext(), 1)
            itemDecoration.setColor(ContextCompat.getColor(requireContext(), ColorIds.dividerColor))
            itemDecoration.setSize(resources.getDimensionPixelSize(DimenIds.dividerHeight))
            // No divider is drawn after the last row.
            itemDecoration.setDrawLast(false)
            binding.recyclerView.addItemDecoration(itemDecoration)
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar, since each access
     * uses !!. initView must already have found toolbar.
     */
    private fun setupActionBar() {
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The bold span covers the whole title, from index 0 to its length.
        val str = SpannableString(getString(StringIds2.actionBarTitle))
        str.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            str.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (activity as AppCompatActivity?)?.supportActionBar!!.title = str
        // The plain title string becomes the toolbar's content description, and the toolbar is
        // flagged as an accessibility heading.
        toolbar.contentDescription = getString(StringIds2.actionBarTitle)
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    /**
     * Shows the incorrect-email dialog. Its sign-in action is an IdpSignInAction for the given
     * provider, so the user can sign in again with another account of the same kind.
     */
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
            // Dismissing clears all SSO state and resets the current source IdP to NONE, so the
            // next attempt starts without a stale token or email.
            ssoEmail = ""
            ssoToken = ""
            this.selectedEmail = ""
            UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
        }
    }



    private fun initView() {
        // Looks the toolbar up in the activity layout, not in this fragment's binding, so the host
        // activity must contain ResourceIds.toolbar.
        toolbar = requireActivity().findViewById<View>(ResourceIds.toolbar) as Toolbar
    }

    private var sourceIdp2: String = ""

    /**
     * Runs issueCardFlow in the view lifecycle scope, so the work is cancelled when the view is
     * destroyed.
     */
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
        // viewLifecycleOwner throws IllegalStateException when called before the view exists or
        // after it is destroyed, so this must run while the view is alive.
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
     * The check-card-exists step of issue-card signed with the SSO token, as CardFormFragment sends
     * it; issue-card takes no institute id.
     */
    private fun issueCardFlow(
        context: Context?, fragment: CardTemplateFragment, mApp: String, mAppVersion: String,
        mAppType: String, mInstallationType: String, mApiToken: String, mCardIdTemplateId: String?,
        mUserToken: String?, mDeviceToken: String?, mFieldsArrayList: ArrayList<String?>,
        cardCreateAction: String, instituteID: String, ssoToken: String
    ) {
        // The default region is read from preferences at the moment of the call. The fragment
        // itself is passed to the repository, and nothing is returned here.
        repository.issueCard(context, mApp, mAppVersion, mAppType, mInstallationType, mApiToken,
            mCardIdTemplateId, mUserToken, mDeviceToken, mFieldsArrayList, HashMap(), true, null,
            cardCreateAction, "", fragment, preferences.getString2(context, "DEFAULT_REGION"), ssoToken)
    }

    /**
     * actionEnum is set when the callback is built, before sign-in starts, not when it completes.
     */
    private fun createAuthenticationCallback(): AuthenticationCallback {
        Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
        return object : AuthenticationCallback {
            override fun onCancel() {
                // Cancel and error run on the main dispatcher, where they start activities.
                // Success runs on IO, where it writes the token to the database. These standalone
                // scopes are not tied to the fragment's lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    CancelAuthCoroutine(this@CardTemplateFragment)()
                }
            }

            override fun onError(exception: MsalException) {
                CoroutineScope(Dispatchers.Main).launch {
                    AuthErrorCoroutine(exception, this@CardTemplateFragment)()
                }

            }

            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                CoroutineScope(Dispatchers.IO).launch {
                    AuthSuccessCoroutine(authenticationResult, this@CardTemplateFragment)()
                }
            }
        }
    }

    /**
     * Runs RegistrationFlow, that is auto-registration, in the view lifecycle scope. Callers use
     * it when isNewAuthenticatedEmail is false. The last constructor argument is handed on
     * unchanged to getAutoRegistration.
     */
    private fun launchProfileUpdate(sourceIdpType: String, email: String, idToken: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            RegistrationFlow(idToken, this@CardTemplateFragment, email, sourceIdpType).run()
        }

    }

    /**
     * With no arguments, instituteName stays uninitialized. With arguments but no "institute_name"
     * key, the !! throws.
     */
    private fun readInstituteArgument() {
        if (arguments != null) {
            instituteName = requireArguments().getString("institute_name")!!
        }
    }

    /**
     * Picks the most complete address the fields allow. Example: city "Austin", state "TX",
     * country "US" gives "Austin,TX, US". With no city but zip "73301", it gives "73301,TX, US".
     * With none of these combinations it falls back to the country alone, or an empty string when
     * there is no country.
     */
    private fun buildOrganizationAddress(): String {
        // Branch order matters. The full city, state and country form wins, and the zip forms
        // apply only when city is exactly null.
        return when {
            !Utils.isNull(organization.city) && !Utils.isNull(organization.state) && !Utils.isNull(organization.country) -> {
                "${organization.city},${organization.state}, ${organization.country}"
            }
            organization.city == null && !Utils.isNull(organization.zip) && !Utils.isNull(organization.state) && !Utils.isNull(organization.country) -> {
                "${organization.zip},${organization.state}, ${organization.country}"
            }
            // Example: zip "73301", no city and no state, country "US" gives "73301, US".
            organization.city == null && !Utils.isNull(organization.zip) && organization.state == null && !Utils.isNull(organization.country) -> {
                "${organization.zip}, ${organization.country}"
            }
            // Example: city "Austin", no state, country "US" gives "Austin, US".
            !Utils.isNull(organization.city) && organization.state == null && !Utils.isNull(organization.country) -> {
                "${organization.city}, ${organization.country}"
            }
            else -> organization.country ?: ""
        }
    }

    /**
     * Starts the sign-in that matches the card's sourceIdp. A null or unrecognized value starts
     * nothing. The Google and Microsoft branches later store the token and continue to a profile
     * update or RegistrationFlow.
     */
    private fun handleSsoSettings(issueCardResponseEvent: IssueCardResponseEvent) {
        Timber.tag(TAG).d("getSSOLoggedIn")
        val sourceIdp=  issueCardResponseEvent.issueCardResponse.card.ssoSettings?.sourceIdp
        if (sourceIdp == LoginProvider.GOOGLE.providerName) {
            signInWithGoogle()
        } else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
            // Microsoft uses a fresh callback from createAuthenticationCallback, which also sets
            // actionEnum.
            SignInManager.signIn(requireActivity(), createAuthenticationCallback())
        } else if (sourceIdp == LoginProvider.SSO.providerName) {
            UtilsNew.authenticateWithCustomSSO(
                c = requireContext(),
                issueCardResponseEvent = issueCardResponseEvent,
                preferences = preferences
            )
        }
    }

    /**
     * Uses the fragment's own lifecycleScope rather than the view's.
     */
    private fun signInWithGoogle() {
        lifecycleScope.launch {
            val result = SignInManager.fetchGoogleIdToken(requireActivity())

            // A null result means the sign-in was cancelled. The current source IdP is reset to
            // NONE and nothing is stored.
            if (result == null) {
                Timber.tag(TAG).d("User cancelled Google Sign-In")
                UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
                return@launch
            }

            // Token and email go into the fields that the check-card-exists step and the mismatch
            // dialog read.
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
            // providerName is nullable. A null name ends the flow here, after the token has
            // already been stored.
            val currentSourceIdp = LoginProvider.GOOGLE.providerName ?: return@launch
            sourceIdp2 = currentSourceIdp
            UtilsNew.setCurrentSourceIdp(sourceIdp2)

            // A new email posts a profile update with this fragment passed along. An email already
            // known goes straight to RegistrationFlow.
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



    /**
     * Walks WorkflowQueue, acts on the first non-empty step it knows, then returns. Unknown steps
     * clear SSO state and are skipped, and if no known step remains, no screen opens.
     */
    private fun handleIssueCardResponse(issueCardResponseEvent: IssueCardResponseEvent) {
        try {
            Timber.tag(TAG).d("onIssueCard")
            this.issueCardResponseEvent = issueCardResponseEvent
            // The queue is replaced only when the reply carries steps; otherwise steps left from
            // an earlier reply are used. Example: a first reply with
            // ["check-card-exists","create-card"] handles the check and removes it. A later reply
            // without steps then finds ["create-card"] and opens CardCreateFragment.
            if (issueCardResponseEvent.issueCardResponse.workflowSteps != null && (issueCardResponseEvent.issueCardResponse.workflowSteps).isNotEmpty()) {
                WorkflowQueue.steps.clear()
                WorkflowQueue.steps.addAll(issueCardResponseEvent.issueCardResponse.workflowSteps)
            }
            val steps = WorkflowQueue.steps
            // Iteration runs over the live queue. The check branch removes its step and returns at
            // once, so the iterator is not advanced after the change.
            for (action in steps.iterator()) {
                if (action.isEmpty()) continue
                val iData    = issueCardResponseEvent.issueCardResponse.instituteId
                val ssoSettings =  issueCardResponseEvent.issueCardResponse.card.ssoSettings
                val apiToken         = issueCardResponseEvent.issueCardResponse.card.apiToken
                val cardName         = issueCardResponseEvent.issueCardResponse.card.cardName

                when (action) {

                    "check-card-exists" -> {

                        val iid_ = iData

                        // Card-level ssoSettings give the provider, while the reply-level
                        // ssoSettings give the expected email.
                        sourceIdp2 = ssoSettings?.sourceIdp ?: ""

                        val ssoEmail_ = issueCardResponseEvent.issueCardResponse.ssoSettings?.ssoEnabledEmail

                        Timber.tag(TAG).d("mSourceIdp: $sourceIdp2")
                        Timber.tag(TAG).d("ssoEmail: $ssoEmail_")
                        Timber.tag(TAG).d("iid: $iid_")

                        // A blank in-memory token counts as absent.
                        val ssoToken0 = ssoToken?.takeIf { it.isNotEmpty() }

                        // Looks up a stored token by institute, provider and email, preferring
                        // ssoEnabledEmail and falling back to selectedEmail. Here the result only
                        // feeds the log line below.
                        val ssoTokenFromSql =
                            databaseHelper.getToken(iid_, sourceIdp2, ssoEmail_.takeIf { !it.isNullOrEmpty() } ?: selectedEmail)

                        Timber.tag(TAG).d("Token from DB found: ${!ssoTokenFromSql.isNullOrEmpty()}")
                        Timber.tag(TAG).d("ssoToken present: ${ssoToken0 != null}")

                        // Only forceSso == true goes through SSO. A false value or missing
                        // settings send the user to CardFormFragment.
                        val proceed = ssoSettings?.forceSso == true
                        if (proceed) {
                            Timber.tag(TAG).d("forceSso proceed: $proceed")
                            // A present, unexpired token goes straight to the signed check.
                            // Otherwise the SSO notification screen opens with the expected email
                            // and the branding icon, falling back to logoUrl and then to empty.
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
                            // The boolean after cardName is true here and false for
                            // CardCreateFragment below. The other arguments are the same.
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

                        // The handled step leaves the queue, so a later reply continues with the
                        // step after it.
                        steps.remove(action)
                        return
                    }

                    "create-card", "confirm-update", "upload-photo", "update-card" -> {
                        // Known steps go on to the confirmation screen below
                    }

                    else -> {
                        // An unknown step clears SSO state, and the loop moves on to the next
                        // entry.
                        sourceIdp2 = ""
                        ssoEmail = ""
                        ssoToken = ""
                        selectedEmail = ""
                        Timber.tag(TAG).d("Unknown action: $action")
                        continue
                    }
                }
                Timber.tag(TAG).d("nextStepAction: ${issueCardResponseEvent.issueCardResponse.nextStepAction}")
                // Reaching a create, confirm, upload or update step ends the SSO phase, so its
                // state is cleared before CardCreateFragment opens. Unlike the check step, this
                // step stays in the queue.
                sourceIdp2 = ""
                ssoEmail = ""
                ssoToken = ""
                selectedEmail = ""
                Utils.setIssueCardResponseFragment(
                    CardCreateFragment(),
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
            // Any exception, for example from requireActivity when detached, is logged and no
            // screen opens.
            Timber.tag(TAG).e(ex)
        }
    }


    /**
     * Sends the check-card-exists issue-card call for the same template, with installation type
     * "sso", an empty field list and the SSO token.
     */
    private fun requestSsoCardCheck(
        mApiToken: String,
        issueCardResponseData: IssueCardResponse,
        ssoToken: String
    ) {
        val context = mContext
        val mAppVersion = Utils.getVersionCodeName(context, false)
        // The !! on mContext means this must run while the fragment is attached.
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
        // The attempt is tracked as soon as the request is launched, not when it finishes.
        Analytics.trackEvent(Analytics.attemptStatus, "status", "attempt")
    }

    /**
     * First request of the workflow. It asks for issuance of a template with installation type
     * "search" and action "initialize", passing the institute id and region.
     */
    private fun initializeIssueCard(
        card: OrgCard,
        instituteId: String
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val apiToken = "YOUR_APP_ID"
                // The version and the three preference reads run on IO one after another, each
                // starting only after the previous returns.
                val versionCode = withContext(Dispatchers.IO) { FetchVersionCodeName(this@CardTemplateFragment).run() }
                val appType = getString(StringIds2.appType)
                val userToken = withContext(Dispatchers.IO) { FetchUserToken(this@CardTemplateFragment).run() }
                val deviceToken = withContext(Dispatchers.IO) { FetchDeviceToken(this@CardTemplateFragment).run() }
                val region = withContext(Dispatchers.IO) { FetchDefaultRegion(this@CardTemplateFragment).run() }

                repository.issueCardWithSteps(
                    requireContext(),
                    apiToken,
                    versionCode,
                    appType,
                    "search",
                    null,
                    null,
                    card.cardTemplateId,
                    userToken,
                    deviceToken,
                    null,
                    this@CardTemplateFragment,
                    "initialize",
                    0,
                    null,
                    instituteId,
                    region
                )

            } catch (e: Exception) {
                // Any failure, including a detached fragment, is only logged and nothing is shown
                // to the user.
                Timber.tag(TAG).e(e, "Error in postIssueCardInitialize")
            }
        }
    }

    /**
     * Order matters here. databaseHelper must exist before any handler runs, and initView must
     * find the toolbar before setupActionBar uses it. The inflater is dereferenced with !!.
     */
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListScreenBinding.inflate(inflater!!, parent, false)
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)
        initView()
        savedState = Bundle()
        setupActionBar()
        return binding.root
    }

    /**
     * Everything here depends on DataHolder.organization. When it is null, the method returns
     * before organization and adapter are set, so both lateinit fields stay unassigned.
     */
    private fun bindOrganizationData() {
        try {
            val organization = DataHolder.organization ?: return
            this.organization = organization

            val backgroundImage: String? = organization.branding?.backgroundImage
            val icon: String? = organization.branding?.icon

            // Null and empty URLs both count as absent.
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

            // Tapping the header opens InvitationFragment.
            binding.container.setOnClickListener {
                Utils.callFragmentWithoutBundle(InvitationFragment(), requireActivity(), InvitationFragment.TAG)
            }

            // The adapter reports taps back through onCardSelected with the row position.
            adapter = OrgCardAdapter(requireContext(), organization.cards, this)
            setupRecyclerView()

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in setData()")
        }
    }

    /**
     * Reached through ScreenCallbacks. It only logs and leaves SSO state as it is.
     */
    override fun onBack() {
        Timber.tag(TAG).d("SSO Cancelled")
    }

    /**
     * Starts the workflow for the tapped card and remembers its position and institute id. The
     * registration, profile and SSO-error handlers read these values later.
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
     * Resumes SSO sign-in for the last reply. issueCardResponseEvent must already be set by
     * handleIssueCardResponse, or this throws.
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
        // The status match ignores case, so "SUCCESS" also counts.
        val isSuccess = "success".equals(autoRegisterDataResponseEvent.autoRegisterResponse.status, true)

        if (isSuccess){
            Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
            val appState = AppState.getInstance()
            appState!!.isExported = true

            // A pending CURRENT_REGION becomes DEFAULT_REGION and is then cleared. An empty one
            // leaves DEFAULT_REGION untouched.
            val currentRegion = preferences.getString2(activity, "CURRENT_REGION")

            if (currentRegion.isNotEmpty()) {
                preferences.putString2(activity, "DEFAULT_REGION", currentRegion)
                preferences.putString2(activity, "CURRENT_REGION", "")
            }

            // The "register" action, in any case, is tracked as a registration attempt; anything
            // else is tracked as a login attempt.
            Analytics.trackEvent(
                if ("register".equals(autoRegisterDataResponseEvent.autoRegisterResponse.action, true)) Analytics.registerAttempt else Analytics.loginAttempt,
                "status", "attempt"
            )

            // The new user and device tokens are stored before initializeIssueCard reads them back
            // on IO.
            preferences.putString2(activity, "USER_TOKEN", autoRegisterDataResponseEvent.autoRegisterResponse.userToken)
            preferences.putString2(activity, "DEVICE_TOKEN", autoRegisterDataResponseEvent.autoRegisterResponse.deviceToken)
            Timber.tag(TAG).d("institutionId: $instituteId")
            // Retries the remembered card, so the workflow restarts with the fresh credentials.
            val card = organization.cards[cardPosition]
            val instituteId = organization.instituteId
            initializeIssueCard(card, instituteId)
        }else{
            // On a non-success status, the stored SSO token for this institute is removed.
            databaseHelper.deleteSsoTokenBySourceIdp(instituteId)
        }
    }

    @Subscribe
    fun onAutoRegistrationEventError(autoRegisterDataErrorEvent: AutoRegisterErrorEvent) {
        // Resets the provider, shows the mapped error message and drops the institute's stored SSO
        // token. Any failure is only logged.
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
        // There are three outcomes. Codes in ErrorCodeJson.errorsCodeList unlink the device, E1119
        // with a message opens the mismatch dialog for the current provider, and anything else
        // shows the mapped message.
        when {
            ErrorCodeJson.errorsCodeList.contains(cardDetailErrorEvent.errorCode) -> Utils.unLinkDeviceFromOtherDevice(
                mContext,
                preferences,
                cardDetailErrorEvent.errorCode,
                cardDetailErrorEvent.errorMessage
            )
            // The expected email is passed empty. The signed-in email is ssoEmail lowercased, or
            // empty when it is null.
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
        mContext = null
    }


    @Subscribe
    fun onIssueCardServerErrorEvent(issueCardErrorEvent: CardIssueResult) {
        // Only the first entry of errorInfoList is used. An empty list throws at index 0 and the
        // empty catch drops it, so nothing is shown.
        try {
            Timber.tag(TAG).d("onIssueCardServerErrorEvent")
            if (issueCardErrorEvent.errorInfoList[0].errorCode == "E1119") {
                // The dialog needs a context, so it is skipped when the fragment is detached.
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
        // Replies whose status is not "success", ignoring case, are dropped here.
        if ("success".equals(issueCardResponseEvent.issueCardResponse.status,true)){
            Timber.tag(TAG).d("onIssueCardServerEvent")
            handleIssueCardResponse(issueCardResponseEvent)
        }
    }

    @Subscribe
    fun onProfileUpdateErrorEvent(profileErrorEvent: ProfileErrorEvent) {
        // Shows the mapped error, then deletes the stored token: by institute for custom SSO,
        // otherwise by the selected email. ssoToken and sourceIdp2 are then cleared, so the next
        // check-card-exists step finds no token.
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
        // The dialog is built only when the activity is attached and the reply has a message.
        // Otherwise nothing happens, and issuance is not retried.
        val dialog = this@CardTemplateFragment.activity?.let { activity ->
            val message = mProfileResponseEvent.profileDataResponse.message
                ?: return@let null
            DialogOneButton(
                activity,
                "",
                message,
                getString(StringIds2.ok),
                DialogOneButtonClickListener {
                    // OK stores the user's alternate emails in the application context's
                    // preferences, or an empty list when there are none. It then re-initializes
                    // issuance for the remembered card.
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
        super.onSaveInstanceState(Bundle())
    }

    /**
     * Runs after createContentView, so binding exists. instituteName and organization are both set
     * before any row can be tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readInstituteArgument()
        bindOrganizationData()
        setInvitationCountText()
    }

    /**
     * Fetch the device id.
     */
    class FetchAccountIdStep(private val fragment: CardTemplateFragment) {
        /**
         * Declared suspend but does no suspending itself. RegistrationFlow moves it onto IO.
         */
        suspend operator fun invoke() = DeviceID().getDeviceId(fragment.requireContext())
    }

    /**
     * Fetch the default region from shared preferences.
     */
    class FetchSsoTokenStep(private val fragment: CardTemplateFragment) {
        suspend operator fun invoke(): String? {
            // Returns the DEFAULT_REGION string, which RegistrationFlow passes to
            // getAutoRegistration as its sso value.
            return fragment.preferences.getString2(
                fragment.requireContext(),
                "DEFAULT_REGION"
            )

        }
    }

    /**
     * Get the app version code name.
     */
    class ProcessIdTokenStep(private val fragment: CardTemplateFragment) {
        suspend operator fun invoke(): String {
            // RegistrationFlow passes this version name to getAutoRegistration as processedToken.
            return Utils.getVersionCodeName(fragment.requireContext(), false)
        }
    }

    /**
     * Handles a Microsoft sign-in on the IO dispatcher. It records the account and id token in
     * fragment state and the database, then branches the same way as the Google path.
     */
    class AuthSuccessCoroutine(
        private val authenticationResult: IAuthenticationResult,
        private val fragment: CardTemplateFragment,
    ) {
        suspend operator fun invoke() {
            try {
                timber.log.Timber.tag(TAG).d("Microsoft Auth: Success")

                fragment.sourceIdp2 = LoginProvider.MICROSOFT.providerName!!
                UtilsNew.currentSourceIdp = fragment.sourceIdp2
                SignInManager.setCurrentAccount(authenticationResult.account)
                // The id token becomes ssoToken, and the username is lowercased before it serves
                // as the email.
                val token = authenticationResult.account.idToken
                val selectedEmail = authenticationResult.account.username.lowercase()
                fragment.ssoToken = token
                fragment.ssoEmail = selectedEmail
                fragment.selectedEmail = selectedEmail
                val intoken = authenticationResult.account.idToken.toString()

                val jwtExpiration = UtilsNew.getJwtData(
                    intoken, JWTPayloadEnum.EXPIRATION.payload
                )
                fragment.databaseHelper.insertIntoSOSDetailTable(
                    "", token, "", selectedEmail, "OK", jwtExpiration,
                    fragment.preferences.getString2(
                        fragment.context,
                        "DEFAULT_REGION"
                    ), fragment.sourceIdp2
                )
                // A new email posts a profile update, while a known one goes to RegistrationFlow.
                if (UtilsNew.isNewAuthenticatedEmail(
                        selectedEmail, fragment.requireContext(), fragment.preferences
                    )
                ) {
                    UtilsNew.userProfileUpdatePost(
                        fragment.requireContext(),
                        fragment.preferences,
                        token,
                        fragment
                    )
                } else {
                    fragment.launchProfileUpdate(fragment.sourceIdp2, selectedEmail, token)
                }
            } catch (e: Exception) {
                // Any failure resets the current provider to NONE.
                UtilsNew.currentSourceIdp = LoginProvider.NONE.providerName
                timber.log.Timber.tag(TAG).e(e, "Microsoft Auth: Error in success callback")
            }
        }
    }

    /**
     * Leaves the screen after a Microsoft error. It goes to the dashboard when SUCCESS_DASHBOARD
     * is non-empty, otherwise to the welcome add-card screen.
     */
    class AuthErrorCoroutine(
        private val exception: MsalException?,
        private val fragment: CardTemplateFragment,
    ) {
        suspend operator fun invoke() {
            try {
                Timber.tag(TAG).e(exception, "Microsoft Auth: Error")
                UtilsNew.currentSourceIdp = LoginProvider.NONE.providerName

                when {
                    fragment.preferences.getString2(
                        fragment.requireContext(), "SUCCESS_DASHBOARD"
                    ).isNotEmpty() -> {
                        fragment.activity?.finish()
                        val intent = Intent(
                            fragment.context, DashboardNativeActivity::class.java
                        )
                        fragment.startActivity(intent)
                    }

                    else -> {
                        Utils.openWelcomeIdCardActivity(
                            fragment.activity, WelcomeAddIdCard::class.java
                        )
                    }
                }

                // Check if the error says the user is already signed in -- if so, ignore it.
                if (exception is MsalClientException &&
                    exception.message!!.contains(
                        "already signed in",
                        ignoreCase = true
                    )
                ) {
                    // Navigation has already happened at this point, so this return only skips the
                    // service-exception log below.
                    return
                }

                // Service errors get an extra log line with the localized message.
                if (exception is MsalServiceException) {
                    Timber.tag(TAG)
                        .e("Microsoft Auth: Service Exception - ${exception.localizedMessage}")
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Microsoft Auth: Error in error callback")
            }
        }
    }

    /**
     * Takes the same exit as the error path: the provider is reset, then the dashboard or the
     * welcome screen opens, depending on SUCCESS_DASHBOARD.
     */
    class CancelAuthCoroutine(private val fragment: CardTemplateFragment) {
        suspend operator fun invoke() {
            timber.log.Timber.tag(TAG).d("Microsoft Auth: Cancelled")
            UtilsNew.currentSourceIdp = LoginProvider.NONE.providerName

            when {
                fragment.preferences.getString2(
                    fragment.requireContext(), "SUCCESS_DASHBOARD"
                ).isNotEmpty() -> {
                    // The current activity is finished before the dashboard starts, so it is not
                    // left on the back stack.
                    fragment.activity?.finish()
                    val intent = Intent(
                        fragment.context, DashboardNativeActivity::class.java
                    )
                    fragment.startActivity(intent)
                }

                else -> {
                    Utils.openWelcomeIdCardActivity(
                        fragment.activity, WelcomeAddIdCard::class.java
                    )
                }
            }
        }
    }


    /**
     * Posts an issue-card call built from its constructor values on IO, then logs an analytics
     * attempt.
     */
    class CardDetailPostTask(
        private val context: Context?,
        private val fragment: CardTemplateFragment,
        private val cardNumber: String,
        private val firstName: String,
        private val lastName: String,
        private val dateOfBirth: String,
        private val address: String,
        private val city: String,
        private val postcode: String,
        private val country: String,
        private val emails: ArrayList<String>,
        private val ssoEmail: String?,
        private val ssoToken: String?,
        private val sourceIdp: String,
    ) {
        suspend fun run() {
            try {
                // The context falls back from the argument to the fragment to the application.
                // With none available, the task returns silently.
                val ctxt = context
                    ?: fragment.context
                    ?: Id123Application.getAppContext()

                if (ctxt == null) return

                // The region is read first, on IO, and passed into the issue-card call.
                val defaultRegion = withContext(Dispatchers.IO) {
                    fragment.preferences.getString2(ctxt, "DEFAULT_REGION")
                }

                withContext(Dispatchers.IO) {
                    fragment.repository.issueCard(
                        ctxt,
                        cardNumber,
                        firstName,
                        lastName,
                        dateOfBirth,
                        address,
                        city,
                        postcode,
                        country,
                        emails,
                        LinkedHashMap(),
                        true,
                        null,
                        ssoEmail,
                        ssoToken,
                        fragment,
                        defaultRegion,
                        sourceIdp
                    )
                }

                Analytics.logEvent(Analytics.EVENT_CARD_DETAIL_POST, "status", "attempt")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error in cardDetailPost")
            }
        }
    }

    /**
     * Google path used by the mismatch dialog's sign-in action. Unlike signInWithGoogle, it stores
     * nothing and goes straight to RegistrationFlow.
     */
    private fun startGoogleSignIn() {
        lifecycleScope.launch {
            // A null result is a cancelled or failed Google sign-in.
            val (idToken, email) = SignInManager.fetchGoogleIdToken(requireActivity())
                ?: return@launch showSnackBar(getString(StringIds2.signInError), true)
            // Throws if ssoToken is null. ssoToken is set only by the Microsoft callback or an
            // earlier RegistrationFlow run.
            RegistrationFlow(idToken, this@CardTemplateFragment, email, ssoToken!!).run()
        }
    }

    /**
     * Snackbars attach to binding.root, so the view must exist.
     */
    private fun showSnackBar(message: String, isErrorMessage: Boolean) =
        Utils.showSnackBar(binding.root, message, isErrorMessage)

    /**
     * Microsoft callback used from IdpSignInAction. Unlike createAuthenticationCallback, it only
     * shows a snackbar on error or cancel and does not navigate.
     */
    private val authenticationCallback = object : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            val accessToken = authenticationResult.accessToken
            val idToken = authenticationResult.account.idToken

            val ssoEmail = (authenticationResult.account as? IAccount)?.username
            // Only a blank id token stops here; for example, "  " trims to empty. A null id token
            // continues, and RegistrationFlow then logs it and returns.
            if (idToken?.trim()?.isEmpty() == true) {
                Timber.tag(TAG).d("handleResultFromMicrosoft: ")
                return
            }

            // ssoToken briefly holds the access token. RegistrationFlow then overwrites it with
            // the id token.
            ssoToken = accessToken
            this@CardTemplateFragment.ssoEmail = ssoEmail

            lifecycleScope.launch {
                RegistrationFlow(
                    idToken = idToken,
                    fragment = this@CardTemplateFragment,
                    ssoEmail = ssoEmail ?: "",
                    ssoToken = ssoToken ?: ""
                ).run()
            }
        }

        override fun onError(exception: MsalException?) {
            showSnackBar(getString(StringIds2.signInError), true)
        }

        override fun onCancel() {
            showSnackBar(getString(StringIds2.signInError), true)

        }

    }



    /**
     * Plain blocking call, which initializeIssueCard runs on IO.
     */
    private class FetchVersionCodeName(private val fragment: CardTemplateFragment) {
        fun run(): String =
            Utils.getVersionCodeName(fragment.requireContext(), false)
    }

    @Suppress("unused")
    private class FetchDefaultRegion(private val fragment: CardTemplateFragment) {
        /**
         * Read on IO by initializeIssueCard and passed as the region argument.
         */
        suspend fun run(): String? =
            fragment.preferences.getString2(fragment.requireContext(), "DEFAULT_REGION")
    }

    private class FetchUserToken(private val fragment: CardTemplateFragment) {
        /**
         * Reads the USER_TOKEN that onAutoRegistrationEvent writes.
         */
        suspend fun run(): String? =
            fragment.preferences.getString2(fragment.requireContext(), "USER_TOKEN")
    }

    /**
     * Function object the mismatch dialog runs to sign in again with the same provider. Unknown
     * providers are only logged.
     */
    private class IdpSignInAction(
        private val sourceIdp: String,
        private val fragment: CardTemplateFragment
    ) : () -> Unit {
        override fun invoke() {
            if (sourceIdp == LoginProvider.GOOGLE.providerName) {
                Timber.tag(DashboardNativeActivity.TAG).d("Initiating Google Sign-In")
                fragment.startGoogleSignIn()
            }
            else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
                Timber.tag(DashboardNativeActivity.TAG).d("Initiating Microsoft Sign-In")
                SignInManager.signIn(fragment.requireActivity(), fragment.authenticationCallback)
            }
            else if (sourceIdp == LoginProvider.SSO.providerName) {
                // Needs issueCardResponseEvent already set by handleIssueCardResponse.
                UtilsNew.authenticateWithCustomSSO(fragment.requireActivity(),fragment.issueCardResponseEvent,fragment.preferences)
            }
            else {
                Timber.tag(DashboardNativeActivity.TAG).d("Unknown sourceIdp: $sourceIdp")
            }
        }
   }

    private class FetchDeviceToken(private val fragment: CardTemplateFragment) {
        /**
         * Reads the DEVICE_TOKEN that onAutoRegistrationEvent writes.
         */
        suspend fun run(): String? =
            fragment.preferences.getString2(fragment.requireContext(), "DEVICE_TOKEN")
    }

    /**
     * Auto-registers the signed-in account. It stores the id token and email on the fragment,
     * gathers the version name, device id and default region on IO, then calls getAutoRegistration
     * with this fragment.
     */
    private class RegistrationFlow(
        private val idToken: String?,
        private val fragment: CardTemplateFragment,
        private val ssoEmail: String,
        private val ssoToken: String
    ) {
        suspend fun run() {
            try {
                // A null id token ends the flow after a log line, with no fragment state changed.
                val token = idToken ?: run {
                    Timber.tag(TAG).e("idToken is null")
                    return
                }
                fragment.ssoToken = token
                fragment.ssoEmail = ssoEmail

                // The three lookups run one after another, each on IO.
                val processedToken = withContext(Dispatchers.IO) {
                    ProcessIdTokenStep(fragment)()
                }
                val accountIdVal = withContext(Dispatchers.IO) {
                    FetchAccountIdStep(fragment)()
                }
                val sso = withContext(Dispatchers.IO) {
                    FetchSsoTokenStep(fragment)()
                }

                fragment.loginManager.getAutoRegistration(
                    fragment.requireContext(),
                    "YOUR_APP_ID",
                    processedToken,
                    fragment.getString(StringIds2.appName),
                    token,
                    accountIdVal,
                    "Android",
                    Utils.getDeviceName(),
                    "Android",
                    fragment,
                    sso,
                    "sso",
                    ssoToken
                )
            } catch (e: Exception) {
                Timber.tag(TAG)
                    .e(e, "Error in getAutoRegistrationForGoogleAndMs")
            }
        }
    }
}
