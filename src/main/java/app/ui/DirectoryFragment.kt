/*
 * Lets the user pick an institution type, enter an organisation name, an optional zip code and a
 * country, and then opens a results fragment with those values. createContentView binds views in
 * onViewReady, wires click listeners in onInitialized and key listeners in bindKeyListeners, then
 * fills in the country, the zip keyboard type and which fields are visible. The country comes
 * either from the country picker result in onActivityResult or from a location lookup whose
 * address message AddressHandler parses. performSearch checks the name, collects the fields and
 * the shared Utils.latLong coordinates into a map, and passes it to OrganizationResultFragment
 * inside the reused bundle.
 */
package app.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dorbedex.dorbedex.R
import location.LocationHelper
import location.LocationAddress
import com.quarevex.settings.accountsettings.countrysettings.CountrySelectionList
import com.dorbedex.dorbedex.QRCodeInviteActivity
import com.utilities.AccessibilityRolesEnum
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.CountryInfoJson
import com.utilities.IDialogPermissionListener
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Acts as its own TextWatcher for the zip field and as the click listener for the tappable views,
 * so onClick dispatches by view id.
 */
class DirectoryFragment : BaseFragment(), TextWatcher, View.OnClickListener {

    // All views are bound in onViewReady()
    private lateinit var zipCodeInput: EditText
    private lateinit var viewLine: View
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var relativeZipCode: RelativeLayout
    private lateinit var relativeQRScan: RelativeLayout
    private lateinit var linearLayout: LinearLayout
    private lateinit var layoutInstitutionType: LinearLayout
    private lateinit var layoutSearchFields: LinearLayout
    private lateinit var layoutRequired: LinearLayout
    private lateinit var universityTextLinear: LinearLayout
    private lateinit var highSchoolTextLinear: LinearLayout
    private lateinit var businessTextLinear: LinearLayout
    private lateinit var membershipTextLinear: LinearLayout
    private lateinit var searchDirectoryHeading: LinearLayout
    private lateinit var toolbar: Toolbar

    /**
     * Institute code and its display label. Both stay null until a type option is tapped, so a
     * search made before that sends null values for both keys.
     */
    private var instituteValue: String? = null
    private var instituteName: String? = null
    private var bundle: Bundle? = null
    /**
     * Set when the zip-code button is tapped. AddressHandler writes into the zip field only while
     * this is true, and resets it after handling one reply.
     */
    private var zipLookupPending: Boolean = false
    /**
     * True only when the current country's zip keyboard type is numeric. afterTextChanged skips
     * space handling otherwise.
     */
    private var numericZipCode: Boolean = false

    private lateinit var countryInput: TextView
    private lateinit var zipCodeButton: TextView
    private lateinit var subHeading: TextView
    private lateinit var institutionType: TextView
    private lateinit var mandatoryStar: TextView
    private lateinit var organisationInput: EditText
    private lateinit var searchButton: TextView

    /**
     * Starts empty, is set from a successful location lookup and is reset to null when a lookup
     * fails. It is sent as ORGANISATION_COUNTRY_CODE.
     */
    private var countryCode: String? = ""
    /**
     * Country short code that drives the zip keyboard type. setupCountryInput fills it from the
     * device default only while it is still empty; the picker or a location lookup overwrites it.
     */
    private var userCountryShortName: String = ""
    /**
     * Re-read from Utils.getCountryShortName every time setupCountryInput runs, independent of
     * later picker or lookup changes.
     */
    private var phoneCountryShortName: String = ""
    /**
     * When non-empty, it is shown instead of the device default country name.
     */
    private var countryFullName: String = ""

    /**
     * Last tapped institution code. It defaults to "1", the same code the university option sets.
     */
    private var instituteType: String = "1"

    /**
     * Binds every lateinit view, so it must run before onInitialized and every other method that
     * touches a view; view is force-unwrapped, so a null view throws.
     */
    override fun onViewReady(view: View?) {
        // The toolbar belongs to the host activity rather than this fragment's layout, so it is
        // looked up through requireActivity().
        toolbar = requireActivity().findViewById(R.id.toolbar)

        // Initialize views from layout
        searchButton = view!!.findViewById(R.id.search_button)
        // The spoken label is the button text string followed directly by the button string, with
        // no separator.
        Utils.delegateAccessibility(searchButton, "${getString(R.string.search_button)}${getString(R.string.btn)}")
        organisationInput = view.findViewById(R.id.organization_input)
        zipCodeInput = view.findViewById(R.id.zip_code_input)
        countryInput = view.findViewById(R.id.country_input)
        relativeQRScan = view.findViewById(R.id.relative_scan_qr)
        viewLine = view.findViewById(R.id.view_line)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        zipCodeButton = view.findViewById(R.id.zipcode_button)
        progressBar = view.findViewById(R.id.progressBar)
        linearLayout = view.findViewById(R.id.linearLayout)
        subHeading = view.findViewById(R.id.tv_sub_heading)
        relativeZipCode = view.findViewById(R.id.relative_zip_code)
        layoutInstitutionType = view.findViewById(R.id.layout_institution_type)
        layoutSearchFields = view.findViewById(R.id.layout_search_fields)
        layoutRequired = view.findViewById(R.id.lnrRequired)
        mandatoryStar = view.findViewById(R.id.textview_name_mandatory_star)
        institutionType = view.findViewById(R.id.tv_institution_type)
        universityTextLinear = view.findViewById(R.id.university_text_linear)
        highSchoolTextLinear = view.findViewById(R.id.high_school_text_linear)
        Utils.delegateAccessibility(highSchoolTextLinear, "${getString(R.string.high_school)}${getString(R.string.btn)}")
        businessTextLinear = view.findViewById(R.id.business_text_linear)
        Utils.delegateAccessibility(businessTextLinear, "${getString(R.string.business)}${getString(R.string.btn)}")
        membershipTextLinear = view.findViewById(R.id.membership_text_linear)
        Utils.delegateAccessibility(membershipTextLinear, "${getString(R.string.membership)}${getString(R.string.btn)}")
        searchDirectoryHeading = view.findViewById(R.id.linear_select_institute_name)
        // Marks the heading row as an accessibility heading so screen-reader heading navigation
        // can jump to it.
        ViewCompat.setAccessibilityHeading(searchDirectoryHeading, true)
        val clientId = "alumniid123"
        if (!clientId.equals("id123", ignoreCase = true)) {
            toggleSearchFields(false)
        }

    }

    /**
     * Setup order matters: views are bound first, then listeners are attached, then the state that
     * depends on those views is filled in.
     */
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater!!.inflate(R.layout.fragment_directory, parent, false)

        onViewReady(view)
        onInitialized()

        setToolbarTitle(getString(R.string.search_directory))
        // A single Bundle is created per view and reused as the arguments of every result fragment
        // that replaceFragment opens.
        bundle = Bundle()
        // Registers this fragment as the zip field's TextWatcher, which is why afterTextChanged
        // checks which editable fired.
        zipCodeInput.addTextChangedListener(this)
        bindKeyListeners(organisationInput, zipCodeInput)
        // Must precede updateZipCodeInputType because it fills userCountryShortName, which the
        // keyboard lookup reads.
        setupCountryInput(countryInput)
        updateZipCodeInputType()
        // Acts only when an institution was already chosen. instituteName is a field, so it keeps
        // its value if createContentView runs again on the same instance.
        refreshSearchFields()
        // Lets onCreateOptionsMenu be called so this screen can clear the menu.
        setHasOptionsMenu(true)

        return view
    }

    private fun setToolbarTitle(mTitle: String?) {
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.navigationContentDescription = getString(R.string.expand_nav_drawer)
        // The title is made bold and 5% larger by spans over its full length.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end unstyled.
        val str = SpannableString(mTitle)
        str.setSpan(StyleSpan(Typeface.BOLD), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(RelativeSizeSpan(1.05f), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar?.title = str
        // The plain string is used as the content description, so screen readers get the title
        // text without the span styling.
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    /**
     * Shows the search form again only if an institution type has been chosen; otherwise the
     * current visibility is left as it is.
     */
    private fun refreshSearchFields() {
        if (instituteName != null) {
            toggleSearchFields(false)
        }
    }

    /**
     * Reads the zip keyboard type configured for userCountryShortName. "numeric" gives a number
     * keyboard, "alpha-numeric" a text keyboard, and any other string hides the zip row. A null
     * result leaves the input type, visibility and numericZipCode as they were for the previous
     * country.
     */
    private fun updateZipCodeInputType() {
        val zipCodeTypeKeyboard = CountryInfoJson.getCountryZipTypeKeyboard(activity, userCountryShortName)
        if (zipCodeTypeKeyboard != null) {
            when {
                // Both comparisons ignore case, so "Numeric" and "NUMERIC" select the number
                // keyboard too.
                zipCodeTypeKeyboard.equals("numeric", ignoreCase = true) -> {
                    zipCodeInput.inputType = InputType.TYPE_CLASS_NUMBER
                    relativeZipCode.visibility = View.VISIBLE
                    numericZipCode = true
                }
                zipCodeTypeKeyboard.equals("alpha-numeric", ignoreCase = true) -> {
                    zipCodeInput.inputType = InputType.TYPE_CLASS_TEXT
                    relativeZipCode.visibility = View.VISIBLE
                    numericZipCode = false
                }
                else -> {
                    relativeZipCode.visibility = View.GONE
                    numericZipCode = false
                }
            }
        }
    }

    /**
     * Attaches this fragment as the click listener for the views below; a tap does something only
     * if onClick has a branch for that view's id.
     */
    override fun onInitialized() {
        searchButton.setOnClickListener(this)
        zipCodeButton.setOnClickListener(this)
        layoutSearchFields.setOnClickListener(this)
        universityTextLinear.setOnClickListener(this)
        highSchoolTextLinear.setOnClickListener(this)
        businessTextLinear.setOnClickListener(this)
        membershipTextLinear.setOnClickListener(this)
        countryInput.setOnClickListener(this)
        relativeQRScan.setOnClickListener(this)

        // Runs after the delegateAccessibility calls in onViewReady, so these contentDescription
        // values are applied last to the same three views.
        setAccessibilityDescriptions()
    }

    /**
     * Both fields share handleEnterKey. The listener returns false, so the key event still reaches
     * the EditText's default handling.
     */
    private fun bindKeyListeners(editTextOrganisationInput: EditText, editTextZipCodeInput: EditText) {
        editTextOrganisationInput.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            handleEnterKey(v, keyCode, event); false
        }
        editTextZipCodeInput.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            handleEnterKey(v, keyCode, event); false
        }
    }

    private fun setAccessibilityDescriptions() {
        // Each description joins the option's label with a longer explanatory string, separated by
        // a space.
        highSchoolTextLinear.contentDescription =
                "${getString(R.string.high_school)} ${getString(R.string.high_school_with_school)}"
        businessTextLinear.contentDescription =
                "${getString(R.string.business)} ${getString(R.string.businesses)}"
        membershipTextLinear.contentDescription =
                "${getString(R.string.membership)} ${getString(R.string.organizations_with)}"
    }

    /**
     * Shows the selected country and sets the accessibility description of the country input
     * @param mTextCountry takes TextView
     */
    private fun setupCountryInput(mTextCountry: TextView?) {
        // Falls back to the device country name from Utils when no country has been picked or
        // looked up yet.
        mTextCountry!!.text = if (countryFullName.isNotEmpty()) countryFullName else Utils.getCountryFullName(activity)
        if (userCountryShortName.isEmpty()) {
            userCountryShortName = Utils.getCountryShortName(activity)
        }
        // Always overwritten with the device value, even when a country was picked earlier.
        phoneCountryShortName = Utils.getCountryShortName(activity)

        val hint = getString(R.string.label_country)
        val viewText = countryInput.text
        val open = getString(R.string.open)
        val prompt = getString(R.string.overlay_dialog)
        // The spoken text combines the hint, the current country name and the open and overlay
        // prompts, and the view is announced with a button role and class name.
        UtilsNew.delegateAccessibility(countryInput, "$hint $viewText. $open.  $prompt", AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)
    }

    /**
     * Required by TextWatcher; nothing is done before a change.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Required by TextWatcher; nothing is done during a change.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Only numeric zip codes get space handling. The identity check confirms that the edited text
     * belongs to zipCodeInput before Utils.spaceKeyDisable runs.
     */
    override fun afterTextChanged(mEditable: Editable) {
        if (!numericZipCode) return
        if (mEditable === zipCodeInput.editableText) Utils.spaceKeyDisable(mEditable, zipCodeInput)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only the country picker started with request code 18 in onClick. Other codes or
        // a cancelled result leave the state untouched.
        if (requestCode == 18 && resultCode == AppCompatActivity.RESULT_OK) {
            // KEY_ARRAY_DATA is read as a list whose index 0 is the short name and index 3 the
            // full name. A missing extra or a list with fewer than four items throws.
            userCountryShortName = data!!.getStringArrayListExtra("KEY_ARRAY_DATA")!![0]
            countryFullName = data.getStringArrayListExtra("KEY_ARRAY_DATA")!![3]
            countryInput.text = data.getStringArrayListExtra("KEY_ARRAY_DATA")!![3]

            val hint = getString(R.string.label_country)
            val viewText = countryInput.text
            val open = getString(R.string.open)
            val prompt = getString(R.string.overlay_dialog)
            // The description is rebuilt because it embeds the country name, which has just
            // changed.
            UtilsNew.delegateAccessibility(countryInput, "$hint $viewText. $open. $prompt", AccessibilityRolesEnum.BUTTON.role, Button::class.java.name)

            // Clearing focus and then requesting it moves focus back onto the country field after
            // returning from the picker.
            countryInput.clearFocus()
            countryInput.isFocusableInTouchMode = true
            countryInput.isFocusable = true
            countryInput.requestFocus()
            // The new country may use a different zip keyboard, so the input type and zip row
            // visibility are recomputed.
            updateZipCodeInputType()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.search_button -> {
                Utils.hideKeyboardFrom(activity, view)
                performSearch()
            }
            R.id.zipcode_button -> {
                // zipLookupPending is set so that the address reply for this tap writes a zip
                // code; replies handled while it is false only update the country.
                requestLocationPermission()
                zipLookupPending = true
            }
            R.id.linearLayout -> Utils.hideKeyboardFrom(activity, view)
            // Each type option passes its code string, and setInstituteType maps it to a label and
            // shows the search form.
            R.id.university_text_linear -> setInstituteType("1")
            R.id.high_school_text_linear -> setInstituteType("6")
            R.id.business_text_linear -> setInstituteType("3")
            R.id.membership_text_linear -> setInstituteType("5")
            R.id.country_input -> {
                Utils.hideKeyboardFrom(activity, view)
                // Request code 18 must match the check in onActivityResult, or the picked country
                // is ignored.
                Utils.startActivityResult(activity, CountrySelectionList::class.java, 18, true)
            }
            // Opens the invite screen with an empty Bundle and the invite title string.
            R.id.relative_scan_qr -> Utils.startActivity(activity, QRCodeInviteActivity::class.java, Bundle(), true, getString(R.string.invite_friends_))
        }
    }

    /**
     * Handles onEnter Key event for input field
     * @param v        edittext view
     * @param keyCode  check enter key
     * @param keyEvent checks key down event
     */
    private fun handleEnterKey(v: View, keyCode: Int, keyEvent: KeyEvent) {
        // For either field, only the ACTION_DOWN of Enter counts, so the matching key-up does not
        // run a second search.
        val enterPressed = if (v.id == R.id.zip_code_input)
            keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
        else
            keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
        if (enterPressed) {
            // The keyboard is hidden before searching so it does not stay open over the next
            // screen.
            Utils.hideSoftKeyboard(activity)
            performSearch()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears whatever items the menu already holds before delegating to the superclass.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Hides / Shows search settings input according to institute type selected
     * @param hide if the layout has to be hidden or shown
     */
    fun toggleSearchFields(hide: Boolean) {
        // Hiding returns to the type chooser and also erases both inputs and closes the keyboard,
        // so typed values are lost.
        if (hide) {
            layoutInstitutionType.visibility = View.VISIBLE
            searchButton.visibility = View.GONE
            layoutSearchFields.visibility = View.GONE
            layoutRequired.visibility = View.GONE
            relativeQRScan.visibility = View.GONE
            zipCodeInput.setText("")
            subHeading.text = getString(R.string.choose_the_type_of)
            Utils.delegateAccessibility(searchDirectoryHeading, getString(R.string.choose_the_type_of))
            organisationInput.setText("")
            Utils.hideSoftKeyboard(activity)
        } else {
            // Showing the form swaps the type chooser for the search fields, the search button and
            // the QR row, and relabels the heading.
            layoutInstitutionType.visibility = View.GONE
            searchButton.visibility = View.VISIBLE
            layoutSearchFields.visibility = View.VISIBLE
            layoutRequired.visibility = View.VISIBLE
            relativeQRScan.visibility = View.VISIBLE
            subHeading.text = getString(R.string.required_fields_ar)
            Utils.delegateAccessibility(searchDirectoryHeading, getString(R.string.required_fields_ar))
            if ("alumniid123" === "id123") {
                institutionType.text = getString(R.string.search_college_name, instituteName)
                organisationInput.hint = getString(R.string.hint_required) + " " + getString(R.string.search_college_name, instituteName)
                zipCodeInput.hint = getString(R.string.zip_code_ar) + " " + instituteName
            } else {
                institutionType.text = getString(R.string.search_college_name, getString(R.string.search_organizations))
                organisationInput.hint = getString(R.string.hint_required) + " " + getString(R.string.search_college_name, getString(R.string.search_organizations))
                zipCodeInput.hint = getString(R.string.zip_code_ar) + " " + getString(R.string.search_organizations)
            }
            // Copies the organisation hint into its accessibility description, so the hint must be
            // set before this call.
            Utils.setContentDescriptionForHint(context, organisationInput, organisationInput.hint.toString(), getString(R.string.overlay_dialog))
        }
    }

    /**
     * True whenever the search form is showing. It reads view state, so onViewReady must have run
     * first.
     */
    val isSearchFieldsVisible: Boolean
        get() = layoutSearchFields.visibility != View.GONE

    /**
     * checks if permission is enabled
     */
    private fun requestLocationPermission() {
        // Passes the location permission list and request code 9 to AskPermission. Only the allow
        // callback does any work.
        AskPermission(Constants.locationPermissionsRequired, 9, requireActivity(), false, getString(R.string.permission_required_exclamation), getString(R.string.here_needs_location_permission), object : IDialogPermissionListener {
            override fun onDialogAllowPressed() {
                // If location services are off, the settings alert is shown and no lookup happens.
                if (!Utils.isLocationEnabled(activity)) {
                    Utils.showSettingsAlert(activity)
                } else {
                    // When canGetLocation is false, Utils.latLong keeps its old values, no address
                    // request is sent, and zipLookupPending stays set until some later reply
                    // arrives.
                    val tracker = LocationHelper(activity)
                    if (tracker.canGetLocation()) {
                        // Coordinates are stored in the shared Utils.latLong array, which
                        // performSearch later reads for the search parameters.
                        Utils.latLong[0] = tracker.getLatitude()
                        Utils.latLong[1] = tracker.getLongitude()
                        // The reply arrives as a Message to AddressHandler. Both stored
                        // coordinates are force-unwrapped here.
                        LocationAddress.getAddressFromLocation(Utils.latLong[0]!!.toDouble(), Utils.latLong[1]!!.toDouble(), activity!!.applicationContext, AddressHandler())
                    }
                }
            }

            override fun onDialogDenyPressed() {}
        })
    }

    private fun setInstituteType(mCount: String) {
        val resources = resources
        // Maps the four known codes to a label and value. Any other code leaves instituteName and
        // instituteValue unchanged but still becomes instituteType and shows the form.
        if (mCount.equals("1", ignoreCase = true)) {
            this.instituteName = resources.getString(R.string.col_uni)
            this.instituteValue = "1"
        } else if (mCount.equals("6", ignoreCase = true)) {
            this.instituteName = resources.getString(R.string.high_school)
            this.instituteValue = "6"
        } else if (mCount.equals("3", ignoreCase = true)) {
            this.instituteName = resources.getString(R.string.business)
            this.instituteValue = "3"
        } else if (mCount.equals("5", ignoreCase = true)) {
            this.instituteName = resources.getString(R.string.membership)
            this.instituteValue = "5"
        }
        toggleSearchFields(false)
        instituteType = mCount
    }

    /**
     * verifies if fields are filled
     */
    private fun performSearch() {
        // A blank or whitespace-only name is cleared and rejected with a snackbar before any
        // coroutine starts.
        if (organisationInput.text.toString().trim().isEmpty()) {
            organisationInput.setText("")
            Utils.showSnackBar(coordinatorLayout, getString(R.string.kindly_enter_valid_name), true)
            return
        }
        // The reads run on the IO dispatcher and navigation runs back on the main dispatcher. Any
        // exception is logged, and no navigation happens.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A missing array or a null entry becomes an empty string rather than null; for
                // example, latLong[0] == null gives latitude "".
                val latitude = withContext(Dispatchers.IO) { Utils.latLong?.getOrNull(0)?.toString() ?: "" }
                val longitude = withContext(Dispatchers.IO) { Utils.latLong?.getOrNull(1)?.toString() ?: "" }
                val params = withContext(Dispatchers.IO) {
                    buildSearchParams(
                        instituteValue,
                        instituteName,
                        organisationInput,
                        countryCode,
                        latitude,
                        longitude,
                        zipCodeInput,
                        "5",
                        userCountryShortName,
                        phoneCountryShortName,
                        countryInput.text.toString()
                    )
                }

                withContext(Dispatchers.Main) {
                    // Navigation happens only after params is built; the shared bundle carries the
                    // map to the results fragment.
                    replaceFragment(OrganizationResultFragment(), OrganizationResultFragment.TAG, bundle, params)
                }
            } catch (e: Exception) {
                Timber.tag("Search Directory").e(e, "Error in callOrganizationApi()")
            }
        }
    }

    private fun buildSearchParams(
        mInstituteValue: String?,
        mInstituteName: String?,
        mEditOrganizationName: EditText,
        mCountryCode: String?,
        mLatitude: String?,
        mLongitude: String?,
        mEditOrganizationZip: EditText,
        mRadius: String?,
        mUserCountryShortName: String?,
        mPhoneCountryShortName: String?,
        mPhoneCountryFullName: String?
    ): HashMap<String, String?> {
        // Stores each argument under a fixed key. Null inputs are kept as null values, and the two
        // EditTexts are read when this runs.
        val map = HashMap<String, String?>()
        map["INSTITUTE_VALUE"] = mInstituteValue
        map["institute_name"] = mInstituteName
        map["ORGANISATION_NAME"] = mEditOrganizationName.text.toString()
        map["ORGANISATION_COUNTRY_CODE"] = mCountryCode
        map["ORGANISATION_LATITUDE"] = mLatitude
        map["ORGANISATION_LONGITUDE"] = mLongitude
        map["ORGANISATION_ZIP_CODE"] = mEditOrganizationZip.text.toString()
        map["ORGANISATION_RADIUS"] = mRadius
        map["USER_COUNTRY_SHORT_NAME"] = mUserCountryShortName
        map["PHONE_COUNTRY_SHORT_NAME"] = mPhoneCountryShortName
        // Receives the country field's current label, which may come from the picker or a location
        // lookup rather than the phone.
        map["PHONE_COUNTRY_FULL_NAME"] = mPhoneCountryFullName
        return map
    }

    /**
     * Method to set result in new fragment
     * @param fragment         fragment name to be initialized
     * @param fragmentName     fragment name
     * @param bundle           fragment arguments
     * @param mHashMapKeyValuePair hashMap key value pair
     */
    private fun replaceFragment(fragment: Fragment, fragmentName: String, bundle: Bundle?, mHashMapKeyValuePair: HashMap<String, String?>) {
        // Uses the activity's fragment manager, so the results replace whatever fills
        // R.id.container.
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Needs the bundle created in createContentView. The map goes under HASH_MAP_KEY and
        // replaces any map left there by an earlier search.
        bundle!!.putSerializable("HASH_MAP_KEY", mHashMapKeyValuePair)
        fragment.arguments = bundle
        // Adding to the back stack lets Back return to this search screen.
        fragmentTransaction.addToBackStack(fragmentName)
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Receives the reverse-geocoding reply from LocationAddress. A message with what == 1 is
     * treated as success, and its data holds the address string.
     */
    private inner class AddressHandler : Handler() {
        override fun handleMessage(mMessage: Message) {
            var zipCode = ""
            if (mMessage.what == 1) {
                try {
                    val mReply = mMessage.data
                    if (zipLookupPending) {
                        // The address is split on "&@": the part before it is the zip code, and
                        // the part after it is split on "#" into a country code and a full name.
                        // For example, "Z&@C#N" yields zip Z, code C and name N. A literal "null"
                        // zip becomes the unable-to-get message.
                        zipCode = mReply.getString("address")!!.split("&@").toTypedArray()[0]
                        if (zipCode.equals("null", ignoreCase = true)) {
                            zipCode = activity!!.resources.getString(R.string.unable_to_get_zip_code)
                        }
                    }
                    // countryCode and userCountryShortName both receive the same first "#" field.
                    // A missing separator throws and is caught, and fields not yet assigned keep
                    // their old values.
                    countryCode = mReply.getString("address")!!.split("&@").toTypedArray()[1].split("#").toTypedArray()[0]
                    userCountryShortName = mReply.getString("address")!!.split("&@").toTypedArray()[1].split("#").toTypedArray()[0]
                    countryFullName = mReply.getString("address")!!.split("&@").toTypedArray()[1].split("#").toTypedArray()[1]
                    countryInput.text = countryFullName
                } catch (e: Exception) {
                    Timber.d(e)
                }
            } else {
                // Any other message is a failure: the zip becomes the unable-to-get message and
                // the country code is cleared.
                zipCode = activity!!.resources.getString(R.string.unable_to_get_zip_code)
                countryCode = null
            }
            // Only a lookup started by the zip button writes into the zip field, and the flag is
            // reset so later replies do not.
            if (zipLookupPending) {
                zipLookupPending = false
                // The failure message is shown in the field and erased after 2500 ms by
                // clearZipCodeInput; a real zip code stays.
                if (zipCode.equals(activity!!.resources.getString(R.string.unable_to_get_zip_code), ignoreCase = true)) {
                    zipCodeInput.setText(zipCode)
                    Handler().postDelayed({ clearZipCodeInput() }, 2500)
                } else {
                    zipCodeInput.setText(zipCode)
                }
            }
        }
    }

    private fun clearZipCodeInput() {
        // Empties the zip field after the delayed failure message has been shown.
        zipCodeInput.setText("")
    }

    companion object
}
