/*
 * Runs the flow as a chain: a click sends check-user, and each reply reaches a @Subscribe handler
 * that stores a token in EncryptedPrefs and starts the next request. The phoneNumber field and the
 * AUTH_TOKEN preference carry state from one step to the next, so the steps only work in this
 * order. Screen results for the country picker and the code check come back through
 * onActivityResult. Subclasses reuse the whole flow by overriding classTag and titleRes, as
 * EditPhoneFragment does.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.prefs.EncryptedPrefs
import app.ui.BaseFragment
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.PhoneVerifyCodeActivity
import com.dorbedex.dorbedex.R
import com.login.CheckUserSuccessEvent
import com.login.ErrorResponseEvent
import com.login.PlayIntegrityToken
import com.login.SettingsManager
import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList
import com.squareup.otto.Subscribe
import com.utilities.ActionEnum
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.zenmedex.model.Organization
import timber.log.Timber

/**
 * Adds a phone number to the account: check-user for the number, then the add-credential request
 * (after a Play Integrity token), then PhoneVerifyCodeActivity (request 33) for the SMS code. A
 * verified number returns to the profile.
 */
open class AddPhoneFragment : BaseFragment(), View.OnClickListener, PlayIntegrityToken.SessionTokenListener {

    /** Tells PhoneVerifyCodeActivity which flow opened it. */
    protected open val classTag = "AddAPhoneFragment"
    /**
     * Set as the action bar title in createContentView. Subclasses override it together with
     * classTag.
     */
    protected open val titleRes = R.string.enter_phone_number

    protected val preferences = EncryptedPrefs()
    private val loginClient = SettingsManager()
    private val sessionClient = DeviceSessionClient()
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var countryCodeText: TextView
    private lateinit var countryFlag: ImageView
    protected lateinit var phoneInput: EditText
    /**
     * Set on each submit and read again by onTokenReady and by the verify-screen launch, so it
     * always holds the number from the latest submit.
     */
    private var phoneNumber = ""

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater!!.inflate(R.layout.fragment_add_phone, parent, false)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        countryCodeText = view.findViewById(R.id.country_code_text)
        countryFlag = view.findViewById(R.id.country_flag)
        phoneInput = view.findViewById(R.id.phone_input)
        view.findViewById<View>(R.id.country_layout).setOnClickListener(this)
        view.findViewById<View>(R.id.submit_button).setOnClickListener(this)
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(titleRes)
        return view
    }

    override fun onClick(view: View) {
        Utils.hideKeyboardFrom(activity, view)
        when (view.id) {
            // Opens the country picker under request code 18; its reply is handled in
            // onActivityResult.
            R.id.country_layout -> Utils.startActivityResult(requireActivity(), CountrySelectionList::class.java, 18, true)
            R.id.submit_button -> {
                // Only the typed digits are checked. An empty field stops here with a snack bar,
                // whatever dial code is shown.
                if (phoneInput.text.toString().isEmpty()) {
                    Utils.showSnackBar(coordinatorLayout, getString(R.string.emptyPhoneError), true)
                    return
                }
                // The number is sent as the dial code followed by the digits, as the phone login does.
                phoneNumber = countryCodeText.text.toString() + phoneInput.text.toString()
                // This fragment is passed as the listener. The handlers below take the
                // CheckUserSuccessEvent and ErrorResponseEvent replies.
                loginClient.checkUser(
                    requireActivity(), "alumniid123", Utils.getVersionCodeName(activity, false),
                    getString(R.string.app_type), phoneNumber, "phone", DeviceID().getDeviceId(activity),
                    this, preferences.getString2(activity, "DEFAULT_REGION")
                )
            }
        }
    }

    @Subscribe
    fun onCheckUserServerEvent(event: CheckUserSuccessEvent) {
        // Only an unregistered number may be added. The comparison ignores case, so "False" also
        // matches. Its auth token is stored and set as the Play Integrity session token before the
        // integrity request starts.
        if (event.checkUserResponse.data.registered.equals("false", ignoreCase = true)) {
            preferences.putString2(activity, "AUTH_TOKEN", event.checkUserResponse.data.authToken)
            AppState.getInstance()?.caption = ActionEnum.ADD_CREDENTIAL.actionName
            PlayIntegrityToken.sessionToken = event.checkUserResponse.data.authToken
            PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
        } else {
            // Every button of this dialog does nothing, so the user stays on the form and can
            // enter another number.
            DialogBox(
                activity, getString(R.string.already_registered_title), getString(R.string.phone_registered_message),
                getString(android.R.string.ok), object : IDialogBoxListener {
                    override fun onDialogOkPressed() {}
                    override fun onDialogCancelPressed() {}
                    override fun getInputData(input: CharSequence) {}
                    override fun getListSelectData(index: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
                })
        }
    }

    /**
     * Runs once the integrity token is ready. It sends the AUTH_TOKEN stored by
     * onCheckUserServerEvent, the ADD_CREDENTIAL action, the device id (passed twice), the user
     * and device tokens, and the number from the last submit.
     */
    override fun onTokenReady(integrityToken: String) {
        try {
            val context = requireContext()
            sessionClient.unlink(
                context, DeviceID().getDeviceId(context), Utils.getVersionCodeName(context, false),
                getString(R.string.app_type), preferences.getString2(context, "AUTH_TOKEN"),
                ActionEnum.ADD_CREDENTIAL.actionName, DeviceID().getDeviceId(context),
                preferences.getString2(context, "USER_TOKEN"), preferences.getString2(context, "DEVICE_TOKEN"),
                phoneNumber, this, integrityToken, preferences.getString2(context, "DEFAULT_REGION")
            )
        } catch (e: Exception) {
            // A failure here, such as requireContext throwing on a detached fragment, is only
            // logged: no request is sent and no message is shown.
            Timber.e(e)
        }
    }

    @Subscribe
    fun onAddPhoneEvent(event: UnLinkResult) {
        // On success, the returned auth token replaces the stored one and the verify screen opens
        // with the number and classTag under request code 33. Any other status is ignored.
        if (event.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
            preferences.putString2(activity, "AUTH_TOKEN", event.unLinkDataResponse.authToken)
            Utils.startActivityResult(
                requireActivity(), PhoneVerifyCodeActivity::class.java, Bundle(),
                "PHONE_NUMBER_BUNDLE_KEY", phoneNumber, "CLASS_TAG", classTag, 33, true
            )
        }
    }

    @Subscribe
    fun onAddPhoneEventError(event: UnlinkErrorEvent) {
        showError(event.errorCode, event.errorMessage)
    }

    @Subscribe
    fun onCheckUserErrorEvent(event: ErrorResponseEvent) {
        showError(event.errorCode, event.errorMessage)
    }

    private fun showError(errorCode: String?, errorMessage: String?) {
        // A listed error code for a user with a stored dashboard goes to the
        // unlink-from-other-device handling. Every other error shows the message looked up in the
        // assets error file, with the server message passed along.
        if (ErrorCodeJson.errorsCodeList.contains(errorCode) &&
            preferences.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()
        ) {
            Utils.unLinkDeviceFromOtherDevice(activity, preferences, errorCode, errorMessage, coordinatorLayout)
        } else {
            Utils.showSnackBar(
                coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, errorCode, errorMessage), true
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or one without data leaves the country unchanged.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's list holds the flag code and the dial code at indexes 0 and 1.
            val country = data.getStringArrayListExtra("KEY_ARRAY_DATA") ?: return
            countryCodeText.text = country[1]
            // A missing flag asset makes loadFlag return null, which clears the image.
            countryFlag.setImageDrawable(loadFlag(country[0]))
        }
        // A verified number (request 33 returning OK) closes this screen by popping the back
        // stack; any other result leaves it open.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Reads flags/<code>.png from assets, and use closes the stream either way. Any error, such as
     * a missing file, is logged and yields null.
     */
    private fun loadFlag(code: String): Drawable? = try {
        requireContext().assets.open("flags/$code.png").use { Drawable.createFromStream(it, null) }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
