package com.dorbedex.dorbedex

import android.content.Context
import android.os.Build
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.GsonBuilder
import com.utilities.Constants
import com.utilities.DeviceID
import com.utilities.ErrorCodeJson
import com.utilities.Utils
import app.dashboard.DashboardData
import app.dashboard.PushTokenRepository
import app.dashboard.SyncResponseEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import timber.log.Timber
import analytics.Analytics
import app.widget.card.CardWidgetDataSaver
import java.util.ArrayList

private fun DashboardNativeActivity.handleApiError(scope: CoroutineScope, errorCode: String, errorMessage: String,
                                                   isKnownError: Boolean, linkedDeviceId: String) {
    val jsonErrorMsgFromAssetsFolderError =
        ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this, errorCode, errorMessage)
    if (isKnownError) {
        Timber.tag(DashboardNativeActivity.TAG).d("Known error: $errorCode")
        // a known error on a linked device unlinks it instead of only showing the message
        if (linkedDeviceId.length > 0) {
            Timber.tag(DashboardNativeActivity.TAG).d("Unlinking device due to error")
            Utils.unLinkDeviceFromOtherDevice(this, prefs, errorCode, errorMessage, binding.parentLayout)
        } else {
            Timber.tag(DashboardNativeActivity.TAG).d("Showing error message")
            Utils.showMessage(jsonErrorMsgFromAssetsFolderError, this, true)
        }
    } else {
        Timber.tag(DashboardNativeActivity.TAG).d("Unknown error: $errorCode")
        Utils.showMessage(jsonErrorMsgFromAssetsFolderError, this, true)
        // E208 also drops the SSO token, on the IO dispatcher after the message is shown.
        if (errorCode == "E208") {
            Timber.tag(DashboardNativeActivity.TAG).d("Deleting SSO token for cardInstituteId: $cardInstituteId")
            scope.launch(Dispatchers.IO) {
                deleteSsoToken()
            }
        }
    }
}

private suspend fun DashboardNativeActivity.onSwipeRefreshCards() {
    isDataLoaded = false
    Analytics.logEvent(Analytics.events.refreshEvent(), null, null)
    // Offline: the spinner is stopped and nothing is marked as requested before returning.
    if (!Utils.isNetworkAvailable(this)) {
        binding.swipeRefreshLayout.isRefreshing = false
        Utils.showSnackBar(binding.parentLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this, "ENO01", ""), true)
        return
    }
    // A failure only hides loading and logs; the spinner is reset below in both outcomes.
    runCatching {
        Constants.IS_FROM_PASS_LOCK = false
        withContext(Dispatchers.IO) {
            Timber.tag(DashboardNativeActivity.TAG).i("--> callSyncApiOnDashboard called 2")
            // Marked as requested before the call so the sync is recorded even if callSyncApi
            // throws.
            SyncState.setSyncRequested(true)
            callSyncApi()
        }
    }.onFailure {
        hideLoading()
        Timber.tag(DashboardNativeActivity.TAG).e(it, "Error in onSwipeRefreshCards")
    }
    binding.swipeRefreshLayout.isRefreshing = false
}

private suspend fun DashboardNativeActivity.saveCardsToDatabase(list: ArrayList<*>?, response: SyncResponseEvent) {
    // A null list throws here; callers must pass the parsed card list.
    viewModel.updateCardPositions(applicationContext, list!!, databaseHelperDashBoardInfo, response.region)
}

private fun DashboardNativeActivity.getDeviceTokenFromPreferences(): String {
    return prefs.getStringValue(this@getDeviceTokenFromPreferences,
        "DEVICE_TOKEN",
        prefs.getString(this@getDeviceTokenFromPreferences,
            "DEFAULT_REGION"))
}

private fun DashboardNativeActivity.getUserTokenFromPreferences(): String{
    return prefs.getStringValue(this@getUserTokenFromPreferences,
        "USER_TOKEN",
        prefs.getString(this@getUserTokenFromPreferences,
            "DEFAULT_REGION"))
}

private suspend fun DashboardNativeActivity.checkCardsJson(response: DashboardData) {
    val gson = GsonBuilder().create()
    val pesertiJson: String = gson.toJsonTree(cards).asJsonArray.toString()

    // The stored widget card id is searched as plain text in the serialized card list; if it no
    // longer appears anywhere, the cards count as new.
    val isNewCard = !pesertiJson.contains(prefs.getString(this, "ID_CARD_WIDGETS_CARD_ID"))
    val isCardFirst = prefs.getBoolean(this, "ID_CARD_WIDGETS_NO_CARD_FIRST")

    // Widget saving runs on the main thread.
    withContext(Dispatchers.Main) {
        updateCardWidgets(response, isNewCard, isCardFirst)
    }
}

private suspend fun DashboardNativeActivity.updateCardWidgets(response: DashboardData, isNewCard: Boolean, isWidgetNoCardFirst: Boolean) {
    when {
        // Numbering setup takes precedence: it clears itself and saves the raw cards, so the
        // new-card branch is skipped on that pass.
        isInitializedNumbering -> {
            isInitializedNumbering = false
            CardWidgetDataSaver().saveCardData(
                this,
                0,
                response.data.cards,
                prefs
            )
        }
        // update card widget if there is new card || widget with No Card Found
        isNewCard || isWidgetNoCardFirst -> {
            val processedCards = dashboardUtils.getCardArrayList(response.data.cards)
            CardWidgetDataSaver().saveCardData(this, 0, processedCards, prefs)
            // reset new status widget with No Card Found
            if (isWidgetNoCardFirst) {
                // Cleared after saving so the no-card case refreshes the widget only once.
                prefs.putBoolean(this, "ID_CARD_WIDGETS_NO_CARD_FIRST", false)
            }
        }
    }
}

private fun DashboardNativeActivity.initializeDatabase() {
    // The helper is created once; the repository is replaced on every call.
    if (!this::databaseHelperDashBoardInfo.isInitialized) {
        databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(applicationContext)
    }
    cardState = PushTokenRepository()
}

private suspend fun DashboardNativeActivity.sendDeviceInfo(context: Context?, deviceLatitude: String, deviceLongitude: String,
LocationProviderType: String, OSVersion: String, APKVersion: String, BuildVersion: String, pushToken: String){
    cardState.e(
        context, deviceLatitude, deviceLongitude,
        LocationProviderType,
        Build.MODEL, Build.MANUFACTURER, OSVersion,
        APKVersion, BuildVersion, pushToken,
        DeviceID().getDeviceId(this),
        prefs.getString(context,
            "DEFAULT_REGION")
    )
}

/**
 * Equality and hash come from the wrapped function, so two wrappers around the same lambda are
 * equal and a removeObserver call with a fresh wrapper still finds the registered one.
 */
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
