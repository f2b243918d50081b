package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.DashboardData
import app.prefs.EncryptedPrefs
import app.resources2.LayoutIds
import app.resources2.ResourceIds
import app.resources2.StringIds
import app.ui.BaseFragment
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.zenmedex.model.Organization
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class SettingsFragment : BaseFragment(), SettingsListener {

    @Inject
    lateinit var accessTokenManager: AccessTokenManager

    @Inject
    lateinit var prefs: EncryptedPrefs

    private val viewModel: SettingsViewModel by viewModels()
    private var mRecyclerView: RecyclerView? = null
    private lateinit var localData: LocalData
    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    private var sfpToken: String? = null
    private var toolbar: Toolbar? = null
    override fun onViewReady(view: View?) {
        // Must run before the adapter is attached below, since it assigns the list and toolbar
        // that onCreateContentView uses.
        mRecyclerView = view!!.findViewById(ResourceIds.recyclerView)
        toolbar = toolbarProvider.toolbar
    }
    override fun onCreateContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater!!.inflate(LayoutIds.fragment_settings, container, false)
        onViewReady(view)
        val forcePERef = CustomInfoRef()
        val content = SettingsFactory().create(prefs)
        // The callback ignores both arguments and blocks the calling thread with runBlocking until
        // forcePE returns, then spreads its result into clear.
        val settingsAdapter = SettingsAdapter(this@SettingsFragment, content) { p1, p2 ->
            accessTokenManager.clear(*runBlocking { forcePERef.forcePE() })
        }
        // localData is lateinit and is not assigned in this class, so this call throws unless it
        // was set beforehand.
        settingsAdapter.setClickListener(localData)
        mRecyclerView?.adapter = settingsAdapter
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        setHasOptionsMenu(true)
        setupToolbarWithTitle(toolbar, StringIds.title_settings, true)
        return view
    }
    override fun startHomeActivity() {
        // Marks dashboard history as loading before the save starts, so observers see the loading
        // state first.
        viewModel.setDashboardHistoryLoading()
        viewModel.saveDetails(sfpToken)
    }
    override fun showNotificationMsgDialog(msg: String) {
        // The dialog is shown only for a message that passes isNullEmptyOrFalse; otherwise nothing
        // is displayed.
        if (!isNullEmptyOrFalse(msg)) {
            showAlertDialog(
                activity, getString(StringIds.enable_android_notification_title), msg,
                getString(StringIds.enable_android_notification_button_settings),
                getString(StringIds.enable_android_notification_button_settings).length,
                getString(StringIds.remote_command_no), 0, NotificationDialogListener(this),
                true, true, null
            )
        }
    }
    override suspend fun refresh() {
        // Switches to the main dispatcher so the view model refresh starts on the UI thread
        // whatever context the caller suspends on.
        return withContext((Dispatchers.Main)) {
            refreshDashboardSettings()
        }
    }
    private fun refreshDashboardSettings() {
        viewModel.refreshDashboardSettings()
    }
    /**
     * Runs on its own thread, so the image download and database insert stay off the caller's
     * thread; it reads databaseHelperDashBoardInfo from the fragment, which must be initialized
     * first.
     */
    internal class UserInfoSaver(
        private val dashboardData: DashboardData,
        private val fragment: SettingsFragment,
        private val token: String?
    ) : Thread() {
        override fun run() {
            if (dashboardData.dashboardData.user?.photo != null) {
                fragment.databaseHelperDashBoardInfo.insertUserInfo(
                    dashboardData.dashboardData.user,
                    Utils.getBytes(Utils.convertImageUrlToBitmap(dashboardData.dashboardData.user?.photo)),
                    token
                )
            } else {
                fragment.databaseHelperDashBoardInfo.insertUserInfo(dashboardData.dashboardData.user, null, token)
            }
        }
    }
    internal class NotificationDialogListener(private val fragment: SettingsFragment) :
        IDialogBoxListener {
        override fun getListSelectData(
            position: Int, selectData: String, selectDataUrl: String,
            organization: Organization
        ) {
        }
        override fun getInputData(input: CharSequence) {}
        override fun onDialogOkPressed() {
            // fragment.activity!! throws if the fragment has been detached when OK is pressed.
            Utils.openNotificationSettingScreen(fragment.activity!!)
        }
        override fun onDialogCancelPressed() {}
    }
}
