/*
 * Runs the second step of an email change. It shows the current and new addresses, collects one
 * verification code for each, and submits both codes together. The verify button sends the joined
 * codes through AddCredentialService; a success event clears the pending-change preferences,
 * stores the new address and tokens, and pops back. The "not received" link starts a separate
 * chain: a user check on the new address, then an integrity token request, then an unlink call
 * carrying UPDATE_CREDENTIAL. Server replies arrive as Otto-subscribed events, and the steps share
 * state through EncryptedPrefs keys and lateinit fields.
 */
package app.ui

import app.resources2.LayoutIds
import app.resources2.ResourceIds
import app.resources2.StringIds2

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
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

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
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

import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.prefs.EncryptedPrefs
import alternateemail.ProfileFragment
import timber.log.Timber
import com.squareup.otto.Subscribe
import analytics.Analytics
import app.settings.ChangeEmailFragment
import verify.AddCredentialService
import verify.VerifyErrorEvent
import verify.VerifyEmailResponseEvent

import java.util.HashMap

/**
 * Implements OnClickListener for its own views and SessionTokenListener, so the integrity token
 * callback returns to onTokenReady here.
 */
class VerifyEmailChangeFragment : BaseFragment(), View.OnClickListener, PlayIntegrityToken.SessionTokenListener {

    private lateinit var toolbar: Toolbar

    private lateinit var oldEmailVerifyCodeLayout: LinearLayout
    private lateinit var newEmailCodeLayout: LinearLayout

    /**
     * Hold the code fields' text captured in onSaveInstanceState. They are kept only in these
     * fields, not written to the Bundle, so onResume can restore them only while this same
     * instance lives.
     */
    private var savedOldEmailCode: String? = null
    private var savedNewEmailCode: String? = null
    private lateinit var oldEmailText: TextView
    private lateinit var newEmailText: TextView
    private lateinit var dbHelper: DatabaseHelperDashBoardInfo

    /**
     * These fields, through value, are filled by startCredentialUpdate and read back in
     * onTokenReady. Because they are lateinit, reading them before startCredentialUpdate has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appName: String
    private lateinit var appVersion: String
    private lateinit var appType: String
    private lateinit var authToken: String
    private lateinit var action: ActionEnum

    private val sharedPreferenceData: EncryptedPrefs = EncryptedPrefs()

    private lateinit var deviceId: String
    private lateinit var userToken: String
    private lateinit var deviceToken: String
    private lateinit var value: String

    /**
     * Set from EMAIL_NEW_ID in showEmailIds. onVerifyResponseEvent writes EMAIL_ID from this copy
     * because clearEmailPreferences has already removed that key by then.
     */
    private var newEmailId: String = ""
    /**
     * Sends the joined verification codes in startVerifyRequest.
     */
    private val verifyEmailRequest = AddCredentialService()
    /**
     * Sends the unlink/credential update once an integrity token is ready.
     */
    private val changeEmailRequest = DeviceSessionClient()
    /**
     * Runs the user check on the new address when a code is resent.
     */
    private val loginPhoneRequest = LoginPresenter()
    private lateinit var coordinatorLayout: CoordinatorLayout


    private lateinit var oldEmailCodeEdit: EditText
    private lateinit var newEmailCodeEdit: EditText


    private lateinit var verifyButton: TextView
    private lateinit var notReceivedText: TextView
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * These maps are reused across calls; each error overwrites "status" and "cause" before the
     * map is logged.
     */
    private val verifyErrorParams = HashMap<String, String>()
    private val changeErrorParams = HashMap<String, String>()

    companion object {
        var TAG = "VerifyEmailChange"

        fun getTag(): String {
            return TAG
        }

        // Pops the activity's support back stack and discards any exception. For example,
        // requireActivity throws IllegalStateException if the delayed callback runs after the
        // fragment has detached.
        private fun popBackStackSafely(fragment: VerifyEmailChangeFragment) {
            try {
                fragment.requireActivity().supportFragmentManager.popBackStack()
            } catch (ignored: Exception) {
            }
        }
        // Same pop through the deprecated fragmentManager, which is null once the fragment has
        // detached; the safe call then skips the pop.
        private fun popFragmentManagerSafely(fragment: VerifyEmailChangeFragment) {
            try {
                fragment.fragmentManager?.popBackStack()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Listener for the informational "already registered" dialog. Every callback is empty, so
     * closing the dialog has no further effect.
     */
    private class EmptyDialogListener : IDialogBoxListener {
        override fun getInputData(input: CharSequence) {

        }

        override fun getListSelectData(pos: Int, selectData: String, selectDataUrl: String, organization: Organization) {

        }

        override fun onDialogCancelPressed() {

        }

        override fun onDialogOkPressed() {

        }
    }

    /**
     * With three or more back stack entries, this pops once and then pops again for each related
     * fragment. With fewer, it pops once and opens ProfileFragment.
     */
    private fun popToPreviousScreen() {
        if (requireActivity().supportFragmentManager.backStackEntryCount >= 3) {
            requireActivity().supportFragmentManager.popBackStack()
            popRelatedFragments()
        } else {
            requireActivity().supportFragmentManager.popBackStack()
            Utils.callFragmentWithoutBundle(ProfileFragment(), activity, ProfileFragment.TAG)
        }
    }

    /**
     * Stores every argument in fields before requesting the integrity token, because onTokenReady
     * reads those fields later. The action is fixed to UPDATE_CREDENTIAL, and value carries the
     * new address.
     */
    private fun startCredentialUpdate(context: Context?, appName: String, appVersion: String, appType: String,
                                      authToken: String, deviceId: String, userToken: String, deviceToken: String, value: String) {
        this@VerifyEmailChangeFragment.appName = appName
        this@VerifyEmailChangeFragment.appVersion = appVersion
        this@VerifyEmailChangeFragment.appType = appType
        this@VerifyEmailChangeFragment.authToken = authToken
        action = ActionEnum.UPDATE_CREDENTIAL
        this@VerifyEmailChangeFragment.deviceId = deviceId
        this@VerifyEmailChangeFragment.userToken = userToken
        this@VerifyEmailChangeFragment.deviceToken = deviceToken
        this@VerifyEmailChangeFragment.value = value
        // The auth token is also placed on PlayIntegrityToken's shared sessionToken before the
        // request starts.
        PlayIntegrityToken.sessionToken = authToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this@VerifyEmailChangeFragment)
    }

    /**
     * Checks the given identifier with type "email" and the stored DEFAULT_REGION.
     * CheckUserSuccessEvent and ErrorResponseEvent are the events this class subscribes to for
     * that check.
     */
    private fun requestEmailVerification(context: Context?, appName: String, appVersion: String, appType: String,
                                         identifier: String, deviceId: String) {
        loginPhoneRequest.checkUser(context, appName, appVersion, appType, identifier,
                "email", deviceId, this@VerifyEmailChangeFragment, sharedPreferenceData.getString2(context, "DEFAULT_REGION"))
    }

    private fun showNotReceivedText() {
        val clickHereText = "${getString(StringIds2.click_here)}"
        // Wraps the link text in a font tag and bold tag, then Html.fromHtml turns the markup into
        // styled text.
        val formattedClickHereText = formatHighlightedHtml(clickHereText)
        var spannedText = Html.fromHtml(formattedClickHereText)

        var clickHereSpannableString = SpannableString(spannedText)
        val clickHereBoldStyleSpan = StyleSpan(Typeface.BOLD)
        // Adds a bold span over the whole converted text, on top of the bold tag.
        clickHereSpannableString.setSpan(clickHereBoldStyleSpan, 0, clickHereSpannableString.length, 0)
        // Builds the sentence by appending prefix plus space, the styled link text, then space
        // plus suffix. Appending adds to existing text; createContentView calls this once per view
        // creation.
        notReceivedText.append("${getString(StringIds2.not_received_prefix)} ");
        notReceivedText.append(clickHereSpannableString)
        notReceivedText.append(" ${getString(StringIds2.not_received_suffix)}");
    }

    private fun formatHighlightedHtml(text: String): String {
        return "<font color=#1374df><b>${text}</b></font>"
    }

    @Suppress("DEPRECATION")
    private fun popRelatedFragments() {
        val fm = fragmentManager
        val frgmntlist = requireFragmentManager().fragments
        // Requests one more pop for each ChangeEmailFragment or VerifyEmailChangeFragment in the
        // manager's list. For example, a list holding one of each adds two pops after the one done
        // in popToPreviousScreen.
        for (fragment in frgmntlist) {
            if (fragment is ChangeEmailFragment) {
                requireActivity().supportFragmentManager.popBackStack()
            } else if (fragment is VerifyEmailChangeFragment) {
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Removes the pending new address and both stored codes, which ends the pending change in
     * preferences.
     */
    private fun clearEmailPreferences(sharedPreferenceData: EncryptedPrefs) {
        sharedPreferenceData.apply {
            remove2(activity, "EMAIL_NEW_ID")
            remove2(activity, "NEW_EMAIL_ID_OTP")
            remove2(activity, "OLD_EMAIL_ID_OTP")
        }
    }

    private fun showEmailIds(textOldEmailId: TextView?, textNewEmailId: TextView?, mSharedPreferenceData:EncryptedPrefs ) {
        val oldEmailIdMessage = "${resources.getString(StringIds2.old_email_label)}\n(${mSharedPreferenceData.getString2(activity, "EMAIL_ID")})"
        textOldEmailId!!.text = oldEmailIdMessage
        oldEmailCodeEdit.setText(mSharedPreferenceData.getString2(activity, "OLD_EMAIL_ID_OTP"))

        newEmailId = mSharedPreferenceData.getString2(activity, "EMAIL_NEW_ID");
        val newEmailMessage= "\n             ${resources.getString(StringIds2.new_email_label)}\n             (${newEmailId})\n             "
        textNewEmailId!!.text = newEmailMessage.trimIndent()
        newEmailCodeEdit.setText(mSharedPreferenceData.getString2(activity, "NEW_EMAIL_ID_OTP"))

    }

    /**
     * When the field is empty, the verify-code hint is shown. Otherwise the hint is cleared and
     * padding of 8, 15, 8 and 14 is set through Utils.getDpFromPixel.
     */
    private fun updateCodeHintVisibility(context: Context?, editText: EditText?) {
        val text = editText!!.text
        if (text.isEmpty()) {
            editText.hint = getString(StringIds2.verify_code_hint)
        } else {
            editText.hint = ""
            editText.setPadding(
                    Utils.getDpFromPixel(requireContext(), 8),
                    Utils.getDpFromPixel(requireContext(), 15),
                    Utils.getDpFromPixel(requireContext(), 8),
                    Utils.getDpFromPixel(requireContext(), 14)
            )
        }
    }

    /**
     * Refreshes each field's hint after every edit. The watchers are added after the first
     * showEmailIds call in createContentView, so that first fill does not trigger them, but the
     * fill in onResume does.
     */
    private fun addCodeTextWatchers() {
        newEmailCodeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateCodeHintVisibility(activity, newEmailCodeEdit)
            }
        })

        oldEmailCodeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateCodeHintVisibility(activity, oldEmailCodeEdit)
            }
        })

    }

    /**
     * Force-unwraps the activity as AppCompatActivity and its supportActionBar, so it throws if
     * either is missing. It sets a bold title and reuses the plain text as the toolbar's
     * accessibility description and heading.
     */
    private fun setToolbarTitle(mTitle: String) {

        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)

        val spannableString = SpannableString(mTitle)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(spannableString)
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)

    }

    /**
     * Saves the user and device tokens from a successful verify response into preferences.
     */
    private fun saveTokens(verifyEmailDataResponse: VerifyEmailResponseEvent, mSharedPreferenceData: EncryptedPrefs?) {
        mSharedPreferenceData!!.apply {
            putString2(activity, "USER_TOKEN", verifyEmailDataResponse.verifyEmailResponse.userToken)
            putString2(activity, "DEVICE_TOKEN", verifyEmailDataResponse.verifyEmailResponse.deviceToken)
        }
    }

    /**
     * context is force-unwrapped, so a null activity throws here before any request is made.
     */
    private fun startVerifyRequest(context: Context?, appName: String, appVersion: String, appType: String,
                                   authToken: String, verificationCode: String, deviceId: String) {
        verifyEmailRequest.verifyEmail(context!!, appName, appVersion, appType,
                authToken, verificationCode, deviceId, this@VerifyEmailChangeFragment)
    }

    /**
     * Runs the unlink call with the fields stored by startCredentialUpdate, plus the fresh
     * integrity token and DEFAULT_REGION. The result comes back as UnLinkResult or
     * UnlinkErrorEvent.
     */
    override fun onTokenReady(integrityToken: String) {
        changeEmailRequest.unlink(requireContext(), appName, appVersion, appType, authToken,
            action.actionName, deviceId, userToken, deviceToken, value,
            this@VerifyEmailChangeFragment, integrityToken, sharedPreferenceData.getString2(requireContext(), "DEFAULT_REGION"))
    }

    /**
     * The toolbar is looked up in the activity; every other view comes from the inflated layout.
     */
    override fun onViewReady(view: View?) {
        dbHelper = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)

        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        notReceivedText = view!!.findViewById(ResourceIds.not_receive_code)
        oldEmailText = view.findViewById(ResourceIds.old_email_id)
        newEmailText = view.findViewById(ResourceIds.new_email_id)
        oldEmailCodeEdit = view.findViewById(ResourceIds.edit_old_email_verify_code)
        newEmailCodeEdit = view.findViewById(ResourceIds.edit_new_email_verify_code)
        verifyButton = view.findViewById(ResourceIds.verify_button)
        // The spoken label is the verify button's text followed by " Button".
        Utils.delegateAccessibility(verifyButton,
            resources.getString(StringIds2.verify_button_label)+ " Button")
        coordinatorLayout = view.findViewById(ResourceIds.coordinatorLayout)
        newEmailCodeLayout = view.findViewById(ResourceIds.newEmailCodeLayout)
        oldEmailVerifyCodeLayout = view.findViewById(ResourceIds.oldEmailCodeLayout)
    }

    /**
     * onViewReady must run first, because onInitialized, setToolbarTitle, showEmailIds and
     * showNotReceivedText all read the lateinit views it assigns.
     */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(LayoutIds.activity_verify_email_change_screen, container, false)
        onViewReady(view)
        onInitialized()

        val verifyChangeTitle: String = getString(StringIds2.verify_change_email)
        setToolbarTitle(verifyChangeTitle)

        showEmailIds(oldEmailText, newEmailText, sharedPreferenceData)
        showNotReceivedText()

        setHasOptionsMenu(true)

        // Assigned here, so onClick can show the keyboard only after view creation.
        inputMethodManager = requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager

        addCodeTextWatchers()

        return view
    }

    /**
     * All four clickable views route to onClick, which tells them apart by view id.
     */
    override fun onInitialized() {
        verifyButton.setOnClickListener(this@VerifyEmailChangeFragment)
        notReceivedText.setOnClickListener(this@VerifyEmailChangeFragment)
        oldEmailVerifyCodeLayout.setOnClickListener(this@VerifyEmailChangeFragment)
        newEmailCodeLayout.setOnClickListener(this@VerifyEmailChangeFragment)
    }

    /**
     * Acts only on a "success" status (case-insensitive); any other status is ignored.
     */
    @Subscribe
    fun onChangeEmailEvent(unLinkResponseEvent: UnLinkResult) {
        if (unLinkResponseEvent.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
            Analytics.logEvent(Analytics.CHANGE_EMAIL,
                    "status", "success")
            // The message joins the success prefix, the old EMAIL_ID, " and ", and EMAIL_NEW_ID.
            Utils.showMessage(getString(StringIds2.change_email_success_prefix) + sharedPreferenceData.getString2(activity, "EMAIL_ID") + " and " + sharedPreferenceData.getString2(activity, "EMAIL_NEW_ID"), activity, false)
        }
    }

    @Subscribe
    fun onChangeEmailEventError(unlinkErrorEvent: UnlinkErrorEvent) {
        // Codes in errorsCodeList go to unLinkDeviceFromOtherDevice when SUCCESS_DASHBOARD is
        // non-empty; otherwise they show a snackbar. GE011 and E203 also pop this screen after a
        // delay. Every other code only shows the mapped message.
        if (ErrorCodeJson.errorsCodeList.contains(unlinkErrorEvent.errorCode)) {
            if (sharedPreferenceData.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(activity, sharedPreferenceData, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage, coordinatorLayout)
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage), true)
            }

        } else if (unlinkErrorEvent.errorCode.equals("GE011", ignoreCase = true) || unlinkErrorEvent.errorCode.equals("E203", ignoreCase = true)) {
            Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage), true)
            // The 2000 ms delay lets the snackbar show before the pop.
            Handler().postDelayed({ popBackStackSafely(this) }, 2000)
        }else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage), true)

        }
        // Logged for every error branch above, with the mapped message as the cause.
        changeErrorParams["status"] = "failure"
        changeErrorParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage)
        Analytics.logEventParams(Analytics.CHANGE_EMAIL, changeErrorParams)

    }

    @Subscribe
    fun onCheckUserErrorEvent(loginPhoneDataErrorEvent: ErrorResponseEvent) {
        // Same split as the other error handlers, but no branch pops the screen.
        if (ErrorCodeJson.errorsCodeList.contains(loginPhoneDataErrorEvent.errorCode)) {
            if (sharedPreferenceData.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(activity, sharedPreferenceData, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage, coordinatorLayout)
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage), true)
            }
        } else {
            Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage), true)
        }
    }
    @Subscribe
    fun onCheckUserServerEvent(loginPhoneDataResponseEvent: CheckUserSuccessEvent) {
        // Continues only when the server reports the address as not registered (case-insensitive
        // "false"). Any other value shows the "already registered" dialog.
        if (loginPhoneDataResponseEvent.checkUserResponse.data.registered.equals(
                        "false", ignoreCase = true)) {
            // The new auth token is saved first, so a later verify button press sends it.
            sharedPreferenceData.putString2(activity, "AUTH_TOKEN", loginPhoneDataResponseEvent.checkUserResponse.data.authToken)
            startCredentialUpdate(
                    activity, "YOUR_APP_ID", Utils.getVersionCodeName(activity, false), getString(StringIds2.app_type),
                    loginPhoneDataResponseEvent.checkUserResponse.data.authToken, DeviceID().getDeviceId(activity),
                    sharedPreferenceData.getString2(activity, "USER_TOKEN"),
                    sharedPreferenceData.getString2(activity, "DEVICE_TOKEN"),
                    sharedPreferenceData.getString2(activity, "EMAIL_NEW_ID")
            )
        } else {
            // The isAdded check avoids building the dialog when the fragment is no longer
            // attached.
            if (isAdded) {
                DialogBox(activity, "${getString(StringIds2.email_registered_title)}", "${getString(StringIds2.email_registered_message)}",
                        "", EmptyDialogListener())
            }
        }
    }

    @Subscribe
    fun onVerifyErrorEvent(verifyErrorEvent: VerifyErrorEvent) {
        // E302 and E304 show the server's message as it is. When that message matches the asset
        // text mapped for E302, the screen also pops after 1200 ms.
        if (ErrorCodeJson.errorsCodeList.contains(verifyErrorEvent.errorCode)) {
            if (sharedPreferenceData.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(activity, sharedPreferenceData, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage, coordinatorLayout)
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage), true)
            }
        } else if (verifyErrorEvent.errorCode.equals("E302", ignoreCase = true) ||
                verifyErrorEvent.errorCode.equals("E304", ignoreCase = true)
        ) {
            if (verifyErrorEvent.errorMessage.equals(
                            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, "E302", verifyErrorEvent.errorMessage),
                            ignoreCase = true)) {

                Utils.showSnackBar(coordinatorLayout, verifyErrorEvent.errorMessage, true)
                Handler().postDelayed({ popFragmentManagerSafely(this) }, 1200)
            } else {
                Utils.showSnackBar(coordinatorLayout, verifyErrorEvent.errorMessage, true)
            }
        } else {
            Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage), true)
        }

        // Logged after every branch, with the asset-mapped message as the cause.
        verifyErrorParams["status"] = "failure"
        verifyErrorParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
        Analytics.logEventParams(Analytics.VERIFY_EMAIL, verifyErrorParams)

    }

    @Subscribe
    fun onVerifyResponseEvent(verifyEmailDataResponse: VerifyEmailResponseEvent) {
        // Only a "success" status triggers this sequence; any other status is ignored.
        if (verifyEmailDataResponse.verifyEmailResponse.status.equals("success", ignoreCase = true)) {
            clearEmailPreferences(sharedPreferenceData);

            // Uses the newEmailId field, because the clear call just above removed EMAIL_NEW_ID.
            sharedPreferenceData.putString2(activity, "EMAIL_ID", newEmailId)
            saveTokens(verifyEmailDataResponse, sharedPreferenceData)

            Utils.showMessage(getString(StringIds2.email_verified_success), activity, false)
            Analytics.logEvent(Analytics.VERIFY_EMAIL,
                    "status", "success")

            // Runs after the preferences are updated, so the screen being returned to reads the
            // new EMAIL_ID.
            popToPreviousScreen()
        }
    }

    override fun onClick(view: View) {
        // Tapping either code row asks the keyboard to show for that row's field.
        if (view.id == ResourceIds.oldEmailCodeLayout) {
            inputMethodManager.showSoftInput(oldEmailCodeEdit, InputMethodManager.SHOW_IMPLICIT)
        } else if (view.id == ResourceIds.newEmailCodeLayout) {
            inputMethodManager.showSoftInput(newEmailCodeEdit, InputMethodManager.SHOW_IMPLICIT)
        } else if (view.id == ResourceIds.verify_button) {
            Utils.hideKeyboardFrom(requireActivity(), view)
            // Both codes are required. They are joined as "old:new", so "1234" and "5678" become
            // "1234:5678", and sent with the stored AUTH_TOKEN.
            if (oldEmailCodeEdit.text.toString().isNotEmpty() && newEmailCodeEdit.text.toString().isNotEmpty()) {
                startVerifyRequest(
                        activity, "YOUR_APP_ID", Utils.getVersionCodeName(activity, false), getString(StringIds2.app_type),
                        sharedPreferenceData.getString2(activity, "AUTH_TOKEN"),
                        oldEmailCodeEdit.text.toString() + ":" + newEmailCodeEdit.text.toString(), DeviceID().getDeviceId(activity))
            } else {
                Utils.showSnackBar(coordinatorLayout, getString(StringIds2.enter_verification_codes), true)
            }
        } else if (view.id == ResourceIds.not_receive_code) {
            // Resending asks for confirmation first; only the OK button starts the user check.
            if (isAdded) {
                DialogBox(activity, resources.getString(StringIds2.resend_code_title), resources.getString(StringIds2.resend_code_message),
                        resources.getString(StringIds2.resend_dialog_ok), resources.getString(StringIds2.resend_dialog_cancel), object : IDialogBoxListener {
                    override fun onDialogOkPressed() {
                        try {
                            // If analytics logging throws, the exception is logged with Timber and
                            // the request still proceeds.
                            Analytics.logEvent(Analytics.CHANGE_EMAIL,
                                    "action", "Change Email");
                        } catch (e: Exception) {
                            Timber.d(e);
                        }
                        // Checks EMAIL_NEW_ID again. A "not registered" reply leads on to
                        // startCredentialUpdate.
                        requestEmailVerification(activity, "YOUR_APP_ID", Utils.getVersionCodeName(activity, false),
                            activity!!.resources.getString(StringIds2.app_type),
                            sharedPreferenceData.getString2(activity, "EMAIL_NEW_ID"), DeviceID().getDeviceId(activity))
                    }

                    override fun onDialogCancelPressed() {

                    }

                    override fun getInputData(input: CharSequence) {

                    }

                    override fun getListSelectData(pos: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                    }
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any items already in the menu before the super call, so this screen adds none of
        // its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * showEmailIds fills the code fields from preferences. The codes captured in
     * onSaveInstanceState, when there are any, are set afterwards, so those field values win over
     * the stored ones.
     */
    override fun onResume() {
        super.onResume()
        showEmailIds(oldEmailText, newEmailText, sharedPreferenceData);
        savedOldEmailCode?.let { oldEmailCodeEdit.setText(it) }
        savedNewEmailCode?.let { newEmailCodeEdit.setText(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Captures the current field text, which onResume writes back after showEmailIds.
        savedOldEmailCode = oldEmailCodeEdit.getText().toString()
        savedNewEmailCode = newEmailCodeEdit.getText().toString()
    }
}
