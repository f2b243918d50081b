package com.dorbedex.dorbedex

import adapters.DashboardAdapter
import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.valvaren.model.CompanionCredentialRequest
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.telsanor.model.submodel.Card
import com.login.LoginProvider
import com.login.SignInManager
import com.utilities.Constants
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.pelberen.CardIssuePresenter
import app.dashboard.DashboardData
import storage.PreferenceStore
import timber.log.Timber
import viewmodels.CompanionCardViewModel

class DashboardNativeActivity : AppCompatActivity() {

    /**
     * Created on first access, not while the activity is being constructed.
     */
    private val preferences: PreferenceStore by lazy { PreferenceStore(this) }

    private lateinit var dashboardAdapter: DashboardAdapter

    private lateinit var viewModel: CompanionCardViewModel

    private lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo

    private var alertDialog: AlertDialog? = null

    // Error handler for companionUserCredentialAPI
    internal class CompanionCredentialErrorHandler() :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Only logs; the failed call is not retried and nothing is shown to the user.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.tag(TAG).e(exception, "Error in companionUserCredentialAPI")
        }
    }

    internal class UserProfileUpdateCoroutine(private val activity: DashboardNativeActivity, private val userInfo: String) {
        suspend fun invoke() {
            UtilsNew.userProfileUpdatePost(activity, activity.preferences, userInfo, activity)
        }
    }

    internal class ScrollListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(
            rv: RecyclerView,
            e: MotionEvent
        ): Boolean {
            // Any failure in the check means the touch is not intercepted.
            return try {
                // A negative direction checks toward the top and a positive one toward the bottom,
                // so this is true while the list can scroll either way. RecyclerView then sends
                // the rest of the gesture to the empty onTouchEvent below.
                rv.canScrollVertically(-1) || rv.canScrollVertically(1)
            } catch (e: Exception) {
                false
            }
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {}
    }

    companion object {

        val TAG: String = DashboardNativeActivity::class.java.simpleName

        internal class SaveRecordsCoroutine(
            private val cardIssuePresenter: CardIssuePresenter,
            private val context: Context,
            private val aid: String,
            private val arrayValues: String,
            private val nameValues: String,
            private val len1: String,
            private val len2: String,
            private val len3: String,
            private val len4: String,
            private val len5: String,
            private val arrayList: ArrayList<*>,
            private val firstExtra: String,
            private val secondExtra: String,
            private val activity: DashboardNativeActivity,
            private val lastExtra: String
        ) {

            open operator fun invoke() {
                // Initialize the AID-AppletID map
                val aidAppletIDMap = LinkedHashMap<String, String>()

                // The region is read from stored preferences at call time, not captured when this
                // object is built.
                val region = activity.preferences.getString(context, "DEFAULT_REGION")
                // Call the issueCard method
                cardIssuePresenter.issueCard(
                    this.context, aid, arrayValues, nameValues, len1,
                    len2, len3, len4, len5, arrayList,
                    aidAppletIDMap, true, null, firstExtra, secondExtra, activity, region, lastExtra
                )
            }
        }

        internal class CardSyncCoroutine(
            private val cardArrayList: ArrayList<Card>,
            private val position: Int,
            private val activity: DashboardNativeActivity
        ) {
            suspend fun invoke() {
                try {
                    // An out-of-range position throws here and is only logged by the catch below.
                    val card = cardArrayList[position]
                    // A missing offline window counts as 0, which skips the check.
                    val permissibleOfflineWindow = card.permissibleOfflineWindow ?: 0L
                    // cards without an offline window are never deactivated
                    if (permissibleOfflineWindow <= 0L) {
                        return
                    }
                    val cardDeactivated = Utils.isCardDeactivated(
                        permissibleOfflineWindow,
                        activity.preferences.getLong(activity.applicationContext, "CARD_LAST_SYNCED")
                    )
                    val deactivated = card.cardDesign.deactivated
                    // The flag only ever goes from active to deactivated, never back, so the
                    // adapter is touched only when the state really changes.
                    if (cardDeactivated && !deactivated) {
                        card.cardDesign.deactivated = true
                        // Adapter updates must run on the main thread; the check above may run on
                        // any dispatcher.
                        withContext(Dispatchers.Main) {
                            activity.dashboardAdapter.updateCard(position, card)
                        }
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Failed to sync card at position $position")
                }
            }
        }

        internal class AccessControlCleanupCoroutine(private val response: DashboardData,private val activity: DashboardNativeActivity) {
            suspend fun invoke() {
                // clear the old entries from access control table
                if (response.dashboardData.status.equals("success", ignoreCase = true)) {
                    // A failed delete is only logged; the UI update still runs afterwards.
                    try {
                        // move the database operation to the IO thread
                        withContext(Dispatchers.IO) {
                            activity.databaseHelperDashBoardInfo.deleteRecordFromTable("tb_access_control")
                        }
                    } catch (ex: Exception) {
                        Timber.tag(TAG).e(ex, "Error deleting access control entries")
                    }

                    Timber.tag(TAG).d("method_calling: uiOperationsOnResponse")
                    activity.uiOperationsOnResponse(response)
                }
                // dismiss the dialog if it is showing
                if (activity.alertDialog != null && activity.alertDialog!!.isShowing) {
                    activity.alertDialog?.dismiss()
                }
            }
        }

        internal class SetDeviceRootedCoroutine(private val isRooted: Boolean) {
            fun invoke() {
                // Process-wide static flag, so every screen reading it sees the last value set
                // here.
                Constants.IS_DEVICE_ROOTED = isRooted
            }
        }

        internal class CompanionCredentialCoroutine(private val activity: DashboardNativeActivity,private val baseUrl: String,val request :CompanionCredentialRequest) {
            fun invoke() {
                Timber.tag(TAG).d("Calling companionUserCredentialAPI")
                activity.viewModel.callCompanionApi(baseUrl, request, activity)
            }
        }

        internal class ResetSourceIdpAction {
            fun invoke() {
                UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)
            }
        }

        internal class SignInAction(private val sourceIdp: String,private val activity: DashboardNativeActivity) {
            fun invoke() {
                // When sourceIdp is GOOGLE, then only the Google Signing should happen
                if (sourceIdp == LoginProvider.GOOGLE.providerName) {
                    Timber.tag(TAG).d("Initiating Google Sign-In")

                    activity.signInWithGoogle()
                } else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
                    Timber.tag(TAG).d("Initiating Microsoft Sign-In")
                    SignInManager.signIn(activity, activity.getAuthenticationCallback())
                } else if (sourceIdp == LoginProvider.SSO.providerName) {
                    // SSO re-applies the current selection rather than starting a provider
                    // sign-in.
                    activity.onToggle(activity.getSelectedIndex())
                } else {
                    Timber.tag(TAG).d("Unknown sourceIdp: $sourceIdp")
                }
            }
        }
    }
}
