// Stand-in for the Credential Manager provider of Google Play services (androidx.credentials:
// credentials-play-services-auth), which only talks to Google's sign-in service. androidx.credentials itself is
// the real library and finds this provider through the manifest entry of CredentialProviderMetadataHolder.
// It answers a Google ID request with the account set by setGoogleAccount, and with NoCredentialException (as
// the service does when the device has no Google account) when none is set.
package androidx.credentials.playservices

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class CredentialProviderPlayServicesImpl(context: Context) : CredentialProvider {

    /**
     * Always true in this stub, unlike the real provider, which first checks that Google Play
     * services is present and recent enough.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val account = googleAccount
        val asksForGoogleId = request.credentialOptions.any {
            it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        }
        // The service answers once its account chooser closes, after the calling screen has gone on.
        android.os.Handler(android.os.Looper.getMainLooper()).post { executor.execute {
            if (account == null || !asksForGoogleId) {
                callback.onError(NoCredentialException("No Google account on this device"))
            } else {
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(account.first)
                    .setIdToken(account.second)
                    .build()
                callback.onResult(GetCredentialResponse(credential))
            }
        } }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        // Every create fails in this stub, unlike the real provider, which creates passwords and
        // passkeys.
        executor.execute { callback.onError(CreateCredentialUnsupportedException()) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        @Volatile
        private var googleAccount: Pair<String, String>? = null

        /**
         * Sets the Google account (email and ID token) that the next sign-ins return (a test or a run
         * calls this); null clears it.
         */
        @JvmStatic
        fun setGoogleAccount(email: String?, idToken: String?) {
            googleAccount = if (email == null || idToken == null) null else email to idToken
        }
    }
}
