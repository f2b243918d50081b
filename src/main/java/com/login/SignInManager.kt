/*
 * Signs users in along two separate paths: Google through the Credential Manager, exchanged for a
 * Firebase session, and Microsoft through MSAL in multiple-account mode. On the Google path,
 * fetchGoogleIdToken clears credential state and requests a Google ID credential. handleSignIn
 * then caches the email and token in a SessionStore, and exchangeIdToken signs into Firebase and
 * returns a fresh token paired with the email. On the Microsoft path, initialize must run first:
 * its listener stores the MSAL app and loads accounts, and each other Microsoft method returns
 * early until that has happened. The singleton's shared state (the MSAL app, cached account list,
 * current account and in-progress flag) is written from IO coroutines, the main thread and MSAL
 * callbacks.
 */
package com.login

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Firebase
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import com.utilities.UtilsNew
import config.MsalConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import com.google.android.gms.auth.api.identity.SignInClient
import app.prefs.EncryptedPrefs
import timber.log.Timber

/**
 * Being an object, every field below exists once per process and is shared by all callers, so a
 * sign-in started from one screen affects the state seen by another.
 */
object SignInManager {

    lateinit var oneTapClient: SignInClient
    /**
     * Set by signIn before launching and cleared by InteractiveAuthCallback or by a failed launch;
     * while it is true, further signIn calls are ignored.
     */
    private var signInInProgress = false
    private val encryptedPrefs = EncryptedPrefs()

    /**
     * MSAL initialization
     * */
    private var currentAccount: IAccount? = null
    /**
     * Assigned only in MultiAccountCreatedListener.onCreated; the isInitialized checks in the
     * public methods keep them from touching it before MSAL has finished creating the app.
     */
    lateinit var mMultipleAccountApp: IMultipleAccountPublicClientApplication
    /**
     * Overwritten by loadAccounts and fetchAccounts; it starts empty and keeps its previous value
     * when a load throws.
     */
    private var accounts: List<IAccount> = emptyList()

    fun getCurrentAccount(): IAccount? = currentAccount

    /**
     * Also called by InteractiveAuthCallback after an interactive sign-in; signOut removes
     * whichever account is stored here, so storing null makes a later signOut log and do nothing.
     */
    fun setCurrentAccount(account: IAccount?) {
        currentAccount = account
    }

    /**
     * The same scope list feeds both the interactive and the silent token requests, so changing it
     * changes both.
     */
    private fun getScopes(): Array<String> = arrayOf("User.Read")

    //----------------------------------------------OneTapSignIn Logic----------------------------------------------//
    /**
     * Exchanges an ID token for Firebase authentication and returns the refreshed ID token with the user's email.
     */
    private suspend fun exchangeIdToken(idToken: String?): Pair<String, String>? {
        // A null or blank token stops here before any Firebase call, returning null like every
        // other failure path of this method.
        if (idToken.isNullOrBlank()) {
            Timber.tag("OneTapSignIn").e("ID Token is null or blank")
            return null
        }

        // Authenticate with Firebase using the retrieved ID token
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        return try {
            val firebaseAuth = Firebase.auth
            // await suspends until the Firebase task completes and throws if the task failed,
            // which lands in the catch below and yields null.
            val authResult = firebaseAuth.signInWithCredential(credential).await()

            val firebaseUser = authResult.user
            return if (firebaseUser != null) {
                // Retrieve fresh ID token from Firebase
                val tokenResult = firebaseUser.getIdToken(true).await()
                // If Firebase yields no token string, the original Google ID token is returned
                // instead, so the first element of the pair is never null.
                val freshIdToken = tokenResult?.token ?: idToken

                // A Firebase user without an email gives an empty string rather than null, so
                // callers must treat "" as no email.
                val userEmail = firebaseUser.email ?: ""

                Timber.tag("OneTapSignIn").d("Returning Refreshed ID Token & Email: [REDACTED], $userEmail")
                /** return refreshed IdToken and related email **/
                return Pair(freshIdToken, userEmail)
            } else {
                Timber.tag("OneTapSignIn").e("Firebase user is null after authentication")
                null
            }
        } catch (exception: Exception) {
            Timber.tag("OneTapSignIn").e(exception, "Firebase authentication failed")
            null
        }
    }

    /**
     * Runs on Main because the credential picker is shown over the activity; a
     * GetCredentialException or any other exception thrown along the way yields null, as do the
     * null returns of handleSignIn.
     */
    suspend fun fetchGoogleIdToken(activity: Activity): Pair<String, String>? = withContext(Main) {
        try {
            val sessionStore = SessionStore(activity)

            /** get Instance of CredentialsManager **/
            val credentialManager: CredentialManager = CredentialManager.create(activity)

            /** prepare request for CredentialsFrameWork **/
            val credentialOption = ClearCredentialStateRequest()

            // Done before every request, so each call starts from a cleared credential state
            // instead of reusing the previous one.
            credentialManager.clearCredentialState(credentialOption)

            // setFilterByAuthorizedAccounts(false) offers every Google account on the device, not
            // only accounts that have already authorized this app.
            val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
                .setServerClientId("<GOOGLE_SERVER_CLIENT_ID>") // Replace with your client ID
                .setFilterByAuthorizedAccounts(false)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            Timber.tag("OneTapSignIn").d("Requesting Google ID credential")

            // Suspends until the user picks an account or the request fails, in which case
            // GetCredentialException is thrown.
            val result = credentialManager.getCredential(
                context = activity,
                request = request
            )

            Timber.tag("OneTapSignIn").d("Credential Manager response: $result")

            // The result of handleSignIn becomes the value of withContext and therefore the return
            // value of this method.
            handleSignIn(result.credential, sessionStore)
        } catch (gcException: GetCredentialException) {
            Timber.tag("OneTapSignIn").e("GetCredentialException: ${gcException.message}")
            null
        } catch (exception: Exception) {
            Timber.tag("OneTapSignIn").e("Firebase authentication failed: ${exception.message}")
            null
        }
    }

    /**
     * Accepts a Google ID credential either directly or wrapped in a CustomCredential whose data
     * bundle is parsed; any other type returns null without saving a session.
     */
    private suspend fun handleSignIn(credential: Credential, sessionStore: SessionStore): Pair<String, String>? {
        // Check if credential is of type Google ID
        val authResult = when (credential) {
            is GoogleIdTokenCredential -> {
                Timber.tag("OneTapSignIn").d("Received GoogleIdTokenCredential")
                // The pair is (id, idToken); the id is what the code below saves and logs as the
                // email.
                credential.id to credential.idToken
            }
            is CustomCredential -> {
                Timber.tag("OneTapSignIn").d("Received CustomCredential, attempting to extract Google ID token")
                try {
                    val googleIdToken: GoogleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

                    googleIdToken.id to googleIdToken.idToken
                } catch (exception: Exception) {
                    Timber.tag("OneTapSignIn").e(exception, "Failed to parse CustomCredential")
                    // This return exits handleSignIn itself, not only the when branch, so nothing
                    // is saved when parsing fails.
                    return null
                }
            }
            else -> {
                Timber.tag("OneTapSignIn").e("Unexpected credential type: ${credential.javaClass.simpleName}")
                return null
            }
        }

        val email = authResult.first
        val idToken = authResult.second

        Timber.tag("OneTapSignIn").d("Saving session for email: $email")
        // The session is saved before the Firebase exchange, so it remains stored even when that
        // exchange fails and null is returned.
        sessionStore.saveSession(CachedGoogleSession(email, idToken))

        Timber.tag("OneTapSignIn").d("Authenticating with Firebase for $email")
        return exchangeIdToken(idToken)
    }

    //------------------------------------------------MSAL Logic-----------------------------------------------------//

    fun initialize(context: Context) {
        try {
            // Creation is asynchronous: the app arrives in MultiAccountCreatedListener, so
            // mMultipleAccountApp may still be uninitialized when this method returns, and
            // configuration errors reach onError rather than the catch.
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                context,
                MsalConfig.resourceId,
                MultiAccountCreatedListener()
            )
        } catch (e: Exception) {
            Log.w("OneTapSignIn", "Exception during Microsoft Authentication initialization: ${e.message}")
            Timber.tag("OneTapSignIn").e(e, "Exception during Microsoft Authentication initialization")
        }
    }

    private class MultiAccountCreatedListener : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
        /**
         * Stores the app and immediately starts a background account load, so initialize alone is
         * enough to fill the account cache.
         */
        override fun onCreated(application: IMultipleAccountPublicClientApplication) {
            mMultipleAccountApp = application
            loadAccounts()
        }

        /**
         * After an error, mMultipleAccountApp stays uninitialized, so later Microsoft calls keep
         * returning early until a subsequent initialize succeeds.
         */
        override fun onError(exception: MsalException) {
            Timber.tag("OneTapSignIn").e(exception, "Error initializing Microsoft Authentication")
            Log.w("OneTapSignIn", "Error initializing Microsoft Authentication: ${exception.message}")
        }
    }

    /**
     * Returns before the load finishes; callers that need the accounts right away should use
     * fetchAccounts, which suspends until they are loaded.
     */
    fun loadAccounts() {

        if (!::mMultipleAccountApp.isInitialized) {
            Timber.tag("OneTapSignIn").e("Microsoft Authentication is not initialized")
            return
        }

        val multipleAccountApp = mMultipleAccountApp as? IMultipleAccountPublicClientApplication
        if (multipleAccountApp == null) {
            Timber.tag("OneTapSignIn").e("mMultipleAccountApp is not an instance of IMultipleAccountPublicClientApplication")
            return
        }

        // Fire-and-forget loading on the IO dispatcher.
        CoroutineScope(IO).launch {
            try {
                // This form of getAccounts blocks the calling thread, which is why it runs on the
                // IO dispatcher.
                val loadedAccounts = multipleAccountApp.getAccounts()
                accounts = loadedAccounts

                Timber.tag("OneTapSignIn").d("Loaded ${loadedAccounts.size} Microsoft accounts")
            } catch (exception: MsalException) {
                Timber.tag("OneTapSignIn").e(exception, "Error loading accounts")
            }
        }
    }

    /**
     * Returns null when MSAL is not ready or loading throws, and an empty list when no accounts
     * are signed in; on success it also replaces the cached list.
     */
    suspend fun fetchAccounts(): List<IAccount>? {

        if (!::mMultipleAccountApp.isInitialized) {
            Timber.tag("OneTapSignIn").e("Microsoft Authentication is not initialized")
            return null
        }

        val multipleAccountApp = mMultipleAccountApp as? IMultipleAccountPublicClientApplication

        // If not a multiple-account instance, log and do not change state.
        if (multipleAccountApp == null) {
            Timber.tag("OneTapSignIn").e("mMultipleAccountApp is not an instance of IMultipleAccountPublicClientApplication")
            return null
        }

        // Load the accounts on the IO dispatcher.
        return withContext(IO) {
            try {
                val loadedAccounts = multipleAccountApp.getAccounts()
                // Update the cached account list
                accounts = loadedAccounts
                Timber.tag("OneTapSignIn").d("Loaded ${loadedAccounts.size} Microsoft accounts")
                loadedAccounts // Return the accounts list
            } catch (exception: MsalException) {
                Timber.tag("OneTapSignIn").e(exception, "Error loading accounts")
                null
            }
        }
    }

    /**
     * Only the account recorded as current is removed; other accounts known to MSAL stay signed
     * in.
     */
    fun signOut() {

        if (!::mMultipleAccountApp.isInitialized) {
            Timber.tag("OneTapSignIn").e("Microsoft Sign-Out not initialized")
            return
        }

        // Get the multi-account app instance
        val multipleAccountApp = mMultipleAccountApp as? IMultipleAccountPublicClientApplication

        // Ensure we have a valid multi-account instance
        if (multipleAccountApp == null) {
            Timber.tag("OneTapSignIn").e("mMultipleAccountApp is not a valid instance of IMultipleAccountPublicClientApplication")
            return
        }

        // Launch asynchronous work on the IO dispatcher
        CoroutineScope(IO).launch {
            try {
                val account = getCurrentAccount()
                // removeAccount is the blocking form and runs in this IO coroutine; its failures
                // are only logged, since no callback reports them to the caller.
                if (account != null) {
                    // Remove account from MSAL
                    multipleAccountApp.removeAccount(account)

                    Timber.tag("OneTapSignIn").d("Microsoft account signed out successfully")
                } else {
                    Timber.tag("OneTapSignIn").e("No Microsoft account found to sign out")
                }
            } catch (msalex: MsalException) {
                Timber.tag("OneTapSignIn").e(msalex, "Error while signing out from Microsoft")
            } catch (ex: Exception) {
                Timber.tag("OneTapSignIn").e(ex, "Unexpected error during Microsoft sign-out")
            }
        }
    }

    // The same sign-ins under the names some screens call them by
    fun signInWithMicrosoft(activity: Activity, authCallback: AuthenticationCallback) = signIn(activity, authCallback)

    /**
     * Returns the same (token, email) pair or null as fetchGoogleIdToken.
     */
    suspend fun signInWithGoogle(activity: Activity): Pair<String, String>? = fetchGoogleIdToken(activity)

    /** Brings the Microsoft accounts up to date: creates the MSAL app on first use, else reloads its accounts. */
    fun update(context: Context) {
        // On first use, accounts are loaded only after the listener fires, because initialize
        // loads them from onCreated rather than here.
        if (!::mMultipleAccountApp.isInitialized) initialize(context) else loadAccounts()
    }

    /**
     * Returns without invoking authCallback when MSAL is not ready or a sign-in is already
     * running, so the caller gets no result in those cases.
     */
    fun signIn(activity: Activity, authCallback: AuthenticationCallback) {

        if (!::mMultipleAccountApp.isInitialized) {
            Timber.tag("OneTapSignIn").e("Microsoft Authentication is not initialized")
            return
        }

        // Drops a second sign-in request while one is running. InteractiveAuthCallback resets the
        // flag on success, error or cancel, and a failed launch resets it as well.
        if (signInInProgress) {
            Timber.tag("OneTapSignIn").d("Sign-in already in progress")
            return
        }

        // Set before the coroutine starts, so a second call made while scopes are still being
        // prepared is already rejected.
        signInInProgress = true

        // Launch interactive sign-in flow
        launchInteractiveSignIn(activity, authCallback)
    }

    /**
     * Launches an interactive sign-in process using a two-stage coroutine approach.
     *
     * The scopes are prepared on the IO dispatcher; the token request is then built and started
     * on the Main dispatcher.
     *
     * @param activity The current activity used to launch the interactive sign-in UI.
     * @param callback The callback invoked with the authentication result or error.
     */
    private fun launchInteractiveSignIn(
        activity: Activity, callback: AuthenticationCallback
    ) {
        // Outer coroutine running on an IO thread.
        CoroutineScope(IO).launch {
            try {
                // Converted to a list because both parameter builders take scopes as a list.
                val scopesList = getScopes().toList()

                // Switch to the UI thread before calling the MSAL API.
                withContext(Main) {
                    Timber.tag("OneTapSignIn").d("Starting interactive sign-in with scopes: ${scopesList.toString()}")

                    // Build the acquire token parameters.
                    val acquireTokenParamsNew: AcquireTokenParameters? =
                        AcquireTokenParameters.Builder().startAuthorizationFromActivity(activity)
                            .withScopes(scopesList).withCallback(InteractiveAuthCallback(callback)).build()

                    // Call acquireToken on the main thread.
                    mMultipleAccountApp.acquireToken(acquireTokenParamsNew)
                }
            } catch (exception: Exception) {
                // Log any unexpected errors in the interactive sign-in flow.
                Timber.tag("OneTapSignIn").e(exception, "Error in signInInteractively")
                // The flag is cleared here so a failed launch does not block later sign-ins, and a
                // non-MSAL exception is wrapped so the caller always receives an MsalException.
                withContext(Main) {
                    signInInProgress = false
                    callback.onError(exception as? MsalException ?: MsalClientException("Unknown error in signInInteractively"))
                }
            }
        }
    }

    /**
     * Refreshes only when email is among the authenticated emails read from prefs and an MSAL
     * account has that username; for example, with the stored list ["a@x"] and email "b@x", it
     * ends without calling authCallback.
     */
    fun refreshTokens(activity: Activity, email: String, authCallback: AuthenticationCallback) {

        if (!::mMultipleAccountApp.isInitialized) {
            Timber.tag("OneTapSignIn").e("MSAL not initialized, unable to refresh token")
            return
        }

        val encryptedPrefs = EncryptedPrefs()

        val emailList: List<String> = UtilsNew.getAuthenticatedEmails(activity, encryptedPrefs)

        if (emailList.isEmpty()) {
            Timber.tag("OneTapSignIn").d("No emails found for token refresh")
            return
        }

        Timber.tag("OneTapSignIn").d("Email list: $emailList")

        CoroutineScope(IO).launch {
            try {
                val refreshAccounts = fetchAccounts()
                // associateBy keeps the last account when two share a username, and a null result
                // from fetchAccounts leaves the map null, which skips the refresh.
                val accountsMap = refreshAccounts?.associateBy { it.username }

                // Refresh the token silently if the email is authenticated and has a matching account.
                if (emailList.contains(email)) {
                    // acquireSilentToken is called from this IO coroutine, so its catch reports
                    // errors to authCallback on an IO thread.
                    accountsMap?.get(email)?.let { account ->
                        acquireSilentToken(account, authCallback, activity)
                    }
                }
            } catch (ex: Exception) {
                Timber.tag("OneTapSignIn").e(ex, "Exception in refreshMSToken coroutine")
                withContext(Main) {
                    // Errors thrown while fetching accounts are wrapped in the same way as in
                    // launchInteractiveSignIn and delivered on Main.
                    authCallback.onError(ex as? MsalException ?: MsalClientException("Unknown error in refreshMSToken"))
                }
            }
        }
    }

    /**
     * Inner callback to handle authentication results and errors.
     */
    private class InteractiveAuthCallback(private val callback: AuthenticationCallback) : AuthenticationCallback {
        /**
         * Records the returned account so that a later signOut removes it.
         */
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            signInInProgress = false
            setCurrentAccount(authenticationResult.account)
            callback.onSuccess(authenticationResult)
        }

        override fun onError(exception: MsalException) {
            signInInProgress = false
            callback.onError(exception)
        }

        override fun onCancel() {
            signInInProgress = false
            callback.onCancel()
        }
    }


    /**
     * A null account returns without invoking callback, so the caller hears nothing in that case.
     */
    private fun acquireSilentToken(account: IAccount?, callback: AuthenticationCallback, activity: Activity) {

        if (account == null) {
            Timber.tag("OneTapSignIn").e("Cannot refresh token: Account is null")
            return
        }

        try {
            // forceRefresh(true) skips any cached access token and asks for a new one, and
            // fromAuthority reuses the authority the account was signed in with.
            val silentParams =
                AcquireTokenSilentParameters.Builder().withScopes(getScopes().toList()).forAccount(account).fromAuthority(account.authority)
                    .forceRefresh(true) // Silently fetch a fresh token
                    .withCallback(SilentRefreshCallback(account, callback)).build()

            // The outcome reaches SilentRefreshCallback; only exceptions thrown while building or
            // starting the request reach the catch below, which reports them on the calling
            // thread.
            mMultipleAccountApp.acquireTokenSilentAsync(silentParams)
        } catch (e: Exception) {
            Timber.tag("OneTapSignIn").e(e, "Unexpected error while refreshing token for ${account.username}")
            callback.onError(e as? MsalException ?: MsalClientException("Unknown error"))
        }

    }

    /**
     * Callback for handling silent token refreshes.
     */
    private class SilentRefreshCallback(private val account: IAccount, private val callback: AuthenticationCallback) : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            Timber.tag("OneTapSignIn").d("Token refreshed successfully for ${account.username}")
            callback.onSuccess(authenticationResult)
        }

        override fun onError(exception: MsalException) {
            // MsalUiRequiredException means the silent refresh cannot succeed without user
            // interaction; it is logged at debug level but still forwarded, leaving the caller to
            // start signIn if it wants.
            if (exception is MsalUiRequiredException) {
                Timber.tag("OneTapSignIn").d("Interactive login required for ${account.username}")
            } else {
                Timber.tag("OneTapSignIn").e(exception, "MSAL error while refreshing token")
            }
            callback.onError(exception)
        }

        override fun onCancel() {
            Timber.tag("OneTapSignIn").d("User cancelled token refresh for ${account.username}")
            callback.onCancel()
        }
    }

}
