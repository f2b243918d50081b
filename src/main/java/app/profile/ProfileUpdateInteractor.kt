/*
 * Sends one profile update request, reports the result on the shared event bus and drives the
 * caller's loading indicator. updateProfile keeps the context and listener in fields and builds an
 * OkHttp client and a Retrofit instance, switching to the source region's base URL for migration
 * updates. It then chooses one of four request bodies by action, attaches an optional photo part
 * and enqueues the call. The callback hides loading and posts either a ProfileSuccessEvent or a
 * ProfileErrorEvent, logging analytics for server and HTTP errors. A missing photo file requests
 * storage permission instead. Because the callback reads the listener and context from fields, a
 * later call on the same instance replaces what a pending earlier callback will use.
 */
package app.profile

import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import analytics.Analytics
import app.prefs.EncryptedPrefs
import app.resources2.StringIds2
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.cytalor.model.ProfileBody
import com.cytalor.model.ProfileDataResponse
import com.cytalor.model.submodel.MigrationInfo
import com.cytalor.model.submodel.UserProfileBody
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.ErrorCodeJson
import com.utilities.IDialogPermissionListener
import com.utilities.LocaleManager
import com.utilities.NullOnEmptyConverterFactory
import com.utilities.Utils
import com.utilities.UtilsNew
import java.io.File
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class ProfileUpdateInteractor : LoginUrls {

    companion object {
    }

    /**
     * Shared by every analytics error log from this instance. Entries are overwritten but never
     * cleared, so a "status-code" set by an HTTP error stays in later API error logs.
     */
    private val errorDetails = HashMap<String, String>()
    private var preferences: EncryptedPrefs? = null
    private var context: Context? = null
    private var listener: LoginView? = null
    private var photoFile: File? = null
    /**
     * Built from photoFile before each call. Once set, it keeps its value until a call passes a
     * null path.
     */
    private var photoPart: MultipartBody.Part? = null
    private var activity: Activity? = null
    private var fragment: FragmentActivity? = null

    /**
     * Called from onFailure when the photo file cannot be read. It needs the activity and fragment
     * fields that updateProfile sets by casting the context, and it uses request code 7.
     */
    private fun requestStoragePermission() {
        val permissions = Constants.storagePermissionsRequired
        val requestCode = 7

        AskPermission(permissions,
            requestCode,
            fragment!!,
            true,
            activity!!.resources.getString(StringIds2.storage_permission_title),
            activity!!.resources.getString(StringIds2.write_storage_permission),
            PermissionDialogListener())
    }

    /**
     * errorCode is the server's error code, the HTTP status code, or "ENO01" for transport
     * failures.
     */
    private fun newErrorEvent(
        status: String?,
        errorMessage: String?,
        errorCode: String?
    ): ProfileErrorEvent {
        // A null argument becomes an empty string.
        return ProfileErrorEvent(status ?: "", errorMessage ?: "", errorCode ?: "")
    }

    /**
     * Returns null for a null response; the callback calls it only with a non-null body.
     */
    private fun newSuccessEvent(response: ProfileDataResponse?): ProfileSuccessEvent? {
        return response?.let { ProfileSuccessEvent(it) }
    }

    /**
     * mAction picks the body. "unlink-photo" and "update-migration-info" (both matched ignoring
     * case) get their own bodies. Otherwise a user token that Utils.isNull accepts as present
     * selects the token body, and the full user body is the fallback. For "unlink-photo",
     * currentPassword and newPassword are sent as the image path and the thumbnail. The migration
     * action requires migrationInfo and its source region to be non-null.
     */
    fun updateProfile(
        mContext: Context?,
        baseUrl: String?,
        appVersion: String?,
        appType: String?,
        secKey: String?,
        deviceToken: String?,
        mAction: String,
        user: UserProfileBody?,
        currentPassword: String?,
        newPassword: String?,
        path: String?,
        listener: LoginView?,
        region: String,
        migrationInfo: MigrationInfo? = null
    ) {
        this.listener = listener
        this.context = mContext
        preferences = EncryptedPrefs()
        // Loading is shown here and hidden as the first step of either callback.
        listener?.resetState()
        listener?.showLoading2()

        // mContext must be both an Activity and a FragmentActivity, or null. Any other Context
        // makes these casts throw ClassCastException.
        activity = mContext as Activity?
        fragment = mContext as FragmentActivity?

        var okClient = OkHttpClient()

        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // If building the configured client throws, the plain default OkHttpClient created above
        // is kept, and the request still goes out without logging or the 20-second timeouts.
        try {
            okClient = OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addInterceptor(logging)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            Timber.d(e)
        }

        var retrofit = Retrofit.Builder()
            .baseUrl(Utils.getBaseUrl(mContext))
            .client(okClient)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Migration updates go to the base URL of the source region, the same region whose entry
        // is removed from MIGRATED_INFO on success.
        if (mAction.equals("update-migration-info", ignoreCase = true)) {
            retrofit = Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(mContext, migrationInfo!!.mMigrationRegions!!.mSource))
                .client(okClient)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        val apiService = retrofit.create(ProfileApi::class.java)
        val sharedPreferenceData = EncryptedPrefs()
        val language = LocaleManager.getLanguage(mContext)

        val body: ProfileBody
        if (mAction.equals("unlink-photo", ignoreCase = true)) {
            body = ProfileBody.ProfileBodyBuilder()
                .setContext(mContext)
                .setSharedPreferenceData(sharedPreferenceData)
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setUserToken(secKey)
                .setSourceIdp(UtilsNew.getCurrentSourceIdp())
                .setAction(mAction)
                .setDeviceToken(deviceToken)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setLanguage(language)
                .setImagePath(currentPassword)
                .setThumpImage(newPassword)
                .setRegion(region)
                .build()
        } else if (mAction.equals("update-migration-info", ignoreCase = true)) {
            body = ProfileBody.ProfileBodyBuilder()
                .setContext(mContext)
                .setSharedPreferenceData(sharedPreferenceData)
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setUserToken(secKey)
                .setSourceIdp(UtilsNew.getCurrentSourceIdp())
                .setAction(mAction)
                .setMigrationInfo(migrationInfo!!)
                .setDeviceToken(deviceToken)
                .setLanguage(language)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setRegion(region)
                .build()
        } else if (!Utils.isNull(user?.token)) {
            body = ProfileBody.ProfileBodyBuilder()
                .setContext(mContext)
                .setSharedPreferenceData(sharedPreferenceData)
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setUserToken(secKey)
                .setSourceIdp(UtilsNew.getCurrentSourceIdp())
                .setAction(mAction)
                .setDeviceToken(deviceToken)
                .setToken(user?.token)
                .setSource(user?.source)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setRegion(region)
                .setLanguage(language)
                .build()
        } else {
            // The fallback body sends the whole user object and, unlike the other three bodies,
            // sets no source IdP.
            body = ProfileBody.ProfileBodyBuilder()
                .setContext(mContext)
                .setSharedPreferenceData(sharedPreferenceData)
                .setAppVersion(appVersion)
                .setAppType(appType)
                .setUserToken(secKey)
                .setAction(mAction)
                .setDeviceToken(deviceToken)
                .setUser(user)
                .setLanguage(language)
                .setDeviceTimezone()
                .setRequestTimestamp()
                .setRegion(region)
                .build()
        }

        // photoFile is a field; a call with a null path clears it so no earlier photo is sent.
        if (path != null) {
            photoFile = File(path)
        } else {
            photoFile = null
            photoPart = null
        }

        photoFile?.let {
            // The part is sent under the form field "photo" with the file's own name. The file is
            // read only when the request body is written, so a missing file surfaces as a
            // FileNotFoundException in onFailure.
            val reqFile = RequestBody.create(it.name.toMediaTypeOrNull(), it)
            photoPart = MultipartBody.Part.createFormData("photo", it.name, reqFile)
        }

        val call: Call<ProfileDataResponse>? = apiService.updateUser(body, photoPart)
        call?.enqueue(object : retrofit2.Callback<ProfileDataResponse> {
            override fun onResponse(call: Call<ProfileDataResponse>, response: Response<ProfileDataResponse>) {
                this@ProfileUpdateInteractor.listener?.hideLoading2()

                // A non-null body means a 2xx reply that the converter parsed. A parsed body whose
                // status is null posts no event at all.
                if (response?.body() != null) {
                    val profileDataResponse = response.body()

                    if (profileDataResponse?.status != null) {
                        if ("success".equals(profileDataResponse.status, ignoreCase = true)) {
                            try {
                                // For the migration action, the source region's entry is removed
                                // from the stored MIGRATED_INFO map. Any exception there is only
                                // logged, and the success event is still posted.
                                if (mAction.equals("update-migration-info", ignoreCase = true)) {
                                    val map = preferences!!.getMap(mContext, "MIGRATED_INFO")
                                    map.remove(migrationInfo!!.mMigrationRegions!!.mSource)
                                    preferences!!.putMap(mContext, "MIGRATED_INFO", map)
                                }
                            } catch (e: Exception) {
                                Timber.d(e)
                            }

                            BusProvider.getBus().post(newSuccessEvent(profileDataResponse))
                        } else {
                            BusProvider.getBus().post(
                                newErrorEvent(
                                    profileDataResponse.status,
                                    profileDataResponse.errorMessage,
                                    profileDataResponse.errorCode
                                )
                            )

                            // The analytics cause is looked up by error code through
                            // ErrorCodeJson, which also receives the server message. The result is
                            // then logged as an API error.
                            errorDetails["API"] = "Update User API"
                            errorDetails["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                this@ProfileUpdateInteractor.context,
                                profileDataResponse.errorCode,
                                profileDataResponse.errorMessage
                            )
                            Analytics.logEvent(Analytics.API_ERROR_EVENT, errorDetails)
                        }
                    }
                } else if (response != null) {
                    // For a non-2xx reply, or a body the converter returned as null, the HTTP
                    // reason phrase is used as both status and message. The numeric code is used
                    // as text, so a 404 gives errorCode "404". The same code is also logged to
                    // analytics as "status-code".
                    BusProvider.getBus().post(
                        newErrorEvent(
                            response.raw().message,
                            response.raw().message,
                            response.raw().code.toString()
                        )
                    )

                    errorDetails["API"] = "Update User API"
                    errorDetails["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        this@ProfileUpdateInteractor.context,
                        response.raw().code.toString(),
                        response.message()
                    )
                    errorDetails["status-code"] = response.raw().code.toString()
                    Analytics.logEvent(Analytics.HTTP_ERROR_EVENT, errorDetails)
                }
            }

            override fun onFailure(call: Call<ProfileDataResponse>, e: Throwable) {
                this@ProfileUpdateInteractor.listener?.hideLoading2()

                if (e != null) {
                    // A missing photo file is detected from the exception's text. It requests
                    // storage permission instead of posting an error event, so bus subscribers
                    // receive nothing for this failure.
                    if (e.toString().contains("java.io.FileNotFoundException")) {
                        requestStoragePermission()
                    } else {
                        // Other failures use the message, or the throwable's string form when
                        // there is no message, as both status and message, with the fixed code
                        // "ENO01".
                        BusProvider.getBus().post(
                            newErrorEvent(e.message ?: e.toString(), e.message ?: e.toString(), "ENO01")
                        )
                    }
                }
            }
        })
    }

    class PermissionDialogListener : IDialogPermissionListener {
        override fun onDialogAllowPressed() {}

        override fun onDialogDenyPressed() {}
    }
}
