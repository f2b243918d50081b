/*
 * Stores the chosen language code in encrypted preferences and applies it as the default Locale.
 * It also builds a Context whose configuration carries that locale. setLocale reapplies the stored
 * language, and setNewLocale stores a new one before applying it.
 */
package com.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.prefs.EncryptedPrefs;

public class LocaleManager {

    /**
     * Falls back to "en" when nothing is stored.
     */
    public static String getLanguage(Context context) {
        EncryptedPrefs appEncryptPrefs = new EncryptedPrefs();
        return appEncryptPrefs.getString2(context, "LOCALE").isEmpty() ? "en" : appEncryptPrefs.getString2(context, "LOCALE");
    }

    private static void persistLanguage(Context context, String language){
        EncryptedPrefs appEncryptPrefs = new EncryptedPrefs();
        appEncryptPrefs.putString2(context, "LOCALE", language);
    }

    public static void setLocale(Context context) {
        setNewLocale(context, getLanguage(context));
    }

    /**
     * The Context returned by updateResources is discarded here, so only the default Locale and
     * the stored value change.
     */
    public static void setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        updateResources(context, language);
    }

    /**
     * Keeps the current configuration's country with the new language. For example, "fr" on an
     * en_US device becomes fr_US. Callers must use the returned Context, because the one passed in
     * keeps its old configuration.
     */
    public static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);

        if (context.getResources().getConfiguration().locale.getCountry() != null)
            locale = new Locale(language, context.getResources().getConfiguration().locale.getCountry());

        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(locale);
        context = context.createConfigurationContext(configuration);

        persistLanguage(context, language);
        return context;
    }

}
