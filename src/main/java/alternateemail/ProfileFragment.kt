/*
 * Shows and edits the signed-in user's account profile: name, photo, primary and alternate emails,
 * phone, address, gender, date of birth and country. Stored values are read from EncryptedPrefs
 * and the DatabaseHelperDashBoardInfo helper on an IO coroutine and pushed into the views by
 * populateFields. Edits are gathered into a UserProfileBody and sent through
 * ProfileUpdateInteractor; the @Subscribe handlers for the success and error events save the
 * returned data and repopulate the same views. Photos come back from gallery or camera activities
 * by request code, are previewed in a separate editor that can rotate them, and join an update
 * only once accepted. Removing an alternate email runs a chain of steps: confirm dialog,
 * checkUser, integrity-token request, unlink call, then an OTP activity whose result drops the
 * address from prefs, database and the list; fields such as selectedEmail, photoPath, imageChanged
 * and photoRemoved carry state from one step to a later one.
 */
package alternateemail

import app.adapters.ButtonListAdapter
import analytics.Analytics
import analytics.AnalyticsHelper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.camera.overlay.CameraOverlayActivity
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.Id123Application
import com.login.CheckUserSuccessEvent
import com.login.ErrorResponseEvent
import com.login.LoginPresenter
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.cytalor.model.submodel.UserProfileBody
import com.utilities.AccessibilityRolesEnum
import com.utilities.ActionEnum
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.CountryInfoJson
import com.utilities.DateFormats
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogAskPermission
import com.utilities.IDialogBoxListener
import com.utilities.IDialogRemoveProfilePhoto
import com.utilities.SignInType
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.imageloader.cache.ImageLoader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.prefs.EncryptedPrefs
import app.profile.ProfileErrorEvent
import app.profile.ProfileSuccessEvent
import app.profile.ProfileUpdateInteractor
import app.login.region.RegionSwitchMenuFragment
import app.resources2.ColorIds
import app.resources2.DrawableIds
import res.LayoutIds
import res.MenuIds
import app.resources2.StringIds
import res.ViewIds
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import app.settings.AddPhoneFragment
import app.settings.ChangeEmailFragment
import app.settings.InfoWebViewFragment
import timber.log.Timber
import com.squareup.otto.Subscribe
import app.ui.BaseFragment
import app.ui.EditPhoneFragment

class ProfileFragment : BaseFragment(), TextWatcher, IDialogAskPermission, View.OnClickListener,
    IDialogRemoveProfilePhoto, ButtonListAdapter.ButtonListListener, PlayIntegrityToken.SessionTokenListener {

    companion object {
        @JvmField
        var TAG = "ProfileFragment"
    }

    /**
     * All lateinit view fields below are bound in onViewReady; reading any of them before
     * createContentView has called it throws UninitializedPropertyAccessException.
     */
    private lateinit var firstNameEdit: EditText
    private lateinit var lastNameEdit: EditText
    private lateinit var editEmailRow: TableRow
    private lateinit var editPhoneRow: TableRow
    private lateinit var userEmailText: TextView
    private lateinit var userPhoneText: TextView
    private lateinit var fullNameText: TextView
    private lateinit var genderText: TextView
    private lateinit var genderLayout: LinearLayout
    private lateinit var dobText: TextView
    private lateinit var countryNameText: TextView
    private val dob = ""
    private lateinit var profileImageView: ImageView
    /**
     * These nine lateinit fields, appName through value, are assigned only in startEmailOtpFlow
     * and read only in onTokenReady, so the integrity-token callback must follow that call; the
     * same names in other methods are locals or parameters that shadow them.
     */
    private lateinit var appName: String
    private lateinit var appVersion: String
    private lateinit var appType: String
    private lateinit var authToken: String
    private lateinit var action: ActionEnum
    private lateinit var deviceId: String
    private lateinit var userToken: String
    private lateinit var deviceToken: String
    private lateinit var value: String
    private lateinit var addressRow: TableRow
    private lateinit var addressCompleteLayout: LinearLayout
    private lateinit var countryRow: TableRow
    /**
     * Country code sent in update bodies; onCountryResult replaces it with index 0 of the picker
     * result, and populateFields replaces it with the stored user_country_code, which can be null.
     */
    private var countryCode: String? = "US"
    private var countryName = "US"
    /**
     * True while the address block is hidden; toggleAddressSection flips it and derives
     * visibility, alpha and arrow angle from the new value.
     */
    private var addressCollapsed: Boolean = true
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var takeProfileImageView: ImageView
    private lateinit var rotateLeftLayout: LinearLayout
    private lateinit var rotateRightLayout: LinearLayout
    private lateinit var cancelButton: TextView
    private lateinit var acceptButton: TextView
    private lateinit var profileDataText: TextView
    private lateinit var changeButton: TextView
    /**
     * Set when a picked photo is accepted. An empty path sends an empty photo name, and
     * imageChanged decides whether the path is passed as a new photo.
     */
    private var photoPath = ""
    /**
     * Remembers which source produced the last picked photo: text_change reopens that same source,
     * and a successful picture update logs it as picture_source library or camera.
     */
    private var pickedFromGallery = false
    private lateinit var updateButton: TextView
    private lateinit var updateLayout: LinearLayout
    private lateinit var streetEdit: EditText
    private lateinit var townCityEdit: EditText
    private lateinit var zipCodeEdit: EditText
    private lateinit var stateEdit: EditText
    private lateinit var arrowSignView: ImageView
    private lateinit var arrowIconView: ImageView
    private lateinit var emailArrowView: ImageView
    /**
     * Each of these four flags becomes true once its address field, while focused, holds non-blank
     * text that differs, ignoring case, from the value stored in the database; trimAndCheckText
     * sets them.
     */
    private var streetFocused = false
    private var cityFocused = false
    private var zipCodeFocused = false
    private var stateFocused = false
    private lateinit var scrollView: ScrollView
    private lateinit var lockIconView: ImageView
    /**
     * Set by acceptPhoto and cleared by enterEditMode; submitProfileUpdate passes photoPath as a
     * new photo only while this is true.
     */
    private var imageChanged = false
    private var profileUpdated = false
    /**
     * Set by doRemoveProfilePhoto; the next populateFields call that skips the local photo branch
     * clears it, deletes the saved image folder and shows the default avatar.
     */
    private var photoRemoved = false
    /**
     * Set by the update button so that handleProfileResponse shows the server's message only for
     * that path, then resets it; the save menu item leaves it false.
     */
    private var updateClicked = false
    /**
     * Captured in onCreateOptionsMenu; enterEditMode dereferences it with !!, so the menu must
     * exist before a photo edit is cancelled.
     */
    private var menu: Menu? = null
    private lateinit var nameLayout: LinearLayout
    private lateinit var fullNameRow: TableRow
    private lateinit var fullNameBottomView: View
    private lateinit var cameraIconView: ImageView
    /**
     * Network helpers for checkUser, profile updates and alternate-email unlinking; each call
     * receives this fragment as its listener.
     */
    private var loginHelper = LoginPresenter()
    private var profileUpdater = ProfileUpdateInteractor()
    private var integrityHelper = DeviceSessionClient()
    private var profileBody: UserProfileBody? = null
    private var databaseHelper: DatabaseHelperDashBoardInfo? = null
    /**
     * These three maps are reused across events: analyticsData for name-update failures,
     * analyticsDataFailure for picture failures and analyticsDataPicture for picture successes;
     * each logging path overwrites the status and cause keys before sending.
     */
    private val analyticsData: HashMap<String, String> = HashMap()
    private val analyticsDataFailure: HashMap<String, String> = HashMap()
    private val analyticsDataPicture: HashMap<String, String> = HashMap()
    private lateinit var additionalEmailRecycler: RecyclerView
    private lateinit var emailAdapter: ButtonListAdapter
    /**
     * Rows of the email RecyclerView: the primary email first, then the alternates, all
     * lower-cased without duplicates, then a LAST_LIST_ITEM entry; onItemRemoved depends on that
     * first and last position.
     */
    private var emailList: MutableList<String>? = null
    private lateinit var deleteAccountText: TextView
    private var prefs: EncryptedPrefs? = null
    /**
     * Email tapped in the list; it is carried through the whole removal chain (dialog text,
     * checkUser, OTP bundle, and the final removal in onAlternateEmailResult).
     */
    private var selectedEmail: String? = null
    private lateinit var toolbar: Toolbar

    /**
     * Binds every view field, sets accessibility labels, underlines the delete-account text and
     * seeds the name fields; a null view returns with nothing bound. createContentView creates
     * prefs before calling this, and the name coroutine below reads it.
     */
    override fun onViewReady(view: View?) {
        if (view == null) return
        val context = requireContext()
        // The toolbar comes from the host activity's layout, not from this fragment's view.
        toolbar = requireActivity().findViewById(ViewIds.toolbar)
        firstNameEdit = view.findViewById(ViewIds.first_name_text)
        lastNameEdit = view.findViewById(ViewIds.last_name_text)
        editEmailRow = view.findViewById(ViewIds.table_layout_edit_email)
        editPhoneRow = view.findViewById(ViewIds.table_layout_edit_phone)
        genderLayout = view.findViewById(ViewIds.gender_linear_layout)
        addressRow = view.findViewById(ViewIds.address_table_layout)
        addressCompleteLayout = view.findViewById(ViewIds.address_complete_layout)
        countryRow = view.findViewById(ViewIds.table_layout_country)
        userEmailText = view.findViewById(ViewIds.user_email)
        userPhoneText = view.findViewById(ViewIds.user_phone)
        profileImageView = view.findViewById(ViewIds.profile_image)
        genderText = view.findViewById(ViewIds.gender_text)
        dobText = view.findViewById(ViewIds.date_of_birth_text)
        countryNameText = view.findViewById(ViewIds.country_name)
        coordinatorLayout = view.findViewById(ViewIds.coordinatorLayout)
        takeProfileImageView = view.findViewById(ViewIds.take_profile)
        rotateLeftLayout = view.findViewById(ViewIds.linear_rotate_left)
        rotateRightLayout = view.findViewById(ViewIds.linear_rotate_right)
        cancelButton = view.findViewById(ViewIds.text_cancel)
        acceptButton = view.findViewById(ViewIds.text_accept)
        profileDataText = view.findViewById(ViewIds.tv_profile_data)
        changeButton = view.findViewById(ViewIds.text_change)
        updateButton = view.findViewById(ViewIds.update_button)
        updateLayout = view.findViewById(ViewIds.layout_update)
        streetEdit = view.findViewById(ViewIds.street_text)
        townCityEdit = view.findViewById(ViewIds.town_city_text)
        zipCodeEdit = view.findViewById(ViewIds.zip_code_text)
        stateEdit = view.findViewById(ViewIds.state_text)
        arrowSignView = view.findViewById(ViewIds.arrow_sign)
        arrowIconView = view.findViewById(ViewIds.arrow_icon)
        emailArrowView = view.findViewById(ViewIds.img_email_arrow_icon)
        scrollView = view.findViewById(ViewIds.scroll_view_profile)
        lockIconView = view.findViewById(ViewIds.icon_lock)
        nameLayout = view.findViewById(ViewIds.linear_name)
        fullNameBottomView = view.findViewById(ViewIds.full_name_bottom_view)
        fullNameText = view.findViewById(ViewIds.full_name_text)
        fullNameRow = view.findViewById(ViewIds.full_name_table_layout)
        cameraIconView = view.findViewById(ViewIds.icon_camera)
        additionalEmailRecycler = view.findViewById(ViewIds.rv_additional_email_address)
        deleteAccountText = view.findViewById(ViewIds.tv_delete_account)

        // Each label is the field name concatenated with a role description string and handed over
        // as one string.
        Utils.delegateAccessibility(
            editPhoneRow,
            getString(StringIds.accessibility_edit_phone_number) + getString(StringIds.accessibility_button_description)
        )
        Utils.delegateAccessibility(
            countryRow,
            getString(StringIds.accessibility_country_region) + getString(StringIds.accessibility_button_description)
        )
        Utils.delegateAccessibility(
            profileImageView,
            getString(StringIds.accessibility_profile_photo) + getString(StringIds.accessibility_form_entry_description)
        )
        // The full-name row starts labelled as collapsed; toggleNameSection replaces this label on
        // each toggle.
        Utils.delegateAccessibility(
            fullNameRow, getString(StringIds.accessibility_full_name)
                    + getString(StringIds.collapsed)
        )

        val spanString = SpannableString(getString(StringIds.delete_app_account))
        // The underline covers the whole text, from index 0 to its length.
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
        deleteAccountText.text = spanString

        // A fresh empty list; populateEmailList and onAlternateEmailResult refill this same
        // instance in place, so each adapter built over it sees the current rows.
        emailList = ArrayList()
        additionalEmailRecycler.layoutManager = LinearLayoutManager(context)

        // Launched in the fragment's lifecycleScope, so it resumes on the main thread and is
        // cancelled with the fragment; only the prefs read runs on IO.
        lifecycleScope.launch {
            val fullName = withContext(Dispatchers.IO) {
                prefs?.getString2(context, "USER_FULL_NAME") ?: ""
            }
            fullNameText.text = fullName
            // Splits on single spaces: the first word goes to the first-name field and the rest,
            // rejoined with spaces, to the last name; for example 'Ana Maria Lopez' gives 'Ana'
            // and 'Maria Lopez', and an empty name leaves both fields empty.
            val names = fullName.split(" ")
            firstNameEdit.setText(names.firstOrNull() ?: "")
            lastNameEdit.setText(names.drop(1).joinToString(" "))
        }
    }

    /**
     * Inflates the layout and wires it up; returns null when there is no inflater. Order matters:
     * prefs and the database helper must exist before onViewReady starts its prefs read, and every
     * setter after it needs the views that onViewReady binds. Profile data is then loaded on IO
     * while the view is returned at once.
     */
    override fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater?.inflate(LayoutIds.fragment_profile, parent, false)
        view ?: return null
        prefs = EncryptedPrefs()
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)
        onViewReady(view)
        setToolbarTitle(getString(StringIds.my_account))
        setDeleteAccountAccessibility()
        setFocusListeners()
        setContentDescriptions()
        // Requesting the options menu here lets onCreateOptionsMenu capture the menu that
        // enterEditMode needs.
        setHasOptionsMenu(true)
        addTextWatchers()
        // updateEmailSection toggles the list, so the RecyclerView's starting visibility from the
        // layout decides whether this first call shows it or hides it.
        updateEmailSection()
        setClickListeners()

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadProfileDataSuspend()
            }
        }
        return view
    }

    /**
     * Creates and initialises prefs when needed so every result handler below can read it; an
     * initialisation exception is only logged and dispatch still goes on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (prefs == null) prefs = EncryptedPrefs()
        try {
            prefs?.initPreferences(context)
        } catch (e: Exception) {
            Timber.tag(TAG).d("Exception during sharedPreferenceData initialization: %s", e.message)
        }
        // 1: gallery, 2: camera, 18: country picker, 33: alternate email verification
        when (requestCode) {
            1, 2 -> onPhotoResult(requestCode == 1, resultCode, data)
            18 -> onCountryResult(resultCode, data)
            33 -> onAlternateEmailResult(resultCode, data)
            else -> {}
        }
    }

    /**
     * Discards the photo in the editor: clears the preview, resets its rotation (360 degrees is
     * the same as none), forgets any accepted image, hides the accept and rotate panel and the
     * save action, and restores the edit_profile title. Runs on cancel.
     */
    private fun enterEditMode() {
        takeProfileImageView.setImageBitmap(null)
        takeProfileImageView.rotation = 360f
        imageChanged = false
        scrollView.visibility = View.VISIBLE
        updateLayout.visibility = View.GONE
        setHasOptionsMenu(true)
        menu!!.findItem(ViewIds.save).setVisible(false)
        setToolbarTitle(requireActivity().resources.getString(StringIds.edit_profile))
    }

    /**
     * Shows the picked (gallery) or taken (camera, kept in AppState) photo in the editor; accept
     * makes it the photo the next update uploads.
     */
    private fun onPhotoResult(fromGallery: Boolean, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves the editor, the flags and the preview untouched.
        if (resultCode != Activity.RESULT_OK) return
        pickedFromGallery = fromGallery
        // Gallery results are decoded from the content URI stream; a missing URI or an unreadable
        // stream yields null and an empty preview. Camera results use the bitmap held in AppState.
        val bitmap = if (fromGallery) data?.data?.let { uri ->
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } else AppState.getInstance()?.profileBitmap
        takeProfileImageView.setImageBitmap(bitmap)
        updateLayout.visibility = View.VISIBLE
    }

    /**
     * Commits the edited preview: writes its bitmap through Utils.saveImage, records the path from
     * Utils.getFilename, marks imageChanged so the next update uploads it, and copies the preview
     * onto the profile image.
     */
    private fun acceptPhoto() {
        saveProfileImage(takeProfileImageView)
        photoPath = Utils.getFilename(activity)
        imageChanged = true
        profileImageView.setImageBitmap(Utils.getImageBitmapFromImageView(takeProfileImageView))
        updateLayout.visibility = View.GONE
    }

    /**
     * Reads the picker's string list: index 0 is used as the country code and index 3 as the
     * display name. A shorter list gives empty strings rather than an exception, and a missing
     * list or a non-OK result keeps the old values.
     */
    private fun onCountryResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val subjectList = data.getStringArrayListExtra("KEY_ARRAY_DATA")
            if (subjectList != null) {
                countryName = subjectList.getOrNull(3) ?: ""
                countryCode = subjectList.getOrNull(0) ?: ""
                countryNameText.text = countryName
            }
        }
    }

    /**
     * Handles the verification result that completes removal of selectedEmail: drops it from the
     * stored alternates, deletes its SSO token, rewrites the user row with the shorter list and
     * the existing photo bytes, saves the list back to prefs, logs success and rebuilds the email
     * rows.
     */
    private fun onAlternateEmailResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val emailSet = prefs?.getStringList("ALTERNATE_EMAILS") ?: ArrayList()
            try {
                // Removal matches the exact selectedEmail string; a null selection removes
                // nothing.
                emailSet.remove(selectedEmail)
                databaseHelper?.deleteSsoToken(selectedEmail)
                // With no user info in the database this return leaves the whole method, so prefs,
                // analytics and the list are not updated.
                val userInfo = databaseHelper?.getUserInfo(prefs) ?: return
                userInfo.alternateEmailsList = emailSet
                databaseHelper?.let { db ->
                    val photoData = db.getUserImageByteArray("user_photo_byte_array")
                    db.insertUserInfo(
                        userInfo,
                        photoData,
                        prefs?.getString2(activity, "DEFAULT_REGION")
                    )
                }
            } catch (e: Exception) {
                // Database failures are only logged; the prefs write below still stores the
                // shortened list.
                Timber.tag(TAG).d("Exception: %s", e.message)
            }
            // Stored with the application context, as a copy of emailSet.
            prefs?.putList(
                Id123Application.getInstance()?.applicationContext,
                "ALTERNATE_EMAILS",
                ArrayList(emailSet)
            )

            Analytics.logEvent(Analytics.EVENT_REMOVE_ALTERNATE_EMAIL, "status", "success")

            emailList?.let { list ->
                list.clear()
                // Same merge as populateEmailList: the primary email from prefs first, then the
                // alternates, lower-cased, with duplicates dropped in insertion order; for example
                // primary 'Ab' with alternates ['ab', 'Cd'] gives ['ab', 'cd', LAST_LIST_ITEM].
                val combinedSet = LinkedHashSet<String>()
                prefs?.getString2(activity, "EMAIL_ID")?.let {
                    combinedSet.add(it.lowercase())
                }
                emailSet.map { it.lowercase() }.forEach {
                    combinedSet.add(it)
                }
                list.addAll(combinedSet)
                list.add("LAST_LIST_ITEM")
            }

            // A new adapter is attached instead of notifying the old one, so the RecyclerView
            // redraws from the rebuilt list.
            emailAdapter = ButtonListAdapter(requireContext(), emailList, this)
            additionalEmailRecycler.adapter = emailAdapter
            // The snackbar appears only when the verification activity returned a message extra.
            data?.getStringExtra("VERYFY_OTP_SUCCESS_MSG")?.let {
                Utils.showSnackBar(coordinatorLayout, it, false)
            }
        }
    }

    /**
     * Meant to run off the main thread (from createContentView's IO coroutine or through
     * DashboardRefresher). Looks up the default region's name, clears the not-registered and
     * PIN-not-set flags, builds the 'registered in' text, then switches to Main to show it and
     * fill every field from prefs and the database with isAPICall false, so cached photo bytes are
     * preferred. Any exception, including a null prefs at the !!, is logged and leaves the fields
     * unchanged.
     */
    private suspend fun loadProfileDataSuspend() {
        try {
            val defaultRegion = prefs?.getString2(activity, "DEFAULT_REGION")
            val region = databaseHelper?.getRegion(defaultRegion)
            val regionName = region?.name ?: ""
            prefs?.putBoolean2(activity, "IS_NOT_REGISTERED", false)
            prefs?.putBoolean2(activity, "IS_PIN_NOT_SET", false)
            val fullText = getString(StringIds.this_account_registered_in, regionName)
            val spannable = SpannableString(fullText)
            // Bold covers the first occurrence of the region name; for example a 6-character name
            // found at index 30 is bolded over 30 to 36. An empty name gives an empty span at
            // index 0.
            val start = fullText.indexOf(regionName)
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                start + regionName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            withContext(Dispatchers.Main) {
                profileDataText.text = spannable
                val db = databaseHelper
                populateFields(
                    prefs?.getString2(activity, "USER_PROFILE_PHOTO"),
                    prefs?.getString2(activity, "USER_FULL_NAME"),
                    prefs?.getString2(activity, "USER_FIRST_NAME"),
                    prefs?.getString2(activity, "USER_LAST_NAME"),
                    prefs?.getString2(activity, "EMAIL_ID") ?: "",
                    prefs?.getString2(activity, "PHONE_NUMBER"),
                    db?.getUserInfo("user_street"),
                    db?.getUserInfo("user_city"),
                    db?.getUserInfo("user_zip"),
                    db?.getUserInfo("user_state"),
                    db?.getUserInfo("user_gender"),
                    db?.getUserInfo("user_dob"),
                    prefs?.getString2(activity, "COUNTRY_NAME"),
                    prefs?.getString2(activity, "COUNTRY_ALPHABETIC_CODE"),
                    false,
                    prefs!!.getStringList("ALTERNATE_EMAILS")
                )
            }
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex, "Error loading profile data")
        }
    }

    /**
     * One place that pushes profile values into the views, used for the local load (isAPICall
     * false) and for a server response (true). Null or blank values fall back to prompt strings or
     * empty text. The countryCode field is then overwritten from the database, not from the
     * countryCode parameter, which only feeds the phone prefix; the method ends by calling
     * Utils.startService.
     */
    private fun populateFields(
        photoUrl: String?,
        fullName: String?,
        firstName: String?,
        lastName: String?,
        email: String,
        phoneNumber: String?,
        street: String?,
        city: String?,
        zip: String?,
        state: String?,
        gender: String?,
        dob: String?,
        country: String?,
        countryCode: String?,
        isAPICall: Boolean,
        alternateEmails: ArrayList<String>?
    ) {
        loadProfileImage(photoUrl, isAPICall)
        setFullName(fullName, firstName, lastName)
        populateEmailList(email, alternateEmails)
        setPhoneText(phoneNumber, countryCode)

        streetEdit.setText(street ?: "")
        townCityEdit.setText(city ?: "")
        zipCodeEdit.setText(zip ?: "")
        stateEdit.setText(state ?: "")
        // 'Non-conforming' in any case is normalised to 'Non-Conforming'; blank becomes the
        // select_gender prompt, which submitProfileUpdate turns back into an empty value.
        val genderSet = when {
            gender.equals("Non-conforming", ignoreCase = true) -> "Non-Conforming"
            gender.isNullOrBlank() -> getString(StringIds.select_gender)
            else -> gender
        }

        genderText.text = genderSet
        val formattedDob = DateFormats().convertDateFormat(dob)
        dobText.text = formattedDob
        // A blank or null country shows the select_country prompt.
        val countryText = country?.takeIf { it.isNotBlank() } ?: getString(StringIds.select_country)
        countryNameText.text = countryText
        // The explicit this. is needed because the countryCode parameter shadows the field.
        this.countryCode = databaseHelper?.getUserInfo("user_country_code")

        Utils.startService(activity)
    }

    /**
     * For a local load with a photo URL, shows the cached photo bytes from the database, or else
     * loads the URL. For server responses or a null URL it acts only when a removal is pending: it
     * clears photoRemoved, deletes the saved image folder and shows the default avatar; otherwise
     * the current image, such as one just accepted, stays as it is.
     */
    private fun loadProfileImage(photoUrl: String?, isAPICall: Boolean) {
        profileImageView.rotation = 360f
        if (photoUrl != null && !isAPICall) {
            val imageArray = databaseHelper?.getUserImageByteArray("user_photo_byte_array")
            if (imageArray != null) {
                profileImageView.setImageBitmap(Utils.getImage(imageArray))
            } else {
                // Posted so that the loader reads the view's laid-out height and width rather than
                // zeros.
                profileImageView.post { showProfileImage(photoUrl) }
            }
        } else if (photoRemoved) {
            photoRemoved = false
            Utils.deleteFolder(activity)
            profileImageView.setImageResource(DrawableIds.circle_user_primary)
        }
    }

    private fun showProfileImage(photoUrl: String) {
        ImageLoader.getInstance().loadImage(
            photoUrl,
            profileImageView,
            profileImageView.height,
            profileImageView.width,
            0
        )
    }

    /**
     * Prefers a non-blank full name; otherwise it joins first and last name with a space and
     * trims, so a last name 'Lopez' alone gives 'Lopez'; with all three blank it shows the
     * full_name prompt.
     */
    private fun setFullName(fullName: String?, firstName: String?, lastName: String?) {
        val displayName = when {
            !fullName.isNullOrBlank() -> fullName
            !firstName.isNullOrBlank() || !lastName.isNullOrBlank() ->
                "${firstName.orEmpty()} ${lastName.orEmpty()}".trim()

            else -> getString(StringIds.full_name)
        }
        fullNameText.text = displayName
    }

    /**
     * Shows the primary email lower-cased and rebuilds the shared emailList in place: primary
     * first, then the alternates, duplicates removed case-insensitively, then the LAST_LIST_ITEM
     * entry; for example primary 'Ab' with alternates ['ab', 'Cd'] gives ['ab', 'cd',
     * LAST_LIST_ITEM].
     */
    private fun populateEmailList(primaryEmail: String, altEmails: List<String>?) {
        userEmailText.text = primaryEmail.lowercase()
        emailList?.let { list ->
            list.clear()
            val combinedSet = LinkedHashSet<String>()
            combinedSet.add(primaryEmail.lowercase())
            if (altEmails != null) {
                altEmails.map { it.lowercase() }.forEach {
                    combinedSet.add(it)
                }
            }
            list.addAll(combinedSet)
            list.add("LAST_LIST_ITEM")
        }
        emailAdapter = ButtonListAdapter(requireContext(), emailList, this)
        additionalEmailRecycler.adapter = emailAdapter
    }

    /**
     * Blank, null, or the literal text 'null' or 'false' in any case counts as no phone and shows
     * the enter_phone_number prompt; otherwise the number gets the country's short phone code and
     * a space in front. The phone-row click later compares the shown text against this prompt.
     */
    private fun setPhoneText(phone: String?, countryCode: String?) {
        userPhoneText.text = if (!phone.isNullOrBlank() && !phone.equals(
                "null",
                true
            ) && !phone.equals("false", true)
        ) {
            "${CountryInfoJson.getCountryPhoneShortCode(activity, countryCode)} $phone"
        } else {
            getString(StringIds.enter_phone_number)
        }
    }

    /**
     * One dispatcher for every listener set in setClickListeners, chosen by view id; ids with no
     * branch do nothing.
     */
    private fun onViewClicked(v: View) {
        when (v.id) {
            // Tapping the 'registered in' text opens the region switch screen.
            ViewIds.tv_profile_data -> Utils.callFragmentWithoutBundle(
                RegionSwitchMenuFragment(),
                requireActivity(),
                "RegionSwitchMenuFragmen"
            )

            ViewIds.address_table_layout -> toggleAddressSection()
            ViewIds.full_name_table_layout -> toggleNameSection()
            ViewIds.table_layout_edit_email -> updateEmailSection()
            ViewIds.table_layout_edit_phone -> {
                // The choice depends on the displayed text. When no phone is set, the prompt string
                // is shown, so AddPhoneFragment opens.
                val fragment: BaseFragment = if (userPhoneText.text.toString()
                        != getString(StringIds.enter_phone_number)
                ) EditPhoneFragment() else AddPhoneFragment()
                // The back-stack entry is named after the chosen fragment's simple class name.
                val screenTag = fragment::class.java.simpleName
                replaceFragment(fragment, screenTag)
            }

            // The gender choice only changes the shown text and reaches the server with the next
            // update; the other dialog callbacks do nothing.
            ViewIds.gender_linear_layout -> {
                DialogBox(
                    activity, getString(StringIds.select_gender), Utils.getGenderArray(),
                    object : IDialogBoxListener {
                        override fun onDialogOkPressed() {}
                        override fun onDialogCancelPressed() {}
                        override fun getInputData(input: CharSequence) {}
                        override fun getListSelectData(
                            id: Int,
                            name: String,
                            url: String?,
                            organization: Organization?
                        ) {
                            genderText.text = name
                        }
                    }
                )
            }

            ViewIds.table_layout_country -> {
                // Request code 18 returns to onCountryResult.
                Utils.hideKeyboardFrom(activity, v)
                Utils.startActivityResult(activity, CountrySelectionList::class.java, 18, true)
            }

            // Both the photo and the camera icon open the photo dialog, whose permission and
            // remove callbacks come back to this fragment.
            ViewIds.profile_image, ViewIds.icon_camera -> showPhotoDialog()
            ViewIds.text_change -> {
                // Request codes 1 and 2 are the gallery and camera results (onPhotoResult).
                if (pickedFromGallery) Utils.galleryOpen(activity, 1) else Utils.startActivityResult(
                    activity,
                    CameraOverlayActivity::class.java,
                    2,
                    true
                )
            }

            ViewIds.text_cancel -> enterEditMode()
            ViewIds.text_accept -> acceptPhoto()

            // Rotation moves in 90-degree steps on the preview view, and the rotated preview is
            // saved at once; apply returns the same view, so it can be passed straight to
            // saveProfileImage.
            ViewIds.linear_rotate_left, ViewIds.linear_rotate_right -> saveProfileImage(
                takeProfileImageView.apply {
                    when (v.id) {
                        ViewIds.linear_rotate_left -> rotation -= 90
                        ViewIds.linear_rotate_right -> rotation += 90
                    }
                }
            )

            ViewIds.update_button -> {
                // Marks this as a button-driven update so handleProfileResponse shows the server's
                // message.
                updateClicked = true
                if (isAdded) {
                    submitProfileUpdate()
                }
            }

            ViewIds.tv_delete_account -> {
                // Delete account opens a web info page titled and keyed by the delete_app_account
                // string, with no institute type.
                replaceFragmentWithBundle(
                    InfoWebViewFragment(),
                    InfoWebViewFragment.INFO_WEB_VIEW_TAG,
                    Bundle(),
                    getString(StringIds.delete_app_account),
                    null
                )
            }
        }
    }

    /**
     * Refreshes the name fields from the stored first and last names when present, then opens the
     * photo dialog titled 'first last' with the current profile bitmap; this fragment is both the
     * permission and the remove-photo listener. prefs must be non-null here.
     */
    private fun showPhotoDialog() {
        val firstName = prefs!!.getString2(activity, "USER_FIRST_NAME")
        if (!Utils.isNull(firstName)) {
            firstNameEdit.setText(firstName)
        }
        val lastName = prefs!!.getString2(activity, "USER_LAST_NAME")
        if (!Utils.isNull(lastName)) {
            lastNameEdit.setText(lastName)
        }
        val currentActivity = activity
        val title = "$firstName $lastName"
        val imageBitmap = Utils.getImageBitmapFromImageView(profileImageView)
        DialogBox(currentActivity, title, imageBitmap, true, this, this)
    }

    /**
     * Replaces the container's fragment and puts the transaction on the back stack under the given
     * tag, so Back returns to this screen.
     */
    private fun replaceFragment(fragment: Fragment, mTag: String) {
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(mTag)
        fragmentTransaction.replace(app.resources2.ResourceIds.container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Same replacement, but the info title is stored as INFO_KEY in the arguments;
     * INSTITUTE_TYPE_REQUEST is added only when the title equals the common_info string, ignoring
     * case.
     */
    private fun replaceFragmentWithBundle(
        fragment: Fragment,
        mTag: String?,
        mBundle: Bundle,
        mInfo: String,
        mInstituteType: String?
    ) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        mBundle.putString("INFO_KEY", mInfo)
        if (mInfo.equals(resources.getString(StringIds.common_info), ignoreCase = true)) {
            mBundle.putString("INSTITUTE_TYPE_REQUEST", mInstituteType)
        }
        fragment.arguments = mBundle
        fragmentTransaction.addToBackStack(mTag)
        fragmentTransaction.replace(app.resources2.ResourceIds.container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * The name fields start unfocusable so they act like labels until clicked;
     * handleProfileResponse locks them again after a successful save.
     */
    private fun setFocusListeners() {
        firstNameEdit.run {
            isFocusable = false
            setOnClickListener { onFirstNameClick(it) }
        }
        lastNameEdit.run {
            isFocusable = false
            setOnClickListener { onLastNameClick(it) }
        }
    }

    /**
     * Every listener here routes through onClick to onViewClicked, which picks the action by view
     * id.
     */
    private fun setClickListeners() {
        addressRow.setOnClickListener { onClick(it) }
        editEmailRow.setOnClickListener { onClick(it) }
        editPhoneRow.setOnClickListener { onClick(it) }
        genderLayout.setOnClickListener { onClick(it) }
        countryRow.setOnClickListener { onClick(it) }
        profileImageView.setOnClickListener { onClick(it) }
        changeButton.setOnClickListener { onClick(it) }
        cancelButton.setOnClickListener { onClick(it) }
        rotateLeftLayout.setOnClickListener { onClick(it) }
        rotateRightLayout.setOnClickListener { onClick(it) }
        acceptButton.setOnClickListener { onClick(it) }
        updateLayout.setOnClickListener { onClick(it) }
        updateButton.setOnClickListener { onClick(it) }
        cameraIconView.setOnClickListener { onClick(it) }
        fullNameRow.setOnClickListener { onClick(it) }
        profileDataText.setOnClickListener { onClick(it) }
        deleteAccountText.setOnClickListener { onClick(it) }
    }

    /**
     * One TextWatcher, this fragment, serves all six fields; afterTextChanged tells them apart by
     * Editable identity.
     */
    private fun addTextWatchers() {
        firstNameEdit.addTextChangedListener(this)
        lastNameEdit.addTextChangedListener(this)
        streetEdit.addTextChangedListener(this)
        townCityEdit.addTextChangedListener(this)
        zipCodeEdit.addTextChangedListener(this)
        stateEdit.addTextChangedListener(this)
    }

    /**
     * The arrow points at 90 degrees when collapsed and at -90 when expanded; visibility changes
     * at once while alpha animates toward the matching value.
     */
    private fun toggleAddressSection() {
        addressCollapsed = !addressCollapsed
        addressCompleteLayout.visibility =
            if (addressCollapsed) View.GONE else View.VISIBLE
        addressCompleteLayout.animate().alpha(if (addressCollapsed) 0f else 1f)
        arrowSignView.rotation =
            if (addressCollapsed) 90f else -90f

    }

    /**
     * The current state is read from the name layout's visibility, and the spoken label names the
     * new state: collapsed when the section was visible and is now hidden.
     */
    private fun toggleNameSection() {
        val isVisible = nameLayout.visibility == View.VISIBLE
        val stateString = getString(if (isVisible) StringIds.collapsed else StringIds.expanded)

        // Toggle visibility
        nameLayout.visibility =
            if (isVisible) View.GONE else View.VISIBLE

        // Animate alpha
        nameLayout.animate().alpha(if (isVisible) 0f else 1f)

        // Animate arrow rotation
        arrowIconView.rotation =
            if (isVisible) 90f else -90f

        // Toggle bottom view
        fullNameBottomView.visibility =
            if (isVisible) View.GONE else View.VISIBLE

        // Accessibility
        val accessibilityString =
            getString(StringIds.accessibility_full_name) + stateString

        // The label is announced at once and also kept as the row's description with a button
        // role.
        fullNameRow.announceForAccessibility(accessibilityString)
        UtilsNew.delegateAccessibility(
            fullNameRow,
            accessibilityString,
            AccessibilityRolesEnum.BUTTON.role,
            Button::class.java.name
        )
    }

    /**
     * Inverts the additional-email list's visibility, rotates its arrow to match, then on the main
     * thread announces and stores the row's label for the new state. It has no fixed target state:
     * each call, including those from createContentView and onResume, flips whatever state the
     * list is in.
     */
    private fun updateEmailSection() {
        val isExpanded =
                additionalEmailRecycler.visibility == View.VISIBLE

        additionalEmailRecycler.visibility =
            if (isExpanded) View.GONE else View.VISIBLE

        emailArrowView.rotation =
            if (isExpanded) 90f else -90f

        lifecycleScope.launch(Dispatchers.Main) {
            val headerStringId = StringIds.accessibility_email
            val instructionStringId = if (isExpanded) StringIds.collapsed else StringIds.expanded
            val accessibilityString =
                getString(headerStringId) + getString(instructionStringId)

            editEmailRow.announceForAccessibility(accessibilityString)
            UtilsNew.delegateAccessibility(
                editEmailRow,
                accessibilityString,
                AccessibilityRolesEnum.BUTTON.role,
                Button::class.java.name
            )
        }
    }

    /**
     * The first and last name fields get a description built from their label plus the info text.
     */
    private fun setContentDescriptions() {
        Utils.setContentDescriptionForHint(
            activity,
            firstNameEdit,
            getString(StringIds.first_name),
            getString(StringIds.accessibility_info_text)
        )
        Utils.setContentDescriptionForHint(
            activity,
            lastNameEdit,
            getString(StringIds.last_name),
            getString(StringIds.accessibility_info_text)
        )
    }

    private fun setDeleteAccountAccessibility() {
        UtilsNew.delegateAccessibility(
            deleteAccountText,
            getString(StringIds.delete_app_account),
            AccessibilityRolesEnum.BUTTON.role,
            Button::class.java.name
        )
    }

    /**
     * setFocusableInTouchMode(true) also makes the view focusable, which lifts the lock that
     * setFocusListeners put on this field.
     */
    private fun onFirstNameClick(view: View) {
        view.setFocusableInTouchMode(true)
    }

    private fun onLastNameClick(view: View) {
        view.setFocusableInTouchMode(true)
    }

    /**
     * Writes the bitmap currently drawn in the given view through Utils.saveImage.
     */
    private fun saveProfileImage(imageView: ImageView) {
        Utils.saveImage(activity, Utils.getImageBitmapFromImageView(imageView))
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar, or the !! calls
     * throw. Enables the Up button, sets a fully bold title, and marks the toolbar as an
     * accessibility heading described by the plain text.
     */
    private fun setToolbarTitle(text: String) {
        toolbar.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)
        val spannable = SpannableString(text).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(spannable)
        toolbar.contentDescription = text
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    /**
     * The menu captured by onCreateOptionsMenu; null until that has run.
     */
    fun getMenu(): Menu? = menu

    /**
     * Clears the menu first so items from an earlier inflation or another fragment are not
     * duplicated; keeps a reference for enterEditMode and hides the save item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(MenuIds.menu_profile, menu)
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
        Utils.getIncreasedSizeMenuItemText(activity, menu)
        menu.findItem(ViewIds.save).isVisible = false
    }

    /**
     * Save runs the same submission as the update button but leaves updateClicked false, so no
     * success snackbar follows; the item still goes on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == ViewIds.save) {
            submitProfileUpdate()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the UserProfileBody from the current field texts and sends it as an 'update'. The
     * gender prompt is sent as empty, and the photo name is the last path segment of photoPath (a
     * path ending in /profile.jpg gives 'profile.jpg'). The file path itself goes along only while
     * imageChanged is true. The body is kept in profileBody before the isAdded check, so
     * doRemoveProfilePhoto can reuse it.
     */
    private fun submitProfileUpdate() {
        Utils.hideSoftKeyboard(activity)
        val authToken = prefs?.getString2(activity, "USER_TOKEN")
        val deviceToken = prefs?.getString2(activity, "DEVICE_TOKEN")
        val versionCodeName = Utils.getVersionCodeName(activity, false)
        val appName = getString(StringIds.app_type)
        val photoName = if (photoPath.isNotBlank()) File(photoPath).name else ""
        profileBody = UserProfileBody.UserProfileBodyBuilder()
            .setFirstName(firstNameEdit.text.toString())
            .setLastName(lastNameEdit.text.toString())
            .setPhoto(photoName)
            .setGender(genderText.text.toString().takeIf { it != getString(StringIds.select_gender) } ?: "")
            .setDob(dob)
            .setStreet(streetEdit.text.toString())
            .setCity(townCityEdit.text.toString())
            .setZip(zipCodeEdit.text.toString())
            .setState(stateEdit.text.toString())
            .setCountry(countryCode)
            .build()
        if (!isAdded) return
        val pick = if (imageChanged) photoPath else null
        callProfileUpdate(
            activity, "exampleapp", versionCodeName, appName,
            authToken, deviceToken, "update",
            profileBody, pick
        )
    }

    /**
     * Checks the inputs and forwards an update. It stops with a log when the context is null,
     * either token is blank, or no default region is stored. It passes the stored photo and
     * thumbnail URLs with the new photo path and runs the interactor on an IO coroutine tied to
     * the fragment's lifecycle; exceptions thrown while starting the call are only logged.
     */
    private fun callProfileUpdate(
        context: Context?,
        appName: String,
        appVersion: String,
        appType: String,
        authToken: String?,
        deviceToken: String?,
        profileType: String,
        profileBody: UserProfileBody?,
        photoPath: String?
    ) {
        if (context == null || authToken.isNullOrBlank() || deviceToken.isNullOrBlank()) {
            Timber.e("Invalid parameters: context or tokens are missing")
            return
        }
        val existingProfilePhoto = prefs?.getString2(activity, "USER_PROFILE_PHOTO") ?: ""
        val existingProfileThumb = prefs?.getString2(activity, "USER_PROFILE_THUMB_PHOTO") ?: ""

        val regionCode = prefs?.getString2(context, "DEFAULT_REGION")
        if (regionCode.isNullOrBlank()) {
            Timber.e("Default region not set \u2014 aborting profile update")
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                profileUpdater.updateProfile(
                    context, appName, appVersion, appType, authToken, deviceToken, profileType,
                    profileBody, existingProfilePhoto, existingProfileThumb, photoPath,
                    this@ProfileFragment, regionCode
                )
                Timber.d("Profile update initiated successfully.")
            } catch (e: Exception) {
                Timber.e(e, "Exception in profile update coroutine")
            }
        }
    }

    /**
     * Bus handler for a successful update response. Prefs and database are written on IO first,
     * then the views refresh on Main only if the fragment is still added. The scope is a new
     * CoroutineScope rather than lifecycleScope, so the saving step goes on even after the
     * fragment is gone.
     */
    @Subscribe
    @SuppressLint("StaticFieldLeak")
    fun onProfileUpdateResponseEvent(mProfileResponseEvent: ProfileSuccessEvent) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                saveProfilePrefs(mProfileResponseEvent)
            }
            if (isAdded) handleProfileResponse(mProfileResponseEvent)
        }
    }

    /**
     * Ignores responses that are not successful or carry no user. Writes the returned profile
     * fields into prefs with the application context, using empty strings or an empty list for
     * nulls. On a separate IO coroutine it then stores the user row: once without photo bytes and,
     * when a photo URL is present, again with the bytes of the downloaded image.
     */
    private fun saveProfilePrefs(c1: ProfileSuccessEvent) {
        if (!c1.profileDataResponse.status.equals("success", ignoreCase = true)) return
        val user = c1.profileDataResponse.user ?: return
        prefs?.run {
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "COUNTRY_NAME",
                Utils.getCountryName(user.country)
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "COUNTRY_ALPHABETIC_CODE",
                user.phoneCountryShortname ?: ""
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "USER_FULL_NAME",
                user.fullName ?: ""
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "USER_FIRST_NAME",
                user.firstName ?: ""
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "USER_LAST_NAME",
                user.lastName ?: ""
            )
            putList(
                Id123Application.getInstance()?.applicationContext,
                "ALTERNATE_EMAILS",
                ArrayList(user.alternateEmailsList ?: emptyList())
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "PHONE_NUMBER",
                user.phone ?: ""
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "USER_PROFILE_PHOTO",
                user.photo ?: ""
            )
            putString2(
                Id123Application.getInstance()?.applicationContext,
                "USER_PROFILE_THUMB_PHOTO",
                user.thumb ?: ""
            )
        }
        // The first insert runs before the photo download, so the row holds the text fields while
        // the image is still being fetched.
        CoroutineScope(Dispatchers.IO).launch {
            val regionCode = prefs?.getString2(
                context, "DEFAULT_REGION"
            )
            databaseHelper?.let { db ->
                db.insertUserInfo(user, null, regionCode)
                user.photo?.let {
                    db.insertUserInfo(
                        user,
                        Utils.getBytes(Utils.convertImageUrlToBitmap(it)),
                        regionCode
                    )
                }
            }
        }
    }

    /**
     * Refreshes the screen from the server's user with isAPICall true, so the shown photo is left
     * alone unless a removal is pending. It shows the server message only for button-driven
     * updates, locks the name fields again and logs analytics.
     */
    private fun handleProfileResponse(c1: ProfileSuccessEvent) {
        val response = c1.profileDataResponse
        if (!response.status.equals("success", ignoreCase = true)) return
        val user = response.user ?: return
        if (updateClicked) {
            Utils.showSnackBar(coordinatorLayout, response.message, false)
            updateClicked = false
        }
        profileUpdated = true
        populateFields(
            user.photo,
            user.fullName ?: "",
            user.firstName ?: "",
            user.lastName ?: "",
            user.email ?: "",
            user.phone ?: "",
            user.street ?: "",
            user.city ?: "",
            user.zip ?: "",
            user.state ?: "",
            user.gender ?: "",
            user.dob ?: "",
            Utils.getCountryName(user.country),
            user.phoneCountryShortname ?: "",
            true,
            ArrayList(user.alternateEmailsList ?: emptyList())
        )
        firstNameEdit.isFocusable = false
        lastNameEdit.isFocusable = false
        AnalyticsHelper.onProfileUpdated(requireActivity())
        // Analytics compares the server's first name with the typed one. A blank server name logs
        // a name update. An equal name ignoring case, such as 'ana' against 'Ana', counts as a
        // picture-only update with its source. Any other difference logs a name update.
        val oldFirstName = user.firstName?.trim() ?: ""
        val newFirstName = firstNameEdit.text.toString().trim()
        val eventName: String
        if (Utils.isNull(oldFirstName)) {
            eventName = Analytics.EVENT_PROFILE_NAME_UPDATE
        } else if (oldFirstName.equals(newFirstName, ignoreCase = true)) {
            analyticsDataPicture["status"] = "success"
            analyticsDataPicture["picture_source"] =
                if (pickedFromGallery) "library" else "camera"
            Analytics.logEventWithParams(Analytics.EVENT_PROFILE_PICTURE_UPDATE, analyticsDataPicture)
            return
        } else {
            eventName = Analytics.EVENT_PROFILE_NAME_UPDATE
        }
        Analytics.logEvent(eventName, "status", "success")
    }

    /**
     * Codes listed in ErrorCodeJson.errorsCodeList switch the pending action to OPEN_DASHBOARD and
     * hand the error to the device-unlink handling; any other code shows its mapped message.
     * Analytics then logs a picture failure when the stored first name equals the typed one, and a
     * name failure otherwise; a null stored name never equals the typed text, so it counts as a
     * name failure.
     */
    @Subscribe
    fun onProfileUpdateErrorEvent(profileErrorEvent: ProfileErrorEvent) {
        val errorCode = profileErrorEvent.errorCode
        val errorMessage = profileErrorEvent.errorMessage
        val oldFirstName = prefs?.getString2(activity, "USER_FIRST_NAME")
        val newFirstName = firstNameEdit.text.toString().trim()
        if (ErrorCodeJson.errorsCodeList.contains(errorCode)) {
            Constants.actionEnum = ActionEnum.OPEN_DASHBOARD
            Utils.unLinkDeviceFromOtherDevice(
                context, prefs, errorCode, errorMessage,
                coordinatorLayout
            )
        } else {
            val errorMsg = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                activity, errorCode, errorMessage
            )
            Utils.showSnackBar(coordinatorLayout, errorMsg, true)
        }
        val payload: HashMap<String, String>
        val eventName: String
        if (oldFirstName.equals(newFirstName, ignoreCase = true)) {
            analyticsDataFailure["status"] = "failure"
            analyticsDataFailure["cause"] =
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    activity, errorCode, errorMessage
                )
            payload = analyticsDataFailure
            eventName = Analytics.EVENT_PROFILE_PICTURE_UPDATE
        } else {
            analyticsData["status"] = "failure"
            analyticsData["cause"] =
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    activity, errorCode, errorMessage
                )
            payload = analyticsData
            eventName = Analytics.EVENT_PROFILE_NAME_UPDATE
        }
        Analytics.logEventWithParams(eventName, payload)
    }

    override fun onResume() {
        super.onResume()
        updateEmailSection()
    }

    /**
     * All six watched fields share this handler.
     */
    override fun afterTextChanged(editable: Editable) {
        trimAndCheckText(editable)
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    /**
     * Finds the edited field by comparing the Editable instance with each field's editableText. If
     * a field's content trims to nothing, Utils.spaceKeyDisable is called for it; the trim drops
     * every character up to and including the space, so tabs and newlines count as blank. For the
     * four address fields, non-blank text that differs from the stored database value while the
     * field has focus sets that field's flag; name fields with text need nothing.
     */
    private fun trimAndCheckText(editable: Editable) {
        if (editable === firstNameEdit.editableText) {
            val text = firstNameEdit.text.toString().trim { it <= ' ' }
            if (text.isNotEmpty()) return
            Utils.spaceKeyDisable(editable, firstNameEdit)
        } else if (editable === lastNameEdit.editableText) {
            val text = lastNameEdit.text.toString().trim { it <= ' ' }
            if (text.isNotEmpty()) return
            Utils.spaceKeyDisable(editable, lastNameEdit)
        } else if (editable === streetEdit.editableText) {
            val trimmed = streetEdit.text.toString().trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                if (!trimmed.equals(databaseHelper?.getUserInfo("user_street"), ignoreCase = true)
                    && streetEdit.hasFocus()) {
                    streetFocused = true
                }
            } else {
                Utils.spaceKeyDisable(editable, streetEdit)
            }
        } else if (editable === townCityEdit.editableText) {
            val trimmed = townCityEdit.text.toString().trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                if (!trimmed.equals(databaseHelper?.getUserInfo("user_city"), ignoreCase = true)
                    && townCityEdit.hasFocus()) {
                    cityFocused = true
                }
            } else {
                Utils.spaceKeyDisable(editable, townCityEdit)
            }
        } else if (editable === zipCodeEdit.editableText) {
            val trimmed = zipCodeEdit.text.toString().trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                if (!trimmed.equals(databaseHelper?.getUserInfo("user_zip"), ignoreCase = true)
                    && zipCodeEdit.hasFocus()) {
                    zipCodeFocused = true
                }
            } else {
                Utils.spaceKeyDisable(editable, zipCodeEdit)
            }
        } else if (editable === stateEdit.editableText) {
            val trimmed = stateEdit.text.toString().trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                if (!trimmed.equals(databaseHelper?.getUserInfo("user_state"), ignoreCase = true)
                    && stateEdit.hasFocus()) {
                    stateFocused = true
                }
            } else {
                Utils.spaceKeyDisable(editable, stateEdit)
            }
        }
    }

    /**
     * View.OnClickListener entry point; delegates to onViewClicked.
     */
    override fun onClick(v: View) {
        onViewClicked(v)
    }

    /**
     * Dialog permission callbacks; the boolean passed to AskPermission is true for camera and
     * false for gallery.
     */
    override fun onAskPermissionDialogForCamera() {
        AskPermission(requireActivity(), true)
    }

    override fun onAskPermissionDialogForGallery() {
        AskPermission(requireActivity(), false)
    }

    /**
     * Integrity-token callback requested by startEmailOtpFlow. Runs the unlink call on IO with the
     * parameters that method stored, plus the token and the default region; a missing region stops
     * it with a log. Exceptions, including unset lateinit fields, are caught and logged.
     */
    override fun onTokenReady(integrityToken: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val defaultRegion = prefs?.getString2(requireContext(), "DEFAULT_REGION")
                if (defaultRegion.isNullOrEmpty()) {
                    Timber.e("Region is null or empty. Cannot proceed.")
                    return@launch
                }
                integrityHelper.unlink(
                    requireContext(),
                    appName,
                    appVersion,
                    appType,
                    authToken,
                    action.actionName,
                    deviceId,
                    userToken,
                    deviceToken,
                    value,
                    this@ProfileFragment,
                    integrityToken,
                    defaultRegion
                )
            } catch (e: Exception) {
                Timber.e(e, "Error in onIntegrityTokenResponse")
            }
        }
    }

    /**
     * Unlink success for the alternate email: logs the attempt and opens EmailVerifyCodeActivity
     * with request code 33, passing the email. The OTP timestamp and the NOTA sign-in type are
     * added only when the server sent a non-empty timestamp. The activity's result arrives in
     * onAlternateEmailResult.
     */
    @Subscribe
    fun onChangeEmailEvent(unLinkResponseEvent: UnLinkResult) {
        try {
            if (unLinkResponseEvent.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
                Analytics.logEvent(Analytics.EVENT_REMOVE_ALTERNATE_EMAIL, "status", "attempt")
                val changeEmailVerifyCode = Bundle()
                changeEmailVerifyCode.putString("TEMP_ALTERNATE_EMAIL_ADDRESS", selectedEmail)
                val otpTimeStamp = unLinkResponseEvent.unLinkDataResponse.otpTimeStamp
                if (otpTimeStamp != null && otpTimeStamp.isNotEmpty()) {
                    changeEmailVerifyCode.putString("OTP_TIME_STAMP", otpTimeStamp)
                    changeEmailVerifyCode.putString("SIGN_IN_TYPE", SignInType.NOTA.type)
                }
                Utils.startActivityResult(activity, EmailVerifyCodeActivity::class.java, changeEmailVerifyCode, "CLASS_TAG", TAG, 33, true)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * An error whose code is in errorsCodeList stays silent once SUCCESS_DASHBOARD holds a value;
     * every other case shows the mapped message. Exceptions are only logged.
     */
    @Subscribe
    fun onChangeEmailEventError(unlinkErrorEvent: UnlinkErrorEvent) {
        try {
            if (ErrorCodeJson.errorsCodeList.contains(unlinkErrorEvent.errorCode) && prefs!!.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                return
            }
            val errorMsg = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage)
            Utils.showSnackBar(coordinatorLayout, errorMsg, true)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Continues the removal after checkUser, but only when authentication is required: stores the
     * returned auth token, reads it back with the device id and the stored tokens, and starts the
     * OTP flow for selectedEmail.
     */
    @Subscribe
    fun onCheckUserServerEvent(loginPhoneDataResponseEvent: CheckUserSuccessEvent) {
        if (loginPhoneDataResponseEvent.checkUserResponse.authenticationRequired) {
            prefs!!.putString2(activity, "AUTH_TOKEN", loginPhoneDataResponseEvent.checkUserResponse.data.authToken)
            val currentActivity = activity
            val versionCodeName = Utils.getVersionCodeName(activity, false)
            val appName = requireActivity().resources.getString(StringIds.app_type)
            val authToken = prefs!!.getString2(activity, "AUTH_TOKEN")
            val deviceId = DeviceID().getDeviceId(activity)
            val userToken = prefs!!.getString2(activity, "USER_TOKEN")
            val deviceToken = prefs!!.getString2(activity, "DEVICE_TOKEN")
            startEmailOtpFlow(currentActivity, "exampleapp", versionCodeName, appName, authToken, deviceId, userToken, deviceToken, selectedEmail)
        }
    }

    /**
     * Same rule as onChangeEmailEventError: listed codes stay silent while SUCCESS_DASHBOARD is
     * set and others show a snackbar; exceptions are dropped.
     */
    @Subscribe
    fun onCheckUserErrorEvent(loginPhoneDataErrorEvent: ErrorResponseEvent) {
        try {
            if (ErrorCodeJson.errorsCodeList.contains(loginPhoneDataErrorEvent.errorCode) && !prefs!!.getString2(activity, "SUCCESS_DASHBOARD").isEmpty()) {
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage), true)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Adapter callback for tapping an email row: remembers the address and asks for confirmation
     * before removing it.
     */
    override fun onItemSelected(position: Int, email: String) {
        try {
            selectedEmail = email
            showDeleteEmailDialog()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Position 0, the primary email, opens ChangeEmailFragment, and the last position, the
     * LAST_LIST_ITEM row, opens AddAlternateEmailFragment; for [primary, one alternate,
     * LAST_LIST_ITEM] that is position 2. emailList must be non-null here.
     */
    override fun onItemRemoved(position: Int) {
        if (position == 0) {
            replaceFragment(ChangeEmailFragment(), ChangeEmailFragment.screenName)
        }
        if (position == emailList!!.size - 1) {
            replaceFragment(AddAlternateEmailFragment(), AddAlternateEmailFragment.TAG)
        }
    }

    /**
     * Returns without a dialog when the activity, prefs or default region is absent. Confirm
     * resets AppState's isExported flag and runs checkUser for selectedEmail as an email login in
     * the stored region; its success event continues in onCheckUserServerEvent. Cancel does
     * nothing.
     */
    private fun showDeleteEmailDialog() {
        val currentActivity = activity ?: return
        val prefs = prefs ?: return
        val regionCode = prefs.getString2(context, "DEFAULT_REGION") ?: return
        try {
            DialogBox(
                currentActivity,
                getString(StringIds.remove_email_title),
                getString(StringIds.remove_email_message, selectedEmail),
                getString(StringIds.remove),
                getString(StringIds.cta_cancel),
                resources.getColor(ColorIds.list_active_item_view_color),
                resources.getColor(ColorIds.button_bg),
                object : IDialogBoxListener {
                    override fun onDialogOkPressed() {
                        AppState.getInstance()?.isExported = false
                        loginHelper.checkUser(
                            currentActivity,
                            "exampleapp",
                            Utils.getVersionCodeName(currentActivity, false),
                            getString(StringIds.app_type),
                            selectedEmail,
                            "email",
                            DeviceID().getDeviceId(currentActivity),
                            this@ProfileFragment,
                            regionCode
                        )
                    }

                    override fun onDialogCancelPressed() {}
                    override fun getInputData(input: CharSequence) {}
                    override fun getListSelectData(
                        id: Int,
                        name: String,
                        url: String,
                        organization: Organization
                    ) {}
                }
            )
        } catch (e: Exception) {
            Timber.e(e, "Failed to show delete email dialog")
        }
    }

    /**
     * Stores the unlink parameters in fields for onTokenReady, with the action fixed to
     * UNLINK_ALTERNATE_EMAIL and a null email turned into an empty value. It then sets the auth
     * token as the integrity session token and requests a token with this fragment as listener.
     */
    private fun startEmailOtpFlow(
        context: Context?,
        mApp: String,
        mAppVersion: String,
        mAppType: String,
        mAuthToken: String,
        mDeviceId: String,
        mUserToken: String,
        mDeviceToken: String,
        mValue: String?
    ) {
        appName = mApp
        appVersion = mAppVersion
        appType = mAppType
        authToken = mAuthToken
        action = ActionEnum.UNLINK_ALTERNATE_EMAIL
        deviceId = mDeviceId
        userToken = mUserToken
        deviceToken = mDeviceToken
        value = mValue ?: ""
        PlayIntegrityToken.sessionToken = mAuthToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }

    /**
     * Marks a pending removal and sends an 'unlink-photo' call with no new photo, reusing the last
     * built profileBody, which stays null until an update has been submitted. loadProfileImage
     * consumes the flag when the success response repopulates the screen; exceptions are dropped
     * silently.
     */
    override fun doRemoveProfilePhoto() {
        try {
            photoRemoved = true
            if (isAdded) {
                callProfileUpdate(
                    activity,
                    "exampleapp",
                    Utils.getVersionCodeName(activity, false),
                    requireActivity().resources.getString(StringIds.app_type),
                    prefs!!.getString2(activity, "USER_TOKEN"),
                    prefs!!.getString2(activity, "DEVICE_TOKEN"),
                    "unlink-photo", profileBody, null
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads full_name through the database helper singleton; returns empty when the helper or the
     * value is null.
     */
    class FullNameLoader(private val context: Context) {
        suspend operator fun invoke(): String {
            return com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo.getInstance(context)
                ?.getUserInfo("full_name") ?: ""
        }
    }

    /**
     * Lets code outside the fragment rerun the profile load; the caller chooses the dispatcher,
     * because loadProfileDataSuspend does its reads before switching to Main.
     */
    class DashboardRefresher(private val fragment: ProfileFragment) {
        suspend operator fun invoke() {
            fragment.loadProfileDataSuspend()
        }
    }

    /**
     * Runs saveProfilePrefs for one success event; the prefs writes happen on the caller's thread
     * and the database writes on their own IO coroutine.
     */
    class DashboardUpdater(
        private val fragment: ProfileFragment,
        private val profileSuccessEvent: ProfileSuccessEvent
    ) {
        suspend operator fun invoke() {
            fragment.saveProfilePrefs(profileSuccessEvent)
        }
    }
}
