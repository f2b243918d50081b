package com.dorbedex.dorbedex

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.prefs.EncryptedPrefs
import com.telsanor.model.submodel.Card
import com.google.gson.reflect.TypeToken
import com.zenmedex.model.Organization
import com.utilities.Constants
import com.utilities.IDialogBoxListener
import com.utilities.IDialogPermissionListener
import kotlin.jvm.internal.FunctionAdapter

open class BaseDashboardActivity : AppCompatActivity() {

    private fun openPassCode() {
    }

    private fun onLockCheck(prefs: EncryptedPrefs) {
    }

    private fun openDashboard() {
    }

    private fun navigateToDashboard() {
    }

    /**
     * Checks run in order, so when the app is locked the passcode screen wins over a lock check.
     * With neither flag set, or when unlocked, only the shared dismissed flag is reset.
     */
    private fun lockCheckFrom(openPasscodeScreen: Boolean, context: BaseDashboardActivity, checkLock: Boolean, prefs: EncryptedPrefs) {
        when {
            openPasscodeScreen && Constants.isAppLocked() -> {
                context.openPassCode()
            }
            checkLock && Constants.isAppLocked() -> {
                context.onLockCheck(prefs)
            }
            else -> {
                // The safe call skips the reset if getInstance returns null, though the shown
                // getInstance always returns an instance.
                AppState.getInstance()?.dismissed = false
            }
        }
    }

    /**
     * Writes the same key and value as clearPinB, so either one leaves the device pin marked as
     * not locked.
     */
    private fun clearPinA(prefs: EncryptedPrefs, context: BaseDashboardActivity){
        prefs.putString(context.applicationContext, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
    }

    private fun clearPinB(prefs: EncryptedPrefs, context: BaseDashboardActivity){
        prefs.putString(context.applicationContext, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")
    }

    internal class CardIdComparator: Comparator<Card> {
        override fun compare(car1: Card, car2: Card): Int {
            // compareValues puts a null cardId before any non-null one, so cards sort by ascending
            // id with nulls first.
            return compareValues(car1.cardId, car2.cardId)
        }
    }

    class ViewModelStoreProvider(private val this_: ComponentActivity): () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return this_.viewModelStore
        }

    }

    class ViewModelFactoryProvider(private val this_: ComponentActivity): () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return this_.defaultViewModelProviderFactory
        }

    }

    class CreationExtrasProvider(val extrasProducer: (() -> CreationExtras)?, private val  this_: ComponentActivity): () -> CreationExtras {
        override fun invoke(): CreationExtras {
            // An extras producer, when given, replaces the activity's default creation extras
            // entirely. If the producer is null or returns null, the defaults are used.
            return extrasProducer?.invoke() ?: this_.defaultViewModelCreationExtras
        }

    }

    /**
     * A subclass keeps the full List<Card> type at runtime, so Gson can read a JSON array as cards
     * rather than untyped maps.
     */
    internal class CardTypeToken: TypeToken<List<Card>>() {  }

    internal class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?>, FunctionAdapter {
        override val functionDelegate = function
        override fun onChanged(value: Any?) = function(value)
        /**
         * Two observers are equal when both wrap the same function, which lets removal by an equal
         * wrapper find the registered one.
         */
        override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
        override fun hashCode() = functionDelegate.hashCode()
    }

    private class NoOpPermissionListenerA : IDialogPermissionListener {
        override fun onDialogAllowPressed() {
        }

        override fun onDialogDenyPressed() {

        }

    }

    private class NoOpPermissionListenerB : IDialogPermissionListener {
        override fun onDialogAllowPressed() {

        }

        override fun onDialogDenyPressed() {

        }
    }

    class InputDialogListener(val message: String, val activity: BaseDashboardActivity): IDialogBoxListener {
        override fun onDialogOkPressed() {
            // The message is stored before navigating, so the dashboard can read it from the
            // shared state.
            AppState.getInstance()?.message = message.toString()
            activity.navigateToDashboard()
        }

        override fun getInputData(input: CharSequence) {
        }

        override fun getListSelectData(index: Int, selectData: String, selectDataUrl: String, organization: Organization) {
        }

        override fun onDialogCancelPressed() {
            activity.openDashboard()
        }

    }
}
