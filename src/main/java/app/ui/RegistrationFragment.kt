/*
 * Collects a new user's name, gender, country and optional profile photo, sends them as a
 * "register" request, then moves the user on to email code verification. createContentView
 * inflates the layout, binds views in onViewReady and wires clicks in onInitialized. On first
 * creation it also fills the email and Gravatar data from the arguments. A photo from the camera
 * or gallery comes back through onActivityResult into an editor panel, where it can be rotated,
 * cancelled or accepted. Each save there sets imagePath, which submitRegistration sends and
 * stores, and the replies are handled by the two @Subscribe methods at the end.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dorbedex.dorbedex.R
import analytics.Analytics
import com.squareup.otto.Subscribe
import app.prefs.EncryptedPrefs
import app.settings.InfoWebViewFragment
import com.camera.overlay.CameraOverlayActivity
import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.login.AuthRepositoryImpl
import com.login.AuthenticateResultHolder
import com.login.LoginParams
import com.login.model.UserAuthenticationData
import com.zenmedex.model.Organization
import com.utilities.AskPermission
import com.utilities.CustomTypefaceSpan
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogAskPermission
import com.utilities.IDialogBoxListener
import com.utilities.SignInType
import com.utilities.ToggleButtonByDefaultOn
import com.utilities.Utils
import com.utilities.imageloader.cache.ImageLoader
import timber.log.Timber
import java.io.File

/**
 * Serves as the text watcher for both name fields, the click listener for the twelve views wired
 * in onInitialized, and the IDialogAskPermission callback handed to DialogBox.
 */
class RegistrationFragment : BaseFragment(), TextWatcher, IDialogAskPermission, View.OnClickListener {
    private lateinit var dateOfBirthRow: TableRow
    private lateinit var countryRow: TableRow
    private lateinit var dateOfBirthText: TextView
    private lateinit var countryShortNameText: TextView
    private lateinit var genderText: TextView
    private lateinit var genderLayout: LinearLayout
    private lateinit var emailText: TextView
    private lateinit var emailLayout: LinearLayout
    private lateinit var profileImage: ImageView
    private lateinit var firstNameEdit: EditText
    private lateinit var lastNameEdit: EditText
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var updateLayout: LinearLayout
    private lateinit var takeProfileImage: ImageView
    private lateinit var rotateLeftLayout: LinearLayout
    private lateinit var rotateRightLayout: LinearLayout
    private lateinit var cancelButton: TextView
    private lateinit var acceptButton: TextView
    private lateinit var nextButton: TextView
    private lateinit var byClickNextText: TextView
    private lateinit var privacyPolicyText: TextView
    private lateinit var changeText: TextView
    /**
     * Set by accepting a photo or by a Gravatar URL argument; together with a non-empty imagePath
     * it decides whether a photo path is sent and stored.
     */
    private var hasProfileImage = false
    private var useGallery = false
    private var nextEnabled = false
    /**
     * Guards first-time setup in createContentView; once true, any later call takes the branch
     * that starts WelcomeAddIdCard.
     */
    private var viewInitialized = false
    /**
     * Filename returned by Utils.getFilename after each saveProfileImage call; stays empty until
     * the first save.
     */
    private var imagePath = ""
    private val dateOfBirth = ""
    /**
     * Nullable because it comes from Bundle.getString; it is shown in emailText and used in the
     * email row's content description.
     */
    private var emailAddress: String? = ""
    /**
     * Holds "US" until updateCountry runs on first creation; after that the country picker's
     * result (list index 0) replaces it.
     */
    private var countryCode = "US"

    private val registrationService = AuthRepositoryImpl()
    private val preferences = EncryptedPrefs()

    /**
     * Every view field is lateinit, so this must run before onInitialized or any handler reads
     * them; the view itself must be non-null because of the !!.
     */
    override fun onViewReady(view: View?) {
        dateOfBirthRow = view!!.findViewById(R.id.table_layout)
        countryRow = view.findViewById(R.id.table_layout_country)
        dateOfBirthText = view.findViewById(R.id.date_of_birth_text)
        countryShortNameText = view.findViewById(R.id.country_short_name)
        genderText = view.findViewById(R.id.gender_text)
        genderLayout = view.findViewById(R.id.gender_linear_layout)
        emailLayout = view.findViewById(R.id.email_address_linear)
        emailText = view.findViewById(R.id.email_address_text)
        profileImage = view.findViewById(R.id.profile_image)
        firstNameEdit = view.findViewById(R.id.first_name_text)
        lastNameEdit = view.findViewById(R.id.last_name_text)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        updateLayout = view.findViewById(R.id.layout_update)
        takeProfileImage = view.findViewById(R.id.take_profile)
        rotateLeftLayout = view.findViewById(R.id.linear_rotate_left)
        rotateRightLayout = view.findViewById(R.id.linear_rotate_right)
        cancelButton = view.findViewById(R.id.text_cancel)
        acceptButton = view.findViewById(R.id.text_accept)
        nextButton = view.findViewById(R.id.next_button)
        byClickNextText = view.findViewById(R.id.text_by_click_next)
        privacyPolicyText = view.findViewById(R.id.privacy_policy_text)
        changeText = view.findViewById(R.id.text_change)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater!!.inflate(R.layout.fragment_registration, container, false)
        onViewReady(contentView)
        onInitialized()
        // Setup runs only for a fresh creation. If state is being restored, or the view is created
        // a second time, the fragment instead starts WelcomeAddIdCard through startActivityFinish.
        if (savedInstanceState == null && !viewInitialized) {
            viewInitialized = true
            setActionBarTitle(getString(R.string.register))
            ToggleButtonByDefaultOn().setToggleButtonByDefaultOn(activity, preferences)
            // Runs before the text watchers are attached, so names prefilled from Gravatar by
            // setText do not trigger afterTextChanged.
            loadEmailArgument()
            firstNameEdit.addTextChangedListener(this)
            lastNameEdit.addTextChangedListener(this)
            Utils.setContentDescriptionForHint(activity, firstNameEdit, getString(R.string.first_name), getString(R.string.message_type_from_keyboard))
            Utils.setContentDescriptionForHint(activity, lastNameEdit, getString(R.string.last_name), getString(R.string.message_type_from_keyboard))
            updateCountry(countryShortNameText)
            setupClickableLinks()
            emailLayout.contentDescription = resources.getString(R.string.email_id) + " " + emailAddress
        }
        else {
            Utils.startActivityFinish(activity, WelcomeAddIdCard::class.java, null, true)
        }
        return contentView
    }

    /**
     * Sends every one of these clicks to onClick, which dispatches on the view id.
     */
    override fun onInitialized() {
        dateOfBirthRow.setOnClickListener(this)
        countryRow.setOnClickListener(this)
        genderLayout.setOnClickListener(this)
        profileImage.setOnClickListener(this)
        changeText.setOnClickListener(this)
        rotateLeftLayout.setOnClickListener(this)
        rotateRightLayout.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        acceptButton.setOnClickListener(this)
        takeProfileImage.setOnClickListener(this)
        updateLayout.setOnClickListener(this)
        nextButton.setOnClickListener(this)
    }

    override fun afterTextChanged(s: Editable) {
        // Identity comparison against each field's editableText tells which of the two watched
        // fields changed.
        if (s === firstNameEdit.editableText) {
            firstNameEdit.setBackgroundResource(0)
            val temp = firstNameEdit.text.toString()
            // The trim predicate drops spaces and control characters; for example, "  " trims to
            // length 0, so the Editable is handed to Utils.spaceKeyDisable.
            if (temp.trim { it <= ' ' }.length == 0) Utils.spaceKeyDisable(s, firstNameEdit)
        }
        else if (s === lastNameEdit.editableText) {
            lastNameEdit.setBackgroundResource(0)
            val temp = lastNameEdit.text.toString()
            if (temp.trim { it <= ' ' }.length == 0) Utils.spaceKeyDisable(s, lastNameEdit)
        }
        // The Next state is recomputed after every edit in either field.
        updateNextButtonState()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, mData: Intent?) {
        super.onActivityResult(requestCode, resultCode, mData)
        // 1: gallery, 2: camera (kept in AppState), 18: country selection, 33: email verification
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            // The photo waits in the editor (rotate, cancel, accept) until it is accepted.
            takeProfileImage.setImageBitmap(if (requestCode == 1) mData?.data?.let { uri ->
                requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } else AppState.getInstance()?.profileBitmap)
            // Shows the editor panel holding the rotate, cancel and accept controls over the new
            // photo.
            updateLayout.visibility = View.VISIBLE
        }
        else if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns a string list in which index 0 is stored as the country code
                // and index 3 is shown as the short name; a missing extra throws because of the
                // !!.
                countryCode = mData!!.getStringArrayListExtra("KEY_ARRAY_DATA")!!.get(0)
                val countryShortFrontText = mData.getStringArrayListExtra("KEY_ARRAY_DATA")!!.get(3)
                countryShortNameText.text = countryShortFrontText
            }
        }
        else if (requestCode == 33) {
            // AppState's isVisible flag decides whether a successful verification is handed back
            // through Utils.setResultActivity or closes this screen; a non-OK result does nothing
            // in either case.
            if (AppState.getInstance()!!.isVisible) {
                if (resultCode == Activity.RESULT_OK) Utils.setResultActivity(activity)
            }
            else {
                if (resultCode == Activity.RESULT_OK) {
                    // With one back-stack entry the whole activity finishes; with more, only the
                    // top entry is popped.
                    if ((requireActivity().supportFragmentManager.backStackEntryCount) == 1) {
                        requireActivity().finish()
                    }
                    else {
                        requireFragmentManager().popBackStack()
                    }
                }
            }
        }
    }

    /**
     * The boolean chooses the camera flow (true) here and the gallery flow (false) below.
     */
    override fun onAskPermissionDialogForCamera() {
        AskPermission(requireActivity(), true)
    }

    override fun onAskPermissionDialogForGallery() {
        AskPermission(requireActivity(), false)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.table_layout_country) {
            Utils.hideKeyboardFrom(activity, v)
            Utils.startActivityResult(activity, CountrySelectionList::class.java, 18, true)
        }
        else if (id == R.id.gender_linear_layout) {
            // Only a list selection is used, and it copies the chosen label into genderText; the
            // OK, cancel and input callbacks do nothing.
            DialogBox(activity, requireActivity().resources.getString(R.string.tap_to_pick_gender), Utils.getGenderArray(), object : IDialogBoxListener {
                override fun getListSelectData(index: Int, selectData: String?, selectDataUrl: String?, organization: Organization?) {
                    genderText.text = selectData
                }

                override fun onDialogOkPressed() {}

                override fun getInputData(enterData: CharSequence) {}

                override fun onDialogCancelPressed() {}
            })
        }
        else if (id == R.id.text_change) {
            openImagePicker()
        }
        else if (id == R.id.text_cancel) {
            resetProfileImage()
        }
        else if (id == R.id.linear_rotate_left) {
            // Rotation accumulates in steps of 90; for example, two left taps from 0 give -180.
            // Each tap re-saves the editor image, so imagePath follows the latest state.
            takeProfileImage.rotation = takeProfileImage.rotation - 90
            saveProfileImage(takeProfileImage)
        }
        else if (id == R.id.linear_rotate_right) {
            takeProfileImage.rotation = takeProfileImage.rotation + 90
            saveProfileImage(takeProfileImage)
        }
        else if (id == R.id.text_accept) {
            acceptProfileImage()
        }
        else if (id == R.id.profile_image) DialogBox(activity, this)
        else if (id == R.id.next_button) {
            // Both names must be non-empty after trimming. For example, first "A" with last " "
            // shows the required-fields snackbar instead of submitting.
            val firstNameText = firstNameEdit.text.toString()
            if (firstNameText.trim { it <= ' ' }.length > 0) {
                val lastNameText = lastNameEdit.text.toString()
                if (lastNameText.trim { it <= ' ' }.length > 0) {
                    submitRegistration()
                }
                else {
                    Utils.showSnackBar(coordinatorLayout, getString(R.string.required_all_fields), true)
                }
            }
            else {
                Utils.showSnackBar(coordinatorLayout, getString(R.string.required_all_fields), true)
            }
        }
    }

    /**
     * Builds the user data, gathers app and device details, sends the request, and then saves a
     * local copy whatever the reply turns out to be.
     */
    private fun submitRegistration() {
        try {
            val userAuthenticationData = UserAuthenticationData.UserAuthenticationDataBuilder()
                .setFirstName(firstNameEdit.text.toString())
                .setLastName(lastNameEdit.text.toString())
                .setGender(genderText.text.toString())
                .setDob(dateOfBirth)
                .setCountry(countryCode)
                .build()
            val application = "YOUR_APP_ID"
            val appVersion = Utils.getVersionCodeName(activity, false)
            val appType = getString(R.string.app_type)
            // The token is read from encrypted prefs under AUTH_TOKEN and may be null; it is
            // passed on unchanged.
            val jwt = preferences.getString2(activity, "AUTH_TOKEN")
            val deviceId = DeviceID().getDeviceId(activity)
            val deviceModel = Utils.getDeviceName()

            sendRegistration(activity, application, appVersion, appType, jwt, "register", deviceId, deviceModel, userAuthenticationData, imagePath)

            // Uses the same condition as sendRegistration, so the stored path matches what the
            // request carried.
            if (!hasProfileImage || imagePath.isEmpty()) {
                saveRegisteredData(firstNameEdit.text.toString(), lastNameEdit.text.toString(), genderText.text.toString(), dateOfBirth, countryCode, null)
            }
            else {
                saveRegisteredData(firstNameEdit.text.toString(), lastNameEdit.text.toString(), genderText.text.toString(), dateOfBirth, countryCode, imagePath)
            }
        }
        catch (e: Exception) {
            // Any exception while building or sending is logged at debug level and dropped; if it
            // is thrown before this point, no local copy is saved.
            Timber.d(e)
        }
    }

    private fun sendRegistration(context: Context?, appKey: String, appVersion: String, appType: String, jwt: String?, action: String, deviceId: String, deviceModel: String, userAuthenticationData: UserAuthenticationData, imagePathName: String) {
        // An action equal to "register", ignoring case, records registerEvent, and anything else
        // records loginEvent; the only caller passes "register".
        Analytics.track(if (action.equals("register", ignoreCase = true)) Analytics.registerEvent else Analytics.loginEvent, "status", "attempt")
        // A path is sent only when hasProfileImage is set and a file was saved; otherwise null goes to the service.
        val imagePath = if (hasProfileImage && imagePathName.isNotEmpty()) imagePathName else null
        // Passes this fragment along with the request and reads the region from prefs under
        // CURRENT_REGION; the replies are handled by onAuthenticationEvent and
        // onAuthenticationEventError.
        registrationService.authenticateUserWithPhoto(context, appKey, appVersion, appType, jwt, action, deviceId, "Android", deviceModel, "Android", userAuthenticationData, imagePath, this, preferences.getString2(context, "CURRENT_REGION"))
    }

    /**
     * Builds the "by clicking next … terms … and" sentence with a styled terms link, plus a
     * separate bold privacy-policy line, each opening InfoWebViewFragment when tapped.
     */
    private fun setupClickableLinks() {
        val typeface = ResourcesCompat.getFont(requireActivity(), R.font.opensans_bold)
        val ss = SpannableString(getString(R.string.message_terms))
        // The span only gives the terms text link behaviour without an underline; its onClick is
        // empty, so navigation is done by the TextView's own click listener.
        ss.setSpan(NoUnderlineClickableSpan(), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(resources.getColor(R.color.blueColorLight)), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val opensans_bold = if (typeface != null) CustomTypefaceSpan("roboto_regular.ttf", typeface) else null
        ss.setSpan(opensans_bold, 0, ss.length, 0)

        byClickNextText.append(getString(R.string.by_clicking_next_terms))
        byClickNextText.append(" ")
        byClickNextText.append(ss)
        byClickNextText.append(" ")
        byClickNextText.append(getString(R.string.and_text))
        byClickNextText.movementMethod = LinkMovementMethod.getInstance()
        byClickNextText.setOnClickListener(View.OnClickListener {
            byClickNextText.isEnabled = false
            // Disabling the view for 1000 ms stops rapid taps from stacking several info
            // fragments; the no-argument Handler posts to the current thread's looper.
            Handler().postDelayed({ byClickNextText.isEnabled = true }, 1000L)
            showInfoFragment(InfoWebViewFragment(), InfoWebViewFragment.INFO_WEB_VIEW_TAG, Bundle(), resources.getString(R.string.terms_and_conditions_not_amp))
        })

        val ssPrivacy = SpannableString(getString(R.string.privacy_policy))
        ssPrivacy.setSpan(ForegroundColorSpan(resources.getColor(R.color.blueColorLight)), 0, ssPrivacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, ssPrivacy.length, 0)
        ssPrivacy.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, ssPrivacy.length, 0)
        privacyPolicyText.append(ssPrivacy)
        privacyPolicyText.movementMethod = LinkMovementMethod.getInstance()
        privacyPolicyText.setOnClickListener(View.OnClickListener {
            privacyPolicyText.isEnabled = false
            Handler().postDelayed({ privacyPolicyText.isEnabled = true }, 1000L)
            showInfoFragment(InfoWebViewFragment(), InfoWebViewFragment.INFO_WEB_VIEW_TAG, Bundle(), resources.getString(R.string.privacy_policy))
        })
    }

    /**
     * A ClickableSpan that keeps the link colour set by its parent's drawing but removes the
     * underline, and does nothing when clicked.
     */
    private class NoUnderlineClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {}
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Does nothing without arguments; otherwise it shows the passed email and then applies the
     * Gravatar name and image.
     */
    private fun loadEmailArgument() {
        if (arguments != null) {
            emailAddress = requireArguments().getString("EMAIL_ID_REGISTRATION")
            emailText.text = emailAddress
            applyGravatarData()
        }
    }

    private fun applyGravatarData() {
        try {
            if (requireArguments().getString("GRAVATAR_NAME_REGISTRATION") != null) {
                val temp = requireArguments().getString("GRAVATAR_NAME_REGISTRATION")
                // The name is split on single spaces. For example, "A B C" gives first "A" and
                // last "B", and "C" is dropped; a name with no space goes entirely into the first
                // name.
                if (temp!!.contains(" ")) {
                    val name = temp.split(" ".toRegex()).toTypedArray()
                    firstNameEdit.setText(name[0])
                    lastNameEdit.setText(name[1])
                }
                else {
                    firstNameEdit.setText(temp)
                }
            }
            if (requireArguments().getString("GRAVATAR_IMAGE_URL_REGISTRATION") != null) {
                // Posting defers the load until after layout, so loadProfileImage reads
                // profileImage's real height and width.
                profileImage.post { loadProfileImage() }
                // Keeps the URL in encrypted prefs under the same key used for the argument.
                preferences.putString2(activity, "GRAVATAR_IMAGE_URL_REGISTRATION", requireArguments().getString("GRAVATAR_IMAGE_URL_REGISTRATION"))
                // A Gravatar image counts as a profile image, so its path slot is filled on
                // submit once an image file has been saved.
                hasProfileImage = true
            }
        }
        catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Loads the Gravatar URL into profileImage at the view's current size, showing
     * profile_placeholder as the placeholder.
     */
    private fun loadProfileImage() {
        ImageLoader.getInstance().loadImage(requireArguments().getString("GRAVATAR_IMAGE_URL_REGISTRATION"), profileImage, profileImage.height, profileImage.width, R.drawable.profile_placeholder)
    }

    /**
     * Discards the photo in the editor and closes the panel, leaving profileImage as it was.
     */
    private fun resetProfileImage() {
        takeProfileImage.setImageBitmap(null)
        // 360 degrees displays the same as 0, clearing any rotation left from the editor.
        takeProfileImage.rotation = 360f
        updateLayout.visibility = View.GONE
        setActionBarTitle(getString(R.string.register))
        // If a profile image is already in place, re-saving profileImage resets imagePath to a
        // file taken from it rather than from the discarded editor image.
        if (hasProfileImage) saveProfileImage(profileImage)
    }

    /**
     * Reads the button's alpha: at exactly 0.5 the spoken description is prefixed with the
     * "disabled" string.
     */
    private fun updateNextButtonDescription() {
        var nextText = ""
        if (nextButton.alpha == 0.5f) {
            nextText = resources.getString(R.string.disabled) + " " + resources.getString(R.string.next_button)
        }
        else {
            nextText = resources.getString(R.string.next_button)
        }
        nextButton.contentDescription = nextText
    }

    /**
     * Shows the full country name from Utils and sets countryCode to the matching short name.
     */
    private fun updateCountry(textCountry: TextView?) {
        textCountry!!.text = Utils.getCountryFullName(activity)
        countryCode = Utils.getCountryShortName(activity)
    }

    /**
     * Stores the values as a list in a fixed order: first name, last name, gender, date of birth,
     * country, image path. Any reader of REGISTERED_DATA depends on that order, and index 5 may be
     * null.
     */
    private fun saveRegisteredData(firstName: String, lastName: String, gender: String, dateOfBirth: String, country: String, imagePath: String?) {
        val my_registed_data = ArrayList<String?>()
        my_registed_data.add(firstName)
        my_registed_data.add(lastName)
        my_registed_data.add(gender)
        my_registed_data.add(dateOfBirth)
        my_registed_data.add(country)
        my_registed_data.add(imagePath)
        preferences.putList(activity, "REGISTERED_DATA", my_registed_data)
    }

    /**
     * Refreshes the Next button's spoken description and records the requested state in
     * nextEnabled.
     */
    private fun setNextEnabled(enabled: Boolean) {
        updateNextButtonDescription()
        nextEnabled = enabled
    }

    /**
     * Adds the fragment on top of R.id.container, so the current one stays underneath. The
     * back-stack entry under tag lets Back remove it, and info is passed to it under INFO_KEY.
     */
    private fun showInfoFragment(fragment: Fragment, tag: String, args: Bundle, info: String) {
        val fragmentManager = requireActivity().supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        args.putString("INFO_KEY", info)
        fragment.arguments = args
        ft.addToBackStack(tag)
        ft.add(R.id.container, fragment)
        ft.commit()
    }

    /**
     * Saving must come first because it sets imagePath, which is then decoded from file into
     * profileImage.
     */
    private fun acceptProfileImage() {
        hasProfileImage = true
        setActionBarTitle(getString(R.string.register))
        saveProfileImage(takeProfileImage)
        profileImage.setImageBitmap(BitmapFactory.decodeFile(File(imagePath).absolutePath))
        updateLayout.visibility = View.GONE
        // Recomputes the Next state now that the photo has been accepted.
        updateNextButtonState()
    }

    /**
     * Opens the gallery with request code 1 when useGallery is set, and otherwise opens the camera
     * overlay with request code 2.
     */
    private fun openImagePicker() {
        if (useGallery) Utils.galleryOpen(activity, 1)
        else Utils.startActivityResult(activity, CameraOverlayActivity::class.java, 2, true)
    }

    /**
     * Ensures the folder exists, saves the bitmap taken from the given ImageView, and then reads
     * back the filename into imagePath.
     */
    private fun saveProfileImage(profileImage2: ImageView) {
        Utils.createFolder(activity)
        // The file the registration sends (imagePath).
        Utils.saveImage(activity, Utils.getImageBitmapFromImageView(profileImage2))
        imagePath = Utils.getFilename(activity)
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar, since every access
     * uses !!; the title is set in bold with the up arrow enabled.
     */
    private fun setActionBarTitle(title: String) {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)
        val s = SpannableString(title)
        s.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val actionBar = (activity as AppCompatActivity?)?.supportActionBar
        actionBar!!.title = s
    }

    /**
     * Checks raw lengths without trimming. For example, a first name of " " counts as present here
     * but still fails the trimmed check in onClick.
     */
    private fun updateNextButtonState() {
        if (firstNameEdit.text.toString().length != 0 && lastNameEdit.text.toString().length != 0) {
            setNextEnabled(true)
        }
        else {
            setNextEnabled(false)
        }
    }

    /**
     * Acts only when the status equals "success", ignoring case: it stores the email under
     * EMAIL_ID and opens code verification. Any other status is ignored.
     */
    @Subscribe
    fun onAuthenticationEvent(authenticateEmailResponseEvent: AuthenticateResultHolder) {
        val passwordResponse = authenticateEmailResponseEvent.authenticateResponse
        if (passwordResponse.status.equals("success", ignoreCase = true)) {
            preferences.putString2(activity, "EMAIL_ID", emailText.text.toString())
            val bundle = Bundle()
            val otpTimeStamp = passwordResponse.otpTimeStamp
            // The OTP timestamp and sign-in type are added only when the timestamp is non-null and
            // non-empty; otherwise the bundle is sent empty.
            if (otpTimeStamp != null) {
                if (otpTimeStamp.isNotEmpty()) {
                    bundle.putString("OTP_TIME_STAMP", passwordResponse.otpTimeStamp)
                    bundle.putString("SIGN_IN_TYPE", SignInType.REGISTER.type)
                }
            }
            // Request code 33 routes the verification result to the matching branch in
            // onActivityResult, and the CLASS_TAG extra names this fragment to the started
            // activity.
            Utils.startActivityResult(activity, EmailVerifyCodeActivity::class.java, bundle, "CLASS_TAG", "RegistrationFragment", 33, true)
        }
    }

    /**
     * Turns the event's token and email fields into a message through ErrorCodeJson and shows it
     * in a snackbar.
     */
    @Subscribe
    fun onAuthenticationEventError(authenticateEmailErrorEvent: LoginParams) {
        Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, authenticateEmailErrorEvent.token, authenticateEmailErrorEvent.email), true)
    }

    companion object
}
