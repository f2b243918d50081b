/*
 * Shows the user's saved regions in a list and, when one is picked, either confirms it is already
 * signed in or leads the user through choosing an email and signing in to it. onViewCreated builds
 * the list from the stored region abbreviations plus the default region, binds the RecyclerView
 * and starts a background region registration call. Picking a region that is not yet signed in
 * stores the abbreviation, shows an email dialog and opens RegionLoginFragment with this fragment
 * as its LoginCallback. Server replies arrive through the Otto @Subscribe methods, which update
 * authToken, the region list and the dashboard tables. The CURRENT_REGION preference and authToken
 * are shared across these steps and are cleared again on errors, on cancel and, for
 * CURRENT_REGION, on every onResume.
 */
package app.login.region

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import analytics.Analytics
import com.dorbedex.dorbedex.R
import app.adapters.RegionListAdapter
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.User
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.Id123Application
import com.login.AuthRepositoryImpl
import com.login.AuthSuccessEvent
import com.login.ErrorInfoEvent
import com.login.LoginEmailDataErrorEvent
import com.login.LoginEmailDataResponseEvent
import com.login.LoginView
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.zalvenor.model.Region
import com.utilities.AccessibilityRolesEnum
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.LogType
import com.utilities.SignInType
import com.utilities.Utils
import com.utilities.UtilsNew
import app.dashboard.DashboardData
import app.dashboard.DashboardErrorEvent
import app.dashboard.DashboardInteractor
import app.ui.binding.IncludedListBinding
import app.ui.binding.TabsLayoutBinding
import app.prefs.EncryptedPrefs
import app.regions.ErrorInfo
import app.regions.ErrorMessage
import app.regions.LoginCallback
import app.regions.RegistrationHolder as RegionRegistrationHolder
import app.regions.RegionsDataHolder
import app.regions.RegionsRepository
import app.ui.BaseFragment

import timber.log.Timber
import com.squareup.otto.Subscribe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegionSwitchMenuFragment : BaseFragment(), RegionListAdapter.RegionItemListener, LoginCallback, PlayIntegrityToken.SessionTokenListener, View.OnClickListener {
    /**
     * Address picked in the email dialog. It stays null when the "use another email" entry was
     * chosen, and saveLoginEmail and onServerEvent read it as it is.
     */
    private var email: String? = null
    /**
     * Token from the last server reply. It is reset to null after errors, cancels and a failed
     * activity result, and the register dialog's OK handler dereferences it with !!.
     */
    private var authToken: String? = null
    private var binding: IncludedListBinding? = null
    private var secondaryBinding: TabsLayoutBinding? = null
    /**
     * Throws NullPointerException if called before createContentView has set the secondary
     * binding.
     */
    internal fun getSecondaryBindingOf() = secondaryBinding!!
    private lateinit var mContext: Context
    private lateinit var adapter: RegionListAdapter
    private var viewArguments: Bundle? = null
    /**
     * Assigned in onViewCreated and again in setupData, both times from
     * DatabaseHelperDashBoardInfo.getInstance.
     */
    internal lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    /**
     * Abbreviation of the region last passed to setRegion. It is forwarded as REGION and written
     * as CURRENT_REGION in later steps.
     */
    private var region: String? = null
    internal var prefs: EncryptedPrefs = EncryptedPrefs()
    private val regionMap = HashMap<String, String>()
    /**
     * Rows shown by the list. Every refresh clears and refills this list in place and then calls
     * notifyDataSetChanged.
     */
    private var regions = ArrayList<Region>()
    private lateinit var toolbar: Toolbar

    private var loginModel: AuthRepositoryImpl = AuthRepositoryImpl()
    private var regionClient = RegionsRepository()
    private var dashboardModel: DashboardInteractor = DashboardInteractor()

    private fun setupObservers() = Unit

    /**
     * Rebuilds regions: clear, append the saved regions, then append the default region only if
     * its abbreviation is not already saved. Example: saved [us, eu] with default ca gives us, eu,
     * ca, while default eu gives just us, eu. A new adapter is created on each call. An exception
     * is only logged, so adapter keeps its earlier value or stays uninitialized.
     */
    private fun setupData() {
        try {
            val db = DatabaseHelperDashBoardInfo.getInstance(context)
            databaseHelperDashBoardInfo = db
            regions.clear()
            val userRegionSet = loadRegionsFromPrefs()
            val defaultRegion = prefs.getString(activity, "DEFAULT_REGION")
            // A null default region is never in the list, so it reaches addDefaultRegion, which
            // ignores it.
            if (defaultRegion !in userRegionSet) {
                addDefaultRegion(defaultRegion)
            }
            adapter = RegionListAdapter(requireActivity(), regions, this@RegionSwitchMenuFragment, databaseHelperDashBoardInfo, prefs)
        } catch (e: Exception) {
            Timber.tag("RegionSwitchMenuFragmen").d(e, "Error in setData")
        }
    }

    /**
     * Adds nothing when the abbreviation is null or the database returns no Region for it.
     */
    private fun addDefaultRegion(defaultRegion: String?) {
        defaultRegion?.let {
            val resultRegion: Region? = databaseHelperDashBoardInfo.getRegion(it)
            resultRegion?.let { regions.add(it) }
        }
    }

    /**
     * The adapter must already be set by setupData. The posted call runs after the current layout
     * pass, so the loading indicator is hidden only once the list has been laid out.
     */
    private fun setupRecycler() {
        binding!!.rvRegions.layoutManager = LinearLayoutManager(mContext)
        binding!!.rvRegions.adapter = adapter
        binding!!.rvRegions.post { refreshAfterLayout() }
    }

    private fun refreshAfterLayout() {
        hideLoading2()
    }

    /**
     * Called from createContentView before setupToolbar, which needs the toolbar field set here.
     * The activity's layout must contain R.id.toolbar.
     */
    override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(R.id.toolbar)
        UtilsNew.delegateAccessibility(binding!!.tvStepName, getString(R.string.accessibility_heading) + " " + getString(R.string.step_region), AccessibilityRolesEnum.HEADING.role)
        UtilsNew.delegateAccessibility(binding!!.tvCantFindRegion, getString(R.string.cant_find_region) + getString(R.string.tap_to_add_region), AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)
        binding!!.tvCantFindRegion.setOnClickListener(this)
        binding!!.tvCantFindRegion.setOnClickListener(this)
        secondaryBinding!!.closeButton.setOnClickListener(this)
    }

    /**
     * Order matters. Prefs are initialised before any read, and failures there are ignored. The
     * bindings and the toolbar are set before setupToolbar uses them. setHasOptionsMenu makes
     * onCreateOptionsMenu run, and that method empties the menu.
     */
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = IncludedListBinding.inflate(inflater!!, parent, false)
        secondaryBinding = binding!!.tabsLayout
        Timber.tag("RegionSwitchMenuFragmen").i(LogType.LIFECYCLE_METHODS.toString() + " \nonCreateFragmentView")
        try {
            prefs.init(activity)
        }catch (e: Exception) {}

        onViewReady(binding!!.root)

        viewArguments = Bundle()

        setupToolbar()
        setHasOptionsMenu(true)
        return binding!!.root
    }

    /**
     * Runs the setup chain in order: database helper, list data, recycler (which needs the adapter
     * built by setupData), and then the background region registration.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag("RegionSwitchMenuFragmen").i(LogType.LIFECYCLE_METHODS.toString() + " \nonViewCreated")
        databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)
        setupObservers()
        setupData()
        setupRecycler()
        callRegionRegisterApi(this)
    }

    /**
     * Out-of-range positions are ignored through getOrNull, and the abbreviation must be non-null.
     * If the user info table already holds a row for the region, the user is only told the region
     * changed. Otherwise the email selection flow starts.
     */
    override fun onRegionItemSelected(position: Int) {
        if (regions.isEmpty()) return

        val region = regions.getOrNull(position) ?: return

        if (isRegionPresent(region.abbr!!))
            showRegionChangedMessage(region)
        else
            selectRegion(region)
    }

    /**
     * Sets the refresh flag and stores CURRENT_REGION before the email dialog, so later login
     * steps can read the chosen region from prefs.
     */
    private fun selectRegion(region: Region) {
        AppState.getInstance()?.shouldRefreshDashboard = true
        prefs.putString(activity, "CURRENT_REGION", region.abbr)
        setRegion(region.abbr!!, region)
    }

    /**
     * Sets CURRENT_REGION to an empty string rather than removing the key, which onResume does
     * instead.
     */
    override fun onLoginCancelled() {
        prefs.putString(activity, "CURRENT_REGION", "")
    }

    /**
     * Results for any other request code are ignored. An OK result announces and reloads the
     * default region, and any other result drops the pending region and the token.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != 33)
            return

        if (resultCode == Activity.RESULT_OK)
            onDefaultRegionUpdated()
        else {
            prefs.putString(mContext, "CURRENT_REGION", "")
            authToken = null
        }
    }

    /**
     * Reloads the stored profile into prefs and redraws the list only if the adapter has been
     * created.
     */
    private fun showRegionChangedMessage(region: Region) {
        AppState.getInstance()?.shouldRefreshDashboard = true
        loadUserInfo()
        UtilsNew.showSnackBar(requireContext(), binding!!.root, getString(R.string.active_region_change_to, region.name), false)
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Treats a region as signed in when the region column of the user info table contains its
     * abbreviation.
     */
    private fun isRegionPresent(regionAbbr: String): Boolean {
        return databaseHelperDashBoardInfo.isColumnValuePresent("iDeeDashboardUserInfo", "region", regionAbbr)
    }

    /**
     * Copies the stored user record into prefs. An exception stops the remaining writes, and the
     * values already written stay.
     */
    private fun loadUserInfo() {
        try {
            val userInfo = databaseHelperDashBoardInfo.getUserInfo(prefs)
            userInfo.getFullName()?.let { prefs.putString(context, "USER_FULL_NAME", it) }
            prefs.putString(context, "USER_FULL_NAME", userInfo.getFullName())
            prefs.putString(context, "USER_LAST_NAME", userInfo.getLastName())
            prefs.putString(context, "USER_COUNTRY_SHORT_NAME", userInfo.getCountryShortname())
            prefs.putString(context, "EMAIL_ID", userInfo.getEmail())
            prefs.putString(context, "PHONE_NUMBER", userInfo.getPhone())
            // COUNTRY_NAME is written as an empty string when the short country name is null by
            // Utils.isNull, instead of being looked up.
            if (!Utils.isNull(userInfo.getCountryShortname())) {
                prefs.putString(context, "COUNTRY_NAME", Utils.getCountryName(userInfo.getCountryShortname()))
            } else {
                prefs.putString(context, "COUNTRY_NAME", "")
            }
            prefs.putString(context, "COUNTRY_ALPHABETIC_CODE", userInfo.getCountryShortname())
            prefs.putString(context, "PHONE_COUNTRY_SHORT_NAME", userInfo.getPhoneCountryShortname())
            // The alternate email list is written only when non-null, so an older stored list
            // survives otherwise.
            userInfo.getAlternateEmailsList()?.let { prefs.putList(context, "ALTERNATE_EMAILS", ArrayList(it)) }
            prefs.putString(context, "USER_PROFILE_PHOTO", userInfo.getPhoto())
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    private fun setRegion(region: String, regionObj: Region) {
        this.region = region
        showEmailPopup(regionObj)
    }

    /**
     * Builds the email list off the main thread and shows the dialog on Main. Both steps run in
     * lifecycleScope and are cancelled when the fragment is destroyed.
     */
    private fun showEmailPopup(regionObj: Region) {
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val emailList = loadEmailList()
                // The "use another email" entry is always appended last, and handleEmailSelection
                // recognises it by its text.
                emailList.add(mContext.resources.getString(R.string.use_another_email))
                withContext(Dispatchers.Main) {
                    showEmailList(emailList, regionObj)
                }
            } catch (e: Exception) {
                Timber.tag("RegionSwitchMenuFragmen").e(e, "Error in showEmailPopup")
            }
        }
    }

    /**
     * Database emails are deduplicated while keeping their order, so [a, b, a] gives [a, b]. Prefs
     * are read only when the database has none: first the alternate emails, then EMAIL_ID.
     * requireContext throws when the fragment is detached.
     */
    private suspend fun loadEmailList(): ArrayList<String> = withContext(Dispatchers.Default) {
        val emailList = ArrayList<String>()
        val emails = databaseHelperDashBoardInfo.getAllEmailList()

        if (emails.isNotEmpty()) {
            emailList.addAll(emails.distinct())
        } else {
            prefs.getList("ALTERNATE_EMAILS")?.let { emailList.addAll(it) }
            emailList.add(prefs.getString(requireContext(), "EMAIL_ID"))
        }

        return@withContext emailList
    }

    /**
     * Appends the resolved Region objects to regions as a side effect and returns the raw saved
     * abbreviations, which setupData uses for its default region check. Without the key, regions
     * is untouched and the result is empty.
     */
    private fun loadRegionsFromPrefs(): ArrayList<String> {
        val regionList = ArrayList<String>()

        if (prefs.hasKey("USER_REGION_LIST", mContext)) {
            val saved = prefs.getList("USER_REGION_LIST")
            val resolved = databaseHelperDashBoardInfo.getRegionList(saved)

            regions.addAll(resolved)
            regionList.addAll(saved)
        }

        return regionList
    }

    /**
     * items always has at least the "use another email" entry, so items[0] is valid as the
     * preselected choice.
     */
    private fun showEmailList(emailList: ArrayList<String>, regionObj: Region) {
        val items = emailList.toTypedArray()

        DialogBox(activity, mContext.resources.getString(R.string.select_email), items, items[0], object : IDialogBoxListener {
                override fun getInputData(input: CharSequence) {}

                override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {
                    secondaryBinding!!.contentLayout.visibility = View.GONE
                    handleEmailSelection(selectData, regionObj)
                }

                override fun onDialogOkPressed() {}

                override fun onDialogCancelPressed() {}
            }
        )
    }

    /**
     * Text matching ignores case. The "another email" path passes only REGION and leaves email and
     * CURRENT_REGION untouched. The normal path records the email, stores CURRENT_REGION and
     * passes EMAIL_ID together with the parcelable Region.
     */
    internal fun handleEmailSelection(email: String, regionObj: Region) {

        if (email.equals(mContext.resources.getString(R.string.use_another_email), ignoreCase = true)) {
            val bundle = Bundle()
            AppState.getInstance()?.shouldRefreshDashboard = true
            bundle.putString("REGION", region)
            Utils.setFragment(mContext, RegionLoginFragment(this), RegionLoginFragment.TAG, bundle, false, null)
        } else {
            this.email = email
            AppState.getInstance()?.shouldRefreshDashboard = true
            prefs.putString(activity, "CURRENT_REGION", region)
            val emailBundle = Bundle()
            emailBundle.putString("EMAIL_ID", this.email)
            emailBundle.putParcelable("REGION_OBJECT", regionObj)
            Utils.setFragment(mContext, RegionLoginFragment(this), RegionLoginFragment.TAG, emailBundle, false, null)
        }
        secondaryBinding!!.contentLayout.visibility = View.GONE
    }

    /**
     * Runs off the main thread and starts verification on Main.
     */
    @Subscribe
    fun onAuthenticationEvent(authenticateEmailResponseEvent: AuthSuccessEvent) {
        lifecycleScope.launch(Dispatchers.Default) {
            saveLoginEmail(authenticateEmailResponseEvent)
            val bundle = createAuthBundle(authenticateEmailResponseEvent)
            // authToken is read back from the bundle, so a previous empty-string token becomes
            // null because createAuthBundle omitted it.
            authToken = bundle.getString("AUTH_TOKEN")
            withContext(Dispatchers.Main) { StartVerifyActivityCoroutine(this@RegionSwitchMenuFragment, bundle).run() }
        }
    }

    /**
     * The OTP timestamp and the SIGN_IN_TYPE NOTA marker are added together only when the
     * timestamp is non-empty. The token is added only when it is non-empty.
     */
    internal fun createAuthBundle(authenticateEmailResponseEvent: AuthSuccessEvent): Bundle {
        val bundle = Bundle()
        if (!authToken.isNullOrEmpty())
            bundle.putString("AUTH_TOKEN", authToken)
        val otpTimeStamp = authenticateEmailResponseEvent.data.otpTimeStamp
        if (otpTimeStamp != null && otpTimeStamp.isNotEmpty()) {
            bundle.putString("OTP_TIME_STAMP", otpTimeStamp)
            bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.type)
        }
        return bundle
    }

    /**
     * The event argument is not read. The stored EMAIL_ID is whatever email holds, including null
     * after the "another email" path.
     */
    internal fun saveLoginEmail(authenticateEmailResponseEvent: AuthSuccessEvent) {
        prefs.putString(mContext, "EMAIL_ID", email)
        prefs.putBoolean(activity, "IS_FROM_LOGIN_EMAIL", true)
    }

    /**
     * Null name parts are stored as empty strings. A null alternate email list is written as an
     * empty list, which replaces any earlier list.
     */
    internal fun saveUserDetails(user: User) {
        prefs.putString(activity, "COUNTRY_NAME", Utils.getCountryName(user.getCountry()))
        prefs.putString(activity, "COUNTRY_ALPHABETIC_CODE", user.getPhoneCountryShortname())
        prefs.putList(Id123Application.getAppContext()!!.applicationContext, "ALTERNATE_EMAILS", ArrayList(user.getAlternateEmailsList() ?: emptyList()))
        prefs.putString(activity, "USER_FIRST_NAME", user.getFirstName() ?: "")
        prefs.putString(activity, "USER_FULL_NAME", user.getFullName() ?: "")
        prefs.putString(activity, "USER_LAST_NAME", user.getLastName() ?: "")
        prefs.putString(activity, "PHONE_NUMBER", user.getPhone())
        prefs.putString(activity, "EMAIL_ID_DASHBOARD", user.getEmail())
        prefs.putString(activity, "EMAIL_ID", user.getEmail())
        prefs.putString(activity, "USER_PROFILE_PHOTO", user.getPhoto())
    }

    /**
     * Shows the message looked up from the error code and text, then drops the pending region and
     * the token.
     */
    @Subscribe
    fun onAuthenticationEventError(authenticateEmailErrorEvent: ErrorInfoEvent) {
        Utils.showMessage(ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(mContext, authenticateEmailErrorEvent.errorCode, authenticateEmailErrorEvent.errorMessage), activity, true)
        prefs.putString(mContext, "CURRENT_REGION", "")
        authToken = null
    }

    /**
     * The close button only hides the content panel. "Can't find region" opens RegionLoginFragment
     * with an empty bundle when the database has any regions, and otherwise fetches regions from
     * the server first.
     */
    override fun onClick(v: View?) {
        val clickedId = v?.id
        if (clickedId == secondaryBinding!!.closeButton.id)
            secondaryBinding!!.contentLayout.visibility = View.GONE
        else if (clickedId == binding!!.tvCantFindRegion.id) {
            if (databaseHelperDashBoardInfo.getRegionList().size > 0) {
                val bundle = Bundle()
                AppState.getInstance()!!.shouldRefreshDashboard = true
                Utils.setFragment(mContext, RegionLoginFragment(this), RegionLoginFragment.TAG, bundle, false, null)
            } else {
                initRegionApi()
            }
        }
    }

    /**
     * The database is read on the caller's dispatcher, and only the list swap and the notify
     * happen on Main.
     */
    internal suspend fun reloadRegions(fallback: Boolean = false) {
        val helper = if (fallback) databaseHelperDashBoardInfo else databaseHelperDashBoardInfo
        val updated = helper.getRegionList(prefs.getList("USER_REGION_LIST"))
        // The list change and notify are moved to the main thread, since callers run on Dispatchers.Default.
        withContext(Dispatchers.Main) {
            regions.clear()
            regions.addAll(updated)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs on Default; requireActivity and getString throw if the fragment is detached, and that
     * exception is logged.
     */
    private fun initRegionApi() {
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val versionName = Utils.getVersionCodeName(activity, false)
                val pType = getString(R.string.app_type)
                val deviceID = DeviceID().getDeviceId(activity)

                regionPostData(requireActivity(), "alumniid123", versionName, pType, "", deviceID)
            } catch (e: Exception) {
                Timber.e(e, "Error initializing region API")
            }
        }
    }

    /**
     * These fields hold registerUser's arguments until onTokenReady uses them. If onTokenReady
     * runs first, reading them throws UninitializedPropertyAccessException, which its try block
     * logs.
     */
    private lateinit var mAction: String
    private lateinit var mDeviceId: String
    private lateinit var mDeviceModel: String
    private lateinit var mApp: String
    private lateinit var mAppVersion: String
    private lateinit var mAppType: String
    private lateinit var mAuthToken: String
    private var isRegisterFlow: Boolean = false

    /**
     * The action "register" (any case) selects the register analytics event and any other action
     * selects the login event. Every field is assigned before requestIntegrityToken, so the token
     * callback sees this call's values. A null authToken becomes an empty session token.
     */
    private fun registerUser(context: Context, app: String, appVersion: String, appType: String,
                             storedAuthToken: String, action: String, deviceId: String, deviceModel: String) {
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                isRegisterFlow = action.equals("register", ignoreCase = true)
                Analytics.logEvent(if (isRegisterFlow) Analytics.EVENT_REGISTER else Analytics.EVENT_LOGIN, "status", "attempt")
                PlayIntegrityToken.sessionToken = this@RegionSwitchMenuFragment.authToken ?: ""
                mApp = app
                mAppVersion = appVersion
                mAppType = appType
                mAuthToken = storedAuthToken
                mAction = action
                mDeviceId = deviceId
                mDeviceModel = deviceModel
                PlayIntegrityToken.requestIntegrityToken(context, this@RegionSwitchMenuFragment)
            } catch (e: Exception) {
                Timber.tag("RegionSwitchMenuFragmen").e(e, "Error in authenticationPostData")
            }
        }
    }

    /**
     * Sends the saved registration fields with the integrity token. CURRENT_REGION is read now,
     * when the callback runs, not when registerUser was called.
     */
    override fun onTokenReady(integrityToken: String) {
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                loginModel.authenticate(
                    requireContext(), mApp, mAppVersion, mAppType, mAuthToken,
                    mAction, mDeviceId, "Android", mDeviceModel, "Android", this@RegionSwitchMenuFragment,
                    integrityToken, prefs.getString(requireContext(), "CURRENT_REGION"))
            } catch (e: Exception) {
                Timber.tag("RegionSwitchMenuFragmen").e(e, "Error in onIntegrityTokenResponse")
            }
        }
    }

    /**
     * The token is stored whether or not the user is registered. A registered value of "true" in
     * any letter case opens RegionLoginFragment with EMAIL_ID and REGION, and any other value
     * shows a dialog.
     */
    @Subscribe
    fun onServerEvent(loginEmailDataResponseEvent: LoginEmailDataResponseEvent) {
        authToken = loginEmailDataResponseEvent.checkUserDataResponse.data.authToken
        if (loginEmailDataResponseEvent.checkUserDataResponse.data.registered.equals("true", ignoreCase = true)) {
            authToken = loginEmailDataResponseEvent.checkUserDataResponse.data.authToken
            val bundle = Bundle()
            bundle.putString("EMAIL_ID", email)
            bundle.putString("REGION", region)
            Utils.setFragment(mContext, RegionLoginFragment(this), RegionLoginFragment.TAG, bundle, false, null)
        } else
            if (!"alumniid123".equals("id123", ignoreCase = true)) {
                // Not-registered alert. OK drops the pending region and the token.
                DialogBox(activity, getString(R.string.dialog_title_alert), getString(R.string.email_not_registered), getString(R.string.ok), object: IDialogBoxListener{
                        override fun getInputData(input: CharSequence) {}
                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
                        override fun onDialogOkPressed() {
                            prefs.putString(mContext, "CURRENT_REGION", "")
                            authToken = null
                        }
                        override fun onDialogCancelPressed() {}
                    }
                );
            } else {
                val message = getString(R.string.email_not_registered) + " " + getString(R.string.register_with) + " " + email + "?"

                // Offers registration with the current email. Yes starts registerUser with the
                // stored token, and No clears CURRENT_REGION through onLoginCancelled.
                DialogBox(activity, "", message, getString(R.string.yes), getString(R.string.no), object : IDialogBoxListener{
                        override fun getInputData(input: CharSequence) {}
                        override fun getListSelectData(i: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
                        override fun onDialogOkPressed() {
                            val versionName = Utils.getVersionCodeName(mContext, false)
                            val pType = mContext.resources.getString(R.string.app_type)
                            val storedAuthToken = authToken!!
                            val deviceID = DeviceID().getDeviceId(mContext)
                            val deviceModel = Utils.getDeviceName()
                            registerUser(mContext, "alumniid123", versionName, pType, storedAuthToken, "register", deviceID, deviceModel)
                        }

                        override fun onDialogCancelPressed() {
                            onLoginCancelled()
                        }
                    }
                );
            }
    }

    /**
     * Loads the email list first, then sends tokens, the device id, the default region and the
     * emails in one registration call. The passed LoginView is handed through to the repository.
     */
    private fun callRegionRegisterApi(iViews: LoginView) {
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                Timber.tag("RegionSwitchMenuFragmen").i("callRegionRegisterAPI: called")
                val emailList = loadEmailList()
                val app = Id123Application.getInstance()
                regionClient.registerRegions(
                    app,
                    "alumniid123",
                    Utils.getVersionCodeName(app, false),
                    resources.getString(R.string.app_type),
                    prefs.getString(app, "USER_TOKEN"),
                    prefs.getString(app, "DEVICE_TOKEN"),
                    DeviceID().getDeviceId(app),
                    prefs.getString(app, "DEFAULT_REGION"),
                    emailList,
                    iViews
                )
            } catch (e: Exception) {
                Timber.tag("RegionSwitchMenuFragmen").e(e, "Error in callRegionRegisterAPI")
            }
        }
    }

    /**
     * Runs on a new Main scope that is not cancelled with the fragment. processDashboardResponse
     * only launches the storage work, so onDashboardLoaded can run before the cards and devices
     * are written.
     */
    private fun loadRegionsAndDashboard(dashboardResponseEvent: DashboardData, iViews: LoginView, region: String) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Default) {
                processDashboardResponse(dashboardResponseEvent, region)
            }
            onDashboardLoaded(dashboardResponseEvent)
        }
    }

    /**
     * Any exception thrown by the call is logged and not rethrown.
     */
    private fun regionPostData(context: Context, appName: String, appVersion: String,
                               appType: String, identifier: String,
                               deviceId: String) {
        try {
            regionClient.fetchRegions(context,  appName, appVersion,  appType, identifier,
                "",  deviceId, this)

        } catch (e: Exception) {
            Timber.e(e, "Error in regionPostData")
        }
    }

    /**
     * The event's contents are not read. The list is rebuilt from the saved abbreviations in the
     * database.
     */
    @Subscribe
    fun onGetRegionsSuccessServerEvent(getRegionsDataResponseEvent: RegionsDataHolder?) {
        lifecycleScope.launch(Dispatchers.Default) {
            reloadRegions()
        }
    }

    /**
     * Only redraws the current list. The adapter must already be initialised.
     */
    @Subscribe
    fun onGetRegionsRegistrationErrorServerEvent(errorResponseEvent: ErrorInfo?) {
        CoroutineScope(Dispatchers.Main).launch {
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onGetRegionsErrorServerEvent(errorResponseEvent: ErrorMessage?) {
        Utils.showToastMessage("No Internet Connection!", activity, true)
    }

    /**
     * Hands the registration result to RegionRegistrationCoroutine off the main thread.
     */
    @Subscribe
    fun produceRegisteredRegionsSuccessEvent(regionRegistrationsResponseEvent: RegionRegistrationHolder?) {
        lifecycleScope.launch(Dispatchers.Default) {
            RegionRegistrationCoroutine(regionRegistrationsResponseEvent, this@RegionSwitchMenuFragment).run()
        }
    }

    @Subscribe
    fun onDashboardDataErrorEvent(mDashboardErrorEvent: DashboardErrorEvent?) {
    }

    /**
     * Rebuilds the region list, creates a new adapter and rebinds it to the recycler.
     */
    private fun onDashboardLoaded(dashboardResponseEvent: DashboardData) {
        setupData()
        setupRecycler()
    }

    /**
     * The region carried by the event decides which region's rows are replaced.
     */
    @Subscribe
    fun onDashboardDataResponseEvent(mDashboardResponseEvent: DashboardData) {
        val s = mDashboardResponseEvent.region
        loadRegionsAndDashboard(mDashboardResponseEvent, this, s)
    }

    /**
     * Stores data only when the status is "success", ignoring case. Cards are written before
     * devices within one background coroutine.
     */
    internal fun processDashboardResponse(dashboardResponseEvent: DashboardData, region: String) {
        if (dashboardResponseEvent.response.status.equals("success", ignoreCase = true)) {
            lifecycleScope.launch(Dispatchers.Default) {
                storeCards(dashboardResponseEvent, region)
                storeDevices(dashboardResponseEvent, region)
            }
        }
    }

    /**
     * With no cards, the region's card rows are deleted and both no-card flags are set. Otherwise
     * only the first flag is cleared, and the rows are replaced with the deduplicated cards.
     * storeCardWithFieldsData always receives the raw list, which may be null.
     */
    internal fun storeCards(dashboardResponseEvent: DashboardData, region: String) {
        val mCards: ArrayList<Card>? = dashboardResponseEvent.response.cards
        if (mCards == null || mCards.isEmpty()) {
            databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardCardInfo", region)
            prefs.putBoolean(activity, "ID_CARD_WIDGETS_NO_CARD", true)
            prefs.putBoolean(activity, "ID_CARD_WIDGETS_NO_CARD_FIRST", true)
        } else {
            prefs.putBoolean(activity, "ID_CARD_WIDGETS_NO_CARD", false)
            databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardCardInfo", region)
            databaseHelperDashBoardInfo.insertCardInfo(Utils.getCardArrayListRemoveDuplicateCard(mCards), region)
        }
        Utils.storeCardWithFieldsData(mCards, databaseHelperDashBoardInfo, region)
    }

    internal fun storeDevices(dashboardResponseEvent: DashboardData, region: String) {
        // Devices are deleted and inserted under the given region, so a refresh replaces that
        // region's rows.
        databaseHelperDashBoardInfo.deleteRecordFromTable("iDeeDashboardDeviceInfo", region)
        databaseHelperDashBoardInfo.insertDeviceInfo(dashboardResponseEvent.response.devices, region)
    }

    /**
     * The region named in the snackbar comes from DEFAULT_REGION, and its name is read without a
     * null check. Only setupData runs, so the recycler is not rebound here.
     */
    override fun onDefaultRegionUpdated() {
        UtilsNew.showSnackBar(requireContext(), binding!!.root, getString(R.string.active_region_change_to, databaseHelperDashBoardInfo.getRegion(prefs.getString(activity, "DEFAULT_REGION")).name), false)
        setupData()
    }

    /**
     * Offline, a fixed error code message is shown and CURRENT_REGION is kept. Online, the server
     * message is shown and CURRENT_REGION is cleared. The token is dropped in both cases.
     */
    @Subscribe
    fun onErrorEvent(loginEmailDataErrorEvent: LoginEmailDataErrorEvent) {
        if (!Utils.isNetworkAvailable(mContext)) {
            try {
                Utils.showMessage(ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(mContext, "ENO01", ""), mContext, true)
            } catch (e: Exception) {
                Timber.d(e)
            }
        } else {
            Utils.showMessage(loginEmailDataErrorEvent.errorMessage, mContext, true)
            prefs.putString(mContext, "CURRENT_REGION", "")
        }
        authToken = null
    }

    /**
     * Bold and a 1.05 size span both cover the whole title. The plain string is set as the
     * toolbar's content description, and the toolbar is marked as an accessibility heading.
     */
    private fun setupToolbar() {
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        val keywordString = SpannableString(getString(R.string.title_switch_region))
        keywordString.setSpan(StyleSpan(Typeface.BOLD), 0, keywordString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        keywordString.setSpan(RelativeSizeSpan(1.05f), 0, keywordString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar?.setTitle(keywordString)

        toolbar.contentDescription = getString(R.string.title_switch_region)
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    /**
     * Every resume removes CURRENT_REGION, so a region chosen earlier does not survive a return to
     * this screen. The list is redrawn only while shouldRefreshDashboard is set, and the flag is
     * not reset here.
     */
    override fun onResume() {
        super.onResume()
        Timber.tag("RegionSwitchMenuFragmen").i(LogType.LIFECYCLE_METHODS.toString() + " \nonResume")
        prefs.remove(context, "CURRENT_REGION")
        if (AppState.getInstance()!!.shouldRefreshDashboard) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.tag("RegionSwitchMenuFragmen").i(LogType.LIFECYCLE_METHODS.toString() + " \nonPause")
    }

    /**
     * After this, any method using binding!! throws NullPointerException.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * mContext is set here, before createContentView and the later callbacks read it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Removes every item already in the menu before calling super, so this screen shows no options
     * menu items of its own.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    companion object
}
