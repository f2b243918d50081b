/*
 * Lets a signed-in user add an alternate email address through a chain of asynchronous steps.
 * Typing updates a validity flag and the mandatory-star visibility, and submitting runs a user
 * check through LoginPresenter. A successful check triggers an integrity-token request, then a
 * DeviceSessionClient call with the add-alternate-email action. A success result opens the
 * code-verification screen. When that screen returns OK, the address is appended to the stored
 * list and the user database record, and the fragment pops itself. Results arrive as Otto
 * @Subscribe events, so the lateinit request fields must be filled before the token callback reads
 * them.
 */
package alternateemail

import com.dorbedex.dorbedex.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import analytics.Analytics
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.prefs.EncryptedPrefs
import app.ui.BaseFragment

import com.telsanor.model.submodel.User
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.Id123Application
import com.login.CheckUserSuccessEvent
import com.login.ErrorResponseEvent
import com.login.LoginPresenter
import com.login.PlayIntegrityToken
import com.utilities.ActionEnum
import com.utilities.DeviceID
import com.utilities.ErrorCodeJson
import com.utilities.SignInType
import com.utilities.Utils

import com.squareup.otto.Subscribe
import timber.log.Timber

class AddAlternateEmailFragment : BaseFragment(), View.OnKeyListener, TextWatcher, View.OnClickListener,
    PlayIntegrityToken.SessionTokenListener {

    private lateinit var toolbar: Toolbar
    private lateinit var noteText: TextView
    private lateinit var submitButton: TextView
    private lateinit var emailInput: EditText
    private lateinit var emailInputLayout: LinearLayout
    /**
     * Kept current by afterTextChanged through validateEmailInput, so it is false until the first
     * edit and false again whenever the field is emptied.
     */
    private var isEmailValid: Boolean = false
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var inputMethodManager: InputMethodManager
    private var sharedPrefs = EncryptedPrefs()
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo

    /**
     * This field and the other lateinit request fields up to authToken are assigned only in
     * setupIntegrityCheck. Reading them in onTokenReady before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceId: String
    private lateinit var action: ActionEnum
    private lateinit var emailValue: String
    private lateinit var userToken: String
    private lateinit var deviceToken: String
    private lateinit var nameMandatoryStar: TextView

    private lateinit var appName: String
    private lateinit var appVersion: String
    private lateinit var appType: String
    private lateinit var authToken: String
    private var loginHelper = LoginPresenter()
    private var integrityRequester = DeviceSessionClient()

    /**
     * Caches every request argument in fields because the integrity token arrives later through
     * onTokenReady, which has no parameters besides the token. The shared sessionToken is set
     * before the request is started. It uses requireContext rather than the passed context, so the
     * fragment must still be attached.
     */
    private fun setupIntegrityCheck(context: Context?, appName: String, appVersion: String,
                                    appType: String, authToken: String,
        deviceId: String, userToken: String, deviceToken: String, userInput: String) {
        this.appName = appName
        this.appVersion = appVersion
        this.appType = appType
        this.authToken = authToken
        this.action = ActionEnum.ADD_ALTERNATE_EMAIL
        this.deviceId = deviceId
        this.userToken = userToken
        this.deviceToken = deviceToken
        this.emailValue = userInput
        PlayIntegrityToken.sessionToken = authToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }

    /**
     * Sends the add-alternate-email request with the fields cached by setupIntegrityCheck plus the
     * fresh token and the stored DEFAULT_REGION. Any exception is only logged, so the user sees no
     * message and no result event follows.
     */
    override fun onTokenReady(integrityToken: String) {
        try {
            integrityRequester.unlink(requireContext(), appName, appVersion, appType, authToken, action.actionName,
                deviceId, userToken, deviceToken, emailValue, this, integrityToken,
                sharedPrefs.getString2(requireContext(), "DEFAULT_REGION"))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    companion object {
        /**
         * Exposed as a plain static field so Java callers can read it. It is also sent to the
         * verification activity under CLASS_TAG.
         */
        @JvmField
        var TAG = "AddAlternateEmail"
        /**
         * Must match the literal 33 passed to startActivityResult in onChangeEmailEvent, otherwise
         * onActivityResult ignores the verification result.
         */
        private const val CREATE_NEW_EMAIL_ACTIVITY = 33
    }

    /**
     * Only binds views; listeners are attached afterwards in onInitialized, which needs these
     * references to be set.
     */
    override fun onViewReady(view: View?) {
        toolbar = (requireActivity().findViewById<Toolbar>(R.id.toolbar))
        submitButton = (view!!.findViewById<TextView>(R.id.submit_button))
        Utils.delegateAccessibility(submitButton, submitButton.text.toString() + getString(R.string.buttonn_txt))
        emailInput = (view.findViewById<EditText>(R.id.edit_email_input))
        coordinatorLayout = (view.findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
        noteText = (view.findViewById<TextView>(R.id.text_view_note))
        emailInputLayout = (view.findViewById<LinearLayout>(R.id.layout_edit_email_input))
        nameMandatoryStar = (view.findViewById<TextView>(R.id.text_view_name_mandatory_star))
    }

    override fun onInitialized() {
        submitButton.setOnClickListener(this)
        emailInputLayout.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed verification (any result other than RESULT_OK) leaves the screen
        // open without saving anything.
        if (requestCode == CREATE_NEW_EMAIL_ACTIVITY && resultCode == Activity.RESULT_OK) {
            saveAlternateEmail(data)
        }
    }
    private fun saveAlternateEmail(data: Intent?) {
        try {
            val prevAlternateEmailList: MutableList<String> = sharedPrefs.getStringList(
                "ALTERNATE_EMAILS")

            if (!prevAlternateEmailList.contains(emailInput.text.toString())) {
                prevAlternateEmailList.add(
                    emailInput.text.toString()
                )
            }
            //Save list in Shared preferences
            sharedPrefs.putList(Id123Application.getAppContext()!!.applicationContext, "ALTERNATE_EMAILS",
                                java.util.ArrayList(prevAlternateEmailList))
            // The user record is re-inserted with its existing photo bytes and region, so only the
            // alternate-email list changes.
            val user: User = databaseHelper.getUserInfo(sharedPrefs)
            user.setAlternateEmailsList(prevAlternateEmailList)
            databaseHelper.insertUserInfo(user, databaseHelper.getUserImageByteArray(
                "user_photo_byte_array"), sharedPrefs.getString2(activity, "DEFAULT_REGION"))
            Analytics.logEvent(
                Analytics.ADD_ALTERNATE_EMAIL,
                "status", "success")
            // The toast text comes from the VERYFY_OTP_SUCCESS_MSG extra that the verification
            // screen puts into its result.
            Utils.showToastMessage(
                data!!.getStringExtra(
                    "VERYFY_OTP_SUCCESS_MSG"),
                activity, false
            )
        } catch (e: Exception) {
        }
        // Runs after the try block whether or not the save succeeded, so the user always leaves
        // this screen once verification returns OK.
        requireActivity().supportFragmentManager.popBackStack()
    }

    private fun setSubmitButtonDescription() {
        submitButton.contentDescription = resources.getString(R.string.action_submit)
    }

    private fun setupToolbarTitle(mTitle: String) {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setTitle(mTitle)
        // Replaces the plain title set just above with a bold span covering the whole string, from
        // 0 to its length.
        val s = SpannableString(mTitle)
        s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val actionBar = (activity as AppCompatActivity?)?.supportActionBar
        actionBar!!.setTitle(s)
        // Gives screen readers the title text and marks the toolbar as a heading so it can be
        // reached by heading navigation.
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val aboutMeRootView: View = inflater!!.inflate(R.layout.fragment_add_alternate_email, container, false)

        // The database helper is fetched before the views are bound, because saveAlternateEmail
        // depends on it later.
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(activity)
        onViewReady(aboutMeRootView)
        onInitialized()

        val title = requireActivity().resources.getString(R.string.add_email_address)
        setupToolbarTitle(title)
        emailInput.setOnKeyListener(this)
        emailInput.addTextChangedListener(this)
        Utils.setContentDescriptionForHint(activity, emailInput,
                                           requireActivity().getString(R.string.other_email_content_desc),
                                           requireActivity().getString(R.string.other_email_hint_no_asterisk))
        setSubmitButtonDescription()
        // Required so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        // Only needed by onClick, to raise the keyboard when the input row is tapped.
        inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return aboutMeRootView
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Acting only on ACTION_DOWN keeps a single Enter press from submitting twice, once on
        // down and once on up.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    submitEmail(v, isEmailValid)
                }
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText still receives it.
        return false
    }
    private fun validateEmailInput() {

        // An empty field is invalid without calling the validator. Any non-empty text goes to
        // Utils.emailValidator.
        if (emailInput.text.toString()
                .length == 0) {
            isEmailValid = false
        } else if (emailInput.text.toString()
                .length > 0) {
            isEmailValid = Utils.emailValidator(activity, emailInput.text.toString())
        }
    }

    private fun setEmailHint(context: Context?, editText: EditText?) {
        // The hint description is restored only when the field is empty, because it describes a
        // hint that is not shown once text is present.
        if (editText!!.text.length == 0) {
            Utils.setContentDescriptionForHint(context, editText,
                requireContext().getString(R.string.other_email_content_desc),
                requireContext().getString(R.string.other_email_hint_no_asterisk))
        }
    }

    /**
     * Based on if email is valid it take further action
     *
     * @param v :View object
     */
    private fun submitEmail(v: View, isMailValidationSuccess: Boolean) {

        // The keyboard is hidden first so the snackbar below is not covered.
        Utils.hideKeyboardFrom(activity, v)
        if (emailInput.text.toString()
                .length == 0) {
            Utils.showSnackBar(
                coordinatorLayout,
                requireActivity().resources.getString(R.string.enter_other_mail_id),
                true
            )
        } else if (emailInput.text.toString()
                .length > 0
        ) {
            // Validates the current text again rather than using the cached flag, so the check
            // reflects exactly what is being submitted.
            if (Utils.emailValidator(activity, emailInput.text.toString())
            ) {
                //Start verification process
                val version = Utils.getVersionCodeName(activity,false)
                val appType = requireActivity().resources.getString(R.string.app_type)
                requestEmailOtp(activity, "your-app-id",
                    version, appType, emailInput.text.toString(),
                    DeviceID().getDeviceId(activity))
            } else {
                Utils.showSnackBar(
                    coordinatorLayout,
                    requireActivity().resources.getString(R.string.invalid_email),
                    true
                )
            }
        }
    }

    private fun requestEmailOtp(context: Context?, appName: String, version: String, appType: String,
        identifier: String, deviceId: String) {
        // Checks the address as an "email" identifier. Its outcome arrives later as either
        // CheckUserSuccessEvent or ErrorResponseEvent on the handlers below.
        loginHelper.checkUser(context, appName, version,
            appType, identifier, "email",
            deviceId, this, sharedPrefs.getString2(context, "DEFAULT_REGION"))
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.submit_button -> {
                submitEmail(v, isEmailValid)
            }
            // Tapping anywhere on the input row asks for the soft keyboard for the email field.
            R.id.layout_edit_email_input -> {
                inputMethodManager.showSoftInput(emailInput,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }
        }
    }

    /**
     * This callback and onTextChanged are empty but required by TextWatcher; all work happens in
     * afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
        setEmailHint(activity, emailInput)
        validateEmailInput()
        // The mandatory star shows only while the text is empty. For example, clearing "a@x" makes
        // it visible again and sets isEmailValid to false.
        nameMandatoryStar.visibility = if (editable.toString().equals(""))
            View.VISIBLE
        else
            View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu before super runs, so this screen shows no menu
        // actions of its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The second step after the integrity token. A status other than "success", compared
     * case-insensitively, is ignored here.
     */
    @Subscribe
    fun onChangeEmailEvent(unLinkResponseEvent: UnLinkResult) {

        //method for handling the change email API Success Response.
        if (unLinkResponseEvent.unLinkDataResponse.status.equals("success",
                ignoreCase = true)){
            // The address is stored under EMAIL_NEW_ID before the verification screen opens, so
            // that screen can read the pending address.
            sharedPrefs.putString2(activity, "EMAIL_NEW_ID",emailInput.text.toString())
            Analytics.logEvent(
                Analytics.ADD_ALTERNATE_EMAIL,
                "status", "attempt")
            val bundle = Bundle()
            // The OTP timestamp and sign-in type are passed only when the response carries a
            // non-empty timestamp. The temporary address is always passed.
            if (unLinkResponseEvent.unLinkDataResponse.otpTimeStamp  != null
                && unLinkResponseEvent.unLinkDataResponse.otpTimeStamp!!.isNotEmpty()){
                bundle.putString(
                    "OTP_TIME_STAMP",
                    unLinkResponseEvent.unLinkDataResponse.otpTimeStamp
                )
                bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.type)
            }
            bundle.putString("TEMP_ALTERNATE_EMAIL_ADDRESS", emailInput.text.toString())
            Utils.startActivityResult(activity, EmailVerifyCodeActivity::class.java,
                bundle, "CLASS_TAG", TAG, 33, true)
        }
    }


    /**
     * Listed error codes are handed to the device-unlink flow, but only when SUCCESS_DASHBOARD is
     * non-empty. All other errors, or a listed code with that value empty, show a snackbar with
     * the message from ErrorCodeJson.
     */
    @Subscribe
    fun onChangeEmailEventError(unlinkErrorEvent: UnlinkErrorEvent){

        //method for handling CHANGE EMAIL API Error Response.
        if (ErrorCodeJson.errorsCodeList
                .contains(unlinkErrorEvent.errorCode)){
            if (sharedPrefs
                    .getString2(activity, "SUCCESS_DASHBOARD")
                    .isNotEmpty()){
                Utils.unLinkDeviceFromOtherDevice(
                    activity, sharedPrefs, unlinkErrorEvent.errorCode,
                    unlinkErrorEvent.errorMessage, coordinatorLayout)
                return
            }
        }
        Utils.showSnackBar(
            coordinatorLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity,unlinkErrorEvent.errorCode,
                unlinkErrorEvent.errorMessage), true)
    }

    /**
     * Applies the same error routing as onChangeEmailEventError, for failures of the initial user
     * check.
     */
    @Subscribe
    fun onCheckUserErrorEvent(loginPhoneDataErrorEvent: ErrorResponseEvent) {

        //method to handle API Error Response.
        val errorCode = loginPhoneDataErrorEvent.errorCode
        if (ErrorCodeJson.errorsCodeList.contains(errorCode)) {
            if (sharedPrefs
                    .getString2(activity, "SUCCESS_DASHBOARD")
                    .isNotEmpty()
            ) {
                Utils.unLinkDeviceFromOtherDevice(
                    activity,
                    sharedPrefs,
                    loginPhoneDataErrorEvent.errorCode,
                    loginPhoneDataErrorEvent.errorMessage,
                    coordinatorLayout
                )
                return
            }
        }

        Utils.showSnackBar(
            coordinatorLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                activity,
                loginPhoneDataErrorEvent.errorCode,
                loginPhoneDataErrorEvent.errorMessage
            ), true
        )
    }

    /**
     * Saves the auth token returned by the user check, then reads it back from preferences
     * together with USER_TOKEN and DEVICE_TOKEN to start the integrity step.
     */
    @Subscribe
    fun onCheckUserServerEvent(loginPhoneDataResponseEvent: CheckUserSuccessEvent){

        // method for handling the checkUser success response and
        // then requesting an integrity token for the email change.
        sharedPrefs.putString2(activity, "AUTH_TOKEN", loginPhoneDataResponseEvent.
        checkUserResponse.data.authToken)

        val version = Utils.getVersionCodeName(activity,false)
        val appType = requireActivity().resources.getString(R.string.app_type)
        setupIntegrityCheck(activity, "your-app-id", version, appType,
            sharedPrefs.getString2(activity, "AUTH_TOKEN"), DeviceID().getDeviceId(activity),
            sharedPrefs.getString2(activity, "USER_TOKEN"),
            sharedPrefs.getString2(activity, "DEVICE_TOKEN"), emailInput.text.toString())
    }

    /**
     * Resets the activity title on every resume, since another screen may have changed it in the
     * meantime.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity as AppCompatActivity?
        activity!!.title = requireActivity().resources.getString(R.string.add_email_address)
    }
}
