package fingerprint

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Unlocks the app with the device's biometrics or screen lock (androidx.biometric).
 * Success is reported through onAuthenticationSucceeded, whose default hands on to onPinUnlocked
 * and then onFingerprintRetry, and an error through onAuthenticationError, whose default hands on
 * to showErrorMessage, so each screen overrides the one it uses.
 */
class FingerprintHelper(
    private val context: Context,
    private val activity: FragmentActivity,
    private val callback: Callback
) {

    /**
     * Every method has a default, so a screen overrides only the ones it needs.
     */
    interface Callback {
        fun onAuthenticationSucceeded() = onPinUnlocked()
        fun onPinUnlocked() = onFingerprintRetry()
        fun onFingerprintRetry() {}
        fun onAuthenticationFailed() {}
        fun onAuthenticationError(errorCode: Int, error: String) = showErrorMessage(errorCode, error)
        fun showErrorMessage(errorCode: Int, error: String) {}
        fun onSessionReset() {}
        /**
         * A cancel becomes ERROR_USER_CANCELED with an empty message unless a screen overrides
         * this.
         */
        fun onAuthenticationCancelled() = onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "")
    }

    /**
     * Weak biometrics or the device PIN, pattern or password. Because DEVICE_CREDENTIAL is
     * allowed, the prompt has no negative button.
     */
    private val authenticators = BIOMETRIC_WEAK or DEVICE_CREDENTIAL

    /**
     * True only when one of the allowed authenticators is enrolled and usable.
     */
    fun canAuthenticate(): Boolean =
        BiometricManager.from(context).canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS

    fun isAvailable(): Boolean = canAuthenticate()

    fun startListening() = authenticate()

    /** Each authenticate() builds a new prompt, so no attempt's state carries over to the next. */
    fun reset() = Unit

    fun authenticate() {
        // Callbacks run on the main thread through the context's main executor.
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(context),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    callback.onAuthenticationSucceeded()
                }

                // A face or finger that wasn't recognised; the prompt stays open for another try.
                override fun onAuthenticationFailed() {
                    callback.onAuthenticationFailed()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // A user cancel and a system cancel both go to onAuthenticationCancelled, not
                    // to onAuthenticationError.
                    if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_CANCELED) {
                        callback.onAuthenticationCancelled()
                    } else {
                        callback.onAuthenticationError(errorCode, errString.toString())
                    }
                }
            })
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.applicationInfo.loadLabel(context.packageManager))
                .setAllowedAuthenticators(authenticators)
                .build()
        )
    }
}
