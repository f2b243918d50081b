/*
 * Holds app-wide fixed values and a few pieces of shared runtime state in one Kotlin singleton.
 * Most members are const String keys, whose values (not names) are what gets matched wherever they
 * are used, plus Int request codes that pair an outgoing request with its callback, and arrays of
 * Android permission names. The var members are plain in-memory fields on the single object
 * instance, so every reader sees the last value written, and each one returns to its initial value
 * whenever the process starts again. Members marked @JvmField appear to Java as static fields. The
 * other non-const members are reached from Java through Constants.INSTANCE getters and setters.
 */
package com.utilities

import android.Manifest

/**
 * const members are inlined into every use site at compile time, so a changed value only takes
 * effect in code that is compiled against the new value.
 */
object Constants {


    /**
     * Most key values here repeat their constant names exactly, so a value seen at runtime leads
     * straight back to its constant. The exceptions are noted where they occur below.
     */
    const val LAST_LAUNCH: String = "LAST_LAUNCH"
    const val LAST_LAUNCH_DATE: String = "LAST_LAUNCH_DATE"
    const val LAST_LAUNCH_DATE_TIMESTAMP: String = "LAST_LAUNCH_DATE_TIMESTAMP"
    const val LAST_POPUP_DISPLAY_TIMESTAMP: String = "LAST_POPUP_DISPLAY_TIMESTAMP"

    const val REGISTERED_DATA: String = "REGISTERED_DATA"
    const val LAST_LAUNCH_RESPONDS: String = "LAST_LAUNCH_RESPONDS"
    const val ORGANISATION_NAME: String = "ORGANISATION_NAME"
    const val ORGANISATION_MODEL: String = "ORGANISATION_MODEL"
    const val USER_FIRST_NAME: String = "USER_FIRST_NAME"
    const val USER_LAST_NAME: String = "USER_LAST_NAME"
    const val USER_TOKEN: String = "USER_TOKEN"
    /**
     * Integer codes are told apart only by value in result callbacks, so a new code needs checking
     * against every other Int in this object.
     */
    const val READ_WRITE_STORAGE = 7

    /**
     * Has the same value, 8, as CAMERA_PERMISSION further down. A callback that matches 8 cannot
     * tell which of the two constants the request was started with.
     */
    const val CAMERA_PERMISSION_REQUEST_CODE = 8


    const val USER_FULL_NAME: String = "USER_FULL_NAME"
    const val USER_PROFILE_PHOTO: String = "USER_PROFILE_PHOTO"
    const val USER_PROFILE_THUMB_PHOTO: String = "USER_PROFILE_THUMB_PHOTO"
    /**
     * The value contains a space, so it is a different key from USER_FULL_NAME and from the text
     * "FULL_NAME".
     */
    const val FULL_NAME: String = "FULL NAME"

    const val PASS_CODE = "PASS_CODE"
    const val ACCESS_CODE = "ACCESS_CODE"
    const val IS_REFRESH = "IS_REFRESH"
    const val IS_LOCKED = "IS_LOCKED"

    const val REQUEST_CODE_SCANNER = 34

    const val IS_FIRST_STEP = "IS_FIRST_STEP"
    const val IS_FIELD_VALUE = "IS_FIELD_VALUE"

    const val LOCALE = "LOCALE"
    const val IS_FROM_ANOTHER_REGION = "IS_FROM_ANOTHER_REGION"

    const val IS_LOGIN_DIALOG_IS_OFF = "IS_LOGIN_DIALOG_IS_OFF"
    const val ERROR_MESSAGE = "ERROR_MESSAGE"

    const val IS_FROM_SSO_CREATE_CARD = "IS_FROM_SSO_CREATE_CARD"
    const val ERROR_MESSAGE_DRAFT = "ERROR_MESSAGE_DRAFT"
    const val ERROR_MESSAGE_CODE_DRAFT = "ERROR_MESSAGE_CODE_DRAFT"
    const val INSTITUTION_NAME = "INSTITUTION_NAME"

    const val IN_APP_LINK = "IN_APP_LINK"
    const val IS_DEEP_LINK = "IS_DEEP_LINK"


    const val IS_PUSH_NOTIFICATION_DEVICE_TOKEN_SENT = "IS_PUSH_NOTIFICATION_DEVICE_TOKEN_SENT"

    const val AUTH_TOKEN = "AUTH_TOKEN"

    const val EMAIL_ID = "EMAIL_ID"
    const val OLD_EMAIL_ID_OTP = "OLD_EMAIL_ID_OTP"
    const val NEW_EMAIL_ID_OTP = "NEW_EMAIL_ID_OTP"
    const val OTP_TIME_STAMP = "OTP_TIME_STAMP"
    const val TIME_STAMP_UPDATED = "TIME_STAMP_UPDATED"

    /**
     * These four values are lowercase snake case rather than copies of their names. Searching the
     * code for the value text will not turn up the constant names.
     */
    const val INSTITUTE_NAME = "institute_name"
    const val LOGO_URL = "logo_url"
    const val SOURCE_IDP = "source_idp"
    const val INVITE_EMAIL = "invite_email"

    const val IS_RATE_APP_POPUP_CANCELED = "IS_RATE_APP_POPUP_CANCELED"

    const val EMAIL_ID_REGISTRATION = "EMAIL_ID_REGISTRATION"
    const val GRAVATAR_IMAGE_URL_REGISTRATION = "GRAVATAR_IMAGE_URL_REGISTRATION"
    const val GRAVATAR_NAME_REGISTRATION = "GRAVATAR_NAME_REGISTRATION"

    const val IS_FROM_LOGIN: String = "IS_FROM_LOGIN"
    const val IS_FROM_LOGIN_EMAIL: String = "IS_FROM_LOGIN_EMAIL"
    const val LOGIN_EMAIL_DATA_RESPONSE: String = "LOGIN_EMAIL_DATA_RESPONSE"
    const val ACTIVITY_REQUEST_CODE_ON_CREATED_FRAGMENT_LOGIN_REJECTED = 27
    const val ACTIVITY_REQUEST_CODE_ON_CREATED_FRAGMENT = 26
    const val IS_NOT_REGISTERED = "IS_NOT_REGISTERED"
    const val VERYFY_OTP_SUCCESS_MSG = "VERYFY_OTP_SUCCESS_MSG"
    const val EMAIL_ID_DASHBOARD = "EMAIL_ID_DASHBOARD"
    const val API_TOKEN = "API_TOKEN"
    const val EMAIL_NEW_ID = "EMAIL_NEW_ID"
    const val PHONE_NUMBER = "PHONE_NUMBER"
    const val PHONE_NUMBER_BUNDLE_KEY = "PHONE_NUMBER_BUNDLE_KEY"
    const val PHONE_COUNTRY_SHORT_NAME = "PHONE_COUNTRY_SHORT_NAME"
    const val PHONE_COUNTRY_FULL_NAME = "PHONE_COUNTRY_FULL_NAME"
    const val SUCCESS_DASHBOARD = "SUCCESS_DASHBOARD"
    const val SUCCESS_TUTORIAL = "SUCCESS_TUTORIAL"
    const val DARK_MODE_SYSTEM_DEFAULT = "DARK_MODE_SYSTEM_DEFAULT"
    const val SELECT_DATA_POSITION = "SELECT_DATA_POSITION"
    const val NOTIFICATION_POPUP = "NOTIFICATION_POPUP"
    const val TERMS_CONDITION = "TERMS_CONDITION"
    /**
     * The two values are different strings, "stage" and "staging". An equality check against one
     * never matches the other.
     */
    const val VARIANT_BLOCK_STAGE_UI = "stage"
    const val VARIANT_BLOCK_UI = "staging"
    /**
     * Where these values name saved files or entries, editing one leaves earlier data under the
     * old text, and lookups made with the new text no longer find it.
     */
    const val prefFileDefault = "EncPreferencesFile"
    const val prefFileOpen = "PREF_OPEN"
    const val prefKeyIsPrefEncrypted = "isPrefEncrypted"
    const val prefKeyIsPrefCleared = "isPrefCleared"
    const val prefKeyIsDBEncrypted = "isDBEncrypted"
    const val prefKeyIsDBUpgraded = "isDBUpgraded"
    const val prefKeyDBPassPhrase = "DBPassPhrase"
    const val KEY_ARRAY_DATA = "KEY_ARRAY_DATA"
    const val HASH_MAP_KEY = "HASH_MAP_KEY"
    const val DARK_MODE = "DARK_MODE"

    /**
     * The value is lowercase "pref_db_version" and does not repeat the constant name.
     */
    const val DB_VERSION = "pref_db_version"

    const val CURRENT_REGION = "CURRENT_REGION"

    const val DEFAULT_REGION = "DEFAULT_REGION"

    const val VERSION_UPDATE_VALUE = "VERSION_UPDATE_VALUE"

    const val VERSION_CODE = "VERSION_CODE"

    /**
     * These are the Strings "CANCEL" and "OK". They never equal Activity.RESULT_OK (-1) or
     * Activity.RESULT_CANCELED (0), which are Ints, so the two sets cannot be mixed in
     * comparisons.
     */
    const val RESULT_CANCEL = "CANCEL"

    const val RESULT_OK = "OK"

    const val NOTIFICATION_MODEL = "NOTIFICATION_MODEL"

    const val INFO_KEY = "INFO_KEY"

    const val MIGRATED_INFO = "MIGRATED_INFO"

    const val REGION = "REGION"

    const val REGION_OBJECT = "REGION_OBJECT"

    const val ARGS_REGION = "ARGS_REGION"

    const val ARGS_IS_REGION = "ARGS_IS_REGION"

    const val SUPPORT_MODEL = "SUPPORT_MODEL"

    const val CONTACT_MODEL = "CONTACT_MODEL"

    const val SCANNER_CARD_ID = "SCANNER_CARD_ID"

    const val CARD_ID_FOR_ACTIVATE_CARD = "CARD_ID_FOR_ACTIVATE_CARD"

    const val COUNTER = "COUNTER"

    const val NAME = "NAME"

    const val CARD_ID = "CARD_ID"
    const val CARD_MODEL = "CARD_MODEL"
    const val ARGS_CARD = "ARGS_CARD"
    const val ADD_CARD = "ADD_CARD"

    const val CARD_ID_FOR_ANIMATION = "CARD_ID_FOR_ANIMATION"

    const val CARD_ID_FOR_NOT_ANIMATION = "CARD_ID_FOR_NOT_ANIMATION"

    const val CONNECTION_STATUS = "CONNECTION_STATUS"

    const val TEMPLATE_ID = "TEMPLATE_ID"

    const val SIGN_IN_TYPE = "SIGN_IN_TYPE"

    const val UNREAD_NOTIFICATION_COUNT = "UNREAD_NOTIFICATION_COUNT"

    const val LAST_MESSAGE_TIME = "LAST_MESSAGE_TIME"

    const val UNREAD_MESSAGE_INBOX_COUNT = "UNREAD_MESSAGE_INBOX_COUNT"

    const val UNREAD_APP_NOTIFICATION_COUNT = "UNREAD_APP_NOTIFICATION_COUNT"

    const val PASS_TYPE = "PASS_TYPE"

    const val STATE_VALUE = "STATE_VALUE"

    const val RESULT_VALUE = "RESULT_VALUE"

    const val STATE_BUNDLE_VALUE = "STATE_BUNDLE_VALUE"

    const val CREDENTIALS = "CREDENTIALS"

    const val CARD_NAME: String = "CARD_NAME"
    const val CARD_INFO_CARD: String = "CARD_INFO_CARD"
    const val CARD_EXPIRED_DATE: String = "CARD_EXPIRED_DATE"


    const val IS_FROM_OTHER_BAR_CODE_WITHOUT_JWT: String =
        "IS_FROM_OTHER_BAR_CODE_WITHOUT_JWT"


    const val NOTIFICATION_TYPE: String = "NOTIFICATION_TYPE"
    const val INSTITUTE_VALUE: String = "INSTITUTE_VALUE"

    const val PASS_CODE_KEY: String = "PASS_CODE_KEY"

    /**
     * A mutable in-memory flag. It is false after every process start, and this object never
     * writes it anywhere lasting.
     */
    var IS_FROM_PASS_LOCK = false

    const val MEDIA_LIST = "MEDIA_LIST"
    const val IS_FROM_MORE_OPTION = "IS_FROM_MORE_OPTION"

    const val IS_NOT_LOCKED = "IS_NOT_LOCKED"

    const val FROM_WIDGETS = "FROM_WIDGETS"

    const val FROM_WIDGETS_PENDING_INTENT = "FROM_WIDGETS_PENDING_INTENT"
    const val FROM_WIDGETS_PENDING_INTENT_CARD_VIEW = "FROM_WIDGETS_PENDING_INTENT_CARD_VIEW"

    const val IS_FROM_DEEP_LINKING: String = "IS_FROM_DEEP_LINKING"


    const val IS_FROM_DEEP_LINK_FOR_LOCK: String = "IS_FROM_DEEP_LINK_FOR_LOCK"

    var NOTIFICATION_DIALOG = false

    var IS_BACK_FROM_GOOGLE_SIGN_IN = false

    @JvmField
    var isFromWithinApp = false

    const val FIRST_TIME_FUNCTION: String = "FIRST_TIME_FUNCTION"

    const val IS_FROM_VALID_SIGNATURE: String = "IS_FROM_VALID_SIGNATURE"

    const val IDENTITY_CARD_NAME_ALLOW = "IDENTITY_CARD_NAME_ALLOW"
    const val IDENTITY_CARD_CONTACT_INFO_ALLOW = "IDENTITY_CARD_CONTACT_INFO_ALLOW"
    const val IDENTITY_CARD_ADDRESS_ALLOW = "IDENTITY_CARD_ADDRESS_ALLOW"
    const val IDENTITY_CARD_IDENTITY_PICTURE_ALLOW = "IDENTITY_CARD_IDENTITY_PICTURE_ALLOW"
    const val ID_CARD_SHOW_BAR_CODE_ALLOW = "ID_CARD_SHOW_BAR_CODE_ALLOW"

    const val CARD_FEED_BACK_URL = "CARD_FEED_BACK_URL"

    const val CARDS = "CARDS"

    var ON_BACK_PRESSED = false

    /**
     * Starts at NONE and keeps whatever was last assigned. Nothing in this object resets it.
     */
    @JvmField
    var cardActionEnum: AddCardEnum = AddCardEnum.NONE

    @JvmField
    var actionEnum: ActionEnum = ActionEnum.NONE

    /**
     * Separate from actionEnum above even though both use the same enum type. Assigning one leaves
     * the other unchanged.
     */
    @JvmField
    var activeActionEnum: ActionEnum = ActionEnum.NONE

    const val ID_CARD_DEACTIVATED = "ID_CARD_DEACTIVATED"

    const val CARD_CREATION_UPDATE = "CARD_CREATION_UPDATE"

    const val SEARCH_ORGANIZATION_REGION = "SEARCH_ORGANIZATION_REGION"

    const val IS_FROM_CAMERA = "IS_FROM_CAMERA"

    const val ARGS_IMAGE_CAMERA = "ARGS_IMAGE_CAMERA"

    const val IS_PIN_NOT_SET = "IS_PIN_NOT_SET"

    const val KEY_IS_DEVICE_PIN = "KEY_IS_DEVICE_PIN"

    const val KEY_IS_LOCKED = "KEY_IS_LOCKED"

    const val FROM_SETTING_INTENT_TO_DISABLE_PIN = "FROM_SETTING_INTENT_TO_DISABLE_PIN"

    /**
     * 201 and 202 are the only three-digit request codes here. The rest lie between 1 and 37, all
     * well inside the low 16 bits that androidx fragments accept for request codes.
     */
    const val REQUEST_CODE_DEVICE_DISABLE = 201

    const val REQUEST_CODE_DEVICE_ENABLE = 202

    const val REQUEST_CODE_DISABLE = 15

    const val REQUEST_CODE_UNLOCK = 12

    const val REQUEST_CODE_ENABLE = 17

    const val REQUEST_CODE_FLAG = 18

    const val REQUEST_CODE_NORMAL = 19

    const val REQUEST_CODE_VERIFY = 33

    const val REQUEST_PHONE_CODE_VERIFY = 32

    /**
     * Codes 32, 33, 34 and 37 sit close together, so adding a neighbouring number needs a check
     * against this run.
     */
    const val REQUEST_REMOVE_CARD_CODE_VERIFY = 37

    const val REQUEST_CODE_GALLERY = 1

    const val REQUEST_CODE_TAKE_PICTURE = 2

    const val CLASS_TAG = "CLASS_TAG"

    const val CARD = "CARD"

    const val NEW_CARD_INVITATION_COUNT = "NEW_CARD_INVITATION_COUNT"

    const val CUSTOMER_REF = "CUSTOMER_REF"

    /**
     * The timestamp and lock-opened flags start false, while isAppLocked and isLocked below start
     * true. Both lock flags therefore read true until some code assigns false.
     */
    var IS_TIME_STAMP_EXPIRED: Boolean = false

    var IS_LOCK_OPENED: Boolean = false

    var isAppLocked: Boolean = true

    @JvmField
    var isLocked: Boolean = true

    const val CARD_LAST_SYNCED = "CARD_LAST_SYNCED"

    const val CARD_ARRAY_LIST_SIZE = "CARD_ARRAY_LIST_SIZE"

    const val CARD_ENTER_YOUR_INFORMATION_PHOTO = "CARD_ENTER_YOUR_INFORMATION_PHOTO"

    const val CARD_PHOTO = "CARD_PHOTO"

    const val CARD_TERMS_URL = "CARD_TERMS_URL"

    const val LEARN_MORE = "LEARN_MORE"

    const val PHOTO = "PHOTO"

    const val INSTITUTE_TYPE = "INSTITUTE_TYPE"

    const val INSTITUTE_TYPE_REQUEST = "INSTITUTE_TYPE_REQUEST"

    /**
     * A lowercase, hyphenated value, "institution-issued", unlike the upper-case keys around it.
     */
    const val INSTITUTION_ISSUED = "institution-issued"

    const val COUNTRY_NAME = "COUNTRY_NAME"

    const val COUNTRY_ALPHABETIC_CODE = "COUNTRY_ALPHABETIC_CODE"

    const val COUNTRY_PHONE_CODE = "COUNTRY_PHONE_CODE"

    const val COUNTRY_PHONE_MINIMUM_DIGITS= "COUNTRY_PHONE_MINIMUM_DIGITS"

    /**
     * Kept as the String "10" rather than an Int, so comparing it with a digit count needs a
     * conversion such as toInt() first.
     */
    const val UNITED_STATES_MINIMUM_DIGITS= "10"

    const val USER_COUNTRY_SHORT_NAME= "USER_COUNTRY_SHORT_NAME"

    const val ORGANISATION_LATITUDE = "ORGANISATION_LATITUDE"

    const val ORGANISATION_LONGITUDE = "ORGANISATION_LONGITUDE"

    const val ORGANISATION_RADIUS = "ORGANISATION_RADIUS"

    const val ORGANISATION_COUNTRY_CODE = "ORGANISATION_COUNTRY_CODE"

    const val ORGANISATION_ZIP_CODE = "ORGANISATION_ZIP_CODE"

    const val ORGANIZATION_MODEL = "ORGANIZATION_MODEL"

    const val ORGANIZATION_NAME = "ORGANIZATION_NAME"

    const val IMAGE_PATH = "IMAGE_PATH"

    const val FROM_PIC = "FROM_PIC"

    const val VIDEO_URL = "VIDEO_URL"

    /**
     * Lowercase hyphenated action values such as "check-card-exists" that are compared as exact
     * text. None of them repeats its constant name.
     */
    const val ISSUE_CARD_ACTION_INITIALIZE = "initialize"
    const val ISSUE_CARD_ACTION_CHECK_CARD_EXISTS = "check-card-exists"
    const val ISSUE_CARD_ACTION_CONFIRM_UPDATE = "confirm-update"
    const val ISSUE_CARD_ACTION_CREATE_CARD = "create-card"
    const val ISSUE_CARD_ACTION_UPDATE_CARD = "update-card"
    const val ISSUE_CARD_ACTION_UPLOAD_PHOTO = "upload-photo"

    /**
     * Starts true, so it reads as enabled until some code sets it to false during the process
     * lifetime.
     */
    @JvmField
    var SHOW_PASS_LOCK: Boolean = true

    @JvmField
    var inviteRegion = ""

    const val CARD_ISSUANCE_TYPE: String = "CARD_ISSUANCE_TYPE"

    const val SSO_TEMPLATE_ID: String = "SSO_TEMPLATE_ID"

    const val SSO_INSTITUTE_ID: String = "SSO_INSTITUTE_ID"

    const val USER_REGION_LIST = "USER_REGION_LIST"

    var callingFragment: String = ""

    const val SSO_API_TOKEN = "SSO_API_TOKEN"

    const val REQUEST_CODE = "REQUEST_CODE"

    const val ALTERNATE_EMAILS = "ALTERNATE_EMAILS"
    const val TEMP_ALTERNATE_EMAIL_ADDRESS = "TEMP_ALTERNATE_EMAIL_ADDRESS"

    /**
     * These values follow the same hyphenated lowercase style as the ISSUE_CARD_ACTION_ group.
     */
    const val API_ACTION_ADD_ALTERNATE_CREDENTIAL = "add-alternate-email"
    const val API_ACTON_UNLINK_ALTERNATE_EMAIL = "unlink-alternate-email"
    const val API_ACTON_UPDATE_CREDENTIAL = "update-credential"

    const val ID_CARD_WIDGETS_PRIMARY_1_TYPE = "ID_CARD_WIDGETS_PRIMARY_1_TYPE"
    const val ID_CARD_WIDGETS_PRIMARY_1_DATE_FORMAT = "ID_CARD_WIDGETS_PRIMARY_1_DATE_FORMAT"
    const val ID_CARD_WIDGETS_PRIMARY_1_LABEL = "ID_CARD_WIDGETS_PRIMARY_1_LABEL"
    const val ID_CARD_WIDGETS_PRIMARY_1 = "ID_CARD_WIDGETS_PRIMARY_1"
    const val ID_CARD_WIDGETS_EXPIRED = "ID_CARD_WIDGETS_EXPIRED"

    const val ID_CARD_WIDGETS_SEC_ID_TYPE = "ID_CARD_WIDGETS_SEC_ID_TYPE"
    const val ID_CARD_WIDGETS_SEC_ID_DATE_FORMAT = "ID_CARD_WIDGETS_SEC_ID_DATE_FORMAT"
    const val ID_CARD_WIDGETS_SEC_ID_LABEL = "ID_CARD_WIDGETS_SEC_ID_LABEL"
    /**
     * The value is "ID_CARD_WIDGETS_BARCODE_SEC_ID", not the constant's own name. It is still a
     * different key from ID_CARD_WIDGETS_BARCODE_ID below.
     */
    const val ID_CARD_WIDGETS_SEC_ID = "ID_CARD_WIDGETS_BARCODE_SEC_ID"

    const val ID_CARD_WIDGETS_EXPIRED_DEACTIVATED = "ID_CARD_WIDGETS_EXPIRED_DEACTIVATED"
    const val ID_CARD_WIDGETS_EXPIRED_DEACTIVATED_DATE = "ID_CARD_WIDGETS_EXPIRED_DEACTIVATED_DATE"

    const val ID_CARD_WIDGETS_CARD_NAME = "ID_CARD_WIDGETS_CARD_NAME"
    const val ID_CARD_WIDGETS_CARD_COLOR = "ID_CARD_WIDGETS_CARD_COLOR"
    const val ID_CARD_WIDGETS_CARD_TYPE = "ID_CARD_WIDGETS_CARD_TYPE"
    const val ID_CARD_WIDGETS_CARD_ID = "ID_CARD_WIDGETS_CARD_ID"
    const val ID_CARD_WIDGETS_CARD_BODY_COLOR = "ID_CARD_WIDGETS_CARD_BODY_COLOR"
    const val ID_CARD_WIDGETS_CARD_LABEL_COLOR = "ID_CARD_WIDGETS_CARD_LABEL_COLOR"
    const val ID_CARD_WIDGETS_INSTITUTE_NAME = "ID_CARD_WIDGETS_INSTITUTE_NAME"
    const val ID_CARD_WIDGETS_BARCODE = "ID_CARD_WIDGETS_BARCODE"
    const val ID_CARD_WIDGETS_BARCODE_TYPE = "ID_CARD_WIDGETS_BARCODE_TYPE"
    const val ID_CARD_WIDGETS_BARCODE_ID = "ID_CARD_WIDGETS_BARCODE_ID"
    const val ID_CARD_WIDGETS_BARCODE_ID_LABEL = "ID_CARD_WIDGETS_BARCODE_ID_LABEL"
    const val ID_CARD_WIDGETS_URL_PHOTO = "ID_CARD_WIDGETS_URL_PHOTO"

    const val ID_CARD_WIDGETS_BANNER_COLOR = "ID_CARD_WIDGETS_BANNER_COLOR"
    const val ID_CARD_WIDGETS_BANNER_LABEL_COLOR = "ID_CARD_WIDGETS_BANNER_LABEL_COLOR"

    const val ID_CARD_WIDGETS_NO_CARD = "ID_CARD_WIDGETS_NO_CARD"
    const val ID_CARD_WIDGETS_NO_CARD_FIRST = "ID_CARD_WIDGETS_NO_CARD_FIRST"

    const val WORKFLOW_STEPS = "WORKFLOW_STEPS"
    var IS_DEVICE_ROOTED= false

    const val PUSH_NOTIFICATION_PAYLOAD = "PUSH_NOTIFICATION_PAYLOAD"

    /**
     * Each array is one shared instance. The val fixes the reference, but element writes made by
     * any caller are seen by all other callers.
     */
    @JvmField
    val storagePermissionsRequired = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * READ_MEDIA_IMAGES exists only from API 33 on. Choosing between this array and the one above
     * by SDK level is left to the caller.
     */
    @JvmField
    val storagePermissionsRequiredforapi33 = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    @JvmField
    val cameraPermissionsRequired = arrayOf(Manifest.permission.CAMERA)
    val locationPermissionsRequired = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * CAMERA_PERMISSION duplicates the value 8 of CAMERA_PERMISSION_REQUEST_CODE.
     * COARSE_FINE_LOCATION (9) and REQUEST_CROP_IMAGE (16) appear nowhere else among the Int
     * codes.
     */
    const val CAMERA_PERMISSION = 8
    const val COARSE_FINE_LOCATION = 9

    const val REQUEST_CROP_IMAGE = 16

    const val SSO_TOKEN_FOR_ADD_ALTERNATE_EMAIL = "SSO_TOKEN_FOR_ADD_ALTERNATE_EMAIL"

    const val DEVICE_TOKEN = "DEVICE_TOKEN"
    const val DEVICE_NOTIFICATION_TOKEN = "DEVICE_NOTIFICATION_TOKEN"

    /**
     * Like the other vars, this flag and isGoogleLoginClicked below live only in memory and are
     * false again after every process restart.
     */
    var REFRESH_AFTER_PIN = false

    const val DEVICE_ID = "DEVICE_ID"

    var isGoogleLoginClicked = false
}
