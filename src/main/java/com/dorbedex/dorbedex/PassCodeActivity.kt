/*
 * Runs a four-slot PIN keypad that either checks an entered PIN against the one stored in
 * encrypted preferences or, when no lock is set, creates a new PIN by asking for it twice. Each
 * key press fills the next of four digit slots and its bullet image. The fourth press posts a
 * delayed check that compares, saves or rejects the entry and then clears the slots. A fingerprint
 * path is also offered: it needs an Android keystore key made at startup and is shown only when
 * the sensor and a secure lock screen are present. Logout results arrive as bus events, received
 * only between onResume and onPause, and a forgot-PIN dialog logs the user out directly.
 */
package com.dorbedex.dorbedex

import analytics.Analytics
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.raltaria.CircleRippleLayout
import com.login.BusProvider
import com.login.LoginView
import com.zenmedex.model.Organization
import com.utilities.Constants
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.LocaleManager
import com.utilities.PassTypeEnum
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.squareup.otto.Subscribe
import fingerprint.FingerprintHelper
import java.security.KeyStore
import java.security.KeyStoreException
import java.text.NumberFormat
import java.util.Locale
import java.util.Objects
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import app.prefs.EncryptedPrefs
import app.resources2.ColorIds
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.auth.session.ErrorResult as DeviceErrorEvent
import app.auth.session.DeviceSessionClient
import app.auth.session.LogoutResult
import app.settings.SettingsFragment
import timber.log.Timber

/**
 * Activity for the PIN screen. It is its own click listener for every key, its own fingerprint
 * callback and a LoginView, so loading and error calls from elsewhere land on this instance.
 */
@Suppress("NAME_SHADOWING")
class PassCodeActivity : AppCompatActivity(), FingerprintHelper.Callback, View.OnClickListener, LoginView {

    /**
     * The title text also marks the creation phase: scheduleVerify treats the confirm_pass_code
     * text as "second entry" and any other text as "first entry".
     */
    private lateinit var textFourDigitPassCode: TextView
    private lateinit var textViewEnterFourDigit: TextView
    /**
     * Acts as the delete key; handleKeyClick maps its id to removeLastDigit.
     */
    private lateinit var imageCrossButton: TextView
    /**
     * Acts as a back key and goes through onBackPressed, just like the system back button.
     */
    private lateinit var imageBackButton: TextView
    private lateinit var mTextViewForgotPin: TextView
    /**
     * Numeral labels inside the keys, filled by bindViews with locale-formatted digits rather than
     * taken from the layout.
     */
    private lateinit var tvOne: TextView
    private lateinit var tvTwo: TextView
    private lateinit var tvThree: TextView
    private lateinit var tvFour: TextView
    private lateinit var tvFive: TextView
    private lateinit var tvSix: TextView
    private lateinit var tvSeven: TextView
    private lateinit var tvEight: TextView
    private lateinit var tvNine: TextView
    private lateinit var tvZero: TextView
    /**
     * Four bullets mirror the digit slots: bullet n is drawn filled exactly when slot n holds a
     * value.
     */
    private lateinit var imageBulletOne: ImageView
    private lateinit var imageBulletTwo: ImageView
    private lateinit var imageBulletThree: ImageView
    private lateinit var imageBulletFour: ImageView
    /**
     * Tappable key containers whose view ids, not their labels, decide which tag handleKeyClick
     * passes to addDigit.
     */
    private lateinit var textOne: CircleRippleLayout
    private lateinit var textTwo: CircleRippleLayout
    private lateinit var textThree: CircleRippleLayout
    private lateinit var textFour: CircleRippleLayout
    private lateinit var textFive: CircleRippleLayout
    private lateinit var textSix: CircleRippleLayout
    private lateinit var textSeven: CircleRippleLayout
    private lateinit var textEight: CircleRippleLayout
    private lateinit var textNine: CircleRippleLayout
    private lateinit var textZero: CircleRippleLayout
    private lateinit var imageFingerPrint: CircleRippleLayout
    /**
     * Fingerprint row, made visible only by initKeyStore and only while the PIN lock is set and
     * the helper reports availability.
     */
    private lateinit var linearLayoutFinger: LinearLayout
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var mProgressDialogBox: ProgressDialogFragment
    /**
     * Set in initKeyStore; generateKey reads it, so it needs initKeyStore to have assigned it
     * first.
     */
    private lateinit var mKeyStore: KeyStore

    private lateinit var mKeyGenerator: KeyGenerator
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * AES/GCM/NoPadding cipher made in initKeyStore; stays null if creating it throws.
     */
    private var cipher: Cipher? = null
    /**
     * When true, tapping the fingerprint key shows a snackbar instead of starting the sensor; set
     * on API 24+ when there is no secure lock screen or no available helper.
     */
    private var fingerprintUnavailable = false

    /**
     * Analytics maps kept for the activity's lifetime; each event overwrites the same keys before
     * tracking.
     */
    private val successParams = HashMap<String, String>()
    private val failureParams = HashMap<String, String>()
    /**
     * Stores KEY_IS_LOCKED, PASS_CODE, SUCCESS_DASHBOARD and IS_REFRESH for this screen.
     */
    private var userPrefs = EncryptedPrefs()
    private var deviceSettings = DeviceSessionClient()
    /**
     * Slots fill strictly left to right, so a slot is non-empty only when all earlier slots are.
     * Each holds the tag word of the pressed key, and an empty string means unfilled.
     */
    private var digit1 = ""
    private var digit2 = ""
    private var digit3 = ""
    private var digit4 = ""
    /**
     * First entry kept during PIN creation until the confirmation entry is compared with it.
     */
    private var enteredPassCode = ""

    /**
     * Built on first access, which is the isAvailable check in initKeyStore, with this activity
     * passed for all three constructor arguments.
     */
    private val fingerprintHelper: FingerprintHelper by lazy {
        FingerprintHelper(this, this, this)
    }

    /**
     * Fills every lateinit view field, so it must run after setContentView and before anything
     * touches those fields.
     */
    private fun bindViews() {
        textFourDigitPassCode =
            findViewById(ResourceIds.four_digit_passcode)
        mTextViewForgotPin = findViewById(ResourceIds.forgot_pin_text)
        textViewEnterFourDigit = findViewById(ResourceIds.enter_4_digit)
        imageBulletOne =
            findViewById(ResourceIds.bullet_one)
        imageBulletTwo =
            findViewById(ResourceIds.bullet_two)
        imageBulletThree =
            findViewById(ResourceIds.bullet_three)
        imageBulletFour =
            findViewById(ResourceIds.bullet_four)
        textOne =
            findViewById(ResourceIds.one)
        textTwo =
            findViewById(ResourceIds.two)
        textThree =
            findViewById(ResourceIds.three)
        textFour =
            findViewById(ResourceIds.four)
        textFive =
            findViewById(ResourceIds.five)
        textSix =
            findViewById(ResourceIds.six)
        textSeven =
            findViewById(ResourceIds.seven)
        textEight =
            findViewById(ResourceIds.eight)
        textNine =
            findViewById(ResourceIds.nine)
        textZero =
            findViewById(ResourceIds.zero)
        imageCrossButton = findViewById(ResourceIds.cross_button)
        // The spoken label is the delete string followed directly by the button string.
        Utils.delegateAccessibility(
            imageCrossButton,
            getString(StringIds2.delete) + getString(StringIds2.button)
        )
        imageBackButton = findViewById(ResourceIds.back_button)
        Utils.delegateAccessibility(
            imageBackButton,
            getString(StringIds2.back) + getString(StringIds2.button)
        )
        imageFingerPrint =
            findViewById(ResourceIds.finger_print_image)
        linearLayoutFinger =
            findViewById(ResourceIds.linear_finger)
        coordinatorLayout = findViewById(ResourceIds.coordinatorLayout)
        tvOne = findViewById(ResourceIds.tv_one)
        tvTwo = findViewById(ResourceIds.tv_two)
        tvThree = findViewById(ResourceIds.tv_three)
        tvFour = findViewById(ResourceIds.tv_four)
        tvFive = findViewById(ResourceIds.tv_five)
        tvSix = findViewById(ResourceIds.tv_six)
        tvSeven = findViewById(ResourceIds.tv_seven)
        tvEight = findViewById(ResourceIds.tv_eight)
        tvNine = findViewById(ResourceIds.tv_nine)
        tvZero = findViewById(ResourceIds.tv_zero)

        // Key numerals come from NumberFormat for the app's saved language, so the keys show that
        // locale's digit form. Each accessibility label reuses the shown text plus the button
        // string.
        val locale = Locale(LocaleManager.getLanguage(this))
        tvOne.text = NumberFormat.getInstance(locale).format(1)
        Utils.delegateAccessibility(tvOne, tvOne.text.toString() + getString(StringIds2.button))
        tvTwo.text = NumberFormat.getInstance(locale).format(2)
        Utils.delegateAccessibility(tvTwo, tvTwo.text.toString() + getString(StringIds2.button))
        tvThree.text = NumberFormat.getInstance(locale).format(3)
        Utils.delegateAccessibility(tvThree, tvThree.text.toString() + getString(StringIds2.button))
        tvFour.text = NumberFormat.getInstance(locale).format(4)
        Utils.delegateAccessibility(tvFour, tvFour.text.toString() + getString(StringIds2.button))
        tvFive.text = NumberFormat.getInstance(locale).format(5)
        Utils.delegateAccessibility(tvFive, tvFive.text.toString() + getString(StringIds2.button))
        tvSix.text = NumberFormat.getInstance(locale).format(6)
        Utils.delegateAccessibility(tvSix, tvSix.text.toString() + getString(StringIds2.button))
        tvSeven.text = NumberFormat.getInstance(locale).format(7)
        Utils.delegateAccessibility(tvSeven, tvSeven.text.toString() + getString(StringIds2.button))
        tvEight.text = NumberFormat.getInstance(locale).format(8)
        Utils.delegateAccessibility(tvEight, tvEight.text.toString() + getString(StringIds2.button))
        tvNine.text = NumberFormat.getInstance(locale).format(9)
        Utils.delegateAccessibility(tvNine, tvNine.text.toString() + getString(StringIds2.button))
        tvZero.text = NumberFormat.getInstance(locale).format(0)
        Utils.delegateAccessibility(tvZero, tvZero.text.toString() + getString(StringIds2.button))
    }

    /**
     * Routes a tap by view id. Digit keys pass fixed tag words, not numerals, so a stored or
     * compared PIN is the four words joined together. Ids not listed here, such as the forgot-PIN
     * text, do nothing.
     */
    private fun handleKeyClick(view: View) {
        when (view.id) {
            // For example, pressing 1, 2, 3, 4 builds "FirstSecondThirdFourth" when scheduleVerify
            // joins the slots.
            ResourceIds.one -> {
                addDigit("First")
            }

            ResourceIds.two -> {
                addDigit("Second")
            }

            ResourceIds.three -> {
                addDigit("Third")
            }

            ResourceIds.four -> {
                addDigit("Fourth")
            }

            ResourceIds.five -> {
                addDigit("Five")
            }

            ResourceIds.six -> {
                addDigit("Six")
            }

            ResourceIds.seven -> {
                addDigit("Seven")
            }

            ResourceIds.eight -> {
                addDigit("Eight")

            }

            ResourceIds.nine -> {
                addDigit("Nine")

            }

            ResourceIds.zero -> {
                addDigit("Zero")

            }

            // Clears only the last filled slot; with no digits entered this does nothing.
            ResourceIds.cross_button -> {
                removeLastDigit()
            }

            // Clears both lock flags in Constants before authentication is even attempted, then
            // disables the key for 1000 ms so quick repeat taps are ignored.
            ResourceIds.finger_print_image -> {
                Constants.isLocked = false
                Constants.isAppLocked = false
                imageFingerPrint.isEnabled = false
                Handler().postDelayed(
                    {
                        imageFingerPrint.isEnabled = true
                    },
                    1000L
                )
                // The flag comes from initKeyStore; if that setup failed early, the flag stays
                // false and listening is attempted.
                if (fingerprintUnavailable) {
                    Utils.showSnackBar(
                        coordinatorLayout, resources.getString(StringIds2.fingerprint_unavailable),
                        true
                    )
                } else {
                    startFingerprintAuth()
                }
            }

            // Sends the on-screen back key through the same result handling as the system back
            // button.
            ResourceIds.back_button -> {
                onBackPressed()
            }
        }
    }

    /**
     * Finds the highest filled slot by testing the longest full prefix first, clears it, and
     * redraws all four bullets so that only the remaining slots show filled. For example, with
     * three digits entered, digit3 is cleared and bullets one and two stay filled. With no digits
     * entered, no branch matches.
     */
    private fun removeLastDigit() {
        // Because slots fill in order, requiring every earlier slot to be non-empty picks out the
        // last filled one.
        if (digit1.isNotEmpty() && digit2.isNotEmpty() && digit3.isNotEmpty() && digit4.isNotEmpty()) {
            // If this runs inside the 500 ms before a posted check, that check reads the slots as
            // they are then, because it takes their values when it runs.
            digit4 = ""
            imageBulletOne.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
            imageBulletTwo?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            )
            imageBulletThree?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            )
            imageBulletFour?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
        } else if (digit1.isNotEmpty() && digit2.isNotEmpty() && digit3.isNotEmpty()) {
            digit3 = ""
            imageBulletOne?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
            imageBulletTwo?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            )
            imageBulletThree?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletFour?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
        } else if (digit1.isNotEmpty() && digit2.isNotEmpty()) {
            digit2 = ""
            imageBulletOne?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
            imageBulletTwo?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletThree?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletFour?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
        } else if (digit1.isNotEmpty()) {
            digit1 = ""
            imageBulletOne?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            );
            imageBulletTwo?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletThree?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletFour?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
        }
    }

    /**
     * Puts the tag into the first empty slot and fills that bullet. A press while all four slots
     * are full matches no branch and is ignored.
     */
    private fun addDigit(mTag: String) {
        // Each condition requires the target slot and every later slot to be empty, keeping the
        // left-to-right fill order.
        if (digit1.isEmpty() && digit2.isEmpty() && digit3.isEmpty() && digit4.isEmpty()) {
            digit1 = mTag
            imageBulletOne?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
        } else if (digit2.isEmpty() && digit3.isEmpty() && digit4.isEmpty()) {
            digit2 = mTag
            imageBulletTwo?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
        } else if (digit3.isEmpty() && digit4.isEmpty()) {
            digit3 = mTag
            imageBulletThree?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
        } else if (digit4.isEmpty()) {
            digit4 = mTag
            imageBulletFour?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_filled,
                    null
                )
            );
            // Only the fourth digit starts verification; every completed entry posts its own
            // delayed check.
            scheduleVerify()
        }
    }

    /**
     * Every view registered in setClickListeners forwards its tap here.
     */
    override fun onClick(v: View) {
        handleKeyClick(v)
    }

    /**
     * The forgot-PIN listener set here is replaced by setupForgotPinLink, which onCreate calls
     * afterwards.
     */
    private fun setClickListeners() {
        textOne.setOnClickListener(this)
        textTwo.setOnClickListener(this)
        textThree.setOnClickListener(this)
        textFour.setOnClickListener(this)
        textFive.setOnClickListener(this)
        textSix.setOnClickListener(this)
        textSeven.setOnClickListener(this)
        textEight.setOnClickListener(this)
        textNine.setOnClickListener(this)
        textZero.setOnClickListener(this)
        imageCrossButton.setOnClickListener(this)
        imageFingerPrint.setOnClickListener(this)
        imageBackButton.setOnClickListener(this)
        mTextViewForgotPin.setOnClickListener(this)
    }

    /**
     * Results come back through the FingerprintHelper.Callback methods of this activity, such as
     * onFingerprintRetry.
     */
    private fun startFingerprintAuth() {
        fingerprintHelper.startListening()
    }

    /**
     * Leaves the screen along the same path as an accepted entry, through finishAfterAuth.
     */
    override fun onFingerprintRetry() {
        finishAfterAuth()
    }

    private fun finishAfterAuth() {
        finishWithResult()
    }

    /**
     * Sets RESULT_OK and finishes only when the settings pass type is CUSTOM. The helper call with
     * "OK" runs in every case.
     */
    private fun finishWithResult() {
        if (SettingsFragment.passType == PassTypeEnum.CUSTOM) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        Utils.setResultFromActivityPutExtra(this, "PASS_CODE_KEY", "OK", false)
    }

    /**
     * Styles the forgot-PIN string as a colored, underlined, bold link and appends it to the
     * view's existing text. It then installs the tap handler that asks for confirmation and, on
     * OK, logs the user out locally without waiting for a server reply.
     */
    private fun setupForgotPinLink() {
        val nonLinkedText = getString(StringIds2.forgot_pin)
        val linkedText = getString(StringIds2.link)
        val builder = SpannableString(nonLinkedText)
        // Every span covers the whole string, from 0 to its length.
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(ColorIds.forgot_pin_link)),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            UnderlineSpan(),
            0,
            builder.length,
            0
        )
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, 0)
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, 0)
        mTextViewForgotPin.append(builder)
        // The spoken label joins the forgot_pin and link strings, while only forgot_pin is shown.
        Utils.delegateAccessibility(mTextViewForgotPin, nonLinkedText + linkedText)
        mTextViewForgotPin.movementMethod = LinkMovementMethod.getInstance()
        // This lambda replaces the activity listener installed in setClickListeners; the 1000 ms
        // disable blocks a double tap from opening two dialogs.
        mTextViewForgotPin.setOnClickListener {
            mTextViewForgotPin.isEnabled = false
            Handler().postDelayed(
                {
                    mTextViewForgotPin.isEnabled = true
                },
                1000L
            )
            val dialogBox = DialogBox(
                this,
                resources.getString(StringIds2.forgot_pin_dialog_title),
                resources.getString(StringIds2.forgot_pin_dialog_message),
                resources.getString(StringIds2.ok),
                resources.getString(StringIds2.back),
                object : IDialogBoxListener {
                    // Cancels all of the app's notifications, logs out with an empty message and
                    // false as the last flag, then records success with the device id and ends the
                    // analytics session.
                    override fun onDialogOkPressed() {
                        val notificationManager =
                            this@PassCodeActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Throws NullPointerException before cancelAll if the service lookup
                        // returned null.
                        Objects.requireNonNull(notificationManager)
                        notificationManager.cancelAll()
                        Utils.logOutSuccess(this@PassCodeActivity, "", userPrefs, false)
                        successParams["device-id"] = DeviceID().getDeviceId(this@PassCodeActivity)
                        successParams["status"] = "success"
                        Analytics.trackEvent(Analytics.eventName, successParams)
                        Analytics.endSession()
                    }

                    // Back and the list or input callbacks do nothing, so the dialog simply closes
                    // with the PIN screen unchanged.
                    override fun onDialogCancelPressed() {}
                    override fun getInputData(input: CharSequence) {}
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
     * Posts the check 500 ms later on a main-thread Handler. When KEY_IS_LOCKED is set, the joined
     * slots are compared with the stored PASS_CODE. Otherwise the first entry is kept and the
     * second is confirmed against it before saving. Every run ends by clearing all four slots and
     * bullets.
     */
    private fun scheduleVerify() {
        // Because of the delay, the fourth bullet shows filled for 500 ms before the reset at the
        // end empties it.
        Handler().postDelayed({
            // The match ignores case; any other value, including an empty one, takes the creation
            // path below.
            if (userPrefs.getString2(this, "KEY_IS_LOCKED").equals(
                    "IS_LOCKED",
                    true
                )
            ) {
                // Compared without regard to case against the stored tag string, so stored
                // "FirstSecondThirdFourth" matches the keys 1, 2, 3, 4. A mismatch only shows a
                // message, and the slots are still reset.
                if (!userPrefs.getString2(this, "PASS_CODE").equals(
                        digit1 + digit2 + digit3 + digit4, true
                    )
                ) {
                    Utils.showMessage(resources.getString(StringIds2.incorrect_pass_code), this, true)
                } else {
                    // Lock flags are cleared only on a match. RESULT_OK and finish follow only for
                    // the CUSTOM, DISABLE_CUSTOM and CHANGE_PIN pending types, while the helper
                    // call with "OK" always runs.
                    Constants.isLocked = false
                    Constants.isAppLocked = false
                    if (SettingsFragment.pendingPassTypeValue == PassTypeEnum.CUSTOM || SettingsFragment.pendingPassTypeValue == PassTypeEnum.DISABLE_CUSTOM || SettingsFragment.pendingPassTypeValue == PassTypeEnum.CHANGE_PIN) {
                        val resultIntent = Intent()
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                    Utils.setResultFromActivityPutExtra(this, "PASS_CODE_KEY", "OK", false)
                }
            } else {
                textFourDigitPassCode.isFocusable = true
                textFourDigitPassCode.requestFocus()
                // The title text decides the phase: any text other than confirm_pass_code means
                // this is the first of the two entries.
                if (!textFourDigitPassCode.text.toString().equals(
                        resources.getString(StringIds2.confirm_pass_code),
                        true
                    )
                ) {
                    // The first pass only remembers the entry and switches the title to confirm;
                    // nothing is saved yet.
                    enteredPassCode = digit1 + digit2 + digit3 + digit4
                    textFourDigitPassCode.text = (resources.getString(StringIds2.confirm_pass_code))
                    textViewEnterFourDigit.visibility = View.GONE
                } else {

                    // The second pass must equal the first. On a mismatch the title stays at
                    // confirm and enteredPassCode is kept, so the next four digits are checked
                    // against the same first entry.
                    if (!enteredPassCode.equals(
                            digit1 + digit2 + digit3 + digit4,
                            true
                        )
                    ) {
                        Utils.showSnackBar(
                            coordinatorLayout, resources.getString(StringIds2.pass_code_mismatch),
                            true
                        )
                    } else {
                        // Saves the PIN as the joined tag words under PASS_CODE, the same form the
                        // locked branch compares against.
                        userPrefs.putStringValue(
                            this,
                            "PASS_CODE",
                            digit1 + digit2 + digit3 + digit4
                        )
                        Constants.isLocked = false
                        Constants.isAppLocked = false
                        if (SettingsFragment.pendingPassTypeValue == PassTypeEnum.CUSTOM || SettingsFragment.pendingPassTypeValue == PassTypeEnum.DISABLE_CUSTOM || SettingsFragment.pendingPassTypeValue == PassTypeEnum.CHANGE_PIN) {
                            val resultIntent = Intent()
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }
                        Utils.setResultFromActivityPutExtra(this, "PASS_CODE_KEY", "OK", false)
                    }
                }
            }
            // This reset runs after every outcome, match or mismatch, so each new entry starts
            // from empty slots.
            digit1 = ""
            digit2 = ""
            digit3 = ""
            digit4 = ""
            imageBulletOne?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            );
            imageBulletTwo?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletThree?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
            imageBulletFour?.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    DrawableIds.bullet_empty,
                    null
                )
            )
        }, 500L)
    }

    /**
     * Loads the keystore and asks for an AES key under keyName that needs GCM, no padding and user
     * authentication, with extra rules chosen by API level. Any exception, including an unset
     * keystore field, is logged and swallowed, so the method can return without having made a key.
     */
    fun generateKey(keyName: String) {
        try {
            // A KeyStore has to be loaded before use; the AndroidKeyStore provider takes null
            // here.
            mKeyStore.load(null)
            val builder = KeyGenParameterSpec.Builder(
                keyName,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            // On API 30+, a timeout of 0 means every use needs a strong biometric or the device
            // credential, and enrolling a new biometric invalidates the key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setInvalidatedByBiometricEnrollment(true)
                builder.setUserAuthenticationParameters(0,KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)  {
                builder.setInvalidatedByBiometricEnrollment(true)
                builder.setUserAuthenticationValidityDurationSeconds(-1);
            }
            mKeyGenerator.init(builder.build())
            mKeyGenerator.generateKey()
        } catch (e: Exception) {
            Timber.d(e.message)
        }
    }

    /**
     * Gets the keystore and AES generator from AndroidKeyStore and rethrows either failure as
     * RuntimeException, which onCreate catches. A cipher failure is only logged. It then sets
     * fingerprint row visibility and fingerprintUnavailable, and makes "default_key" only when the
     * lock screen is secure and the helper is available.
     */
    private fun initKeyStore() {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to get an instance of KeyStore", e)
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: Exception) {
            throw RuntimeException("Failed to get an instance of KeyGenerator", e)
        }
        try {
            Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_GCM + "/"
                        + KeyProperties.ENCRYPTION_PADDING_NONE
            )
            // Transformation string built from the constants as AES/GCM/NoPadding, matching the
            // key settings in generateKey.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_GCM + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE)
        } catch (e: Exception) {
            Timber.d(e.message)
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        val keyguardManager =
            getSystemService(KeyguardManager::class.java)


        // On API 24+ the row is hidden when the helper is unavailable and shown when it is
        // available and the lock is set; otherwise the layout default stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!fingerprintHelper.isAvailable()) {
                linearLayoutFinger.visibility = View.GONE
            } else {
                if (userPrefs.getString2(this, "KEY_IS_LOCKED").equals(
                        "IS_LOCKED",
                        true
                    )
                ) {
                    linearLayoutFinger.visibility = View.VISIBLE
                }
            }
        }

        // Without a secure lock screen no key is made. The flag becomes true only on API 24+, so
        // below that it stays false.
        if (!keyguardManager.isKeyguardSecure) {
            fingerprintUnavailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            return
        }

        // Same early return when the helper is unavailable, again setting the flag only on API
        // 24+.
        if (!fingerprintHelper.isAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fingerprintUnavailable = true
            }
            return
        }

        // Both checks passed: the flag is reset and the key created before the row is shown.
        fingerprintUnavailable = false
        generateKey("default_key")

        if (userPrefs.getString2(this, "KEY_IS_LOCKED").equals(
                "IS_LOCKED",
                true
            )
        ) {
            linearLayoutFinger.visibility = View.VISIBLE
        }
    }

    /**
     * Runs only while registered on the bus, from onResume to onPause. A listed error code with a
     * non-empty SUCCESS_DASHBOARD unlinks the device; every other case shows the message resolved
     * from the assets lookup.
     */
    @Subscribe
    fun onLogoutAfterErrorEvent(myDeviceErrorEvent: DeviceErrorEvent) {
        if (ErrorCodeJson.errorsCodeList.contains(myDeviceErrorEvent.errorCode)) {
            if (userPrefs.getString2(
                    this,
                    "SUCCESS_DASHBOARD"
                ).isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(
                    this, userPrefs,
                    myDeviceErrorEvent.errorCode,
                    myDeviceErrorEvent.errorMessage, coordinatorLayout
                )
            } else {
                Utils.showSnackBar(
                    coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        this,
                        myDeviceErrorEvent.errorCode,
                        myDeviceErrorEvent.errorMessage
                    ), true
                )
            }
        } else {
            Utils.showSnackBar(
                coordinatorLayout,
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                    this,
                    myDeviceErrorEvent.errorCode,
                    myDeviceErrorEvent.errorMessage
                ), true
            )
        }
        // Failure analytics are recorded on every path, with the cause resolved by the same lookup
        // a second time.
        failureParams["status"] = "failure"
        failureParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
            this,
            myDeviceErrorEvent.errorCode,
            myDeviceErrorEvent.errorMessage
        )
        Analytics.trackEvent(
            Analytics.eventName,
            failureParams
        )
    }

    /**
     * Acts only when the status equals "success" ignoring case; any other status is dropped
     * silently. It mirrors the forgot-PIN OK path, but passes the server message and true.
     */
    @Subscribe
    fun onLogoutAfterResponseEvent(myDeviceResponseEvent: LogoutResult) {
        if (myDeviceResponseEvent.logoutDataResponse.status.equals(
                "success", true
            )
        ) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Objects.requireNonNull(notificationManager)
            notificationManager.cancelAll()
            Utils.logOutSuccess(
                this,
                myDeviceResponseEvent.logoutDataResponse.message,
                userPrefs, true
            )
            successParams["device-id"] = DeviceID().getDeviceId(this)
            successParams["status"] = "success"
            Analytics.trackEvent(Analytics.eventName, successParams)
            Analytics.endSession()
        }
    }

    override fun onSessionReset() {
    }

    /**
     * Needs resetState to have assigned the dialog first; otherwise reading the lateinit field
     * throws, and only IllegalArgumentException is caught here.
     */
    override fun hideLoading2() {
        try {
            if (!isFinishing && mProgressDialogBox.isVisible) {
                mProgressDialogBox.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            Timber.d(e.message)
        }
    }

    /**
     * The error code is ignored; only the text is shown.
     */
    override fun showErrorMessage(errorCode: Int, error: String) {
        Utils.showSnackBar(coordinatorLayout, error, true)
    }

    /**
     * Replaces the dialog reference with a new instance, so later show or hide calls act on that
     * new one only.
     */
    override fun resetState() {
        mProgressDialogBox = ProgressDialogFragment()
    }

    /**
     * The isAdded check keeps the same fragment from being added twice; it has the same resetState
     * precondition as hideLoading2.
     */
    override fun showLoading2() {
        try {
            if (!isFinishing && !mProgressDialogBox.isAdded) {
                mProgressDialogBox.show(supportFragmentManager, "ProgressDialogFragment")
            }
        } catch (e: IllegalArgumentException) {
            Timber.d(e.message)
        }
    }
    /**
     * Wraps the base context with the saved language before super, so every resource lookup in
     * this activity uses that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        val langCode: String? = LocaleManager.getLanguage(newBase)
        super.attachBaseContext(LocaleManager.updateResources(newBase, langCode))
    }

    /** The result goes with the first finish(), so the base handler, which finishes too, runs last. */
    override fun onBackPressed() {
        // When opened from settings with this extra, RESULT_CANCELED and finish apply only to the
        // three listed pending types. The helper call with "CANCEL" runs regardless.
        if (intent.hasExtra("FROM_SETTING_INTENT_TO_DISABLE_PIN")) {
            if (SettingsFragment.pendingPassTypeValue == PassTypeEnum.CUSTOM || SettingsFragment.pendingPassTypeValue == PassTypeEnum.DISABLE_CUSTOM || SettingsFragment.pendingPassTypeValue == PassTypeEnum.CHANGE_PIN) {
                val resultIntent = Intent()
                setResult(Activity.RESULT_CANCELED, resultIntent)
                finish()
            }
            Utils.setResultFromActivityPutExtra(this, "PASS_CODE_KEY", "CANCEL", true)
        } else {
            // Throws NullPointerException here if AppState has no instance. When locked, the
            // AppState flag is cleared and KEY_IS_LOCKED is written as IS_LOCKED before the screen
            // cancels.
            if (AppState.getInstance()!!.isLocked) {
                try {
                    AppState.getInstance()?.isLocked = false
                    userPrefs.putStringValue(
                        this,
                        "KEY_IS_LOCKED",
                        "IS_LOCKED"
                    )
                    if (SettingsFragment.passType === PassTypeEnum.CUSTOM) {
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    }
                    SettingsFragment.passTypeValue = PassTypeEnum.CANCELLED
                    setResult(Activity.RESULT_CANCELED, Intent())
                    finish()
                } catch (e: java.lang.Exception) {
                }
            } else {
                // Not locked: the settings pass type is marked CANCELLED and the screen cancels.
                SettingsFragment.passTypeValue = PassTypeEnum.CANCELLED
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
        }
        // Runs after every branch above.
        super.onBackPressed()
    }

    /**
     * The static flag and the bus registration are paired with onPause, so bus events reach this
     * screen only while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        isActivityResumed = true
        BusProvider.getBus().register(this)
    }

    /**
     * On every destroy, Constants.SHOW_PASS_LOCK is set true and IS_REFRESH is saved as true,
     * whatever the outcome.
     */
    override fun onDestroy() {
        super.onDestroy()
        Constants.SHOW_PASS_LOCK = true
        userPrefs.putBoolean2(this, "IS_REFRESH", true)
    }

    /**
     * Order matters: the layout comes before bindViews, and setClickListeners before
     * setupForgotPinLink so the link's own listener wins. The title depends on the mode: enter
     * when the lock is set (showing forgot-PIN and hiding the hint), create when AppState is
     * locked, and the layout text otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setWindowFlags(this)
        setContentView(ValueIds.activity_pass_code)
        bindViews()
        setClickListeners()
        Utils.changeWindowStatusBarColor(this, resources.getColor(ColorIds.status_bar))
        if (userPrefs.getString2(this, "KEY_IS_LOCKED").equals(
                "IS_LOCKED",
                true
            )
        ) {
            textFourDigitPassCode.text =
                (resources.getString(StringIds2.enter_pass_code))
            mTextViewForgotPin.visibility = View.VISIBLE
            textViewEnterFourDigit.visibility = View.GONE
        } else if (AppState.getInstance()!!.isLocked) {
            textFourDigitPassCode.text = (resources.getString(StringIds2.create_pass_code))
        }

        // If initKeyStore throws, the visibility and fingerprintUnavailable steps are skipped, so
        // the flag stays false and the rest of setup continues.
        try {
            initKeyStore()
        } catch (e: Exception) {
            Timber.d(e.message)
        }
        // Bullets start empty to match the empty digit slots.
        imageBulletOne?.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                DrawableIds.bullet_empty,
                null
            )
        );
        imageBulletTwo?.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                DrawableIds.bullet_empty,
                null
            )
        )
        imageBulletThree?.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                DrawableIds.bullet_empty,
                null
            )
        )
        imageBulletFour?.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                DrawableIds.bullet_empty,
                null
            )
        )
        setupForgotPinLink()
    }

    /**
     * Returns true without adding any items, so the options menu has nothing in it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Unregistering here pairs with the register call in onResume.
     */
    override fun onPause() {
        super.onPause()
        isActivityResumed = false
        BusProvider.getBus().unregister(this)
    }

    companion object {
        private val TAG = PassCodeActivity::class.java.simpleName
        private var activityClassName: String =
            "com.dorbedex.dorbedex.PassCodeActivity1"

        /**
         * One flag shared by every instance; with two instances, whichever paused or resumed last
         * decides its value.
         */
        private var isActivityResumed = false

        fun isActivityResumed(): Boolean {
            return isActivityResumed
        }
    }

}
