/*
 * Static helpers that read values for card fields from two places: user profile columns in the
 * dashboard database, picked by a "profile:user" source and a field key, and the app-wide cache
 * used for external deep links. isProfileUserDataAvailable reuses getSourceKeyValue to compare
 * each profile-sourced card field with what the database now holds. getSourceKeyValue hands back
 * an empty string in place of null.
 */
package com.utilities;

import com.telsanor.model.submodel.CardFields;
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.dorbedex.dorbedex.AppState;

import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class SourceKeyValue {

    /**
     * Both source and sourceKey pass through String.valueOf, so a null becomes "null", matches no
     * case and leaves the empty result. Name keys read a column of the same name; the other keys
     * read a "user_" prefixed column.
     */
    public static String getSourceKeyValue(String source, String sourceKey, String mFormatDOB, DatabaseHelperDashBoardInfo myDb) {
        String value = "";
        if (String.valueOf(source).equalsIgnoreCase("profile:user")) {
            switch (String.valueOf(sourceKey)) {
                case "full_name":
                    value = myDb.getUserInfo("full_name");
                    break;
                case "first_name":
                    value = myDb.getUserInfo("first_name");
                    break;
                case "last_name":
                    value = myDb.getUserInfo("last_name");
                    break;
                case "dob":
                    try {
                        // The stored birth date is converted to ISO first and then formatted with
                        // mFormatDOB; if either step throws, the error is logged and the value
                        // stays empty.
                        value = new DateFormats().convertIsoFormatToDateAsDateFormat(new DateFormats().convertDateOfBirthInToIsoFormat(myDb.getUserInfo("user_dob")), mFormatDOB);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    break;
                case "gender":
                    value = myDb.getUserInfo("user_gender");
                    break;
                case "street":
                    value = myDb.getUserInfo("user_street");
                    break;
                case "zip":
                    value = myDb.getUserInfo("user_zip");
                    break;
                case "city":
                    value = myDb.getUserInfo("user_city");
                    break;
                case "state":
                    value = myDb.getUserInfo("user_state");
                    break;
                case "country":
                    value = myDb.getUserInfo("user_country");
                    break;
            }
        }
        // A null from the database lookup becomes an empty string here.
        return value != null ? value : "";
    }

    public static String getSourceValueForExternalDeepLink(String keyName) {
        String value = null;
        Map<?, ?> mCache = AppState.getSharedInstance().getCache();
        // Every cache entry is scanned with a case-insensitive key match; if several keys match,
        // the last one visited wins, so the result follows the map's iteration order.
        for (Map.Entry<?, ?> entry : mCache.entrySet()) {
            if (keyName.equalsIgnoreCase(entry.getKey().toString())) {
                // Plus signs become spaces, so a cached "a+b" is returned as "a b".
                value = entry.getValue().toString().replace("+", " ");
            }
        }
        return Utils.isNull(value) ? "" : value;
    }

    /**
     * Returns true when any profile-sourced card field holds a value that differs
     * (ignoring spaces and case) from the stored user info.
     */
    public static boolean isProfileUserDataAvailable(DatabaseHelperDashBoardInfo myDb, ArrayList<CardFields> mFieldSourceValueList) {
        // Once set to true it stays true, and the loop still scans the remaining fields; an empty
        // list leaves it false.
        boolean value = false;

        if (mFieldSourceValueList.size() > 0) {
            for (int i = 0; i < mFieldSourceValueList.size(); i++) {
                CardFields mCardData = mFieldSourceValueList.get(i);
                if (!Utils.isNull(mCardData.getFieldSource()) && mCardData.getFieldSource().equalsIgnoreCase("profile:user")) {
                    // Only full_name, first_name, last_name and country are compared; other
                    // profile keys, such as dob, never set the flag.
                    switch (String.valueOf(mCardData.getFieldSourceKey())) {
                        case "full_name":
                            // Spaces are stripped from both sides and case is ignored, so a field
                            // value "Jo Ann" matches a stored "joann" and does not count as a
                            // difference.
                            if (!mCardData.getFieldValue().replace(" ", "").equalsIgnoreCase(getSourceKeyValue("profile:user", "full_name", null, myDb).replace(" ", "")))
                                value = true;
                            break;
                        case "first_name":
                            if (!mCardData.getFieldValue().replace(" ", "").equalsIgnoreCase(getSourceKeyValue("profile:user", "first_name", null, myDb).replace(" ", "")))
                                value = true;
                            break;
                        case "last_name":
                            if (!mCardData.getFieldValue().replace(" ", "").equalsIgnoreCase(getSourceKeyValue("profile:user", "last_name", null, myDb).replace(" ", "")))
                                value = true;
                            break;
                        case "country":
                            if (!mCardData.getFieldValue().replace(" ", "").equalsIgnoreCase(getSourceKeyValue("profile:user", "country", null, myDb).replace(" ", "")))
                                value = true;
                            break;
                    }
                }
            }
        }
        return value;
    }
}
