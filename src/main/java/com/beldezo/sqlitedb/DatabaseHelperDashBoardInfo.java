/*
 * Keeps the app's dashboard data in one SQLCipher-encrypted SQLite database: user profiles per
 * region, cards and their field JSON, devices, notifications, card invitations, image caches,
 * access-control entries, sign-in tokens and region domains. getInstance builds one helper, which
 * opens the database with a passphrase read from encrypted preferences. It then creates any
 * missing tables and runs onUpgrade when the schema version saved in those preferences is behind
 * DATABASE_VERSION. Every query and insert after that goes through the db connection held by that
 * instance. Most read methods turn cursor rows into model objects and return an empty list, empty
 * string, null or zero when a query fails. Every insert uses CONFLICT_REPLACE, which only replaces
 * where a table has a unique key; tables keyed only by a generated id just gain rows.
 */
package com.beldezo.sqlitedb;

import com.getkeepsafe.relinker.ReLinker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.lanleria.model.submodel.CardInvitation;
import com.telsanor.model.submodel.AccessControlCardInfo;
import com.telsanor.model.submodel.Card;
import com.telsanor.model.submodel.Device;
import com.telsanor.model.submodel.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dorbedex.dorbedex.Id123Application;
import com.login.LoginProvider;
import com.notification.model.Notification;
import com.zalvenor.model.Domains;
import com.zalvenor.model.Region;
import com.utilities.SsoDetails;
import com.utilities.Utils;
import com.utilities.WordUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import app.prefs.EncryptedPrefs;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import org.json.JSONArray;

import timber.log.Timber;

/**
 * Extends SQLCipher's SQLiteOpenHelper, but the constructor opens its own connection instead of
 * going through getWritableDatabase. Because of that the helper's lifecycle callbacks do not run
 * for that connection, and the constructor calls onCreate and onUpgrade itself. Only
 * insertRegionTable falls back to getWritableDatabase. The constructor is public, so code that
 * builds the helper directly instead of calling getInstance opens a second connection to the same
 * file.
 */
public class DatabaseHelperDashBoardInfo extends SQLiteOpenHelper {
    /**
     * Table names are public so callers can pass them to deleteRecordFromTable, getRowCount and
     * isColumnValuePresent, which splice the name directly into SQL text rather than binding it.
     */
    public static final String USER_TABLE = "iDeeDashboardUserInfo";
    public static final String DEVICE_TABLE = "iDeeDashboardDeviceInfo";
    /**
     * COLUMN_REGION and REGION below both name the same "region" column, so either constant
     * selects the same data in the queries of this class.
     */
    public static final String COLUMN_REGION = "region";
    public static final String CARD_TABLE = "iDeeDashboardCardInfo";
    public static final String ACCESS_CONTROL = "tb_access_control";
    public static final String NOTIFICATION_TABLE = "iDeeDashboardNotificationInfo";
    public static final String CARD_INVITATION_TABLE = "iDeeDashboardLanleRiaInfo";
    /**
     * The three card image cache tables and the barcode cache table are all keyed by card_id (see
     * onCreate), so each holds at most one row per card.
     */
    public static final String CARD_IMAGE_CACHE_TABLE = "iDeeDashboardCardImageCache";
    public static final String CARD_IMAGE_LOGO_TABLE = "iDeeDashboardCardImageLogoCache";
    public static final String CARD_IMAGE_RECTANGLE_LOGO_TABLE = "iDeeDashboardCardImageRectangleLogoCache";
    public static final String BARCODE_IMAGE_CACHE_TABLE = "iDeeDashboardBarCodeImageCache";
    public static final String CARD_FIELDS_JSON_TABLE = "iDeeDashboardCardFieldsJsonInfo";
    public static final String IMAGE_TYPE = "image_type";
    public static final String IMAGE_URL = "photo_url";
    public static final String IMAGE_LOGO_URL = "logo_photo_url";
    public static final String IMAGE_RECTANGLE_LOGO_URL = "rectangle_logo_photo_url";
    public static final String IMAGE_URL_BYTE_ARRAY = "image_url_byte_array";
    public static final String IMAGE_URL_LOGO_BYTE_ARRAY = "logo_photo_url_byte_array";
    public static final String IMAGE_URL_RECTANGLE_LOGO_BYTE_ARRAY = "rectangle_logo_photo_url_byte_array";
    public static final String BARCODE_IMAGE_URL = "barcode_photo_url";
    public static final String BARCODE_IMAGE_URL_BYTE_ARRAY = "barcode_image_url_byte_array";
    public static final String IMAGE_LOCATION = "image_location";
    /**
     * Sign-in token table; onCreate restricts its source_idp column with a CHECK list and adds two
     * partial unique indexes that decide which inserts replace an earlier row.
     */
    public static final String SSO_DETAILS_TABLE = "iDeeSSODetails";
    public static final String SOURCE_IDP = "source_idp";
    public static final String REGION_TABLE = "iDeeRegion";
    public static final String REGION_ABBR = "abbr";
    public static final String REGION_WEB_DOMAIN = "web_domain";
    public static final String REGION_API_DOMAIN = "api_domain";
    public static final String REGION_NAME = "name";
    public static final String NOTIFICATION_FULL_MESSAGE = "notification_full_message";
    public static final String NOTIFICATION_READ_LOCAL = "notification_read_local";
    public static final String VENDOR_NAME = "vendor_name";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String APP_LINK = "app_link";
    public static final String USER_DOB = "user_dob";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_ZIP = "user_zip";
    public static final String REGION = "region";
    public static final String FULL_NAME = "full_name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_STREET = "user_street";
    public static final String USER_CITY = "user_city";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_STATE = "user_state";
    public static final String USER_COUNTRY = "user_country";
    public static final String USER_COUNTRY_CODE = "user_country_code";
    public static final String USER_PHOTO = "user_photo";
    public static final String USER_PHOTO_BYTE_ARRAY = "user_photo_byte_array";
    public static final String USER_COUNTRY_SHORT_NAME = "user_country_short_name";
    public static final String USER_PHONE_COUNTRY_SHORT_NAME = "user_phone_country_short_name";
    public static final String ALTERNATE_EMAILS = "alternate_emails";
    public static final String EMAIL = "email";
    /**
     * Sign-in rows are matched by iid, email and source_idp. An iid that is blank on insert is
     * stored as NULL, and a NULL iid never matches an "iid = ?" condition.
     */
    public static final String IID = "iid";
    public static final String TOKEN = "token";
    public static final String STATE = "state";
    public static final String TOKEN_STATUS = "token_status";
    public static final String TOKEN_TIME_STAMP = "token_time_stamp";
    /**
     * Filled with System.currentTimeMillis() on every sign-in insert and used by getToken to pick
     * the newest row when several match.
     */
    private static final String TOKEN_CREATED_AT = "created_at";
    /**
     * Resolved into a file path with getDatabasePath in the constructor and also handed to the
     * superclass; changing it points the app at a different, new database file.
     */
    public static String DATABASE_NAME = "iDee.db";
    /**
     * Preference key that holds the last schema version applied. The constructor compares it with
     * DATABASE_VERSION and both the constructor and onUpgrade write it, so version tracking
     * depends on this preference and not on the helper's own bookkeeping.
     */
    private static final String PREF_DB_VERSION = "pref_db_version";
    /**
     * Raising this value makes the next construction call onUpgrade, which drops and recreates the
     * sign-in token table and so discards every stored token.
     */
    private static final int DATABASE_VERSION = 47;
    private static final String COLUMN_USER_ID = "column_user_id";
    private static final String COLUMN_DEVICE_ID = "column_device_id";
    private static final String COLUMN_CARD_ID = "column_id";
    private static final String COLUMN_NOTIFICATION_ID = "notification_column_id";
    private static final String COLUMN_CARD_FIELDS_JSON_ID = "column_card_fields_Json_id";
    private static final String DEVICE_MAKE = "device_make";
    private static final String DEVICE_MODEL = "device_model";
    private static final String DEVICE_TYPE = "device_type";
    private static final String DEVICE_REGISTERED = "device_registered";
    private static final String DEVICE_ID = "device_id";
    private static final String CARD_NAME = "card_name";
    private static final String CARD_TEMP_ID = "card_tempId";
    private static final String CARD_CREDENTIAL = "card_credential";
    private static final String CARD_API_TOKEN = "card_apiToken";
    public static final String CARD_ID = "card_id";
    private static final String CARD_TYPE = "card_type";
    private static final String CARD_ORGANIZATION = "card_organization";
    private static final String CARD_TITLE = "card_title";
    private static final String CARD_URL = "card_url";
    private static final String CARD_BAR_CODE_IMAGE_URL = "card_bar_code_image_url";
    private static final String CARD_BAR_CODE_TYPE = "card_bar_code_type";
    private static final String CARD_TERMS_URL = "card_terms_url";
    private static final String CARD_FEED_BACK = "card_feed_back";
    private static final String CARD_CREATED_AT = "card_created_at";
    private static final String CARD_LAST_UPDATE = "card_last_update";
    private static final String CARD_BOOLEAN_EXPIRED = "card_expired";
    private static final String CARD_EXPIRATION_DATE = "card_expiration_date";
    private static final String CARD_EXPIRATION_TIME_ZONE = "card_expiration_time_zone";
    private static final String CARD_EDITABLE = "card_editable";
    private static final String CARD_FIELD_JSON_ARRAY = "field_Json_array";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String NOTIFICATION_TITLE = "notification_title";
    private static final String NOTIFICATION_MESSAGE = "notification_message";
    private static final String NOTIFICATION_VIEW_URL_OPTION = "notification_view_url_option";
    private static final String NOTIFICATION_REDIRECT_URL = "notification_redirect_url";
    private static final String NOTIFICATION_READ = "notification_read";
    private static final String NOTIFICATION_SEND_AT = "notification_send_at";
    private static final String NOTIFICATION_READ_AT = "notification_read_at";
    private static final String NOTIFICATION_MEDIA = "notification_media";
    private static final String NOTIFICATION_DEVICE = "notification_device";
    private static final String NOTIFICATION_CATEGORY = "notification_category";
    private static final String CARD_INVITATION_COLUMN_ID = "card_invitation_column_id";
    private static final String CARD_INVITATION_ID = "card_invitation_id";
    private static final String CARD_INVITATION_TEMPLATE_ID = "card_invitation_template_id";
    private static final String CARD_INVITATION_INSTITUTION_NAME = "card_invitation_institution_name";
    private static final String CARD_INVITATION_INSTITUTION_ID = "card_invitation_institution_id";
    private static final String CARD_INVITATION_EMAIL = "card_invitation_email";
    private static final String CARD_INVITATION_LINK = "card_invitation_link";
    private static final String CARD_INVITATION_STATUS = "card_invitation_status";
    private static final String CARD_INVITATION_SENT_ON = "card_invitation_sent_on";
    private static final String CARD_INVITATION_EXPIRATION_DATE = "card_invitation_expiration_date";
    private static final String CARD_INVITATION_META = "card_invitation_meta";
    private static final String TAG = "DatabaseHelperDashBoard";
    /**
     * Static and reassigned on every construction; it holds the path of the encrypted file opened
     * last.
     */
    public static File dbFile;
    public String PASS_PHRASE;
    /**
     * The one connection every method here uses. It stays null when opening failed; most methods
     * then hit a NullPointerException inside their own try and return their default value, while a
     * few call it before their try and throw to the caller.
     */
    private SQLiteDatabase db;
    /**
     * Created once under getInstance's lock and never reset. A failed first construction, or one
     * whose database did not open, leaves null here, and a later call tries again.
     */
    private static DatabaseHelperDashBoardInfo instance;
    /**
     * Kept so onUpgrade can write the version preference. getInstance passes the application
     * context here.
     */
    private final Context context;

    /**
     * Opens the database as soon as the helper is built. Any failure, such as a missing passphrase
     * or an error from SQLCipher, is caught and logged, and db is left null. getInstance checks
     * for that and does not keep such a helper.
     */
    public DatabaseHelperDashBoardInfo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        try {
            Timber.tag(TAG).d("Initializing DatabaseHelperDashBoardInfo...");
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
            // The passphrase is read from encrypted preferences under a fixed key and used as the
            // SQLCipher key for the file. A different value than the one the file was created with
            // cannot open an existing database.
            String dbPass = encryptedPrefs.getString2(context, "DBPassPhrase");

            // A null passphrase throws a NullPointerException at trim(). The catch below handles
            // it just like this IllegalStateException, so null and blank values both end with db
            // left null.
            if (dbPass.trim().isEmpty()) {
                String errMsg = "PASS_PHRASE is null or empty. Cannot open encrypted database.";
                throw new IllegalStateException(errMsg);
            }

            Timber.tag(TAG).d("PASS_PHRASE retrieved successfully.");
            // Passed to openOrCreateDatabase. SQLCipher calls preKey before it applies the key to
            // a connection and postKey after, and both do nothing here.
            SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                @Override
                public void preKey(SQLiteConnection connection) {
                    //Don't write stuff in here.
                }

                @Override
                public void postKey(SQLiteConnection connection) {
                    //Don't write stuff in here.
                }
            };
            dbFile = context.getDatabasePath(DATABASE_NAME);

            // This check only logs; openOrCreateDatabase below creates the file itself when it is
            // missing.
            if (!dbFile.exists()) {
                Timber.tag(TAG).w("DB file does not exist. A new encrypted DB will be created.");
            } else {
                Timber.tag(TAG).d("DB file found: %s (Size: %d bytes)", dbFile.getAbsolutePath(), dbFile.length());
            }
            // Opens the file at dbFile, or creates it, keyed with the passphrase. Any exception
            // here skips the table and version steps and leaves db null.
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, dbPass, null, null, hook);
            // Write-ahead logging is turned on for this connection. Many methods ask for it again
            // before querying, which requests the same mode on the same connection.
            db.enableWriteAheadLogging();
            // Sets the helper's own WAL flag so a connection opened later through
            // getWritableDatabase, as in insertRegionTable, uses the same journal mode.
            setWriteAheadLoggingEnabled(true);
            // Called directly because the helper never runs onCreate for a connection it did not
            // open. Every statement uses IF NOT EXISTS, so running it on each construction only
            // adds tables or indexes the file lacks.
            onCreate(db);
            // The stored version decides whether to upgrade. For example, a stored 46 is below 47,
            // so onUpgrade runs and 47 is saved; a stored 47 skips the upgrade.
            int lastVersion = encryptedPrefs.getInt2(context, PREF_DB_VERSION);
            Timber.tag(TAG).d("Last DB version from SharedPreferences: %d", lastVersion);

            if (lastVersion < DATABASE_VERSION) {
                Timber.tag(TAG).d("Upgrading DB from version %d to %d", lastVersion, DATABASE_VERSION);
                onUpgrade(db, lastVersion, DATABASE_VERSION);
                // onUpgrade catches its own exceptions, so this write runs even when the upgrade
                // statements failed, and the upgrade is not retried on the next start.
                encryptedPrefs.putInt(context, PREF_DB_VERSION, DATABASE_VERSION);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Error initializing DatabaseHelperDashBoardInfo");
        }
    }

    /**
     * Returns null when context is null. It also returns null when library loading or construction
     * throws, and a later call then retries. A helper whose database did not open is returned but
     * not kept, so a later call opens it again. The application context is kept, so an Activity
     * passed in is not retained.
     */
    public static synchronized DatabaseHelperDashBoardInfo getInstance(Context context) {
        if (context == null) {
            Timber.tag(TAG).e("Context passed to getInstance is NULL");
            return null;
        }

        if (instance == null) {
            try {
                // Loads the native sqlcipher library through ReLinker before any SQLCipher class
                // opens a database. A loading failure throws, is caught below, and null is
                // returned so that a later call tries again.
                ReLinker.loadLibrary(context, "sqlcipher");
                Timber.tag(TAG).d("Loaded SQLCipher library via ReLinker");

                // The application context is passed on, so the cached helper holds only that
                // context for as long as the process runs.
                DatabaseHelperDashBoardInfo created = new DatabaseHelperDashBoardInfo(context.getApplicationContext());
                if (created.db == null) {
                    // Not kept, so a later call opens the database again.
                    Timber.tag(TAG).e("DatabaseHelperDashBoardInfo database not opened");
                    return created;
                }
                instance = created;
                Timber.tag(TAG).d("DatabaseHelperDashBoardInfo instance created");
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "Error creating DatabaseHelperDashBoardInfo instance");
            }
        }
        return instance;
    }

    /**
     * Builds one user row for insertUserInfo. Gender and city are capitalized through WordUtils.
     * Country is stored twice: the name from Utils.getCountryName goes in user_country and the raw
     * value in user_country_code, and getUserInfo reads back only the raw value. The photo bytes
     * go into a column declared text; SQLite keeps them as a blob because TEXT affinity does not
     * convert blobs. Alternate emails are stored as the string returned by
     * setAlternateEmailsListInString, and getAllEmailList parses that string as a JSON array.
     */
    private ContentValues createUserContentValues(User user, byte[] userImageByteArray, String region) {
        ContentValues values = new ContentValues();

        values.put(USER_PHOTO_BYTE_ARRAY, userImageByteArray);
        values.put(FULL_NAME, user.getFullName());
        values.put(FIRST_NAME, user.getFirstName());
        values.put(LAST_NAME, user.getLastName());
        values.put(USER_GENDER, WordUtils.getFirstLatterCapitalized(user.getGender()));
        values.put(USER_DOB, user.getDob());
        values.put(USER_STREET, user.getStreet());
        values.put(USER_CITY, WordUtils.getFirstLatterCapitalized(user.getCity()));
        values.put(USER_ZIP, user.getZip());
        values.put(USER_STATE, user.getState());
        values.put(USER_COUNTRY, Utils.getCountryName(user.getCountry()));
        values.put(USER_COUNTRY_CODE, user.getCountry());
        values.put(USER_PHOTO, user.getPhoto());
        values.put(USER_EMAIL, user.getEmail());
        values.put(USER_PHONE, user.getPhone());
        values.put(USER_COUNTRY_SHORT_NAME, user.getCountryShortname());
        values.put(USER_PHONE_COUNTRY_SHORT_NAME, user.getPhoneCountryShortname());
        values.put(USER_TOKEN, user.getUserToken());
        values.put(ALTERNATE_EMAILS, user.setAlternateEmailsListInString());
        values.put(REGION, region);

        return values;
    }

    private boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        if (columnName.equalsIgnoreCase(
                                cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Error checking if column exists: %s", columnName);
        }
        return false;
    }

    /**
     * The parameter called tableName is matched against notification_category. Every category
     * shares NOTIFICATION_TABLE, and insertNotificationInfo stores its own tableName argument in
     * that column. So this clears one category in every region and leaves other categories alone.
     */
    public void deleteAllNotificationData(String tableName) {
        try {
            Timber.d("Deleting notifications for type: %s", tableName);
            int deletedRows = db.delete(
                    NOTIFICATION_TABLE,
                    NOTIFICATION_CATEGORY + "=?",
                    new String[]{tableName}
            );
            Timber.d("Rows deleted: %d", deletedRows);
        } catch (Exception e) {
            Timber.e(e, "Error deleting notification data for type: %s", tableName);
        }
    }

    /**
     * Removes only rows whose source_idp equals the SSO provider name within the given region.
     * Google and Microsoft rows in that region, and SSO rows in other regions, stay.
     */
    public void deleteCustomSsoTokenByRegion(String region) {
        try {
            db.enableWriteAheadLogging();
            String query = "DELETE FROM " + DatabaseHelperDashBoardInfo.SSO_DETAILS_TABLE +
                    " WHERE " + DatabaseHelperDashBoardInfo.REGION + " = ? AND " + DatabaseHelperDashBoardInfo.SOURCE_IDP + " = ?";
            db.execSQL(query, new String[]{region, LoginProvider.SSO.getProviderName()});
            Timber.d("Deleted all custom SSO tokens for region: %s", region);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Removes the Google and Microsoft rows for one email in every region. Rows from the SSO
     * provider with the same email are kept.
     */
    public void deleteGoogleAndMSSSOToken(String email) {
        try {
            db.enableWriteAheadLogging();
            String query = "DELETE FROM " + DatabaseHelperDashBoardInfo.SSO_DETAILS_TABLE
                    + " WHERE " + DatabaseHelperDashBoardInfo.EMAIL + " = ?"
                    + " AND (" + DatabaseHelperDashBoardInfo.SOURCE_IDP + " = ? OR "
                    + DatabaseHelperDashBoardInfo.SOURCE_IDP + " = ?)";

            db.execSQL(query, new String[]{email, LoginProvider.GOOGLE.getProviderName(), LoginProvider.MICROSOFT.getProviderName()});

            Timber.d("Deleted Google and MS SSO token for email: %s", email);
        } catch (Exception e) {
            Timber.e(e, "Error deleting Google and MS SSO token for email: %s", email);
        }
    }

    /**
     * notification_id is UNIQUE in the schema, so at most one row is removed; an unknown id
     * deletes nothing and logs zero rows.
     */
    public void deleteNotificationById(String notificationId) {
        try {
            Timber.d("Deleting notification with ID: %s", notificationId);
            int deletedRows = db.delete(
                    NOTIFICATION_TABLE,
                    NOTIFICATION_ID + "=?",
                    new String[]{notificationId}
            );
            Timber.d("Rows deleted: %d", deletedRows);
        } catch (Exception e) {
            Timber.e(e, "Error deleting notification with ID: %s", notificationId);
        }
    }

    /**
     * The table name is spliced into the statement, so it must be a real table name such as one of
     * the public constants above. Every row of that table is removed, in all regions. An unknown
     * table raises an SQL error, which is logged.
     */
    public void deleteRecordFromTable(String tableName) {
        Timber.tag(TAG).d("deleteRecordFromTable" + tableName);

        try {
            db.enableWriteAheadLogging();
            String sql = "delete from " + tableName;
            db.execSQL(sql);
            Timber.tag(TAG).d("deleteRecordFromTable: %s", tableName);
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Error deleting records from table: %s", tableName);
        }
    }

    /**
     * Only tables with a region column accept this: cards, card field JSON, devices, users,
     * notifications, invitations and sign-in tokens. The region, access-control and image tables
     * have no such column, so SQLite reports an error, which is caught and logged.
     */
    public void deleteRecordFromTable(String tableName, String regionName) {
        try {
            String sql = "delete from " + tableName + " where " + COLUMN_REGION + " = ?";
            db.execSQL(sql, new String[]{regionName});
        } catch (Exception e) {
            Timber.e(e, "Error deleting records from table: %s for region: %s", tableName, regionName);
        }
    }

    /**
     * Removes every row for the email, whatever its provider or region.
     */
    public void deleteSsoToken(String email) {
        try {
            db.enableWriteAheadLogging();
            String sql = "DELETE FROM " + SSO_DETAILS_TABLE + " WHERE " + EMAIL + " = ?";
            db.execSQL(sql, new String[]{email});
            Timber.d("Deleted SSO token for email 1: %s", email);
        } catch (Exception e) {
            Timber.e(e, "Error deleting SSO token for email: %s", email);
        }
    }

    /**
     * Limited to rows from the SSO provider. A row whose iid was stored as NULL, because it was
     * blank on insert, never matches, since comparing NULL with = is never true.
     */
    public void deleteSsoToken(String iid, String email) {
        try {
            db.execSQL(
                    "DELETE FROM " + SSO_DETAILS_TABLE +
                            " WHERE " + IID + " = ? " +
                            "AND " + EMAIL + " = ? " +
                            "AND " + SOURCE_IDP + " = ?",
                    new String[]{
                            iid,
                            email,
                            LoginProvider.SSO.getProviderName()
                    }
            );
            Timber.d("Deleted SSO token for IID: %s and Email: %s", iid, email);
        } catch (Exception e) {
            Timber.e(e, "Error deleting SSO token for IID: %s and Email: %s", iid, email);
        }
    }

    /**
     * The filter is on iid alone, so it removes matching rows from every provider and region. Rows
     * whose iid is NULL are never matched.
     */
    public void deleteSsoTokenBySourceIdp(String iid) {
        try {
            db.enableWriteAheadLogging();
            String sql = "DELETE FROM " + SSO_DETAILS_TABLE + " WHERE " + IID + " = ?";
            db.execSQL(sql, new String[]{iid});
            Timber.d("Deleted SSO token for IID 2: %s", iid);
        } catch (Exception e) {
            Timber.e(e, "Error deleting SSO token by Source IDP");
        }
    }

    /**
     * Visits every user row (one per region). For each it adds the primary email, then the
     * alternate addresses parsed with Gson from the stored JSON array text. Duplicates are kept,
     * so an address saved in two regions appears twice, and a NULL primary email is added as null.
     * Malformed JSON throws, and the loop ends with the addresses gathered up to that row.
     */
    public ArrayList<String> getAllEmailList() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT " + DatabaseHelperDashBoardInfo.USER_EMAIL + ", " + DatabaseHelperDashBoardInfo.ALTERNATE_EMAILS + " FROM " + DatabaseHelperDashBoardInfo.USER_TABLE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    stringArrayList.add(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.USER_EMAIL)));
                    String listString = cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.ALTERNATE_EMAILS));
                    // Null, empty and "[]" values are skipped without parsing. A value such as
                    // ["first","second"] adds two strings after the primary email.
                    if (listString != null && !listString.isEmpty() && !listString.equals("[]")) {
                        stringArrayList.addAll(gson.fromJson(listString, new TypeToken<ArrayList<String>>() {
                        }.getType()));
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return stringArrayList;
    }

    /**
     * Same parsing as the method above, limited to one region. Because region is UNIQUE in the
     * user table, this returns at most one primary email plus that row's alternates.
     */
    public ArrayList<String> getAllEmailList(String region) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + DatabaseHelperDashBoardInfo.USER_TABLE + " WHERE " + REGION + " = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{region});
            if (cursor.moveToFirst()) {
                do {
                    stringArrayList.add(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.USER_EMAIL)));
                    String listString = cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.ALTERNATE_EMAILS));
                    if (listString != null && !listString.isEmpty() && !listString.equals("[]")) {
                        stringArrayList.addAll(gson.fromJson(listString, new TypeToken<ArrayList<String>>() {
                        }.getType()));
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return stringArrayList;
    }

    /**
     * Builds Card objects from the JSON array that getCardJsonInfoData returns for the region.
     * When no row exists that array is null, toString throws, and the catch returns an empty list.
     */
    public ArrayList<Card> getCardFieldsData(String region) {
        ArrayList<Card> cardArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getCardJsonInfoData(region);
            ArrayList<Card> tempArray = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Card>>() {
            }.getType());
            cardArrayList.clear();
            cardArrayList.addAll(tempArray);
            // The LinkedHashSet drops cards that Card.equals reports as equal and keeps the first
            // of each in the array's order, so the result depends on Card's equals and hashCode.
            LinkedHashSet<Card> hashSet = new LinkedHashSet<>(cardArrayList);
            cardArrayList.clear();
            cardArrayList.addAll(hashSet);
        } catch (Exception e) {
            Timber.e(e);
        }
        return cardArrayList;
    }

    /**
     * Returns the cards of one region, newest lastUpdated first, with one card per card id.
     * insertCardInfo appends rows instead of replacing them, so repeated syncs can leave several
     * rows for the same card. Sorting before the dedup loop below means the row kept for each id
     * is the one whose lastUpdated string sorts highest.
     */
    public ArrayList<Card> getCardInfoData(String region) {
        ArrayList<Card> cardArrayList = new ArrayList<>();
        Card card;
        Cursor cursor = null;
        try {
            // A helper whose database failed to open still reaches this method through direct
            // construction, so an empty list is returned instead of throwing.
            if (db == null) {
                Timber.tag(TAG).d("Database is not initialized");
                return cardArrayList;
            }

            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + CARD_TABLE + " WHERE region = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    card = new Card();
                    card.setCardName(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
                    card.setCardTemplateId(cursor.getString(cursor.getColumnIndex(CARD_TEMP_ID)));
                    card.setApiToken(cursor.getString(cursor.getColumnIndex(CARD_API_TOKEN)));
                    card.setCardId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                    card.setType(cursor.getString(cursor.getColumnIndex(CARD_TYPE)));
                    card.setOrganization(cursor.getString(cursor.getColumnIndex(CARD_ORGANIZATION)));
                    card.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_TITLE)));
                    card.setCardUrl(cursor.getString(cursor.getColumnIndex(CARD_URL)));
                    card.setCardFeedbackUrl(cursor.getString(cursor.getColumnIndex(CARD_FEED_BACK)));
                    card.setBarcodeType(cursor.getString(cursor.getColumnIndex(CARD_BAR_CODE_TYPE)));
                    String cardTermsUrl = cursor.getString(cursor.getColumnIndex(CARD_TERMS_URL));
                    // Terms URL, expiration date and time zone turn NULL into "", so callers can
                    // call string methods on them. The other fields may still be null.
                    card.setCardTermsUrl(cardTermsUrl != null ? cardTermsUrl : "");
                    card.setCardCredential(cursor.getString(cursor.getColumnIndex(CARD_CREDENTIAL)));
                    card.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                    card.setExpired(cursor.getString(cursor.getColumnIndex(CARD_BOOLEAN_EXPIRED)));
                    String cardExpiration = cursor.getString(cursor.getColumnIndex(CARD_EXPIRATION_DATE));
                    card.setExpirationDate(cardExpiration != null ? cardExpiration : "");
                    String expirationTZ = cursor.getString(cursor.getColumnIndex(CARD_EXPIRATION_TIME_ZONE));
                    card.setExpirationTimeZone(expirationTZ != null ? expirationTZ : "");
                    card.setLastUpdated(cursor.getString(cursor.getColumnIndex(CARD_LAST_UPDATE)));
                    // Boolean.parseBoolean returns true only for the text "true" in any case; null
                    // or any other stored text gives false.
                    card.setCardEditable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CARD_EDITABLE))));
                    cardArrayList.add(card);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Timber.tag(TAG).e("Error retrieving card info data: %s", e.getMessage());
            // A query error returns the cards built before the failure, without sorting or
            // deduplication.
            return cardArrayList;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        try {
            // A failure while sorting is caught below, and the list is still deduplicated in the
            // order it then has.
            Collections.sort(cardArrayList, (firstCard, secondCard) -> {
                // Compares the lastUpdated strings in reverse, so the order is chronological only
                // when all values share one fixed-width format such as ISO 8601 timestamps. If
                // either value is empty the pair counts as equal. A null value throws at isEmpty
                // and ends the sort through the catch.
                if (!firstCard.getLastUpdated().isEmpty() && !secondCard.getLastUpdated().isEmpty()) {
                    return secondCard.getLastUpdated().compareTo(firstCard.getLastUpdated());
                }
                return 0;
            });
        } catch (Exception e) {
            Timber.tag(TAG).d("Error sorting cards: %s", e.getMessage());
        }

        // Keeps the first card for each id, compared case-insensitively, in the sorted order.
        // Cards with an empty or null id are never deduplicated.
        TreeSet<String> seenIds = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        ArrayList<Card> uniqueCards = new ArrayList<>();
        for (Card currentCard : cardArrayList) {
            String cardId = currentCard.getCardId();
            if (cardId == null || cardId.isEmpty() || seenIds.add(cardId)) {
                uniqueCards.add(currentCard);
            }
        }
        return uniqueCards;
    }

    /**
     * Counts rows, not distinct cards, so duplicate rows for one card id are included. The result
     * can therefore be larger than the list getCardInfoData returns for the same region. It
     * returns 0 when db is null or the query fails.
     */
    public int getCardInfoDataCount(String region) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (db == null) {
                Timber.tag(TAG).d("Database is not initialized");
                return count;
            }
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT count(*) FROM " + CARD_TABLE + " WHERE region = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Looks up a card id across all regions and returns every matching row, newest first, without
     * deduplication. It reads fewer fields than getCardInfoData: barcode type, the expired flag,
     * expiration date and time zone are left unset. A null db throws inside the try and yields an
     * empty list.
     */
    public ArrayList<Card> getCardInfoDataFromCardId(String cardID) {
        ArrayList<Card> cardArrayList = new ArrayList<>();
        Card card;
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + CARD_TABLE + " WHERE " + CARD_ID + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{cardID});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    card = new Card();
                    card.setCardName(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
                    card.setCardTemplateId(cursor.getString(cursor.getColumnIndex(CARD_TEMP_ID)));
                    card.setApiToken(cursor.getString(cursor.getColumnIndex(CARD_API_TOKEN)));
                    card.setCardId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                    card.setType(cursor.getString(cursor.getColumnIndex(CARD_TYPE)));
                    card.setOrganization(cursor.getString(cursor.getColumnIndex(CARD_ORGANIZATION)));
                    card.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_TITLE)));
                    card.setCardUrl(cursor.getString(cursor.getColumnIndex(CARD_URL)));
                    card.setCardFeedbackUrl(cursor.getString(cursor.getColumnIndex(CARD_FEED_BACK)));
                    String cardTermsUrl = cursor.getString(cursor.getColumnIndex(CARD_TERMS_URL));
                    card.setCardTermsUrl(cardTermsUrl != null ? cardTermsUrl : "");
                    card.setCardCredential(cursor.getString(cursor.getColumnIndex(CARD_CREDENTIAL)));
                    card.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                    card.setLastUpdated(cursor.getString(cursor.getColumnIndex(CARD_LAST_UPDATE)));
                    card.setCardEditable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CARD_EDITABLE))));
                    cardArrayList.add(card);
                } while (cursor.moveToNext());
            }
            // Null lastUpdated values count as equal here. Empty strings are compared normally,
            // and because "" sorts lowest they end up last in this descending order.
            Collections.sort(cardArrayList, (firstCard, secondCard) -> {
                if (secondCard.getLastUpdated() == null || firstCard.getLastUpdated() == null) {
                    return 0;
                }
                return secondCard.getLastUpdated().compareTo(firstCard.getLastUpdated());
            });
        } catch (Exception e) {
            Timber.tag(TAG).e("Error retrieving card info data: %s", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cardArrayList;
    }


    /**
     * Several cards can share one template id, so every matching row from any region is returned,
     * newest lastUpdated first, with the same reduced set of fields as getCardInfoDataFromCardId.
     */
    public ArrayList<Card> getCardInfoDataFromCardTemplateId(String cardTemplateId) {
        ArrayList<Card> cardArrayList = new ArrayList<>();
        Card card;
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + CARD_TABLE + " WHERE " + CARD_TEMP_ID + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{cardTemplateId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    card = new Card();
                    card.setCardName(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
                    card.setCardTemplateId(cursor.getString(cursor.getColumnIndex(CARD_TEMP_ID)));
                    card.setApiToken(cursor.getString(cursor.getColumnIndex(CARD_API_TOKEN)));
                    card.setCardId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                    card.setType(cursor.getString(cursor.getColumnIndex(CARD_TYPE)));
                    card.setOrganization(cursor.getString(cursor.getColumnIndex(CARD_ORGANIZATION)));
                    card.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_TITLE)));
                    card.setCardUrl(cursor.getString(cursor.getColumnIndex(CARD_URL)));
                    card.setCardFeedbackUrl(cursor.getString(cursor.getColumnIndex(CARD_FEED_BACK)));
                    String cardTermsUrl = cursor.getString(cursor.getColumnIndex(CARD_TERMS_URL));
                    card.setCardTermsUrl(cardTermsUrl != null ? cardTermsUrl : "");
                    card.setCardCredential(cursor.getString(cursor.getColumnIndex(CARD_CREDENTIAL)));
                    card.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                    card.setLastUpdated(cursor.getString(cursor.getColumnIndex(CARD_LAST_UPDATE)));
                    card.setCardEditable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CARD_EDITABLE))));
                    cardArrayList.add(card);
                } while (cursor.moveToNext());
            }
            Collections.sort(cardArrayList, (firstCard, secondCard) -> {
                if (secondCard.getLastUpdated() == null || firstCard.getLastUpdated() == null) {
                    return 0;
                }
                return secondCard.getLastUpdated().compareTo(firstCard.getLastUpdated());
            });
        } catch (Exception e) {
            Timber.tag(TAG).e("Error retrieving card info data: %s", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cardArrayList;
    }

    /**
     * Returns invitations from every region in table order. The region is read through the REGION
     * column, which insertCardInvitationInfo fills with "US" when the invitation had none.
     */
    public ArrayList<CardInvitation> getCardInvitationInfoData() {
        ArrayList<CardInvitation> invitationArrayList = new ArrayList<>();
        CardInvitation card;
        Cursor cursor = null;
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + CARD_INVITATION_TABLE;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    card = new CardInvitation();
                    card.invitationId = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_ID));
                    card.templateId = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_TEMPLATE_ID));
                    card.institutionName = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_INSTITUTION_NAME));
                    card.institutionId = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_INSTITUTION_ID));
                    card.invitationEmail = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_EMAIL));
                    card.invitationLink = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_LINK));
                    card.status = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_STATUS));
                    card.sentOn = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_SENT_ON));
                    card.expirationDate = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_EXPIRATION_DATE));
                    card.invitationMeta = cursor.getString(cursor.getColumnIndex(CARD_INVITATION_META));
                    card.region = cursor.getString(cursor.getColumnIndex(REGION));
                    invitationArrayList.add(card);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Timber.e(e, "Error retrieving Card Invitation info");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return invitationArrayList;
    }

    /**
     * Parses each row of the region in turn, and each parse replaces the previous array. So the
     * result is the array of the last row the cursor visits; the query has no ORDER BY.
     * insertCardJsonInfo adds a new row on every call, so rows build up per region until they are
     * deleted. It returns null when the region has no rows or the outer query fails.
     */
    public JSONArray getCardJsonInfoData(String region) {
        JSONArray jsonArray = null;
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "select * from " + DatabaseHelperDashBoardInfo.CARD_FIELDS_JSON_TABLE + " where " + COLUMN_REGION + " = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{region});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        String data = cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.CARD_FIELD_JSON_ARRAY));
                        jsonArray = new JSONArray(data);
                        cursor.moveToNext();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return jsonArray;
    }

    /**
     * card_id is the primary key of the logo table, so a card has at most one logo row. The stored
     * image_type must also equal imageType, or null is returned even when a logo exists under
     * another type.
     */
    public byte[] getCardLogoByteArray(String cardId, String imageType) {
        byte[] cardLogoByteArray = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + IMAGE_URL_LOGO_BYTE_ARRAY +
                    " FROM " + CARD_IMAGE_LOGO_TABLE +
                    " WHERE " + CARD_ID + " = ? AND " + IMAGE_TYPE + " = ?" +
                    " LIMIT 1";

            cursor = db.rawQuery(selectQuery, new String[]{cardId, imageType});

            if (cursor.moveToFirst()) {
                cardLogoByteArray = cursor.getBlob(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cardLogoByteArray;
    }

    /**
     * Returns the photo_url cached for the card. It returns "" when no row exists or the query
     * fails, and null when the row's URL column is NULL.
     */
    public String getCardPreviousImageURL(String cardId) {
        String cardLogoByteArray = "";
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + IMAGE_URL +
                    " FROM " + CARD_IMAGE_CACHE_TABLE +
                    " WHERE " + CARD_ID + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{cardId});
            if (cursor.moveToFirst()) {
                cardLogoByteArray = cursor.getString(0);
            }
        } catch (Exception e) {
            Timber.e(e, "Error retrieving previous image URL for card ID: %s", cardId);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cardLogoByteArray;
    }

    /**
     * Returns the devices of one region, ordered by the registration string in reverse. The list
     * is re-sorted after each row is added, which ends in the same order as a single sort after
     * the loop. Null registration values count as equal. Errors are swallowed and the devices
     * gathered so far are returned.
     */
    public ArrayList<Device> getDeviceInfoData(String region) {
        Device device;
        ArrayList<Device> deviceArrayList = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "select * from " + DatabaseHelperDashBoardInfo.DEVICE_TABLE + " where " + COLUMN_REGION + " = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{region});
            if (cursor.moveToFirst()) {
                do {
                    device = new Device();
                    device.setDeviceMake(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.DEVICE_MAKE)));
                    device.setDeviceModel(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.DEVICE_MODEL)));
                    device.setDeviceType(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.DEVICE_TYPE)));
                    device.setDeviceRegistered(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.DEVICE_REGISTERED)));
                    device.setDeviceIdentifier(cursor.getString(cursor.getColumnIndex(DEVICE_ID)));
                    deviceArrayList.add(device);
                    Collections.sort(deviceArrayList, (firstDevice, secondDevice) -> {
                        if (secondDevice.getDeviceRegistered() == null || firstDevice.getDeviceRegistered() == null) {
                            return 0;
                        }
                        return secondDevice.getDeviceRegistered().compareTo(firstDevice.getDeviceRegistered());
                    });
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return deviceArrayList;
    }

    /**
     * Counts devices in every region, unlike getDeviceInfoData, which filters by region.
     */
    public int getDeviceInfoDataCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT count(*) FROM " + DatabaseHelperDashBoardInfo.DEVICE_TABLE;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the lowest region value among user rows in ascending text order. SQLite sorts NULL
     * first, so a user row with a NULL region makes this return null. It returns "" when there are
     * no users or the query fails.
     */
    public String getFirstRegion() {
        String region = "";
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT " + REGION + " FROM " + USER_TABLE + " ORDER BY " + REGION + " LIMIT 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                region = cursor.getString(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return region;
    }

    /**
     * Filters by region and by the category stored at insert time, newest first by send_at. That
     * column is text, so the order is chronological only when all values share one sortable
     * format.
     */
    public ArrayList<Notification> getNotificationInfoData(String region, String tableName) {
        String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + REGION + " = ? AND " + NOTIFICATION_CATEGORY + " = ? ORDER BY " + NOTIFICATION_SEND_AT + " DESC";
        Notification notification;
        ArrayList<Notification> notificationArrayList = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{region, tableName});
            if (cursor.moveToFirst()) {
                do {
                    notification = new Notification();
                    notification.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_ID)));
                    notification.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_TITLE)));
                    notification.setMessage(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_MESSAGE)));
                    notification.setFullMessage(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_FULL_MESSAGE)));
                    notification.setViewUrlOption(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_VIEW_URL_OPTION)));
                    notification.setRedirectUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_REDIRECT_URL)));
                    notification.setRead(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_READ)));
                    // This second setRead replaces the value just read, so the returned read state
                    // is notification_read_local. updateNotification changes that column, and
                    // insertNotificationInfo resets it to the server's value.
                    notification.setRead(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_READ_LOCAL)));
                    notification.setSentAt(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_SEND_AT)));
                    notification.setReadAt(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_READ_AT)));
                    notification.setMedia(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_MEDIA)));
                    notification.setDevice(cursor.getString(cursor.getColumnIndex(DatabaseHelperDashBoardInfo.NOTIFICATION_DEVICE)));
                    notification.setMessageCategory(cursor.getString(cursor.getColumnIndex(NOTIFICATION_CATEGORY)));
                    notificationArrayList.add(notification);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return notificationArrayList;
    }

    /**
     * Always returns a Region object. Its fields stay unset when regionAbbr is null, no row
     * matches, or the query fails. The SQL text spells out the same table and column names as
     * REGION_TABLE and the REGION_* constants, so renaming those constants does not change this
     * query.
     */
    public Region getRegion(String regionAbbr) {
        Region region = new Region();
        Cursor cursor = null;
        try {
            Timber.d("Region Data 0: %s", regionAbbr);
            if (regionAbbr != null) {
                db.enableWriteAheadLogging();
                String query = "SELECT abbr, name, web_domain, api_domain FROM iDeeRegion WHERE abbr = ? LIMIT 1";
                cursor = db.rawQuery(query, new String[]{regionAbbr});
                if (cursor.moveToFirst()) {
                    region.setAbbr(cursor.getString(cursor.getColumnIndex(REGION_ABBR)));
                    region.setName(cursor.getString(cursor.getColumnIndex(REGION_NAME)));
                    Domains domains = new Domains(
                            cursor.getString(cursor.getColumnIndex(REGION_WEB_DOMAIN)),
                            cursor.getString(cursor.getColumnIndex(REGION_API_DOMAIN))
                    );
                    region.setDomains(domains);
                }
            } else {
                Timber.tag("DashboardNativeActivity").d("Region Data 1: %s", region);
            }
            Timber.tag("DashboardNativeActivity").d("Region Data 2: %s", region.getAbbr());
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return region;
    }

    /**
     * Region names are not unique in the schema (only abbr is the key). When several rows match,
     * the last row visited wins, and an empty Region comes back when none match. Errors are
     * swallowed.
     */
    public Region getRegionFromName(String regionName) {
        Region region = new Region();
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "select * from " + REGION_TABLE + " WHERE " + REGION_NAME + "= ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{regionName});
            if (cursor.moveToFirst()) {
                do {
                    region = new Region();
                    region.setAbbr(cursor.getString(cursor.getColumnIndex(REGION_ABBR)));
                    region.setName(cursor.getString(cursor.getColumnIndex(REGION_NAME)));
                    Domains domains = new Domains(cursor.getString(cursor.getColumnIndex(REGION_WEB_DOMAIN)),
                            cursor.getString(cursor.getColumnIndex(REGION_API_DOMAIN)));
                    region.setDomains(domains);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return region;
    }

    public ArrayList<Region> getRegionList() {
        Region region;
        ArrayList<Region> regions = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            // A query with all-null arguments is SELECT * FROM the region table, with no filter or
            // ordering.
            Cursor cursor = db.query(DatabaseHelperDashBoardInfo.REGION_TABLE, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    region = new Region();
                    region.setAbbr(cursor.getString(cursor.getColumnIndex(REGION_ABBR)));
                    region.setName(cursor.getString(cursor.getColumnIndex(REGION_NAME)));
                    Domains domains = new Domains(cursor.getString(cursor.getColumnIndex(REGION_WEB_DOMAIN)),
                            cursor.getString(cursor.getColumnIndex(REGION_API_DOMAIN)));
                    region.setDomains(domains);
                    regions.add(region);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return regions;
    }

    /**
     * Returns the regions whose abbr is in the list, in table order rather than list order.
     * Unknown abbreviations are simply missing, and a repeated abbreviation still yields one row
     * because IN matches each row once. Errors are swallowed.
     */
    public ArrayList<Region> getRegionList(ArrayList<String> regionAbbrArr) {
        Region region;
        ArrayList<Region> regions = new ArrayList<>();

        // The early return is needed because an empty list would make deleteCharAt(-1) throw and
        // would produce "IN ()".
        if (regionAbbrArr == null || regionAbbrArr.isEmpty()) {
            return regions;
        }
        try {
            StringBuilder placeholders = new StringBuilder();
            // One placeholder per abbreviation. For three entries the builder holds "?,?,?," and
            // the deleteCharAt below trims it to "?,?,?".
            for (int i = 0; i < regionAbbrArr.size(); i++) {
                placeholders.append("?,");
            }
            placeholders.deleteCharAt(placeholders.length() - 1);

            String selectQuery = "SELECT * FROM iDeeRegion WHERE abbr IN (" + placeholders + ")";
            String[] selectionArgs = regionAbbrArr.toArray(new String[0]);
            db.enableWriteAheadLogging();
            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    region = new Region();
                    region.setAbbr(cursor.getString(cursor.getColumnIndex(REGION_ABBR)));
                    region.setName(cursor.getString(cursor.getColumnIndex(REGION_NAME)));

                    Domains domains = new Domains(
                            cursor.getString(cursor.getColumnIndex(REGION_WEB_DOMAIN)),
                            cursor.getString(cursor.getColumnIndex(REGION_API_DOMAIN))
                    );
                    region.setDomains(domains);
                    regions.add(region);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return regions;
    }

    /**
     * The table name is spliced into the SQL text. An unknown table makes the query fail, which is
     * logged and returns 0.
     */
    public int getRowCount(String tableName) {
        int count = 0;
        Cursor cursor = null;
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT count(*) FROM " + tableName;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the newest token for a sign-in, or "" when the arguments are invalid, the provider
     * is unknown, no row matches or the query fails. Google and Microsoft are looked up by email
     * and provider. SSO also needs the iid, because its unique index allows one row per iid,
     * region and email, so one email and iid can have rows in several regions. The branch test
     * ignores case, but = in SQLite is case-sensitive for text, so the caller's provider spelling
     * must match what was stored.
     */
    public String getToken(String iid, String sourceIdpType, String email) {
        String token = "";
        String exp = null;

        if (email == null || email.trim().isEmpty() || sourceIdpType == null || sourceIdpType.trim().isEmpty()) {
            Timber.tag("DashboardNativeActivity").e("Invalid parameters: email=%s, sourceIdp=%s", email, sourceIdpType);
            return token;
        }

        try {
            db.enableWriteAheadLogging();
            String selectQuery;
            String[] queryArgs;

            if (sourceIdpType.equalsIgnoreCase(LoginProvider.GOOGLE.getProviderName()) ||
                    sourceIdpType.equalsIgnoreCase(LoginProvider.MICROSOFT.getProviderName())) {
                // created_at holds System.currentTimeMillis() stored as text. Text order matches
                // numeric order while every value has the same number of digits, as 13-digit
                // millisecond counts do, so DESC LIMIT 1 picks the latest insert.
                selectQuery = "SELECT token, created_at FROM iDeeSSODetails WHERE email = ? AND source_idp = ? ORDER BY created_at DESC LIMIT 1";
                queryArgs = new String[]{email.trim(), sourceIdpType.trim()};
            } else if (sourceIdpType.equalsIgnoreCase(LoginProvider.SSO.getProviderName())) {
                // For SSO, iid is required
                if (iid == null || iid.trim().isEmpty()) {
                    Timber.tag("DashboardNativeActivity").e("Invalid IID for SSO type: %s", iid);
                    return token;
                }
                selectQuery = "SELECT token, created_at FROM iDeeSSODetails WHERE email = ? AND iid = ? AND source_idp = ? ORDER BY created_at DESC LIMIT 1";
                queryArgs = new String[]{email.trim(), iid.trim(), sourceIdpType.trim()};
            } else {
                Timber.tag("DashboardNativeActivity").e("Unsupported Source IDP: %s", sourceIdpType);
                return token;
            }

            try (Cursor cursor = db.rawQuery(selectQuery, queryArgs)) {
                if (cursor != null && cursor.moveToFirst()) {
                    token = cursor.getString(0);
                    exp = cursor.getString(1);
                }
            }
        } catch (SQLiteException e) {
            Timber.e(e, "Database error while fetching token for email=%s, sourceIdp=%s", email, sourceIdpType);
        } catch (Exception e) {
            Timber.e(e, "Unexpected error while fetching token for email=%s, sourceIdp=%s", email, sourceIdpType);
        }

        // The created_at value is only logged; the caller receives the token alone.
        if (!token.isEmpty()) {
            Timber.tag("DatabaseHelperDashBoard").d("Created At = %s", exp);
        } else {
            Timber.tag("DatabaseHelperDashBoard").w("No token found for email: %s, sourceIdp: %s", email, sourceIdpType);
        }

        return token;
    }

    /**
     * Runs db.enableWriteAheadLogging() outside the try, so a null db throws to the caller. Tokens are deduplicated
     * while keeping insertion order.
     */
    public ArrayList<String> getAllCustomTokensByRegion(String region) {
        Timber.tag("DatabaseHelperDashBoard").d("getAllTokensBySourceIdpAndRegion for sourceIdp: %s, region: %s", LoginProvider.SSO.getProviderName(), region);
        ArrayList<String> ssoTokensList = new ArrayList<>();
        db.enableWriteAheadLogging();
        String selectQuery = "SELECT " + TOKEN +
                " FROM " + SSO_DETAILS_TABLE +
                " WHERE " + SOURCE_IDP + " = ? AND " + REGION + " = ?";

        try (Cursor cursor = db.rawQuery(selectQuery, new String[]{LoginProvider.SSO.getProviderName(), region})) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String token = cursor.getString(0);
                    if (!ssoTokensList.contains(token)) {
                        ssoTokensList.add(token);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Error retrieving SSO tokens for sourceIdp: %s and region: %s"
                    , LoginProvider.SSO.getProviderName(), region);
        }
        Timber.tag("DashboardNativeActivity").d("getAllTokensBySourceIdpAndRegion: %s", ssoTokensList.size());
        return ssoTokensList;
    }

    public ArrayList<String> getAllLoginRegionAbbr() {
        ArrayList<String> regionArrayList = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT " + COLUMN_REGION + " FROM " + USER_TABLE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    regionArrayList.add(cursor.getString(cursor.getColumnIndex(COLUMN_REGION)));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return regionArrayList;
    }

    public ArrayList<String> getAllRegionAbbr() {
        ArrayList<String> regions = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "select * from " + DatabaseHelperDashBoardInfo.REGION_TABLE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    regions.add(cursor.getString(cursor.getColumnIndex(REGION_ABBR)));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return regions;
    }

    // get SS token if source idp = sso
    public ArrayList<String> getAllSSOTokenBySourceIdp() {
        // Returns distinct tokens of the SSO provider from every region, in first-seen order. The
        // enableWriteAheadLogging call sits before the try, so a null db throws a
        // NullPointerException to the caller instead of returning an empty list.
        Timber.tag(TAG).d("getAllSSOTokenBySourceIdp");
        ArrayList<String> ssoTokensList = new ArrayList<>();

        db.enableWriteAheadLogging();
        String selectQuery = "SELECT " + TOKEN + " FROM " + SSO_DETAILS_TABLE + " WHERE " + SOURCE_IDP + " = ?";

        try (Cursor cursor = db.rawQuery(selectQuery, new String[]{LoginProvider.SSO.getProviderName()})) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String token = cursor.getString(0);
                    if (!ssoTokensList.contains(token)) {
                        ssoTokensList.add(token);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Error retrieving SSO tokens");
        }

        return ssoTokensList;
    }

    // get all SS tokens even if source idp = sso or account = google
    public ArrayList<String> getAllSSOTokens() {

        // Returns distinct tokens from every provider and region, in first-seen order. Errors are
        // logged and the tokens gathered so far are returned.
        ArrayList<String> ssoTokenArrayList = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT " + TOKEN + " FROM " + SSO_DETAILS_TABLE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String ssoToken = cursor.getString(0); // Get the token from the cursor
                    if (!ssoTokenArrayList.contains(ssoToken)) {
                        ssoTokenArrayList.add(ssoToken);
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Timber.tag("DatabaseHelperDashBoard").e("getAllSSOTokens: catch: " + e);
        }
        return ssoTokenArrayList;
    }


    /**
     * Returns the Google and Microsoft sign-ins from every region as email, provider and token.
     * The unique index on provider and email allows at most one row per pair. Rows with any null
     * value are skipped and logged instead of being returned.
     */
    public List<SsoDetails> getTokensForGoogleAndMicrosoft() {
        List<SsoDetails> tokenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String[] columns = new String[]{
                    EMAIL,
                    SOURCE_IDP,
                    TOKEN
            };


            String idpType = SOURCE_IDP;
            String[] idpValues = new String[]{
                    LoginProvider.GOOGLE.getProviderName(),
                    LoginProvider.MICROSOFT.getProviderName()
            };

            // The two placeholders line up with the two provider names in idpValues, in that
            // order.
            String selection = idpType + " IN (?, ?)";

            Timber.tag("DashboardNativeActivity").d("Fetching only Google and Microsoft tokens");

            cursor = db.query(
                    SSO_DETAILS_TABLE,
                    columns,
                    selection,
                    idpValues,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String email = cursor.getString(cursor.getColumnIndexOrThrow(EMAIL));
                    String sourceIdp = cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_IDP));
                    String token = cursor.getString(cursor.getColumnIndexOrThrow(TOKEN));

                    if (email != null && sourceIdp != null && token != null) {
                        SsoDetails info = new SsoDetails(email, sourceIdp, token);
                        tokenList.add(info);
                        Timber.tag("DashboardNativeActivity").d("Added: email=%s, idp=%s", email, sourceIdp);
                    } else {
                        Timber.tag("DashboardNativeActivity").w("Skipping null row: email=%s, idp=%s", email, sourceIdp);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Timber.tag("DashboardNativeActivity").e(e, "Error fetching Google/Microsoft tokens");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tokenList;
    }

    /**
     * The parameter named iid is compared with the token column, and data is a column name spliced
     * into the query. For example, passing EMAIL returns the email of the row whose token equals
     * the first argument. When several rows match, the last row visited wins; the result is null
     * when none match or the query fails.
     */
    public String getTokenDataFromTOKEN(String iid, String data) {
        String ssoTokenData = null;
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "select " + data + " from " + SSO_DETAILS_TABLE + " where " + TOKEN + " = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{iid});
            if (cursor.moveToFirst()) {
                do {
                    ssoTokenData = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ssoTokenData;
    }

    /**
     * Loads the user of the default region stored in preferences under DEFAULT_REGION, or returns
     * null when that region has no row or the query fails. Region is UNIQUE, so there is at most
     * one row. Country is set from the raw user_country_code column, not the display name. Photo
     * bytes are not loaded; getUserImageByteArray returns them.
     */
    public User getUserInfo(EncryptedPrefs prefs) {
        User user = null;
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            String region = prefs.getString2(Id123Application.Companion.getInstance(), "DEFAULT_REGION");
            String selectQuery = "SELECT * FROM " + USER_TABLE + " WHERE " + REGION + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});
            if (cursor.moveToFirst()) {
                user = new User();
                user.setFullName(cursor.getString(cursor.getColumnIndex(FULL_NAME)));
                user.setFirstName(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
                user.setLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
                user.setDob(cursor.getString(cursor.getColumnIndex(USER_DOB)));
                user.setGender(cursor.getString(cursor.getColumnIndex(USER_GENDER)));
                user.setStreet(cursor.getString(cursor.getColumnIndex(USER_STREET)));
                user.setCity(cursor.getString(cursor.getColumnIndex(USER_CITY)));
                user.setZip(cursor.getString(cursor.getColumnIndex(USER_ZIP)));
                user.setState(cursor.getString(cursor.getColumnIndex(USER_STATE)));
                user.setCountry(cursor.getString(cursor.getColumnIndex(USER_COUNTRY_CODE)));
                user.setCountryShortname(cursor.getString(cursor.getColumnIndex(USER_COUNTRY_SHORT_NAME)));
                user.setPhoto(cursor.getString(cursor.getColumnIndex(USER_PHOTO)));
                user.setEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL)));
                user.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
                user.setRegion(cursor.getString(cursor.getColumnIndex(REGION)));
                user.setPhoneCountryShortname(cursor.getString(cursor.getColumnIndex(USER_PHONE_COUNTRY_SHORT_NAME)));
                user.setUserToken(cursor.getString(cursor.getColumnIndex(USER_TOKEN)));
                user.setAlternateEmailsListInString(cursor.getString(cursor.getColumnIndex(ALTERNATE_EMAILS)));
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return user;
    }

    /**
     * Reads one named column from the default region's user row. An unknown column makes
     * getColumnIndex return -1, getString then throws, and the catch leaves the result "". A NULL
     * value in an existing column returns null.
     */
    public String getUserInfo(String columnName) {
        String value = "";
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            EncryptedPrefs preferenceObject = new EncryptedPrefs();
            String region = preferenceObject.getString2(Id123Application.Companion.getAppContext(), "DEFAULT_REGION");
            String selectQuery = "SELECT * FROM " + USER_TABLE + " WHERE " + REGION + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});

            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(columnName));
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Returns the primary email stored for the region, or null when the region has no user row or
     * the query fails.
     */
    public String getUserEmail(String region) {
        String email = null;
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + USER_TABLE + " WHERE " + REGION + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});

            if (cursor.moveToFirst()) {
                email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
            }
        } catch (Exception e) {
            Timber.e(e, "Error fetching email for region: " + region);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return email;
    }

    /**
     * imageType is a column name such as USER_PHOTO_BYTE_ARRAY, read as a blob from the default
     * region's row. It returns null when there is no row, the column is NULL, or the name is
     * unknown.
     */
    public byte[] getUserImageByteArray(String imageType) {
        byte[] userImageByteArray = null;
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            EncryptedPrefs preferenceObject = new EncryptedPrefs();
            String region = preferenceObject.getString2(Id123Application.Companion.getAppContext(), "DEFAULT_REGION");

            String selectQuery = "SELECT * FROM " + USER_TABLE + " WHERE " + REGION + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});

            if (cursor.moveToFirst()) {
                userImageByteArray = cursor.getBlob(cursor.getColumnIndex(imageType));
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return userImageByteArray;
    }

    /**
     * Returns the same values as getAllLoginRegionAbbr, one entry per user row, but selects every
     * column to get them.
     */
    public ArrayList<String> getUserRegisteredRegions() {
        ArrayList<String> registeredRegion = new ArrayList<>();
        try {
            db.enableWriteAheadLogging();
            String selectQuery = "select * from " + DatabaseHelperDashBoardInfo.USER_TABLE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    registeredRegion.add(cursor.getString(cursor.getColumnIndex(COLUMN_REGION)));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return registeredRegion;
    }

    /**
     * Returns the user token stored for the region, or null when there is no row or the query
     * fails.
     */
    public String getUserToken(String region) {
        String userToken = null;
        Cursor cursor = null;

        try {
            db.enableWriteAheadLogging();
            String selectQuery = "SELECT * FROM " + USER_TABLE + " WHERE " + REGION + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{region});

            if (cursor.moveToFirst()) {
                userToken = cursor.getString(cursor.getColumnIndex(USER_TOKEN));
            }
        } catch (Exception e) {
            Timber.e(e, "Error fetching token for region: " + region);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return userToken;
    }

    /**
     * card_id is the primary key of the access-control table, so at most one row matches. There is
     * no catch: query errors, and a null db at the next line, reach the caller, and only the
     * cursor is closed. Note that the constructor below takes appLink before accessToken.
     */
    public AccessControlCardInfo getAccessControlCardInfo(String cardId) {
        if (cardId == null) {
            return null;
        }

        db.enableWriteAheadLogging();
        String selection = CARD_ID + "=?";
        String[] selectionArgs = new String[]{cardId};
        String[] columns = new String[]{VENDOR_NAME, ACCESS_TOKEN, APP_LINK};

        Cursor cursor = null;
        try {
            cursor = db.query(ACCESS_CONTROL, columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String vendorName = cursor.getString(cursor.getColumnIndexOrThrow(VENDOR_NAME));
                String accessToken = cursor.getString(cursor.getColumnIndexOrThrow(ACCESS_TOKEN));
                String appLink = cursor.getString(cursor.getColumnIndexOrThrow(APP_LINK));

                return new AccessControlCardInfo(
                        cardId, vendorName, appLink, accessToken
                );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * card_id is the primary key, so a second insert for the same card replaces the earlier entry.
     * Without a try, an exception from db reaches the caller. The log leaves out the access token.
     */
    public void insertAccessControlInfo(String cardId, String vendorName, String accessToken, String appLink) {
        db.enableWriteAheadLogging();
        ContentValues contentValues = new ContentValues();

        contentValues.put(CARD_ID, cardId);
        contentValues.put(VENDOR_NAME, vendorName);
        contentValues.put(ACCESS_TOKEN, accessToken);
        contentValues.put(APP_LINK, appLink);
        db.insertWithOnConflict(ACCESS_CONTROL, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        Timber.tag(TAG).d(
                "insertAccessControlInfo: cardId: %s vendorName: %s appLink: %s"
                , cardId, vendorName, appLink);
    }

    /**
     * All cards are written in one transaction. An exception skips setTransactionSuccessful, and
     * endTransaction then rolls back every row of the batch. The card table's only unique key is
     * the generated id, so CONFLICT_REPLACE never replaces and each call appends rows.
     * getCardInfoData removes the duplicates on read, and deleteRecordFromTable with CARD_TABLE
     * and a region clears them.
     */
    public void insertCardInfo(ArrayList<Card> cardArrayList, String regionName) {
        Card card;
        try {
            db.beginTransaction();
            for (int i = 0; i < cardArrayList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                card = cardArrayList.get(i);
                contentValues.put(CARD_NAME, card.getCardName());
                contentValues.put(CARD_TEMP_ID, card.getCardTemplateId());
                contentValues.put(CARD_API_TOKEN, card.getApiToken());
                contentValues.put(CARD_ID, card.getCardId());
                contentValues.put(CARD_TYPE, card.getType());
                contentValues.put(CARD_ORGANIZATION, card.getOrganization());
                contentValues.put(CARD_TITLE, card.getCardTitle());
                contentValues.put(CARD_URL, card.getCardUrl());
                contentValues.put(CARD_FEED_BACK, card.getCardFeedbackUrl());
                contentValues.put(CARD_BAR_CODE_TYPE, card.getBarcodeType());
                // The terms URL comes from getCardTncUrl but is read back through setCardTermsUrl
                // in the getters above.
                contentValues.put(CARD_TERMS_URL, card.getCardTncUrl());
                contentValues.put(CARD_CREDENTIAL, card.getCardCredential());
                contentValues.put(CARD_CREATED_AT, card.getCreatedAt());
                contentValues.put(CARD_BOOLEAN_EXPIRED, card.getExpired());
                contentValues.put(CARD_EXPIRATION_DATE, card.getExpirationDate());
                contentValues.put(CARD_EXPIRATION_TIME_ZONE, card.getExpirationTimeZone());
                contentValues.put(CARD_LAST_UPDATE, card.getLastUpdated());
                contentValues.put(CARD_EDITABLE, card.getCardEditable());
                contentValues.put(REGION, regionName);

                db.insertWithOnConflict(CARD_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Timber.e(e, "Error inserting card info into table: %s", CARD_TABLE);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs without a transaction, so an exception partway keeps the invitations inserted before
     * it. card_invitation_id is UNIQUE, so re-inserting an invitation deletes the old row and
     * inserts a new one with a new generated id.
     */
    public void insertCardInvitationInfo(ArrayList<CardInvitation> cardInvitationArrayList) {
        ContentValues contentValues;
        SQLiteDatabase db = this.db;
        try {
            db.enableWriteAheadLogging();
            for (CardInvitation card : cardInvitationArrayList) {
                contentValues = new ContentValues();
                contentValues.put(CARD_INVITATION_ID, card.invitationId);
                contentValues.put(CARD_INVITATION_TEMPLATE_ID, card.templateId);
                contentValues.put(CARD_INVITATION_INSTITUTION_NAME, card.institutionName);
                contentValues.put(CARD_INVITATION_INSTITUTION_ID, card.institutionId);
                contentValues.put(CARD_INVITATION_EMAIL, card.invitationEmail);
                contentValues.put(CARD_INVITATION_LINK, card.invitationLink);
                contentValues.put(CARD_INVITATION_STATUS, card.status);
                contentValues.put(CARD_INVITATION_SENT_ON, card.sentOn);
                contentValues.put(CARD_INVITATION_EXPIRATION_DATE, card.expirationDate);
                String region = card.region;
                // Invitations without a region are stored under "US", so they show up in queries
                // for that region.
                contentValues.put(COLUMN_REGION, (region != null && !region.isEmpty()) ? card.region : "US");
                // The meta value is stored as its string form in a text column and comes back as
                // text in getCardInvitationInfoData.
                contentValues.put(CARD_INVITATION_META, String.valueOf(card.invitationMeta));
                db.insertWithOnConflict(CARD_INVITATION_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Timber.e(e, "Error inserting Card Invitation info");
        }

    }

    /**
     * Each call adds a new row, because the table's only unique key is the generated id.
     * getCardJsonInfoData returns the array of the last row it visits for the region. Errors are
     * swallowed without logging.
     */
    public void insertCardJsonInfo(JsonArray jsonArray, String regionName) {
        try {
            db.enableWriteAheadLogging();

            ContentValues contentValues = new ContentValues();
            contentValues.put(CARD_FIELD_JSON_ARRAY, jsonArray.toString());
            contentValues.put(COLUMN_REGION, regionName);

            db.insertWithOnConflict(CARD_FIELDS_JSON_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    /**
     * Appends a row per device, because the device table has no unique key besides its generated
     * id, so repeated syncs duplicate devices until the region's rows are deleted. There is no
     * transaction, and the first exception silently stops the remaining inserts.
     */
    public void insertDeviceInfo(ArrayList<Device> deviceArrayList, String regionName) {
        Device device;
        try {
            for (int i = 0; i < deviceArrayList.size(); i++) {
                db.enableWriteAheadLogging();
                ContentValues contentValues = new ContentValues();
                device = deviceArrayList.get(i);
                contentValues.put(DEVICE_MAKE, device.getDeviceMake());
                contentValues.put(DEVICE_MODEL, device.getDeviceModel());
                contentValues.put(DEVICE_TYPE, device.getDeviceType());
                contentValues.put(DEVICE_REGISTERED, device.getDeviceRegistered());
                contentValues.put(DEVICE_ID, device.getDeviceIdentifier());
                contentValues.put(REGION, regionName);

                db.insertWithOnConflict(DEVICE_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * card_id is the primary key of the image cache, so each call replaces the card's earlier URL
     * and bytes.
     */
    public void insertIntoCardCacheTable(String cardId, String imageUrl, byte[] imageByteArray) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CARD_ID, cardId);
            contentValues.put(IMAGE_URL, imageUrl);
            contentValues.put(IMAGE_URL_BYTE_ARRAY, imageByteArray);
            db.insertWithOnConflict(CARD_IMAGE_CACHE_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Timber.e(e, "Error inserting into card cache table. Card ID: %s, Image URL: %s", cardId, imageUrl);
        }
    }


    /**
     * card_id alone is the primary key, so a card keeps one logo row. Inserting with a different
     * imageType replaces the earlier logo, and getCardLogoByteArray then finds only the new type.
     */
    public void insertIntoCardLogo(String cardId, String imageUrl, byte[] imageByteArray, String imageType, String imageLocation) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CARD_ID, cardId);
            contentValues.put(IMAGE_LOGO_URL, imageUrl);
            contentValues.put(IMAGE_URL_LOGO_BYTE_ARRAY, imageByteArray);
            contentValues.put(IMAGE_TYPE, imageType);
            contentValues.put(IMAGE_LOCATION, imageLocation);
            db.insertWithOnConflict(CARD_IMAGE_LOGO_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Timber.e(e, "Error inserting card logo. Card ID: %s, Image URL: %s", cardId, imageUrl);
        }
    }

    /**
     * Stores one sign-in token. Replacement follows the partial unique indexes from onCreate. For
     * the 'custom' provider, a row with the same iid, region and email is replaced. For 'google'
     * and 'microsoft', a row with the same provider and email is replaced whatever its region. A
     * source_idp outside the CHECK list, or a null email or token, makes the insert fail; the log
     * line after it still runs.
     */
    public void insertIntoSOSDetailTable(String iid, String token, String state, String email, String tokenStatus, String tokenTimeStamp, String region, String sourceIdp) {
        try {
            db.enableWriteAheadLogging();
            ContentValues contentValues = new ContentValues();

            // A blank iid is stored as NULL. A unique index treats NULLs as distinct, so custom
            // rows with no iid never conflict and pile up instead of replacing each other.
            contentValues.put(IID, iid != null && !iid.trim().isEmpty() ? iid : null);
            contentValues.put(TOKEN, token);
            contentValues.put(STATE, state);
            contentValues.put(EMAIL, email);
            contentValues.put(TOKEN_STATUS, tokenStatus);
            contentValues.put(TOKEN_TIME_STAMP, tokenTimeStamp);
            contentValues.put(SOURCE_IDP, sourceIdp);
            contentValues.put(REGION, region);
            contentValues.put(TOKEN_CREATED_AT, System.currentTimeMillis());

            db.insertWithOnConflict(SSO_DETAILS_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            Timber.tag("DashboardNativeActivity").d("Inserted/Updated SOSDetailTable:exp=%s, iid=%s, email=%s, sourceidp=%s"
                    , tokenTimeStamp, iid, email, sourceIdp);
        } catch (Exception e) {
            Timber.e(e, "Error inserting/updating SOSDetailTable");
        }
    }

    /**
     * Writes the batch in one transaction, with the tableName argument stored as each row's
     * category. notification_id is UNIQUE, so a notification already present is replaced. An
     * exception rolls back the whole batch.
     */
    public void insertNotificationInfo(String tableName, ArrayList<Notification> notificationArrayList, String regionName) {
        Notification notification;
        try {
            db.beginTransaction();
            for (int i = 0; i < notificationArrayList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                notification = notificationArrayList.get(i);
                contentValues.put(NOTIFICATION_ID, notification.getId());
                contentValues.put(NOTIFICATION_TITLE, notification.getTitle());
                contentValues.put(NOTIFICATION_MESSAGE, notification.getMessage());
                contentValues.put(NOTIFICATION_FULL_MESSAGE, notification.getFullMessage());
                contentValues.put(NOTIFICATION_VIEW_URL_OPTION, notification.getViewUrlOption());
                contentValues.put(NOTIFICATION_REDIRECT_URL, notification.getRedirectUrl());
                contentValues.put(NOTIFICATION_READ, notification.getRead());
                // The local read flag is reset to the server's value, so a read mark made only
                // locally through updateNotification is lost when that notification is inserted
                // again.
                contentValues.put(NOTIFICATION_READ_LOCAL, notification.getRead());
                contentValues.put(NOTIFICATION_SEND_AT, notification.getSentAt());
                contentValues.put(NOTIFICATION_READ_AT, notification.getReadAt());
                contentValues.put(NOTIFICATION_MEDIA, notification.getMedia());
                contentValues.put(NOTIFICATION_DEVICE, notification.getDevice());
                contentValues.put(NOTIFICATION_CATEGORY, tableName);
                contentValues.put(REGION, regionName);

                db.insertWithOnConflict(NOTIFICATION_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Error inserting notification info into table: %s", NOTIFICATION_TABLE);
        } finally {
            db.endTransaction();
        }
    }

    public void insertRegionTable(List<Region> regionArrayList) {
        boolean flag = false;
        SQLiteDatabase database = this.db;

        try {
            // When db is null or closed, the helper's own getWritableDatabase is used and kept in
            // db for later calls. That path goes through the helper lifecycle rather than the
            // passphrase code in the constructor.
            if (database == null || !database.isOpen()) {
                database = this.getWritableDatabase();
                this.db = database;
            }

            if (database != null && database.isOpen()) {
                database.beginTransaction();
                // The flag records that a transaction was started, so the finally block ends it
                // only in that case.
                flag = true;

                for (Region region : regionArrayList) {
                    // Regions without domains are skipped, yet the count logged below is the size
                    // of the input list, including the skipped ones. abbr is the primary key, so a
                    // region already present is replaced.
                    if (region.getDomains() == null) {
                        continue;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(REGION_ABBR, region.getAbbr());
                    contentValues.put(REGION_NAME, region.getName());
                    contentValues.put(REGION_API_DOMAIN, region.getDomains().getApi());
                    contentValues.put(REGION_WEB_DOMAIN, region.getDomains().getWeb());

                    database.insertWithOnConflict(REGION_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                }

                Timber.tag("DashboardNativeActivity").d("insertRegionTable: %s", regionArrayList.size() + " records inserted/updated.");
                database.setTransactionSuccessful();
            } else {
                Timber.tag("DatabaseHelper").e("Database is not initialized or already closed");
            }
        } catch (Exception e) {
            Timber.tag("DashboardNativeActivity").e(e, "Error inserting region data into the table");
        } finally {
            if (flag) {
                // db is read again here; in this method it holds the same connection that began
                // the transaction. The inTransaction check keeps endTransaction from running on a
                // connection with no open transaction.
                database = this.db;
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * A missing region falls back to the DEFAULT_REGION preference. region is UNIQUE in the user
     * table, so this replaces the row already stored for that region. The values are built before
     * the try, so a null user throws to the caller.
     */
    public void insertUserInfo(User user, byte[] userImageByteArray, String region) {
        if (region == null || region.isEmpty()) {
            EncryptedPrefs preferenceObject = new EncryptedPrefs();
            region = preferenceObject.getString2(Id123Application.Companion.getInstance(), "DEFAULT_REGION");
        }
        ContentValues contentValues = createUserContentValues(user, userImageByteArray, region);

        try {
            db.enableWriteAheadLogging();
            db.insertWithOnConflict(USER_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            Timber.tag(TAG).d("User information inserted successfully.");
        } catch (Exception e) {
            Timber.e(e, "Error inserting user info for region: " + region);
        }
    }

    /**
     * columnType is the value compared, and tableName and columnName are spliced into the SQL. It
     * returns true when at least one row holds that value, and false when none does or the query
     * fails.
     */
    public boolean isColumnValuePresent(String tableName, String columnName, String columnType) {
        boolean columnDataPresent = false;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + " = ? LIMIT 1";
            db.enableWriteAheadLogging();
            cursor = db.rawQuery(selectQuery, new String[]{columnType});
            columnDataPresent = cursor.moveToFirst();
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return columnDataPresent;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Timber.tag(TAG).d("onCreate");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ACCESS_CONTROL + " (" +
                    CARD_ID + " TEXT PRIMARY KEY, " +
                    VENDOR_NAME + " TEXT, " +
                    ACCESS_TOKEN + " TEXT, " +
                    APP_LINK + " TEXT)");

            // card_id is not unique here, so CONFLICT_REPLACE inserts never replace a card row;
            // only column_id, generated by SQLite, is a key.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_TABLE + "( " +
                    COLUMN_CARD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CARD_NAME + " text," +
                    CARD_TEMP_ID + " text," +
                    CARD_API_TOKEN + " text," +
                    CARD_ID + " text," +
                    CARD_TYPE + " text," +
                    CARD_ORGANIZATION + " text," +
                    CARD_TITLE + " text," +
                    CARD_URL + " text," +
                    CARD_FEED_BACK + " text," +
                    CARD_BAR_CODE_IMAGE_URL + " text," +
                    CARD_BAR_CODE_TYPE + " text," +
                    CARD_TERMS_URL + " text," +
                    CARD_CREDENTIAL + " text," +
                    CARD_CREATED_AT + " text," +
                    CARD_BOOLEAN_EXPIRED + " text," +
                    CARD_EXPIRATION_DATE + " text," +
                    CARD_EXPIRATION_TIME_ZONE + " text," +
                    CARD_EDITABLE + " text," +
                    REGION + " text," +
                    CARD_LAST_UPDATE + " text" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_FIELDS_JSON_TABLE + "( " +
                    COLUMN_CARD_FIELDS_JSON_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    REGION + " text," +
                    CARD_FIELD_JSON_ARRAY + " text" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + DEVICE_TABLE + "( " +
                    COLUMN_DEVICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DEVICE_MAKE + " text," +
                    DEVICE_MODEL + " text," +
                    DEVICE_TYPE + " text," +
                    DEVICE_REGISTERED + " text," +
                    REGION + " text," +
                    DEVICE_ID + " text" +
                    ")");

            // The UNIQUE constraint on region limits the table to one user per region, and
            // insertUserInfo relies on it to replace that user's row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE + "( " +
                    COLUMN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FULL_NAME + " text," +
                    FIRST_NAME + " text," +
                    LAST_NAME + " text," +
                    USER_GENDER + " text," +
                    USER_DOB + " text," +
                    USER_STREET + " text," +
                    USER_CITY + " text," +
                    USER_ZIP + " text," +
                    USER_STATE + " text," +
                    USER_COUNTRY + " text," +
                    USER_COUNTRY_CODE + " text," +
                    USER_PHOTO + " text," +
                    USER_PHOTO_BYTE_ARRAY + " text," +
                    USER_EMAIL + " text," +
                    USER_PHONE + " text," +
                    USER_COUNTRY_SHORT_NAME + " text," +
                    USER_PHONE_COUNTRY_SHORT_NAME + " text," +
                    USER_TOKEN + " text," +
                    REGION + " text UNIQUE," +
                    ALTERNATE_EMAILS + " text" +
                    ")");

            // The UNIQUE notification_id lets insertNotificationInfo replace a notification and
            // lets updateNotification and deleteNotificationById target exactly one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE + "( " +
                    COLUMN_NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NOTIFICATION_ID + " text UNIQUE," +
                    NOTIFICATION_TITLE + " text," +
                    NOTIFICATION_MESSAGE + " text," +
                    NOTIFICATION_FULL_MESSAGE + " text," +
                    NOTIFICATION_VIEW_URL_OPTION + " text," +
                    NOTIFICATION_REDIRECT_URL + " text," +
                    NOTIFICATION_READ + " text," +
                    NOTIFICATION_READ_LOCAL + " text," +
                    NOTIFICATION_SEND_AT + " text," +
                    NOTIFICATION_READ_AT + " text," +
                    REGION + " text," +
                    NOTIFICATION_MEDIA + " text," +
                    NOTIFICATION_DEVICE + " text," +
                    NOTIFICATION_CATEGORY + " text" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_INVITATION_TABLE + "( " +
                    CARD_INVITATION_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CARD_INVITATION_ID + " text UNIQUE," +
                    CARD_INVITATION_TEMPLATE_ID + " text," +
                    CARD_INVITATION_INSTITUTION_NAME + " text," +
                    CARD_INVITATION_INSTITUTION_ID + " text," +
                    CARD_INVITATION_EMAIL + " text," +
                    CARD_INVITATION_LINK + " text," +
                    CARD_INVITATION_STATUS + " text," +
                    CARD_INVITATION_SENT_ON + " text," +
                    CARD_INVITATION_EXPIRATION_DATE + " text," +
                    REGION + " text," +
                    CARD_INVITATION_META + " text" +
                    ")");

            // The image tables declare their byte-array columns as text. SQLite still stores
            // inserted byte arrays as blobs, which getBlob reads back.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_IMAGE_RECTANGLE_LOGO_TABLE + "( " +
                    CARD_ID + " text PRIMARY KEY, " +
                    IMAGE_RECTANGLE_LOGO_URL + " text," +
                    IMAGE_URL_RECTANGLE_LOGO_BYTE_ARRAY + " text" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_IMAGE_LOGO_TABLE + "( " +
                    CARD_ID + " text PRIMARY KEY, " +
                    IMAGE_LOGO_URL + " text," +
                    IMAGE_URL_LOGO_BYTE_ARRAY + " text," +
                    IMAGE_TYPE + " text," +
                    IMAGE_LOCATION + " text" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_IMAGE_CACHE_TABLE + "( " +
                    CARD_ID + " text PRIMARY KEY, " +
                    IMAGE_URL + " text," +
                    IMAGE_URL_BYTE_ARRAY + " text" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + BARCODE_IMAGE_CACHE_TABLE + "( " +
                    CARD_ID + " text PRIMARY KEY, " +
                    BARCODE_IMAGE_URL + " text," +
                    BARCODE_IMAGE_URL_BYTE_ARRAY + " text" +
                    ")");

            // The NOT NULL columns and the CHECK list on source_idp reject incomplete rows or
            // unknown providers at insert time. onUpgrade repeats this definition, so the two must
            // be kept identical.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SSO_DETAILS_TABLE + " " +
                    "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    IID + " TEXT, " +
                    EMAIL + " TEXT NOT NULL, " +
                    TOKEN + " TEXT NOT NULL, " +
                    TOKEN_STATUS + " TEXT, " +
                    TOKEN_TIME_STAMP + " TEXT, " +
                    STATE + " TEXT, " +
                    SOURCE_IDP + " TEXT NOT NULL CHECK(" +
                    SOURCE_IDP + " IN ('custom', 'google', 'microsoft')), " +
                    REGION + " TEXT, " +
                    TOKEN_CREATED_AT + " TEXT" +
                    ")");

            // A partial unique index: only 'custom' rows must be unique by iid, region and email,
            // and rows with a NULL iid never collide.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "unique_custom_iid_region_email" +" ON " + SSO_DETAILS_TABLE + " (" +
                    IID + ", " + REGION + ", " + EMAIL + ") " +
                    "WHERE " + SOURCE_IDP + " = 'custom'");

            // For 'google' and 'microsoft' rows, provider and email must be unique. A new sign-in
            // for the same account replaces the old row even when it comes from another region.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "unique_social_email" +" ON " + SSO_DETAILS_TABLE + " (" +
                    SOURCE_IDP + ", " + EMAIL + ") " +
                    "WHERE " + SOURCE_IDP + " IN ('google', 'microsoft')");

            // abbr is the primary key, so getRegion finds at most one row and insertRegionTable
            // replaces regions by abbreviation.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + REGION_TABLE + "( " +
                    REGION_ABBR + " text PRIMARY KEY, " +
                    REGION_NAME + " text," +
                    REGION_API_DOMAIN + " text," +
                    REGION_WEB_DOMAIN + " text" +
                    ")");
        } catch (Exception e) {
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Timber.tag(TAG).d("onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.tag(TAG).d("onUpgrade");
        try {
            Timber.tag(TAG).d("onUpgrade: oldVersion: " + oldVersion + " newVersion: " + newVersion);
            if (oldVersion < newVersion) {
                Timber.tag(TAG).d("Upgrading database from version %d to %d", oldVersion, newVersion);
                // Statements run on the helper's own connection, not the passed-in one
                this.db.execSQL("DROP TABLE IF EXISTS " + SSO_DETAILS_TABLE);
                this.db.execSQL("CREATE TABLE IF NOT EXISTS " + SSO_DETAILS_TABLE + " " +
                        "(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        IID + " TEXT, " +
                        EMAIL + " TEXT NOT NULL, " +
                        TOKEN + " TEXT NOT NULL, " +
                        TOKEN_STATUS + " TEXT, " +
                        TOKEN_TIME_STAMP + " TEXT, " +
                        STATE + " TEXT, " +
                        SOURCE_IDP + " TEXT NOT NULL CHECK(" +
                                SOURCE_IDP + " IN ('custom', 'google', 'microsoft')), " +
                        REGION + " TEXT, " +
                        TOKEN_CREATED_AT + " TEXT" +
                        ")");

                this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "unique_custom_iid_region_email" +" ON " + SSO_DETAILS_TABLE + " (" +
                        IID + ", " + REGION + ", " + EMAIL + ") " +
                        "WHERE " + SOURCE_IDP + " = 'custom'");

                this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "unique_social_email" +" ON " + SSO_DETAILS_TABLE + " (" +
                        SOURCE_IDP + ", " + EMAIL + ") " +
                        "WHERE " + SOURCE_IDP + " IN ('google', 'microsoft')");

                Timber.tag(TAG).d("Database upgraded: %s column added and updated.", TOKEN_CREATED_AT);
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs();
                encryptedPrefs.putInt(context, PREF_DB_VERSION, newVersion);
            } else {
                Timber.tag(TAG).d("Database already at latest version: %d", newVersion);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Error during database upgrade");
        }
    }

    /**
     * Only the local read column changes; notification_read keeps the value the server sent. The
     * row is matched on String.valueOf of the id, and an id with no row updates nothing and logs
     * zero.
     */
    public void updateNotification(Notification notification, String isReadInLocal) {
        try {
            Timber.d("Updating notification with ID: %s, new name: %s", notification.getId(), isReadInLocal);
            ContentValues values = new ContentValues();
            values.put(NOTIFICATION_READ_LOCAL, isReadInLocal);
            int rowsUpdated = db.update(
                    NOTIFICATION_TABLE,
                    values,
                    NOTIFICATION_ID + " = ?",
                    new String[]{String.valueOf(notification.getId())}
            );
            Timber.d("Rows updated: %d", rowsUpdated);
        } catch (Exception e) {
            Timber.e(e, "Error updating notification with ID: %s", notification.getId());
        }
    }
}
