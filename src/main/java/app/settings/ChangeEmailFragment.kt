/*
 * Runs a change-email screen in two steps: it checks that the typed address is not yet registered,
 * then sends an update-credential request that needs a Play Integrity token. The user's submit
 * (button or Enter) validates the field and calls LoginPresenter.checkUser; the reply arrives on
 * the Otto subscriber for CheckUserSuccessEvent. For an unregistered address, updateCredentials
 * stores the request values in fields and asks for a token, and onTokenReady sends them through
 * DeviceSessionClient.unlink. An UnLinkResult with status success saves the new address and opens
 * VerifyEmailChangeFragment; error events from either step are shown in a snackbar or passed to
 * Utils.unLinkDeviceFromOtherDevice.
 */
package app.settings

import analytics.Analytics
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.login.CheckUserSuccessEvent
import com.login.ErrorResponseEvent
import com.login.LoginPresenter
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.utilities.ActionEnum
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.squareup.otto.Subscribe
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import timber.log.Timber
import app.ui.BaseFragment
import app.ui.VerifyEmailChangeFragment

/**
 * Acts as its own key, text, click and token listener, so all callbacks share the lateinit fields
 * below; those fields must be set before the callbacks that read them run.
 */
class ChangeEmailFragment : BaseFragment(), View.OnKeyListener,
    TextWatcher,
    View.OnClickListener, PlayIntegrityToken.SessionTokenListener {

    /**
     * Second half of the update-credential step, called back after updateCredentials requests a
     * token. It reads every request field set there. If it ran before updateCredentials, the first
     * lateinit read would throw UninitializedPropertyAccessException; the catch below logs that
     * and sends nothing.
     */
    override fun onTokenReady(integrityToken: String) {
        try {
            deviceIntegrityHelper.unlink(
                requireContext(),
                app,
                appVersion,
                appType,
                authToken,
                action.actionName,
                deviceId,
                userToken,
                deviceToken,
                inputValue,
                this,
                integrityToken,
                preferenceStore.getString2(requireContext(), "DEFAULT_REGION"))


        } catch (e: Exception) {
            // Any failure while building or sending the request is only logged, so the screen
            // shows no error for it.
            Timber.e(e)
        }
    }

    /**
     * Set only by updateCredentials, from the AUTH_TOKEN preference written when the check-user
     * reply arrives.
     */
    private lateinit var authToken: String
    private val preferenceStore = EncryptedPrefs()
    private lateinit var inputMethodManager: InputMethodManager
    private val emailLoginHelper = LoginPresenter()
    private val deviceIntegrityHelper = DeviceSessionClient()
    private lateinit var deviceToken: String
    private lateinit var deviceId: String
    /**
     * Recomputed on every text change by updateEmailValidity and passed to onSubmitClicked, which
     * validates the text again itself.
     */
    var isEmailValid = false
    private lateinit var emailInput: EditText
    /**
     * The address sent in the unlink request, copied from the field when the check-user reply
     * arrives.
     */
    private lateinit var inputValue: String
    private lateinit var userToken: String
    private lateinit var submitButton: TextView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var emailInputLayout: LinearLayout
    private lateinit var appVersion: String
    private lateinit var toolbar: Toolbar
    private lateinit var noteTextView: TextView
    private lateinit var mandatoryStar: TextView
    /**
     * Always UPDATE_CREDENTIAL once set; its actionName is what onTokenReady sends.
     */
    private lateinit var action: ActionEnum
    private lateinit var appType: String
    private lateinit var app: String

    /**
     * Stores the request values in fields and then starts the token request. The values must be
     * assigned before the request, because onTokenReady reads them when the token arrives.
     */
    private fun updateCredentials(
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        mAuthToken: String,
        mDeviceId: String,
        mUserToken: String,
        mDeviceToken: String,
        mValue: String,

        ) {
        app = mApp
        appVersion = mAppVersion
        appType = mAppType
        authToken = mAuthToken

        // This is the only place action is assigned, so every unlink sent from this screen carries
        // UPDATE_CREDENTIAL.
        action = ActionEnum.UPDATE_CREDENTIAL
        deviceId = mDeviceId
        userToken = mUserToken
        deviceToken = mDeviceToken
        inputValue = mValue
        // The auth token is placed on PlayIntegrityToken's shared sessionToken before the request,
        // so the token request can see it.
        PlayIntegrityToken.sessionToken = authToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)

    }


    companion object ChangeEmailCompanion {
        /**
         * A mutable var on the companion, so any code can change the screen name shared by all
         * instances.
         */
        var screenName = "ChangeEmail"
    }

    /**
     * First step of the flow. It asks the server whether the address is taken, with the literal
     * "email" as the identifier type. The reply comes back on onCheckUserServerEvent or
     * onCheckUserErrorEvent, not as a return value.
     */
    private fun sendEmailVerification(
        context: Context?,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        mInputValue: String,
        mDeviceId: String,
    ) {
        emailLoginHelper.checkUser(
            context,
            mApp,
            mAppVersion,
            mAppType,
            mInputValue,
            "email",
            mDeviceId,
            this,
            preferenceStore.getString2(context, "DEFAULT_REGION"))
    }

    /**
     * Joins the note and its suffix with one space. append adds them after any text the TextView
     * already has, so calling this twice would show the note twice.
     */
    private fun setNoteText() {
        val stringBuilder = StringBuilder()
        stringBuilder.append(requireActivity().getString(StringIds2.email_note))
        stringBuilder.append(" ")
        stringBuilder.append(requireActivity().getString(StringIds2.email_note_suffix))
        noteTextView.append(stringBuilder.toString())
    }



    private fun setSubmitButtonDescription() {
        submitButton.contentDescription = resources.getString(StringIds2.submit_button_description)
    }

    /**
     * Empty text is always invalid. Any other text is judged by Utils.emailValidator; the length
     * test on the second branch is always true once the first has failed.
     */
    private fun updateEmailValidity() {
        if (emailInput.text.toString().isEmpty())
            isEmailValid = false

        else if (emailInput.text.toString().count() > 0) {
            isEmailValid = Utils.emailValidator(activity, emailInput.text.toString())

        }
    }

    /**
     * Swaps this screen for mFragment in ResourceIds.container and adds the change to the back
     * stack under mFragmentName, so Back returns here. Only a non-null args bundle gets
     * IS_DEEP_LINK and is attached; with null, the fragment's arguments are left as they were.
     */
    private fun replaceFragment(
        mFragment: Fragment,
        mFragmentName: String,
        args: Bundle?,
        isFromDeepLink: Boolean,
    ) {
        val manager: FragmentManager = requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = manager.beginTransaction()
        if (args != null) {
            args.putBoolean("IS_DEEP_LINK", isFromDeepLink)
            mFragment.arguments = args
        }
        transaction.addToBackStack(mFragmentName)
        transaction.replace(
            ResourceIds.container,
            mFragment,
        )
        transaction.commit()

    }



    /**
     * Empty field: restores the hint and its spoken description. Non-empty: clears the hint and
     * sets padding from the text length. For example, 12 characters gives side padding from 8,
     * while 10 or fewer gives 24; top and bottom always come from 15 and 14.
     */
    private fun updateEmailHint(context: Context?, mEditText: EditText) {
        if (mEditText.text.isEmpty())
            Utils.setContentDescriptionForHint(
                context,
                mEditText,
                requireContext().getString(
                    StringIds2.email_input_hint),
                requireContext().getString(
                    StringIds2.email_input_hint_description))
        else {
            mEditText.hint = ""
            mEditText.setPadding(

                Utils.getDpFromPixel(
                    requireContext(),
                    if (mEditText.text.count() > 10) 8 else 24
                ),
                Utils.getDpFromPixel(requireContext(), 15),
                Utils.getDpFromPixel(
                    requireContext(),
                    if (mEditText.text.count() > 10) 8 else 24
                ),
                Utils.getDpFromPixel(requireContext(), 14))


        }
    }

    /**
     * Shared by the submit button and the Enter key. isNextButton is not read here; validity is
     * checked again from the current text.
     */
    private fun onSubmitClicked(view: View, isNextButton: Boolean) {

        // The keyboard is hidden first, so it does not cover the snackbar shown for an empty or
        // invalid address.
        Utils.hideKeyboardFrom(activity, view)
        if (emailInput.text.toString().isEmpty())
            Utils.showSnackBar(
                coordinatorLayout,
                requireActivity().resources.getString(
                    StringIds2.empty_email_error),
                true)

        else if (emailInput.text.toString().count() > 0) {
            if (Utils.emailValidator(activity, emailInput.text.toString())
            ) {
                // Version, app type and device id are built fresh on each submit, not taken from
                // fields.
                val formattedVersionCode = Utils.getVersionCodeName(activity, false)
                val type = requireActivity().resources.getString(StringIds2.app_type)
                val deviceIdt = DeviceID().getDeviceId(activity)
                sendEmailVerification(
                    activity,
                    "YOUR_APP_ID",
                    formattedVersionCode,
                    type,
                    emailInput.text.toString(),
                    deviceIdt
                )


            } else {

                Utils.showSnackBar(
                    coordinatorLayout,
                    requireActivity().resources.getString(
                        StringIds2.invalid_email_error),
                    true)
            }
        }

    }

    /**
     * Shows the title in bold across its whole length. The toolbar's content description gets the
     * plain title, and the toolbar is marked as an accessibility heading.
     */
    private fun setupToolbar(mTitle: String) {

        (activity as AppCompatActivity).run {

            // The non-null assertion throws if the host activity has no support action bar.
            supportActionBar!!.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                val spannableString = SpannableString(mTitle)
                val boldSpan =
                    StyleSpan(Typeface.BOLD)
                spannableString.setSpan(boldSpan, 0, spannableString.length, 33)
                supportActionBar!!.setTitle(spannableString)
                toolbar.contentDescription = mTitle
                ViewCompat.setAccessibilityHeading(toolbar, true)
            }

        }

    }

    /**
     * Looks up every view the other methods use. The toolbar comes from the activity, the rest
     * from this fragment's layout, so it must run before anything reads these lateinit fields.
     */
    override fun onViewReady(view: View?) {
        toolbar =
            requireActivity().findViewById(
                ResourceIds.toolbar)
        submitButton =
            view!!.findViewById(
                ResourceIds.submit_button)
        // The spoken label is the button's text followed by " Button".
        Utils.delegateAccessibility(submitButton, submitButton.text.toString() + " " + "Button")
        emailInput = view.findViewById(
            ResourceIds.edit_email_nput)
        coordinatorLayout = view.findViewById(
            ResourceIds.coordinatorLayout)
        noteTextView = view.findViewById(
            ResourceIds.text_view_note)
        mandatoryStar = view.findViewById(
            ResourceIds.mandatory_star)
        emailInputLayout = view.findViewById(
            ResourceIds.layout_edit_email_input)

    }

    /**
     * The order matters here. onViewReady binds the views that onInitialized, setupToolbar,
     * setNoteText and the listeners read, so it must come first.
     */
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =
            inflater!!.inflate(
                ValueIds.fragment_change_email, parent,
                false)
        onViewReady(view)
        // Needs submitButton and emailInputLayout, so it has to follow onViewReady.
        onInitialized()
        setupToolbar(requireActivity().resources.getString(StringIds2.change_email_address))
        setNoteText()
        emailInput.setOnKeyListener(this)
        emailInput.addTextChangedListener(this)
        Utils.setContentDescriptionForHint(activity, emailInput,
            requireActivity().getString(
                StringIds2.email_input_hint),
            requireActivity().getString(
                StringIds2.email_input_hint_description))
        setSubmitButtonDescription()
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        // Assigned last; it is only used from a click on the input layout, which cannot happen
        // before the view is returned.
        inputMethodManager =
            requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return view
    }

    override fun onInitialized() {
        submitButton.setOnClickListener(this)
        emailInputLayout.setOnClickListener(this)

    }

    /**
     * Runs after each edit. It updates the hint and padding, then isEmailValid, then shows the
     * required star only while the field is empty.
     */
    override fun afterTextChanged(s: Editable) {
        updateEmailHint(activity, emailInput)
        updateEmailValidity()
        mandatoryStar.visibility = if (s.toString() == "") View.VISIBLE else View.GONE

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Otto handler for the unlink reply. A status other than "success" (case ignored) changes
     * nothing on screen.
     */
    @Subscribe
    fun onChangeEmailEvent(unLinkResponseEvent: UnLinkResult) {
        // The saved address is read from the field when this event arrives. If the user edits the
        // field after submitting, the edited text is what gets saved.
        if (unLinkResponseEvent.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
            // storing the email in email new id

            preferenceStore.putString2(activity, "EMAIL_NEW_ID",
                emailInput.text.toString())

            // The event is logged with status "attempt" because the change still has to be
            // verified on the next screen.
            Analytics.logEvent(Analytics.changeEmailEvent,
                "status", "attempt")

            // An empty Bundle is passed, so the next fragment always gets IS_DEEP_LINK set to
            // false.
            replaceFragment(VerifyEmailChangeFragment(),
                VerifyEmailChangeFragment.TAG, Bundle(), false)


        }

    }

    /**
     * Error path for the unlink request. A listed error code goes to unLinkDeviceFromOtherDevice
     * only when SUCCESS_DASHBOARD is non-empty. Every other case shows the same snackbar message,
     * resolved by ErrorCodeJson.
     */
    @Subscribe
    fun onChangeEmailEventError(unlinkErrorEvent: UnlinkErrorEvent) {
        if (ErrorCodeJson.errorsCodeList.contains(unlinkErrorEvent.errorCode)) {
            if (preferenceStore.getString2(activity, "SUCCESS_DASHBOARD")
                    .isNotEmpty()
            ) {
                Utils.unLinkDeviceFromOtherDevice(
                    activity,
                    preferenceStore,
                    unlinkErrorEvent.errorCode,
                    unlinkErrorEvent.errorMessage,
                    coordinatorLayout)
            } else {
                Utils.showSnackBar(
                    coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        activity,
                        unlinkErrorEvent.errorCode,
                        unlinkErrorEvent.errorMessage), true)
            }

        } else {

            Utils.showSnackBar(
                coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    activity,
                    unlinkErrorEvent.errorCode,
                    unlinkErrorEvent.errorMessage), true)

        }


    }


    /**
     * Error path for the check-user request. Its branching is the same as in
     * onChangeEmailEventError.
     */
    @Subscribe
    fun onCheckUserErrorEvent(loginPhoneDataErrorEvent: ErrorResponseEvent) {
        if (ErrorCodeJson.errorsCodeList.contains(loginPhoneDataErrorEvent.errorCode)) {
            if (preferenceStore.getString2(activity, "SUCCESS_DASHBOARD")
                    .isNotEmpty()
            ) {
                Utils.unLinkDeviceFromOtherDevice(
                    activity,
                    preferenceStore,
                    loginPhoneDataErrorEvent.errorCode,
                    loginPhoneDataErrorEvent.errorMessage,
                    coordinatorLayout)
            } else {
                Utils.showSnackBar(
                    coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        activity,
                        loginPhoneDataErrorEvent.errorCode,
                        loginPhoneDataErrorEvent.errorMessage), true)
            }

        } else {

            Utils.showSnackBar(
                coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    activity,
                    loginPhoneDataErrorEvent.errorCode,
                    loginPhoneDataErrorEvent.errorMessage), true)

        }

    }

    /**
     * Moves on to the update step only when registered equals "false" (case ignored). Any other
     * value, including a missing-looking one, shows the already-registered dialog.
     */
    @Subscribe
    fun onCheckUserServerEvent(loginPhoneDataResponseEvent: CheckUserSuccessEvent) {
        if (loginPhoneDataResponseEvent.checkUserResponse.data.registered.equals("false",
                ignoreCase = true)
        ) {
            // The auth token is stored first, then read back from preferences for
            // updateCredentials, so the request uses the stored value.
            preferenceStore.putString2(activity, "AUTH_TOKEN",
                loginPhoneDataResponseEvent.checkUserResponse.data.authToken)

            val formattedVersionCode = Utils.getVersionCodeName(activity, false)
            val type = requireActivity().resources.getString(StringIds2.app_type)
            val finalAuthToken =
                preferenceStore.getString2(activity, "AUTH_TOKEN")
            val deviceIdt = DeviceID().getDeviceId(activity)
            val finalUserToken =
                preferenceStore.getString2(activity, "USER_TOKEN")
            val finalDeviceToken =
                preferenceStore.getString2(activity, "DEVICE_TOKEN")
            // The address is read again from the field here, so the checked text and the text sent
            // can differ if the user edited in between.
            updateCredentials("YOUR_APP_ID",
                formattedVersionCode,
                type,
                finalAuthToken,
                deviceIdt,
                finalUserToken,
                finalDeviceToken,
                emailInput.text.toString())
        } else {
            // Informational only: the listener takes no action on any callback.
            DialogBox(
                activity,
                requireActivity().resources.getString(StringIds2.email_registered_title),
                requireActivity().resources.getString(StringIds2.email_registered_message),
                requireActivity().resources.getString(android.R.string.ok),
                object : IDialogBoxListener {
                    override fun onDialogOkPressed() {
                    }

                    override fun onDialogCancelPressed() {

                    }

                    override fun getInputData(input: CharSequence) {
                    }

                    override fun getListSelectData(
                        index: Int,
                        selectData: String,
                        selectDataUrl: String,
                        organization: Organization
                    ) {
                    }


                })
        }


    }


    /**
     * Clicking the input layout asks for the soft keyboard with SHOW_IMPLICIT, which the system
     * may decline.
     */
    override fun onClick(view: View) {
        when (view.id) {
            ResourceIds.submit_button ->
                onSubmitClicked(view, isEmailValid)
            ResourceIds.layout_edit_email_input -> {

                inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu, so this screen's toolbar shows none.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Checking ACTION_DOWN keeps a single Enter press, which sends both a down and an up
        // event, from submitting twice.
        if (keyEvent.action == KeyEvent.ACTION_DOWN)
            if (keyCode == KeyEvent.KEYCODE_ENTER)
                onSubmitClicked(view, isEmailValid)
        // Returning false lets the EditText go on with its default handling of the key.
        return false
    }

    /**
     * Sets the activity title again each time the screen resumes, for example after coming back
     * from the verify screen.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).run {
            setTitle(requireActivity().resources.getString(StringIds2.change_email_address))
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
