/*
 * Holds sign-in and registration helpers for the invitation screen, using Koin-injected
 * preferences, a user interactor and a notification fetcher. A Microsoft sign-in success records
 * the provider and ID token and stores the account in OneTapSignIn.mAccount. The account's
 * username is then matched against the authenticated emails: a match continues with
 * handleLoginWithSourceIdp, and no match posts a profile update on the main thread. Stored regions
 * are read on the IO dispatcher before auto-registration and the invitation-count fetch.
 */
package app.ui

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.notification.NotificationFetcher
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.Id123Application
import com.login.LoginProvider
import com.login.OneTapSignIn
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.utilities.UtilsNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import timber.log.Timber

class InvitationFragment : QuickViewFragment(), IDataResponseListener {
    private var profilePicUrl: String? = null
    private var overlayView: View? = null
    private var sourceIdp: String? = null
    private var idToken: String? = null
    var rvCategory: RecyclerView? = null
    var empty_notification_list: TextView? = null
    var recently_viewed_list: TextView? = null
    var tv_toolbar_title: TextView? = null
    var appcompat_ib_back_key1: ImageButton? = null
    var tuesdayItems = ArrayList<NotificationBSON>()
    var notificationAdapter: InvitationCardsAdapter? = null
    var convertor: Convertor? = null
    var toolbar: Toolbar? = null
    /**
     * Resolved from Koin on first access, like the two injected fields below.
     */
    private val sharedPreferences: EncryptedPrefs by inject()

    private val userInteractor: UserInteractor by inject()
    private val notificationDataInteractor: NotificationFetcher by inject()

    /**
     * Reads CURRENT_REGION on the IO dispatcher, then logs in with the given profile fields and
     * that region. Returns early if neither a fragment context nor the application context exists,
     * and only logs errors.
     */
    private suspend fun autoRegistration(name: String?, email: String?, email_mobile: String?, gender: String?, country: String?, imageUrl: String?, sourceIdp: String?) {
        try {
            val context = context ?: Id123Application.appContext ?: return

            // Fetch region data on IO thread
            var region: String?
            withContext(Dispatchers.IO) {
                region = sharedPreferences.getString2(context, "CURRENT_REGION")
            }

            // Call login interactor with fetched region
            userInteractor.login(context, name, email, email_mobile, gender, country, imageUrl, "Android", sourceIdp, "Android", this@InvitationFragment, region, "card-invite")
        } catch (e: Exception) {
            Timber.tag(TAG).d(e, "Error in autoRegistration")
        }
    }


    /**
     * A client exception whose message mentions "already signed in" returns silently. Service
     * exceptions get an extra log line, and any failure inside this handler is logged as well.
     */
    private fun onMicrosoftAuthError(e: MsalException) {
        try {
            Timber.tag(TAG).e(e,"Microsoft Auth: Error")
            when (e) {
                is MsalClientException -> {
                    if (e.message!!.contains("already signed in", ignoreCase = true)) {

                        return
                    }
                }

                is MsalServiceException -> {
                    Timber.tag(TAG).e("Microsoft Auth: Service Exception - " + e.localizedMessage)
                }
            }

        } catch (exception: Exception) {
            Timber.tag(TAG).e(exception, "Microsoft Auth: Error in error callback")

        }
    }

    private suspend fun onMicrosoftAuthSuccess(authResult: IAuthenticationResult) {
        try {
            Timber.tag(TAG).d("Microsoft Auth: Success")

            this@InvitationFragment.sourceIdp = LoginProvider.MICROSOFT.getProviderName()!!
            this@InvitationFragment.idToken = authResult.account.idToken
            UtilsNew.setCurrentSourceIdp(sourceIdp)
            // UserProfileUpdate reads the account stored here, so it must be set before the
            // username comparison and the profile update below.
            OneTapSignIn.mAccount = authResult.account

            val authenticatedEmails = UtilsNew.getAuthenticatedEmails(requireContext(), sharedPreferences)

            // The usernames are compared trimmed and case-insensitively.
            val matches = authenticatedEmails.any { email ->
                email.trim().equals(OneTapSignIn.mAccount!!.username.trim(), ignoreCase = true)
            }

            if (matches) {
                handleLoginWithSourceIdp( sourceIdp,OneTapSignIn.mAccount!!.username)

            } else {
                withContext(Dispatchers.Main) {
                    UserProfileUpdate(this@InvitationFragment)
                }
            }
        } catch (exp: Exception) {
            Timber.tag(TAG).e(exp, "Microsoft Auth: Error in success callback")
        }
    }


    /**
     * Posts the profile update with the stored Microsoft account's ID token.
     */
    private suspend fun UserProfileUpdate(invitationFragment: InvitationFragment) {
        UtilsNew.userProfileUpdatePost(
                requireContext(),
                sharedPreferences,
                OneTapSignIn.mAccount!!.idToken,
                invitationFragment
            )
    }

    private suspend fun getDefaultRegion(context: Context): String? {
        return sharedPreferences.getString2(context, "DEFAULT_REGION")
    }

    private suspend fun getFallbackRegion(context: Context): String? {
        return sharedPreferences.getString2(context, "DEFAULT_REGION")
    }



    /**
     * Stops if the fetcher or the preferences are null. Otherwise it reads DEFAULT_REGION on the
     * IO dispatcher and passes it as the last argument of the count fetch.
     */
    private suspend fun getNotificationMetaData(
        data: NotificationFetcher?,
        sharedPreferenceData: EncryptedPrefs?,
        s: String?,
        dob: String?,
        w: String?,
        c: String?,
        p: String?,
        anniversary: String?
    ) {
        try {
            if (data == null || sharedPreferenceData == null) {
                Timber.tag(TAG).e("notificationDataInteractor or sharedPreferenceData is null")
                return
            }

            val context = context ?: Id123Application.appContext ?: return

            // Fetch default region on IO thread
            var lang: String?
            withContext(Dispatchers.IO) {
                lang = sharedPreferenceData.getString2(context, "DEFAULT_REGION")
            }

            // Call fetchCardInvitationCount with fetched region
            data.fetchCardInvitationCount(
                s, dob, w, c, p, anniversary, sharedPreferenceData, lang
            )

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in getNotificationMetaData")
        }
    }


    private fun getRequestDataError(e: Exception?) {
        Timber.e(e, "Error in getOrganisationCheck API call")
    }

    /**
     * Only the first element of the pair is sent, as the ID token.
     */
    private suspend fun updateProfileWithToken(googleAccount: Pair<String?, *>) {
        UtilsNew.userProfileUpdatePost(
                requireContext(),
                sharedPreferences,
                googleAccount.first,
                this@InvitationFragment
            )
    }



    /**
     * Returns the region stored under CURRENT_REGION.
     */
    private suspend fun getLoginContext(context: Context): String? {
        return sharedPreferences.getString2(context, "CURRENT_REGION")
    }

}
