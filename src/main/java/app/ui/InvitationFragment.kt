/*
 * Shows the signed-in user's card invitations as a paged list and runs the login flows needed
 * before an invitation can be opened or deleted. Pages of 10 rows come from CardInvitationClient
 * when the device is online, or from the dashboard database cache when it is offline. Server
 * results come back as Otto events handled by the @Subscribe methods, which update the list, the
 * cache and the shared preferences. Tapping a row sets selectedPosition and related fields and
 * then starts an organisation lookup; its success event leads to SSO (Google, Microsoft or
 * browser), a region login, or opening the invitation link. Most login paths end in
 * onLoginSuccess, which deletes or opens the invitation at selectedPosition, so the selection
 * fields must still describe the tapped row when the asynchronous events arrive.
 */
package app.ui

import alternateemail.AddAlternateEmailFragment
import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CardInvitationAdapter
import app.adapters.EmailAdapter
import app.login.region.RegionLoginFragment
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.ui.binding.ListScreenBinding2
import app.zalsanex.InvitationError
import app.zalsanex.CardInvitationClient
import app.zalsanex.CardInvitationResult
import cardupdate.CardUpdateInteractor
import cardupdate.CardUpdateInvitationErrorEvent
import cardupdate.CardUpdateInvitationResponseEvent
import invitation.IDeleteCardInvitation
import com.lanleria.model.submodel.CardInvitation
import com.telsanor.model.submodel.User
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.Id123Application
import com.login.AuthRepositoryImpl
import com.login.AutoRegisterErrorEvent
import com.login.AutoRegisterSuccessEvent
import com.login.ErrorInfo
import com.login.LoginEmailDataResponseEvent
import com.login.LoginProvider
import com.login.LoginView
import com.login.SignInManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.notification.model.Notification
import com.zenmedex.model.Organization
import com.utilities.AccessibilityRolesEnum
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.DateFormats
import com.utilities.DeviceID
import com.utilities.DialogOneButton
import com.utilities.DialogOneButtonClickListener
import com.utilities.ErrorCodeJson
import com.utilities.OrganizationRegionSwitchDialog
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notification.INotificationRead
import app.notification.NotificationFetcher
import com.squareup.otto.Subscribe
import app.organisation.search.OrganisationDeepLinkFailure
import app.organisation.search.OrganisationDeepLinkSuccess
import app.organisation.search.OrganisationInteractor
import app.profile.ProfileErrorEvent
import app.profile.ProfileSuccessEvent
import app.regions.IInvitationRegionLogin
import app.regions.LoginCallback
import timber.log.Timber
import java.net.URLDecoder
import java.util.Locale

class InvitationFragment : BaseFragment(), IDeleteCardInvitation, INotificationRead,
    IInvitationRegionLogin, LoginView, LoginCallback, ScreenCallbacks {
    companion object {
        /**
         * Used as the log tag throughout this class; other classes can read it but only this class
         * can reassign it.
         */
        var TAG: String = InvitationFragment::class.java.simpleName
            private set
    }

    /**
     * Used after a successful invitation update to refetch the card invitation count (see
     * syncDashboardData).
     */
    private val notificationDataInteractor = NotificationFetcher()
    /**
     * Becomes true when a page request returns no rows, or when the offline cache holds fewer than
     * 10 rows. While it is true the scroll listener stops requesting pages and instead shows the
     * empty container at the bottom.
     */
    private var hasReachedEnd = false
    private var isEmptyResultShown = false
    private val organisationDataInteractor = OrganisationInteractor()
    /**
     * Performs SSO auto-registration, email login and invitation-token login for this screen, each
     * of which receives this fragment as its callback.
     */
    internal val loginDataInteractor = AuthRepositoryImpl()

    /**
     * Returns the region stored under CURRENT_REGION. The region-switch and SSO paths write that
     * key, and the error handlers reset it.
     */
    internal suspend fun loginContextCoroutine(context: Context): String? {
        return sharedPreferenceData.getString2(context, "CURRENT_REGION")
    }

    /**
     * Null until a row is tapped. onLoginSuccess deletes only when this is true and opens the
     * invitation otherwise. retryInvitationAction forces it non-null, so a call before any tap
     * ends in its logged exception.
     */
    private var isForDeleteInvitation: Boolean? = null
    private var selectedOrganisationId: String? = null
    /**
     * ID token from Google or Microsoft sign-in; loginWithSourceIdp sends it as the password of
     * the SSO auto-registration.
     */
    private var idToken: String? = null
    private var sourceIdp: String = ""
    private var email: String? = null
    /**
     * Set only by onOrganisationResponseEventForDeepLinking after a successful lookup.
     * onSsoAllowed and onServerEvent read it, so reaching them before that response throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var organization: Organization
    /**
     * View holder of the tapped row, kept so handleOrganisationSso and retryInvitationAction can
     * replay the adapter's click for it.
     */
    private var selectedViewHolder: CardInvitationAdapter.CardInvitationViewHolder? = null
    private var sourceIdpToDelete: String = ""
    /**
     * Every row loaded so far, across pages. cardInvitations is the adapter's copy of this list,
     * rebuilt by refreshInvitations.
     */
    private val displayedInvitations = ArrayList<CardInvitation>()
    private var isLoadingInvitations: Boolean = false
    private val pageSize = 2
    /**
     * Row offset of the page being requested. 0 means the first page, which makes
     * updateInvitationList clear both the list and the cached table before adding rows.
     */
    private var offset = 0
    /**
     * Set when a load-more request starts and cleared by onCardInvitationResponseEvent, so
     * scrolling does not start a second page request while one is pending.
     */
    private var isLoadingMore = false
    private var shouldRefresh = true
    private var authToken: String? = null
    private var pendingRegion: String = ""
    private var isResponseReceived = false
    private var isInitialLoad = true
    private var selectedEmail: String? = ""
    private var selectedRegion: String = ""
    private var selectedInvitationId: String? = null
    /**
     * Index of the tapped row in cardInvitations. Most asynchronous handlers read it, so it must
     * still point to the same invitation when their response arrives.
     */
    private var selectedPosition: Int = 0

    private val sharedPreferenceData = EncryptedPrefs()
    private lateinit var invitationAdapter: CardInvitationAdapter
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo
    /**
     * The list instance given to the adapter. refreshInvitations changes it in place instead of
     * replacing it, so the adapter keeps seeing the current rows.
     */
    private val cardInvitations = ArrayList<CardInvitation>()
    private var isActive: Boolean = true
    private val cardInvitationClient = CardInvitationClient()
    private val cardUpdateInteractor = CardUpdateInteractor()
    /**
     * Assigned in resetState. showLoading2 needs it assigned first; otherwise its try block logs
     * the error.
     */
    private lateinit var progressDialog2: ProgressDialogFragment
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var toolbar: Toolbar
    /**
     * Nullable backing field for the view binding. getBinding asserts it is non-null, so it must
     * only be used between onCreateView and the view's destruction.
     */
    private var binding: ListScreenBinding2? = null
    internal val getBinding get() = binding!!

    /**
     * Builds the screen in dependency order. The binding is inflated first. onViewReady looks up
     * the toolbar that setupToolbar then configures. setupRecyclerView creates the adapter before
     * its first load can deliver rows.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ListScreenBinding2.inflate(inflater, parent, false)
        // Must run before setupToolbar, because it assigns the lateinit toolbar that setupToolbar
        // writes a content description to.
        onViewReady(binding!!.root)

        val mActionBarTitle = getString(StringIds2.card_invitation)
        setupToolbar(mActionBarTitle)
        setupRecyclerView()
        // Fills the header message with the user's authenticated emails, joined by commas.
        displayAuthenticatedEmails()
        setupAddEmailClick()
        setupAccessibility()

        return binding!!.root
    }

    override fun onViewReady(view: View?) {
        // The toolbar belongs to the host activity's layout, so it is looked up there and not in
        // this fragment's binding.
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        toolbar.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

    }

    /**
     * Creates the adapter and a paging scroll listener, loads the first page from the network or,
     * offline, from the cache, and wires pull-to-refresh so it reloads from offset 0.
     */
    private fun setupRecyclerView() {
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(requireContext())
        // This fragment fills several listener roles for the adapter. The adapter also gets the
        // database helper and the coordinator layout used for snackbars.
        invitationAdapter = CardInvitationAdapter(requireContext(), cardInvitations,
            this, this, this, getBinding.coordinatorLayout, this, databaseHelper)

        val linearLayoutManager = LinearLayoutManager(requireContext())

        getBinding.list.apply {
            layoutManager = linearLayoutManager
            adapter = invitationAdapter
        }

        // Handles three things on each scroll: revealing or hiding the empty container at the end
        // of the list, requesting the next page when the last row comes into view, and hiding the
        // empty view when scrolling up.
        getBinding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                Timber.tag(TAG).d(
                    "onScrolled: visible=$visibleItemCount, total=$totalItemCount, " +
                            "firstVisible=$firstVisibleItemPosition, offset=$offset"
                )

                // Applies only when the last row is visible, fewer than 10 rows are loaded and no
                // more pages exist. For example, with 4 rows at the bottom, dy = 5 reveals the
                // empty container through scrollToLast, and dy = -5 hides it.
                if (lastVisibleItem == totalItemCount - 1) {
                    if (invitationAdapter.itemCount < 10 && hasReachedEnd) {
                        when {
                            dy > 0 -> {
                                Timber.tag(TAG).d(
                                    "Scrolled down, item count: ${displayedInvitations.size}"
                                )
                                scrollToLast()
                            }
                            dy < 0 -> {
                                Timber.tag(TAG).d(
                                    "Scrolled up, item count: ${displayedInvitations.size}"
                                )
                                hideEmptyView()
                            }
                        }
                    }
                }

                // Example: childCount 5, first visible position 5 and itemCount 10 give 5 + 5 >=
                // 10. With offset 0 the next offset is 10, so loadMoreInvitations requests 10 rows
                // starting at row 10.
                if (dy > 0 && !isLoadingMore && visibleItemCount + firstVisibleItemPosition >= totalItemCount && !hasReachedEnd) {
                    isLoadingMore = true
                    val newOffset = offset + 10
                    Timber.tag(TAG).d("Loading more data, new offset: $newOffset")
                    loadMoreInvitations(newOffset)
                }

                if (dy < 0) {
                    hideEmptyView()
                }

                // Unlike the check above, this branch has no size limit, so a long list that has
                // reached its end also scrolls to reveal the empty container.
                if (dy > 0 && hasReachedEnd && lastVisibleItem == totalItemCount - 1) {
                    Timber.tag(TAG).d(
                        "Scrolled down to bottom, item count: ${displayedInvitations.size}"
                    )
                    scrollToLast()
                }
            }
        })

        // Starting from 0 makes the first response replace any earlier rows and the cached table.
        offset = 0

        // Offline, the cached rows are shown instead. If fewer than 10 are cached, no further page
        // exists, so paging is switched off; for example, 7 cached rows set hasReachedEnd.
        if (Utils.isNetworkAvailable(requireContext())) {
            fetchCardInvitations()
        } else {
            val data = databaseHelper.cardInvitationInfoData
            if (data.isNotEmpty()) {
                displayedInvitations.clear()
                displayedInvitations.addAll(data)
                refreshInvitations(data)
                if (data.size < 10) {
                    hasReachedEnd = true
                }
            } else {
                showEmptyState()
            }
        }

        // Pull-to-refresh resets offset to 0 before anything else, so the next response replaces
        // the list instead of appending to it.
        binding!!.refresh.setOnRefreshListener {
            offset = 0
            if (!isLoadingInvitations) {
                shouldRefresh = true
                // Without a network connection the spinner is stopped and a snackbar shows the
                // message looked up from the assets error table for that code.
                if (!Utils.isNetworkAvailable(requireActivity())) {
                    binding!!.refresh.isRefreshing = false
                    Utils.showSnackBar(
                        binding!!.coordinatorLayout,
                        ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                            requireContext(), "ENO01", ""
                        ), true
                    )
                } else {
                    isResponseReceived = false
                    fetchCardInvitations()
                }
            }
        }
    }

    /**
     * Makes screen readers announce the "add email" text view as a button labelled with the
     * add-email string.
     */
    private fun setupAccessibility() {
        binding!!.tvAddAdditionalEmail.apply {
            val mCd = getString(StringIds2.add_additional_email_address)
            UtilsNew.delegateAccessibility(this, mCd, AccessibilityRolesEnum.BUTTON.role,
                Button::class.java.name)
        }
    }

    /**
     * Enables the up button and shows the title in bold. The toolbar's content description keeps
     * the plain string and the toolbar is marked as an accessibility heading.
     */
    private fun setupToolbar(mTitle: String) {
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar!!.setHomeButtonEnabled(true)

        val title = SpannableString(mTitle)
        // The bold span covers the whole title, from index 0 to its length.
        title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        (activity as AppCompatActivity?)?.supportActionBar!!.title = title
        toolbar.contentDescription = mTitle

        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    /**
     * Opens AddAlternateEmailFragment with no arguments, tagged with its simple class name.
     */
    private fun setupAddEmailClick() {
        binding!!.tvAddAdditionalEmail.setOnClickListener {

            val addAlternateEmailFragment = AddAlternateEmailFragment()
            UtilsNew.callFragmentWithoutBundle(addAlternateEmailFragment, requireActivity(),
                AddAlternateEmailFragment::class.java.simpleName)
        }
    }

    /**
     * Reads the app version, app type and the stored user and device tokens, then requests the
     * page at the current offset.
     */
    private fun fetchCardInvitations() {
        val mAppVersion = Utils.getVersionCodeName(requireContext(), false)
        val mAppType = getString(StringIds2.app_type)
        val token = sharedPreferenceData.getString2(requireContext(), "USER_TOKEN")
        val deviceToken = sharedPreferenceData.getString2(requireContext(), "DEVICE_TOKEN")

        fetchInvitationData(mAppVersion, mAppType, token, deviceToken, offset)
    }

    private fun displayAuthenticatedEmails() {
        binding!!.message.text = getAuthenticatedEmails().joinToString(", ") { it }
    }

    /**
     * Copies the given rows into the adapter's own list and redraws everything. An exception while
     * doing so is logged, and the list keeps whatever state it had reached.
     */
    private fun refreshInvitations(cardInvitationsArrayList: ArrayList<CardInvitation>) {
        try {
            cardInvitations.clear()
            cardInvitations.addAll(cardInvitationsArrayList)
            invitationAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * The dialog is shown only while the inline progress bar is hidden. Any dialog already
     * attached under the same tag is dismissed first, allowing state loss, before the current one
     * is shown.
     */
    override fun showLoading2() {
        try {
            val fm = requireActivity().supportFragmentManager
            val fragmentToRemove = fm.findFragmentByTag("ProgressDialogFragment")
            if (binding!!.progress.visibility == View.GONE) {
                fragmentToRemove?.let {
                    if (it is ProgressDialogFragment) {
                        it.dismissAllowingStateLoss()
                    }
                }
                progressDialog2.show(fm, "ProgressDialogFragment")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error showing loading dialog")
        }
    }

    /**
     * Dismisses the attached progress dialog, if there is one, but only while the inline progress
     * bar is hidden.
     */
    override fun hideLoading2() {
        try {
            val fm = requireActivity().supportFragmentManager
            val fragmentToRemove = fm.findFragmentByTag("ProgressDialogFragment")
            if (binding!!.progress.visibility == View.GONE) {
                (fragmentToRemove as? ProgressDialogFragment)?.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            Timber.e(e, "Error hiding loading dialog")
        }
    }

    /**
     * Hides the list and divider and shows the empty-content containers.
     */
    private fun showEmptyState() {
        try {
            binding!!.list.visibility = View.GONE
            binding!!.contentContainer.visibility = View.VISIBLE
            binding!!.emptyContainer.visibility = View.VISIBLE
            binding!!.divider.visibility = View.GONE
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * The argument is the new row offset computed by the scroll listener, and it is stored in
     * offset before the request is made.
     */
    private fun loadMoreInvitations(totalItemCount: Int) {
        Timber.tag(TAG).d("loadMoreInvitations: $totalItemCount")
        offset = totalItemCount
        if (!isLoadingInvitations) {
            shouldRefresh = true
            if (!Utils.isNetworkAvailable(requireActivity())) {
                binding!!.refresh.isRefreshing = false
                Utils.showSnackBar(
                    binding!!.coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        requireContext(), "ENO01", ""
                    ), true
                )
            } else {
                isResponseReceived = false
                // Shows the inline bar for paging. While it is visible, showLoading2 and
                // hideLoading2 leave the dialog alone.
                showLoading3(true)
                val mAppVersion = Utils.getVersionCodeName(requireContext(), false)
                val mAppType = getString(StringIds2.app_type)
                val token = sharedPreferenceData.getString2(requireContext(), "USER_TOKEN")
                val deviceToken = sharedPreferenceData.getString2(requireContext(), "DEVICE_TOKEN")

                fetchInvitationData(mAppVersion, mAppType, token, deviceToken, offset)
            }
        }
    }

    /**
     * Builds the MSAL callback used by loginWithSso for Microsoft sign-in. Cancel and error are
     * only logged.
     */
    private fun createAuthCallback() = object : AuthenticationCallback {
        override fun onCancel() {
            Timber.tag(TAG).d("Microsoft Auth: Cancelled")
        }

        override fun onError(exception: MsalException) {
            CoroutineScope(Dispatchers.Main).launch {
                Timber.tag(TAG).e(exception, "Microsoft Auth: Error")
            }
        }

        // Runs on an IO coroutine. It records Microsoft as the source IdP and keeps the account's
        // ID token. A username that matches a known email logs in directly. Otherwise a profile
        // update is posted on the main thread, and its success event later calls onLoginSuccess.
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            CoroutineScope(Dispatchers.IO).launch {
                Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
                sourceIdp = LoginProvider.MICROSOFT.providerName ?: ""
                idToken = authenticationResult.account.idToken
                UtilsNew.setCurrentSourceIdp(sourceIdp)
                val username = authenticationResult.account.username
                // The usernames are compared trimmed and case-insensitively, so " A@x " matches
                // "a@x".
                if (getAuthenticatedEmails().any { it.trim().equals(username.trim(), ignoreCase = true) }) {
                    loginWithSourceIdp(sourceIdp, username)
                } else {
                    withContext(Dispatchers.Main) {
                        UtilsNew.userProfileUpdatePost(requireContext(), sharedPreferenceData, idToken, this@InvitationFragment)
                    }
                }
            }
        }
    }

    /**
     * The provider is taken from the first card's SSO settings. Google and Microsoft use in-app
     * sign-in, plain SSO opens a browser or app link, and any other value does nothing. An empty
     * cards list throws, and the exception is logged.
     */
    private fun loginWithSso(organization: Organization) {
        try {
            val sourceIdp = organization.cards[0].ssoSettings?.sourceIdp
            when (sourceIdp) {
                LoginProvider.GOOGLE.providerName -> signInWithGoogle()
                LoginProvider.MICROSOFT.providerName -> requireActivity().let {
                    SignInManager.signIn(it, createAuthCallback())
                }
                LoginProvider.SSO.providerName -> {
                    // Builds the SSO link from the selected position and the organisation.
                    val ssoUrl = Utils.loginSSOWithSSOUrl(requireContext(), selectedPosition,
                        organization, sharedPreferenceData)
                    Utils.callBrowserOrAppByLink(requireContext(), ssoUrl)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Runs on the lifecycle scope's IO dispatcher. The result pair holds the ID token first and
     * the email second; a null result means the user cancelled, and nothing further happens.
     */
    private fun signInWithGoogle() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val result = SignInManager.fetchGoogleIdToken(requireActivity())
                if (result == null) {
                    Timber.tag("GoogleSignIn").d("GoogleSignIn: User cancelled sign-in")
                    return@launch
                }
                Timber.tag("GoogleSignIn").d("User signed in with ID: ${result.second}")
                Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
                sourceIdp = LoginProvider.GOOGLE.providerName ?: ""
                idToken = result.first
                UtilsNew.setCurrentSourceIdp(sourceIdp)
                Timber.tag(TAG).d("Email:: ${result.second}")
                UtilsNew.getAuthenticatedEmails(requireContext(), sharedPreferenceData)
                // A newly seen email posts a profile update on the main thread; a known email logs
                // in on the IO thread.
                if (UtilsNew.isNewAuthenticatedEmail(result.second, requireContext(),
                        sharedPreferenceData)) {
                    withContext(Dispatchers.Main) {
                        UtilsNew.userProfileUpdatePost(requireContext(), sharedPreferenceData, result.first, this@InvitationFragment)
                    }
                } else {
                    loginWithSourceIdp(sourceIdp, result.second)
                }
            } catch (e: Exception) {
                Timber.tag("GoogleSignIn").e(e, "Error during Google sign-in")
            }
        }
    }

    /**
     * Rows with status "new" (any case) record the position and report a "view" action to the
     * server; the update-success event then opens the link. Other rows open their link directly
     * when online, and offline they show the network error snackbar.
     */
    private fun onInvitationItemClick(position: Int) {
        try {
            if (cardInvitations[position].status.equals("new", true)) {
                onInvitationLinkClick(cardInvitations[position].invitationLink, position)
                onInvitationActionRequested(cardInvitations[position].invitationId, "view")
            } else if (Utils.isNetworkAvailable(requireContext())) {
                AppState.getInstance()!!.setDismissed(true)

                if (!Utils.isNull(cardInvitations[position].invitationLink)) {
                    Utils.callBrowserOrAppByLink(requireContext(),
                        cardInvitations[position].invitationLink)
                }
            } else {
                Utils.showSnackBar(binding!!.coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(requireContext(),
                        "ENO01", null), true)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Toggles the inline progress bar used while loading more pages.
     */
    private fun showLoading3(shouldShow: Boolean) {
        binding!!.progress.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Only while the inline bar is hidden: reuses the progress dialog already attached under its
     * tag, or creates a new one, so that showLoading2 and hideLoading2 act on one instance.
     */
    override fun resetState() {
        if (binding!!.progress.visibility == View.GONE) {
            val fm = requireActivity().supportFragmentManager
            val fragmentToRemove = fm.findFragmentByTag("ProgressDialogFragment")
            progressDialog2 = (fragmentToRemove ?: ProgressDialogFragment.newInstance()) as
                    ProgressDialogFragment
        }
    }

    /**
     * Closes the dialog and clears CURRENT_REGION, so a failed login leaves no region selected.
     */
    override fun onLoginError() {
        hideLoading2()
        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
    }

    override fun onSsoCancelled() {
        Timber.tag(TAG).d("SSO cancelled")
    }

    /**
     * Continues an SSO login with the organisation stored by the last successful lookup.
     */
    override fun onSsoAllowed() {
        Timber.tag(TAG).d("SSO allowed")
        Timber.tag(TAG).d("organization: $organization")
        loginWithSso(organization)
    }

    override fun setNotification(notification: Notification?) {}

    override fun onBack() {}

    override fun onReset() {}

    private fun saveCurrentRegion(region: String) {
        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", region)
    }

    /**
     * The message says whether the invitation's region is already in the user's stored
     * USER_REGION_LIST. Continue goes on with the invitation's email, Switch account opens the
     * email picker, and Cancel clears CURRENT_REGION.
     */
    private fun showRegionSwitchDialog(invitation: CardInvitation, regionName: String) {
        val message = if (sharedPreferenceData.containsKey("USER_REGION_LIST", context) &&
            sharedPreferenceData.getStringList("USER_REGION_LIST").contains(invitation.region)) {
            getString(StringIds2.known_region_message, regionName)
        } else {
            getString(StringIds2.new_region_message, regionName)
        }

        val listener = View.OnClickListener { view ->
            when (view.id) {
                ResourceIds.btn_continue -> onContinueClick(invitation)
                ResourceIds.btn_switch_account -> showRegionPicker(invitation.region, selectedPosition)
                ResourceIds.btn_cancel -> resetCurrentRegion()
            }
        }

        OrganizationRegionSwitchDialog(
            requireContext(),
            message,
            invitation.invitationEmail,
            listener
        ).show()
    }

    private fun resetCurrentRegion() {
        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
    }

    private fun clearCurrentRegion() {
        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
    }

    /**
     * Stores the invitation's email in selectedEmail before the organisation lookup, because
     * continueWithoutSso and onServerEvent read it when the response arrives. The lookup is sent
     * with an empty JWT and as not accepted.
     */
    private fun onContinueClick(invitation: CardInvitation) {
        try {
            selectedEmail = invitation.invitationEmail
            Constants.activeActionEnum = ActionEnum.MULTI_REGION_LOGIN_CLICKED
            // loginWithTemplate starts a coroutine of its own, so this outer coroutine only
            // catches errors raised while building its arguments.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    AppState.getInstance()?.setExported(true)
                    loginWithTemplate(
                        requireActivity(),
                        "alumniid123",
                        Utils.getVersionCodeName(requireActivity(), false),
                        getString(StringIds2.app_type),
                        "",
                        DeviceID().getDeviceId(requireActivity()),
                        selectedOrganisationId.toString(),
                        invitation.templateId,
                        false,
                        invitation.region
                    )
                } catch (ex: Exception) {
                    withContext(Dispatchers.Main) {
                        Timber.e(ex)
                    }
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error in continue button click")
        }
    }

    /**
     * Starts the organisation search on an IO coroutine. Its outcome comes back as
     * OrganisationDeepLinkSuccess or OrganisationDeepLinkFailure, handled below.
     */
    fun loginWithTemplate(
        context: Context,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        jwtToken: String,
        mDeviceId: String,
        iid: String,
        ctid: String,
        isAccepted: Boolean,
        region: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                organisationDataInteractor.searchOrganisationsForDeepLinking(context, mApp, mAppVersion,
                    mAppType, jwtToken, mDeviceId, iid, ctid, this@InvitationFragment, region,
                    isAccepted)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Ignores positions outside the list. Otherwise it stores the selection for the later handlers
     * and starts the lookup for the invitation's template and region, flagged as accepted when the
     * status is "accepted" in any case.
     */
    override fun onOrganisationCheck(position: Int, mInvitationId: String,
                                     organisationId: String, isDeleteInvitation: Boolean,
                                     viewHolder: CardInvitationAdapter.CardInvitationViewHolder) {
        try {
            if (position < 0 || position >= cardInvitations.size) {
                Timber.e("Invalid position: $position")
                return
            }
            selectedPosition = position
            selectedInvitationId = mInvitationId
            isForDeleteInvitation = isDeleteInvitation
            selectedOrganisationId = organisationId
            selectedViewHolder = viewHolder
            val invitation = cardInvitations[position]
            // The activity is captured on the main thread before the work moves to an IO
            // coroutine.
            val activity = requireActivity()

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    loginWithTemplate(
                        activity,
                        "alumniid123",
                        Utils.getVersionCodeName(activity, false),
                        getString(StringIds2.app_type),
                        "",
                        DeviceID().getDeviceId(activity),
                        organisationId,
                        invitation.templateId,
                        invitation.status.equals("accepted", true),
                        invitation.region
                    )
                } catch (ex: Exception) {
                    withContext(Dispatchers.Main) {
                        Timber.e(ex, "Organisation check failed")
                    }
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error in getOrganisationCheck")
        }
    }

    /**
     * Sends the invitation status change with the stored tokens. Its outcome comes back as
     * CardUpdateInvitationResponseEvent or CardUpdateInvitationErrorEvent.
     */
    override fun onInvitationActionRequested(mInvitationId: String, mAction: String) {
        try {
            val mAppVersion = Utils.getVersionCodeName(requireContext(), false)
            val mAppType = getString(StringIds2.app_type)
            val mUserToken = sharedPreferenceData.getString2(requireContext(), "USER_TOKEN")
            val mDeviceToken = sharedPreferenceData.getString2(requireContext(), "DEVICE_TOKEN")

            updateInvitationStatus(mAppVersion, mAppType, mUserToken, mDeviceToken, mInvitationId,
                mAction)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Merges one page into the list. Example: offset 10 returning 3 rows appends them to the first
     * 10, giving 13. A later request that returns no rows sets hasReachedEnd, so scrolling stops
     * requesting pages.
     */
    private fun updateInvitationList(cardInvitations: ArrayList<CardInvitation>?) {
        if (offset == 0) {
            displayedInvitations.clear()
            // The first page also replaces the cached table, so the offline cache matches what the
            // server last returned.
            databaseHelper.deleteRecordFromTable("iDeeDashboardLanleRiaInfo")
        }

        val layoutManager = binding!!.list.layoutManager as LinearLayoutManager
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        if (!cardInvitations.isNullOrEmpty()) {
            hasReachedEnd = false
            databaseHelper.insertCardInvitationInfo(cardInvitations)
            // The last visible position is read before the new rows are added. An idle list that
            // was at its old last row scrolls to the end when the page is short, meaning under 10
            // rows.
            if (binding!!.list.scrollState == RecyclerView.SCROLL_STATE_IDLE &&
                cardInvitations.size < 10) {
                if (lastVisibleItem == invitationAdapter.itemCount - 1) {
                    scrollToLast()
                }
            }
            displayedInvitations.addAll(cardInvitations)
            refreshInvitations(displayedInvitations)
            binding!!.contentContainer.visibility = View.GONE
            binding!!.list.visibility = View.VISIBLE
        } else {
            hasReachedEnd = true
            shouldRefresh = false
            isEmptyResultShown = false
            if (displayedInvitations.isNotEmpty() &&
                lastVisibleItem == invitationAdapter.itemCount - 1) {
                scrollToLast()
            }
        }

        // Checked after both branches, so an empty first page or an empty cache shows the empty
        // state.
        if (displayedInvitations.isEmpty()) {
            showEmptyState()
        }
    }

    /**
     * Shows the empty container and posts the scroll so it runs after the list has laid out its
     * current item count.
     */
    private fun scrollToLast() {
        binding!!.emptyContainer.visibility = View.VISIBLE
        binding!!.list.post {
            binding!!.list.scrollToPosition(invitationAdapter.itemCount - 1)
        }
    }

    private fun hideEmptyView() {
        binding!!.emptyContainer.visibility = View.GONE
    }

    /**
     * Only records the position. Opening the link is left to the caller or to the later
     * update-success event.
     */
    override fun onInvitationLinkClick(mInvitationLink: String?, mPosition: Int?) {
        if (mPosition != null) {
            selectedPosition = mPosition
        }
    }

    /**
     * Stops the refresh spinner. Error codes listed in ErrorCodeJson.errorsCodeList, on a device
     * with a stored SUCCESS_DASHBOARD value, go through the device-unlink flow; any other error
     * shows a snackbar.
     */
    @Subscribe
    fun onCardInvitationErrorEvent(errorEvent: InvitationError) {
        binding!!.refresh.isRefreshing = false

        if (ErrorCodeJson.errorsCodeList.contains(errorEvent.errorCode) &&
            sharedPreferenceData.getString2(requireContext(), "SUCCESS_DASHBOARD").isNotEmpty()) {
            Utils.unLinkDeviceFromOtherDevice(requireContext(), sharedPreferenceData,
                errorEvent.errorCode, errorEvent.message, binding!!.coordinatorLayout)
        } else {
            Utils.showSnackBar(binding!!.coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(requireContext(),
                    errorEvent.errorCode, errorEvent.message), true)
        }

        isResponseReceived = true
    }

    /**
     * Spinners stop and paging is re-enabled on every response, but the rows are applied only when
     * the status is "success", in any case.
     */
    @Subscribe
    fun onCardInvitationResponseEvent(
        responseEvent: CardInvitationResult) {
        val cardInvitationDataResponse = responseEvent.response
        val cardInvitations = cardInvitationDataResponse.cardInvitations
        binding!!.refresh.isRefreshing = false
        showLoading3(false)
        isLoadingMore = false

        if (cardInvitationDataResponse.status.equals("success", true)) {
            updateInvitationList(cardInvitations)
        }
        isResponseReceived = true
    }

    /**
     * An error code in errorsCodeList on a device with dashboard data goes through the unlink flow
     * and stops there. Every other case shows the snackbar message for the code.
     */
    @Subscribe
    fun onUpdateCardInvitationErrorEvent(
        updateErrorEvent: CardUpdateInvitationErrorEvent) {
        try {
            if (ErrorCodeJson.errorsCodeList.contains(updateErrorEvent.code)) {
                if (sharedPreferenceData.getString2(requireContext(), "SUCCESS_DASHBOARD").length > 0) {
                    Utils.unLinkDeviceFromOtherDevice(requireContext(), sharedPreferenceData,
                        updateErrorEvent.code, updateErrorEvent.message,
                        binding!!.coordinatorLayout)
                    return
                }
                Utils.showSnackBar(binding!!.coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(requireContext(),
                        updateErrorEvent.code, updateErrorEvent.message), true)
            } else {
                Utils.showSnackBar(binding!!.coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(requireContext(),
                        updateErrorEvent.code, updateErrorEvent.message), true)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * After a successful update the invitation count is refreshed. An archive reloads the list
     * from the first page. Any other action opens the selected invitation's link, if it has one.
     */
    @Subscribe
    fun onUpdateCardInvitationResponseEvent(
        updateResponseEvent: CardUpdateInvitationResponseEvent) {
        try {
            val updateDataResponse = updateResponseEvent.response

            if (updateDataResponse.status.equals("success", true)) {
                val mAppVersion = Utils.getVersionCodeName(requireContext(), false)
                val mAppType = getString(StringIds2.app_type)
                val token = sharedPreferenceData.getString2(requireContext(), "USER_TOKEN")
                val deviceToken = sharedPreferenceData.getString2(requireContext(), "DEVICE_TOKEN")

                syncDashboardData(notificationDataInteractor, "alumniid123", "alumniid123",
                    mAppVersion, mAppType, token, deviceToken, sharedPreferenceData)

                // Archive removes a row and shifts the server's pages, so the list is reloaded
                // from its first page; offset 0 empties the list and cache before the rows come.
                if (updateDataResponse.action.equals("archive", true)) {
                    Utils.showMessage(updateDataResponse.message, requireContext(), false)
                    offset = 0
                    val version = Utils.getVersionCodeName(requireContext(), false)
                    val type = getString(StringIds2.app_type)
                    fetchInvitationData(version, type, sharedPreferenceData.getString2(
                        requireContext(), "USER_TOKEN"
                    ), sharedPreferenceData.getString2(requireContext(), "DEVICE_TOKEN"), offset)
                } else {
                    AppState.getInstance()!!.setDismissed(true)
                    Constants.isFromWithinApp = true

                    // Reads displayedInvitations at selectedPosition; refreshInvitations keeps
                    // cardInvitations in the same order, so the index refers to the same row.
                    if (!Utils.isNull(displayedInvitations[selectedPosition].invitationLink)) {
                        if (Utils.isNull(displayedInvitations[selectedPosition].expirationDate)) {
                            Utils.callDeepLinkFromWebView(requireActivity(),
                                displayedInvitations[selectedPosition].invitationLink)
                        } else {
                            // The link opens only when there is no expiration date, or when the
                            // date has not passed relative to the current UTC time.
                            if (!DateFormats().isCardInvitationExpired(
                                    displayedInvitations[selectedPosition].expirationDate,
                                    DateFormats().currentDateWithISOUTCFormat)) {
                                Utils.callDeepLinkFromWebView(requireActivity(),
                                    displayedInvitations[selectedPosition].invitationLink)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * A missing organisation, or a status other than "success", clears CURRENT_REGION and stops.
     * Otherwise the organisation is stored, and the AppState confirmed flag decides between the
     * SSO path and the non-SSO path.
     */
    @Subscribe
    fun onOrganisationResponseEventForDeepLinking(
        organisationResponseEventForDeepLinking: OrganisationDeepLinkSuccess) {

        try {
            val deepLinkingDataResponse = organisationResponseEventForDeepLinking.linking
            // A null status counts as failure.
            val status = deepLinkingDataResponse.status?.equals("success", true) ?: false
            val organization1 = deepLinkingDataResponse.organization

            if (organization1 == null) {
                clearCurrentRegion()
                return
            }
            when {
                !status -> {
                    clearCurrentRegion()
                    return
                }
            }

            organization = organization1

            if (AppState.getInstance()?.isConfirmed == true) {
                Timber.tag(TAG).d("organisationApiForSSOCheckInInvitation: ${
                    AppState.getInstance()?.isConfirmed}")
                handleOrganisationSso(organization,organisationResponseEventForDeepLinking)

            } else {
                Timber.tag(TAG).d("organisationApiForSSOCheckInInvitation: ${
                    AppState.getInstance()?.isConfirmed}")
                continueWithoutSso(organization,organisationResponseEventForDeepLinking)

            }
        } catch (e: Exception) {
            Timber.e(e, "Error processing organisation deep linking response")
        }
    }

    /**
     * Clears the confirmed flag so the next lookup response takes the non-SSO path unless the flag
     * is set again. If the invitation's region is already in the database, or SSO is forced, this
     * continues as a successful login; otherwise the adapter's click is replayed for the stored
     * row.
     */
    private fun handleOrganisationSso(
        organization: Organization,
        organisationResponseEventForDeepLinking: OrganisationDeepLinkSuccess) {
        AppState.getInstance()?.isConfirmed = false
        val ssoSettings = organization.cards?.firstOrNull()?.ssoSettings

        val region = cardInvitations.getOrNull(selectedPosition)?.region ?: ""
        // Goes through the string form, so a null setting becomes "null" and reads as false; only
        // "true", in any case, enables forced SSO.
        val forceSso = ssoSettings?.forceSso?.toString().toBoolean()
        sourceIdp = ssoSettings?.sourceIdp.toString()

        val isRegionInDB = UtilsNew.isRegionPresentInDB(region, databaseHelper)
        val isSsoProvider = !UtilsNew.isNull(sourceIdp) &&
                sourceIdp == LoginProvider.SSO.providerName

        if (isRegionInDB || forceSso) {
            Timber.tag(TAG).d("isRegionPresentInDB: true or forceSsoEnabled: $forceSso")
            onLoginSuccess()
        } else {
            Timber.tag(TAG).d("isRegionPresentInDB: false, forceSsoEnabled: $forceSso")

            selectedViewHolder?.let { viewHolder ->
                invitationAdapter.onItemClick(
                    selectedPosition,
                    isForDeleteInvitation ?: false,
                    viewHolder
                )
            }
        }
    }

    private fun continueWithoutSso(organization: Organization,
                                   organisationDeepLinkSuccess: OrganisationDeepLinkSuccess) {
        val ssoLoginRequired = organization.ssoLoginRequired.toBoolean()
        val forceSso = organization.cards?.getOrNull(0)?.forceSso.toBoolean()

        when {
            // Either SSO flag routes the selected row through onInvitationItemClick. Otherwise the
            // invitation's region becomes CURRENT_REGION and an email login starts with
            // selectedEmail, or an empty email if it is null.
            ssoLoginRequired || forceSso -> onInvitationItemClick(selectedPosition)
            else -> {
                AppState.getInstance()?.setExported(true)
                saveCurrentRegion(cardInvitations[selectedPosition].region)
                launchAuthorisation(requireContext(), "alumniid123",
                    Utils.getVersionCodeName(requireContext(), false), getString(StringIds2.app_type),
                    selectedEmail ?: "", DeviceID().getDeviceId(requireContext()))

            }
        }
    }

    /**
     * Handles the email-check response. On success, a chosen email that differs from the
     * invitation's, or an account that is already registered, opens RegionLoginFragment. Otherwise
     * the token is read from the invitation link and used to log in. On failure the region and
     * token are cleared.
     */
    @Subscribe
    fun onServerEvent(loginEmailDataResponseEvent: LoginEmailDataResponseEvent) {
        try {
            authToken = loginEmailDataResponseEvent.checkUserDataResponse.data.authToken

            if (loginEmailDataResponseEvent.checkUserDataResponse.status.equals("success", true)) {
                if (!selectedEmail.equals(cardInvitations[selectedPosition].invitationEmail)
                    || loginEmailDataResponseEvent.checkUserDataResponse.data.registered
                        .equals("true", true)) {
                    authToken = loginEmailDataResponseEvent.checkUserDataResponse.data.authToken

                    // Passes the email, the organisation, the auth token, the raw response and the
                    // current region to the region login screen.
                    val information = Bundle().apply {
                        putString("EMAIL_ID", selectedEmail)
                        putParcelable("ORGANIZATION_MODEL", organization)
                        putString("AUTH_TOKEN", authToken)
                        putBoolean("IS_LOGIN_DIALOG_IS_OFF", true)
                        putParcelable("LOGIN_EMAIL_DATA_RESPONSE", loginEmailDataResponseEvent)
                        putString("REGION", sharedPreferenceData.getString2(
                            requireContext(), "CURRENT_REGION"))
                    }

                    val registrationFragment = RegionLoginFragment(this)
                    Utils.setFragment(
                        requireContext(), registrationFragment, RegionLoginFragment.TAG,
                        information, false, null
                    )
                    return
                }

                val mInvitationLink = cardInvitations[selectedPosition].invitationLink
                // The link is URL-decoded first, so an encoded link is parsed as its plain form.
                val decodedUrl = URLDecoder.decode(mInvitationLink, "UTF-8")
                var uri = Uri.parse(decodedUrl)

                // https links carry the actual deep link after "dl="
                if (uri.scheme!!.lowercase(Locale.ROOT).equals("https", true)) {
                    // Only the text between the first and second "dl=" is parsed as the URI, so
                    // any later "dl=" part is dropped.
                    uri = Uri.parse(decodedUrl.split("dl=").toTypedArray()[1])
                }

                // If the link has no token query parameter, nothing more happens and the login
                // does not continue.
                val invitationToken = uri.getQueryParameter("token")

                if (invitationToken != null) {
                    authenticateWithToken(
                        requireActivity(), "alumniid123",
                        Utils.getVersionCodeName(requireContext(), false), getString(StringIds2.app_type),
                        loginEmailDataResponseEvent.checkUserDataResponse.data.authToken,
                        invitationToken, DeviceID().getDeviceId(requireContext()), Utils.getDeviceName()
                    )
                }
            } else {
                sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
                authToken = null
            }
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }

    /**
     * Shows the error message, then clears the current region and the auth token.
     */
    @Subscribe
    fun onErrorEvent(loginEmailDataErrorEvent: ErrorInfo) {
        try {
            Utils.showMessage(loginEmailDataErrorEvent.message, requireContext(), true)
            sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
            authToken = null
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * A dialog is shown only when the profile response carries a message. Pressing OK stores the
     * user's alternate emails, or an empty list when there are none, and then continues with
     * onLoginSuccess. With no message, the flow stops here.
     */
    @SuppressLint("StaticFieldLeak")
    @Subscribe
    fun onProfileUpdateResponseEvent(profileResponseEvent: ProfileSuccessEvent) {
        val dialog = profileResponseEvent.profileDataResponse.message?.let { message ->
            DialogOneButton(requireActivity(), "", message, getString(StringIds2.ok),
                DialogOneButtonClickListener {
                    val user = profileResponseEvent.profileDataResponse.user!!
                    if (user.alternateEmailsList != null) {
                        sharedPreferenceData.putList(
                            Id123Application.getInstance()?.applicationContext, "ALTERNATE_EMAILS",
                            ArrayList<String>(
                                profileResponseEvent.profileDataResponse.user!!.alternateEmailsList!!))
                    } else {
                        sharedPreferenceData.putList(
                            Id123Application.getInstance()?.applicationContext, "ALTERNATE_EMAILS",
                            ArrayList<String>())
                    }
                    onLoginSuccess()
                }).apply {
                show()
            }
        }
    }

    /**
     * Clears the login state, shows the mapped error message, and deletes the stored SSO token for
     * sourceIdpToDelete.
     */
    @Subscribe
    fun onProfileUpdateErrorEvent(profileErrorEvent: ProfileErrorEvent) {
        onLoginError()
        Utils.showMessage(
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                context, profileErrorEvent.errorCode, profileErrorEvent.errorMessage), context, true)
        databaseHelper.deleteSsoTokenBySourceIdp(sourceIdpToDelete)
    }

    /**
     * A restricted-user error code goes through the unlink flow, but only while the stored default
     * region equals Constants.inviteRegion. Otherwise the error message is shown. CURRENT_REGION
     * is cleared in both cases.
     */
    @Subscribe
    fun onOrganisationErrorEventForDeepLinking(
        organisationErrorEventForDeepLinking: OrganisationDeepLinkFailure?) {
        if (sharedPreferenceData.getString2(requireContext(),
                "DEFAULT_REGION") == Constants.inviteRegion &&
            ErrorCodeJson.restrictedUserErrorsCodeList.contains(
                organisationErrorEventForDeepLinking?.errorCode)) {
            Utils.unLinkDeviceFromOtherDevice(requireContext(), sharedPreferenceData,
                organisationErrorEventForDeepLinking?.errorCode,
                organisationErrorEventForDeepLinking?.errorMessage, binding!!.coordinatorLayout
            )
        } else {
            Utils.showMessage(
                organisationErrorEventForDeepLinking?.errorMessage, requireContext(), true
            )
        }

        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
    }

    /**
     * On success, stores the invitation's region, email and new tokens, records an analytics event
     * and continues with onLoginSuccess. On any other status the login state is cleared and the
     * stored SSO token is deleted.
     */
    @Subscribe
    fun onAutoRegistrationEvent(
        autoRegisterDataResponseEvent: AutoRegisterSuccessEvent) {
        when {
            autoRegisterDataResponseEvent.autoRegisterResponse.status.equals("success", true) -> {
                AppState.getInstance()!!.setExported(true)
                val currentRegion = invitationAdapter.getCardInvitationList()[selectedPosition].region
                if (currentRegion.isNotEmpty()) {
                    // The region becomes the default and CURRENT_REGION is cleared. DEFAULT_REGION
                    // is written before insertUserInfo below reads it.
                    sharedPreferenceData.putString2(requireContext(), "DEFAULT_REGION", currentRegion)
                    sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", "")
                }

                val action = autoRegisterDataResponseEvent.autoRegisterResponse.action
                // A "register" action, in any case, records a register event; anything else
                // records a login event. Both carry status "attempt".
                Analytics.trackEvent(
                    if (action.equals("register", true))
                        Analytics.EVENT_REGISTER
                    else
                        Analytics.EVENT_LOGIN,
                    "status", "attempt"
                )

                try {
                    val email = cardInvitations[selectedPosition].invitationEmail
                    sharedPreferenceData.putString2(requireContext(), "EMAIL_ID", email)

                    val mUser = User()
                    mUser.email = email
                    databaseHelper.insertUserInfo(mUser, null,
                        sharedPreferenceData.getString2(requireContext(), "DEFAULT_REGION"))
                } catch (e: Exception) {
                    Timber.d(e)
                }

                // The new tokens are saved before onLoginSuccess, so requests made after it use
                // them.
                sharedPreferenceData.putString2(requireContext(), "USER_TOKEN",
                    autoRegisterDataResponseEvent.autoRegisterResponse.userToken)
                sharedPreferenceData.putString2(requireContext(), "DEVICE_TOKEN",
                    autoRegisterDataResponseEvent.autoRegisterResponse.deviceToken)

                onLoginSuccess()
            }
            else -> {
                onLoginError()
                try {
                    databaseHelper.deleteSsoTokenBySourceIdp(sourceIdpToDelete)
                } catch (e: Exception) {
                    Timber.tag(TAG).d(e)
                }
            }
        }
    }

    /**
     * Shows the mapped error, clears the login state, and deletes the stored SSO token for
     * sourceIdpToDelete.
     */
    @Subscribe
    fun onAutoRegistrationEventError(autoRegisterDataErrorEvent: AutoRegisterErrorEvent) {
        try {
            Utils.showSnackBar(binding!!.coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(requireContext(),
                    autoRegisterDataErrorEvent.code, autoRegisterDataErrorEvent.message), true)
            onLoginError()
            databaseHelper.deleteSsoTokenBySourceIdp(sourceIdpToDelete)
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }

    /**
     * Stores the selection, then shows the region-switch dialog only when the invitation exists
     * and its region has a name in the database.
     */
    override fun onInvitationRegionClick(position: Int, invitationId: String,
                                         organisationId: String, isDeleteInvitation: Boolean) {
        selectedPosition = position
        selectedInvitationId = invitationId
        isForDeleteInvitation = isDeleteInvitation
        selectedOrganisationId = organisationId

        val invitation = cardInvitations.getOrNull(position)
        if (invitation == null) {
            Timber.e("Invalid position: $position")
            return
        }

        val mRegion = databaseHelper.getRegion(invitation.region).name
        mRegion?.let { showRegionSwitchDialog(invitation, it) }
    }

    /**
     * Final step of every login path. Depending on isForDeleteInvitation it removes the selected
     * row through the adapter or opens its link. A position outside 0 until size is only logged.
     */
    override fun onLoginSuccess() {
        try {
            if (isForDeleteInvitation == true) {
                if (selectedPosition in 0..<cardInvitations.size) {
                    invitationAdapter.deleteCardInvitation(selectedPosition)
                } else {
                    Timber.e("Invalid position or mCardInvitationsArrayList is null")
                }
            } else {
                if (selectedPosition in 0..< cardInvitations.size) {
                    val invitation = cardInvitations[selectedPosition]
                    onInvitationClick(invitation, selectedPosition)
                } else {
                    Timber.e("Invalid position or mCardInvitationsArrayList is null")
                }
            }
        } catch (e: Exception) {
            Timber.e(e,"Error handling login success: $e")
        }
    }

    /**
     * The activity is read on the IO coroutine, but recording the position and opening the link
     * both happen on the main thread.
     */
    private fun onInvitationClick(invitation: CardInvitation, position: Int) {
        try {
            Timber.d("Invitation clicked: $invitation")
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val activity = requireActivity()
                    withContext(Dispatchers.Main) {
                        onInvitationLinkClick(invitation.invitationLink, position)
                        Utils.callBrowserOrAppByLink(activity, invitation.invitationLink)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        Timber.e(e)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in onInvitationClick")
        }
    }

    /**
     * Stores the email, marks the user as not registered, and sets CURRENT_REGION to the selected
     * invitation's region. It then auto-registers with the SSO ID token as the password and the
     * "sso" method.
     */
    private fun loginWithSourceIdp(mSourceIdp: String, email: String) {
        try {
            this.email = email
            sharedPreferenceData.putString2(requireContext(), "EMAIL_ID", email)
            sharedPreferenceData.putBoolean2(requireContext(), "IS_NOT_REGISTERED", true)
            sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION",
                invitationAdapter.getCardInvitationList()[selectedPosition].region
            )

            val mAppVersion = Utils.getVersionCodeName(requireContext(), false)
            val mAppType = getString(StringIds2.app_type)
            val mPassword = idToken
            val mAlumniList = "alumniid123"
            val mRegion = cardInvitations[selectedPosition].region
            val mMethod: String = "sso"

            loginDataInteractor.autoRegisterWithFallbackClient(
                context,
                mAlumniList,
                mAppVersion,
                mAppType,
                mPassword,
                DeviceID().getDeviceId(requireContext()),
                "Android",
                Utils.getDeviceName(),
                "Android",
                this,
                mRegion,
                mMethod,
                mSourceIdp
            )
        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }

    /**
     * Runs on the view lifecycle scope, so the login request is cancelled if the view is destroyed
     * first.
     */
    private fun launchAuthorisation(
        context: Context,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        email: String,
        deviceId: String
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            loginDataInteractor.loginPostData(context, mApp, mAppVersion, mAppType, email, deviceId,
                this@InvitationFragment)
        }
    }

    /**
     * Logs in with the account's auth token plus the token read from the invitation link, on the
     * view lifecycle scope.
     */
    private fun authenticateWithToken(
        context: Context,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        mAuthToken: String,
        mToken: String,
        mDeviceId: String,
        mDeviceModel: String
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            loginDataInteractor.loginWithInvitationToken(context, mApp, mAppVersion, mAppType,
                mAuthToken, mToken, mDeviceId, mDeviceModel, this@InvitationFragment)
        }
    }

    /**
     * Uses the application context when the fragment is detached, and skips the fetch if there is
     * no context at all. The region comes from DEFAULT_REGION.
     */
    private fun syncDashboardData(
        notificationDataInteractor: NotificationFetcher,
        mApp: String,
        mSubApp: String,
        mAppVersion: String,
        mAppType: String,
        mUserToken: String,
        mDeviceToken: String,
        sharedPreferenceData: EncryptedPrefs
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            val context = context ?: Id123Application.getAppContext() ?: return@launch
            notificationDataInteractor.fetchCardInvitationCount(mApp, mSubApp, mAppVersion, mAppType, mUserToken,
                mDeviceToken, sharedPreferenceData, sharedPreferenceData.getString2(context, "DEFAULT_REGION"))
        }
    }

    /**
     * Casts the helper's result to ArrayList, so any other list type would throw here.
     */
    private fun getAuthenticatedEmails(): ArrayList<String> {
        return UtilsNew.getAuthenticatedEmails(requireContext(), sharedPreferenceData) as ArrayList<String>
    }

    /**
     * Replays the adapter's click for the stored row and mode. Errors, including a null mode, are
     * only logged.
     */
    fun retryInvitationAction() {
        try {
            selectedViewHolder?.let { viewHolder ->
                invitationAdapter.onItemClick(selectedPosition, isForDeleteInvitation!!,
                    viewHolder)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Lists the emails stored in the database without duplicates, or falls back to the alternate
     * emails plus the primary email, and always adds a "use another email" entry at the end. The
     * picker closes after a choice, on a tap on its container, or on cancel.
     */
    private fun showRegionPicker(region: String, invitationPosition: Int) {
        selectedRegion = region
        selectedPosition = invitationPosition
        val authList = ArrayList<String>()

        val emailsFromDB = databaseHelper.allEmailList
        if (emailsFromDB.size > 0) {
            for (emailFromDB in emailsFromDB) {
                if (!authList.contains(emailFromDB)) {
                    authList.add(emailFromDB)
                }
            }
        } else {
            authList.addAll(sharedPreferenceData.getStringList("ALTERNATE_EMAILS"))
            authList.add(sharedPreferenceData.getString2(Id123Application.getAppContext(), "EMAIL_ID"))
        }
        authList.add(getString(StringIds2.use_another_email))

        val adapter = EmailAdapter(
            authList,
            object : EmailAdapter.EmailClickListener {
                override fun onEmailClick(email: String?) {
                    // "Use another email" opens RegionLoginFragment for the invitation's region.
                    // Any other email starts the organisation lookup with that email and region.
                    if (getString(StringIds2.use_another_email).equals(email, true)) {
                        AppState.getInstance()!!.setExported(true)
                        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", region)
                        val information = Bundle().apply {
                            putString("REGION", cardInvitations[invitationPosition].region)
                        }
                        Utils.setFragment(
                            requireContext(),
                            RegionLoginFragment(this@InvitationFragment),
                            RegionLoginFragment.TAG,
                            information,
                            false,
                            null
                        )
                    } else {
                        selectedEmail = email
                        sharedPreferenceData.putString2(requireContext(), "CURRENT_REGION", region)
                        loginWithTemplate(
                            requireActivity(),
                            "alumniid123",
                            Utils.getVersionCodeName(requireContext(), false),
                            getString(StringIds2.app_type),
                            "",
                            DeviceID().getDeviceId(requireContext()),
                            selectedOrganisationId!!,
                            cardInvitations[invitationPosition].templateId,
                            false,
                            region
                        )
                    }
                    binding!!.headerBinding.pickerContainer.visibility = View.GONE
                }
            }
        )

        binding!!.headerBinding.recyclerView.adapter = adapter
        binding!!.headerBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        binding!!.headerBinding.pickerContainer.setOnClickListener {
            binding!!.headerBinding.pickerContainer.visibility = View.GONE
        }

        binding!!.headerBinding.cancelButton.setOnClickListener {
            binding!!.headerBinding.pickerContainer.visibility = View.GONE
        }

        binding!!.headerBinding.pickerContainer.visibility = View.VISIBLE
    }

    /**
     * Reads DEFAULT_REGION on the IO dispatcher, then sends the update from the view lifecycle
     * scope with the application context as a fallback.
     */
    private fun updateInvitationStatus(mAppVersion: String, mAppType: String, mUserToken: String,
                                       mDeviceToken: String, mInvitationId: String, mAction: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val context = context ?: Id123Application.getAppContext() ?: return@launch
                val region = withContext(Dispatchers.IO) {
                    sharedPreferenceData.getString2(context, "DEFAULT_REGION")
                }
                cardUpdateInteractor.getUpdateCardInvitationData(
                    context, "alumniid123", mAppVersion, mAppType,
                    mUserToken, mDeviceToken, mInvitationId, mAction,this@InvitationFragment,
                    region)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error in getUpdateCardInvitationData")
            }
        }
    }

    /**
     * Requests 10 rows starting at the given offset, for the default region, and sends the
     * authenticated emails with the request. The result comes back as CardInvitationResult or
     * InvitationError.
     */
    private fun fetchInvitationData(mAppVersion: String, mAppType: String, mUserToken: String,
                                    mDeviceToken: String, offset: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val context = context ?: Id123Application.getAppContext() ?: return@launch
                val region = withContext(Dispatchers.IO) {
                    sharedPreferenceData.getString2(context, "DEFAULT_REGION")
                }
                cardInvitationClient.getCardInvitationData(
                    context, "alumniid123", mAppVersion, mAppType,
                    mUserToken, mDeviceToken, 10, offset, region,
                    getAuthenticatedEmails(), this@InvitationFragment)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error in getCardInvitationData")
            }
        }
    }
}
