/*
 * Shows one card's details and lets the user edit or delete it, with a link to the card's terms.
 * The view is built in createContentView. That method reads the "ARGS_CARD" argument, binds the
 * views, sets their click handlers, sets the toolbar title and fixes the edit button's state, and
 * onViewCreated then fills in the texts. Edit runs checkSsoState, which either opens
 * CardCreateFragment directly or starts a card issue whose CardIssueSuccess event picks the next
 * screen. Delete asks for confirmation and calls presenter.linkEmail; the follow-up onMessage
 * stores the card id in mValue and requests an integrity token, and onTokenReady sends the unlink
 * with both. The Otto @Subscribe methods receive server results and mostly pass them on to the
 * DashboardPresenter.
 */
package app.carddetail

import app.pelberen.CardDetailErrorEvent
import app.pelberen.CardIssueListener
import app.pelberen.CardIssuePresenter
import app.pelberen.CardIssueResult
import app.pelberen.CardIssueSuccess
import app.pelberen.WorkflowQueue
import app.dashboard.DashboardPresenter
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.R
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.ui.BaseFragment
import app.ui.CardCreateFragment
import app.ui.CardFormFragment
import app.ui.OrganisationBaseFragment
import com.squareup.otto.Subscribe
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.Id123Application
import com.login.AuthRepositoryImpl
import com.login.LoginEmailDataErrorEvent
import com.login.LoginEmailDataResponseEvent
import com.login.LoginView
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.utilities.Constants
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.UtilsNew
import com.utilities.Utils
import timber.log.Timber

class MyCardsDetailFragment : BaseFragment(), CardIssueListener, View.OnClickListener,
        PlayIntegrityToken.SessionTokenListener {
    /**
     * Handles the delete flow: it receives linkEmail, unlinkCard and the forwarded unlink events.
     */
    private var presenter = DashboardPresenter()
    /**
     * Read for tokens, the e-mail and the region; initializeCard replaces it with the instance it
     * is given.
     */
    private var sharedPrefs = EncryptedPrefs()
    private var emailLoginData = AuthRepositoryImpl()
    private var deviceInfo = DeviceSessionClient()

    private lateinit var mTxtInstitution: TextView
    private lateinit var mTxtCardName: TextView
    private lateinit var mTxtCardType: TextView
    private lateinit var mTxtCardStatus: TextView
    private lateinit var mBtnCardEdit: TextView
    private lateinit var mBtnCardDelete: TextView
    private lateinit var mTxtTerms: TextView
    private lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Set only by readCardArgument, so the fragment needs an "ARGS_CARD" argument; without one,
     * the first read in applyEditButtonState throws.
     */
    private lateinit var mCardDetail: Card
    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    private lateinit var toolbar: Toolbar
    /**
     * Card id from onMessage, read by onTokenReady, so onMessage must run first; an unset value
     * throws inside onTokenReady's try block and no unlink is sent.
     */
    private lateinit var mValue: String

    /**
     * Called after onViewReady because it uses views that onViewReady binds; the edit button's
     * listener is set apart, in applyEditButtonState.
     */
    override fun onInitialized() {
        mBtnCardDelete.setOnClickListener(this)
        mTxtTerms.setOnClickListener(this)
    }

    companion object TagProvider {
        /**
         * Passed as the tag to Utils.setIssueCardResponseFragment when moving to the next screen.
         */
        val TAG = MyCardsDetailFragment::class.java.simpleName
    }

    override fun onViewReady(view: View?) {
        // The toolbar is looked up in the host activity, not in this fragment's layout.
        toolbar = requireActivity().findViewById(R.id.toolbar)
        mTxtInstitution = view!!.findViewById<View>(R.id.institute_name) as TextView
        mTxtCardName = view.findViewById<View>(R.id.card_name) as TextView
        mTxtCardType = view.findViewById<View>(R.id.card_type) as TextView
        mTxtCardStatus = view.findViewById<View>(R.id.card_status) as TextView
        mTxtTerms = view.findViewById<View>(R.id.tv_terms) as TextView
        mBtnCardEdit = view.findViewById<View>(R.id.edit_button) as TextView
        // The accessibility label is the button's own text plus " Button", read from the inflated
        // layout.
        Utils.delegateAccessibility(mBtnCardEdit, mBtnCardEdit.text.toString() + " Button")
        mBtnCardDelete = view.findViewById<View>(R.id.delete_button) as TextView
        Utils.delegateAccessibility(mBtnCardDelete, mBtnCardDelete.text.toString() + " Button")
        coordinatorLayout = view.findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout
        setupTermsLink()
    }

    private fun setupTermsLink() {
        val termsText = SpannableString(getString(R.string.str_terms))
        // Color and underline span the whole string, from 0 to its length.
        termsText.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorRes10)), 0, termsText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        termsText.setSpan(UnderlineSpan(), 0, termsText.length, 0)
        // Appended, so any text the layout already gives tv_terms stays in front of the link text.
        mTxtTerms.append(termsText)
        mTxtTerms.movementMethod = LinkMovementMethod.getInstance()
        Utils.delegateAccessibility(mTxtTerms, mTxtTerms.text.toString() + " Link")
    }

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_detail, parent, false)
        // Must come before applyEditButtonState, which reads mCardDetail.
        readCardArgument()

        // The application context is passed, so the helper does not hold on to the activity.
        databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)

        onViewReady(view)
        onInitialized()

        val title = requireActivity().resources.getString(R.string.my_cards)
        setupActionBar(title)
        applyEditButtonState()

        return view
    }


    private fun readCardArgument() {
        if (arguments != null && requireArguments().containsKey("ARGS_CARD")) {
            mCardDetail = requireArguments().getParcelable<Card>("ARGS_CARD")!!
        }
    }

    /**
     * The edit button stays live only for an editable card whose SSO is not activated; for
     * example, cardEditable true with SSO activated still leaves it disabled at alpha 0.5 with no
     * listener.
     */
    private fun applyEditButtonState() {
        val cardSSOActivated = UtilsNew.isCardSSOActivated(mCardDetail, databaseHelperDashBoardInfo)

        if (!mCardDetail.cardEditable || cardSSOActivated) {
            mBtnCardEdit.setOnClickListener(null)
            mBtnCardEdit.setEnabled(false)
            mBtnCardEdit.alpha = .5f
        } else {
            mBtnCardEdit.alpha = 1f
            mBtnCardEdit.setOnClickListener(this)
        }
    }

    private fun setupActionBar(title: String) {
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayShowHomeEnabled(true)
        // The bold span is for the visible title; the toolbar's content description gets the plain
        // string.
        val SStitle = SpannableString(title)
        SStitle.setSpan(StyleSpan(Typeface.BOLD), 0, SStitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(SStitle)
        toolbar.contentDescription = title
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the argument again, so mCardDetail comes from the current arguments before the
        // views are filled.
        readCardArgument()

        mTxtInstitution.text = mCardDetail.organization
        mTxtCardName.text = mCardDetail.cardName
        mTxtCardType.text = mCardDetail.cardType

        try {
            // The status line is shown only for an inactive card design: it takes bannerText, or
            // is left empty when that is null, in colorRes26; an active card hides it entirely.
            if (!mCardDetail.cardDesign.cardActive) {
                if (mCardDetail.cardDesign.bannerText != null) {
                    mTxtCardStatus.text = mCardDetail.cardDesign.bannerText
                } else {
                    mTxtCardStatus.text = ""
                }
                mTxtCardStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorRes26))
                mTxtCardStatus.setVisibility(View.VISIBLE)
            } else {
                mTxtCardStatus.setVisibility(View.GONE)
            }

            // INVISIBLE rather than GONE, so the terms row keeps its space when the card has no
            // terms URL.
            if (Utils.isNull(mCardDetail.cardTncUrl)) {
                mTxtTerms.setVisibility(View.INVISIBLE)
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
    }

    override fun onClick(v: View) {
        // Clicks that arrive after the fragment is detached are ignored.
        if (isAdded) {
            if (v.id == R.id.edit_button) {
                // go to edit card screen
                checkSsoState(mCardDetail)
            } else if (v.id == R.id.delete_button) {
                // ask before deleting the card
                showDeleteDialog()
            } else if (v.id == R.id.tv_terms) {
                if (!Utils.isNull(mCardDetail.cardTncUrl)) {
                    // The query string "?app=alumniid123" and the result of Utils.urlParams() are
                    // appended to the card's terms URL.
                    Utils.callBrowserOrAppByLink(activity, mCardDetail.cardTncUrl + "?app=alumniid123" + Utils.urlParams())
                }
            }
        }
    }

    private fun showDeleteDialog() {
        DialogBox(activity, resources.getString(R.string.is_dialog_title), resources.getString(R.string.is_dialog_msg), resources.getString(R.string.ok_text), resources.getString(R.string.cancel_text), object : IDialogBoxListener {
            override fun onDialogOkPressed() {
                // call api
                Constants.SHOW_PASS_LOCK = false
                val versionCodeName = Utils.getVersionCodeName(activity, false)

                val appType = resources.getString(R.string.app_type)
                val emailId = sharedPrefs.getString(activity, "EMAIL_ID")
                val deviceId = DeviceID().getDeviceId(activity!!)
                val cardId1 = mCardDetail.cardId
                // The fragment is passed in both listener positions, so the presenter's follow-up
                // callbacks, such as onMessage, come back here.
                presenter.linkEmail(activity, sharedPrefs, emailLoginData,
                        "alumniid123", versionCodeName, appType, emailId,
                        deviceId, cardId1, coordinatorLayout,
                        this@MyCardsDetailFragment, this@MyCardsDetailFragment)
            }

            // Cancel only closes the dialog; nothing is sent.
            override fun onDialogCancelPressed() {

            }

            override fun getInputData(input: CharSequence) {}
            override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
        })
    }

    @Subscribe
    fun onCheckUserServerEvent(loginEmailDataResponseEvent: LoginEmailDataResponseEvent) {
        presenter.onEmailLoginResponse(loginEmailDataResponseEvent)
    }

    @Subscribe
    fun onCheckUserErrorEvent(loginEmailDataErrorEvent: LoginEmailDataErrorEvent) {
        presenter.handleUnlinkError(loginEmailDataErrorEvent)
    }

    @Subscribe
    fun onDeleteCardEvent(unLinkResponseEvent: UnLinkResult) {
        presenter.onOtpSent(unLinkResponseEvent)
    }

    @Subscribe
    fun onDeleteCardEventError(unlinkErrorEvent: UnlinkErrorEvent) {
        presenter.onUnlinkResponse(unlinkErrorEvent)
    }

    /**
     * This runs after the integrity token request started in onMessage finishes. The fragment may
     * already be detached by then, so the context falls back to the application context, and the
     * resources are read from that context. If anything throws, the catch below logs the error
     * and no unlink is sent.
     */
    override fun onTokenReady(integrityToken: String) {
        try {
            // Falls back to the application context when the fragment is no longer attached.
            val context = context ?: Id123Application.appContext
            val fragmentTag = CardCreateFragment.cardCreateField

            val appVersion = Utils.getVersionCodeName(context, false)
            val appType = context!!.resources.getString(R.string.app_type)
            val authToken = sharedPrefs.getString(context, "AUTH_TOKEN")
            val deviceId = DeviceID().getDeviceId(context)
            val userToken = sharedPrefs.getString(context, "USER_TOKEN")
            val deviceToken = sharedPrefs.getString(context, "DEVICE_TOKEN")

            // Besides the stored tokens, device id and app details, the call takes mValue from
            // onMessage and the freshly issued integrity token.
            presenter.unlinkCard(
                    context,
                    deviceInfo,
                    fragmentTag,
                    "alumniid123",
                    appVersion,
                    appType,
                    authToken,
                    deviceId,
                    userToken,
                    deviceToken,
                    mValue,
                    this,
                    integrityToken
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    @Subscribe
    fun onIssueCardServerEvent(issueCardResponseEvent: CardIssueSuccess) {
        // The status check ignores case, so "SUCCESS" is accepted too.
        if (issueCardResponseEvent.response.status.equals("success", true)) {
            // setting card
            AppState.singletonAccess.getOrCreateInstance()?.sourceName = issueCardResponseEvent.response.card!!.cardId

            var hasCardExistsCheck = false
            val steps = issueCardResponseEvent.response.workflowSteps
            // With null or empty workflowSteps no screen is opened, though sourceName is still
            // set.
            if (steps != null && steps.isNotEmpty()) {
                // The shared queue is cleared first so steps left over from an earlier issue do
                // not stay ahead of the new ones.
                WorkflowQueue.steps().clear()
                val queue = WorkflowQueue.steps()
                queue.addAll(steps)

                // If any step equals "check-card-exists", ignoring case, the form screen opens.
                // For example, the steps ["check-card-exists", "upload-photo"] open
                // CardFormFragment, while ["upload-photo"] alone opens CardCreateFragment.
                for (step in steps) {
                    if (step.equals("check-card-exists", true)) {
                        hasCardExistsCheck = true
                        break
                    }
                }

                val fragment: BaseFragment =
                        if (hasCardExistsCheck) {
                            CardFormFragment()
                        } else {
                            CardCreateFragment()
                        }

                // The card, its apiToken and cardName come from the response, which must carry a
                // card or the !! throws.
                Utils.setIssueCardResponseFragment(
                        fragment,
                        requireActivity(),
                        TAG,
                        Bundle(),
                        0,
                        null,
                        null,
                        issueCardResponseEvent.response.card,
                        issueCardResponseEvent.response.card!!.apiToken,
                        false,
                        issueCardResponseEvent.response.card!!.cardName,
                        true,
                        true,
                        "",
                        ""
                )
            }
        }
    }

    @Subscribe
    fun onIssueCardServerErrorEvent(issueCardErrorEvent: CardIssueResult) {
        try {
            // Shows the message of the first errorInfo entry, or the dashboard_error text when
            // that message is null; an empty list throws, the catch swallows it, and no snackbar
            // appears.
            Utils.showSnackBar(coordinatorLayout, if (Utils.isNull(issueCardErrorEvent.errorInfo[0].errorMessage)) getString(R.string.dashboard_error) else issueCardErrorEvent.errorInfo[0].errorMessage, true)
        } catch (ex: Exception) {
        }
    }

    /**
     * Same name as the handler above, but Otto dispatches on the parameter type, so this one
     * receives CardDetailErrorEvent and uses its title().
     */
    @Subscribe
    fun onIssueCardServerErrorEvent(cardDetailErrorEvent: CardDetailErrorEvent) {
        try {
            Utils.showSnackBar(coordinatorLayout, if (Utils.isNull(cardDetailErrorEvent.title())) getString(R.string.dashboard_error) else cardDetailErrorEvent.title(), true)
        } catch (ex: Exception) {
        }
    }

    /**
     * Both sharedPrefs and mCardDetail are overwritten from the arguments, and the !! fail on a
     * null prefs object or card.
     */
    private fun initializeCard(context: Context, mSharedPreferenceData: EncryptedPrefs?, cardDetailInteractor: CardIssuePresenter, mApp: String, mAppVersion: String, mAppType: String, mCard: Card?,
                               mUserToken: String, mDeviceToken: String, iViews: LoginView) {

        this.sharedPrefs = mSharedPreferenceData!!
        this.mCardDetail = mCard!!
        val appState = AppState.singletonAccess.getOrCreateInstance()!!
        // pendingLock is consumed here: it is cleared and the issue request names "upload-photo"
        // as its step; otherwise that step argument is null. For example, allowPhotoNavigation
        // false with pendingLock true reaches this branch.
        if (appState.pendingLock) {
            // pending lock
            AppState.singletonAccess.getOrCreateInstance()!!.pendingLock = false
            cardDetailInteractor.issueCardWithSteps(
                    requireContext(), mApp, mAppVersion, mAppType, null, mCardDetail.apiToken, mCardDetail.cardId, mCardDetail.cardTemplateId, mUserToken,
                    mDeviceToken, null, iViews, "initialize", 0, mCardDetail.instituteId, "upload-photo",
                    sharedPrefs.getString(context, "DEFAULT_REGION"))
        } else {
            cardDetailInteractor.issueCardWithSteps(
                    requireContext(), mApp, mAppVersion, mAppType, null, mCardDetail.apiToken, mCardDetail.cardId, mCardDetail.cardTemplateId, mUserToken,
                    mDeviceToken, null, iViews, "initialize", 0, mCardDetail.instituteId, null,
                    sharedPrefs.getString(context, "DEFAULT_REGION"))
        }
    }

    /**
     * Sets AppState.loading and reset, then chooses between opening the photo screen and issuing
     * the card.
     */
    fun checkSsoState(card: Card) {
        try {
            val ssoBridgeId = card.ssoSettings?.sourceIdp ?: ""
            val ssoEmail = card.ssoSettings?.ssoEnabledEmail ?: ""
            // The card's SSO token is looked up by instituteId, sourceIdp and SSO e-mail; missing
            // settings turn the last two into "".
            val entities = databaseHelperDashBoardInfo.allSSOTokens
            val ssoToken = databaseHelperDashBoardInfo.getToken(card.instituteId, ssoBridgeId, ssoEmail)
            // Only when that token is missing from the stored tokens does the invalid-SSO template
            // decide the flags; for example, cardActive false gives loading = true and reset =
            // true. Every other path sets both to false.
            if (!entities.contains(ssoToken)) {
                if (card.ssoSettings != null && card.ssoSettings!!.ssoCardDesign != null && card.ssoSettings!!.ssoCardDesign?.invalidSSOTemplate != null) {
                    val cardActive = card.ssoSettings!!.ssoCardDesign?.invalidSSOTemplate?.cardActive
                    if (cardActive != null) {
                        val isActive = card.ssoSettings!!.ssoCardDesign?.invalidSSOTemplate?.cardActive ?: false
                        AppState.singletonAccess.getOrCreateInstance()?.loading = !isActive
                        AppState.singletonAccess.getOrCreateInstance()?.reset = !isActive
                    } else {
                        AppState.singletonAccess.getOrCreateInstance()?.loading = false
                        AppState.singletonAccess.getOrCreateInstance()?.reset = false
                    }
                } else {
                    AppState.singletonAccess.getOrCreateInstance()?.loading = false
                    AppState.singletonAccess.getOrCreateInstance()?.reset = false
                }
            } else {
                AppState.singletonAccess.getOrCreateInstance()?.loading = false
                AppState.singletonAccess.getOrCreateInstance()?.reset = false
            }
        } catch (ignored: Exception) {
            Timber.d(ignored)

            AppState.singletonAccess.getOrCreateInstance()?.loading = false
            AppState.singletonAccess.getOrCreateInstance()?.reset = false
        }

        // A card that allows photo navigation while a lock is pending skips the issue call and
        // opens CardCreateFragment directly. Here pendingLock is left set.
        if (card.allowPhotoNavigation && AppState.singletonAccess.getOrCreateInstance()!!.pendingLock) {
            val fragment = CardCreateFragment()

            Utils.setIssueCardResponseFragment(
                    fragment,
                    requireActivity(),
                    TAG,
                    Bundle(),
                    0,
                    null,
                    null,
                    card,
                    card.apiToken,
                    false,
                    card.cardName,
                    true
            )
        } else {
            // default card issue
            val presenter = CardIssuePresenter()

            initializeCard(
                    requireActivity(),
                    sharedPrefs,
                    presenter,
                    "alumniid123",
                    Utils.getVersionCodeName(activity, false),
                    resources.getString(R.string.app_type),
                    card,
                    sharedPrefs.getString(activity, "USER_TOKEN"),
                    sharedPrefs.getString(activity, "DEVICE_TOKEN"),
                    this
            )
        }
    }

    /**
     * Starts the second step of a delete: the auth token becomes the integrity session token, and
     * the request answers on onTokenReady.
     */
    override fun onMessage(cardId: String) {
        val authToken = sharedPrefs.getString(activity, "AUTH_TOKEN")
        this.mValue = cardId
        PlayIntegrityToken.sessionToken = authToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }

    /**
     * Left empty, so the loading-state callback has no effect on this screen.
     */
    override fun onStateChanged(isForCardDetailLoading: Boolean) {
    }
}
