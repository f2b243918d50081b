package com.quarevex.settings.accountsettings.countrysettings;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Turns a country name into the key the list is sorted and grouped by: the name without accents,
 * in upper case, with "#" in front of names that do not start with a letter A-Z.
 */
public class NameKeyHelper {
    private static NameKeyHelper instance;

    public static synchronized NameKeyHelper getInstance() {
        if (instance == null) {
            instance = new NameKeyHelper();
        }
        return instance;
    }

    public String getSortKey(String name) {
        // NFD splits letters from their accents, and \p{M} drops the marks: " Åland " becomes
        // "ALAND". Locale.ROOT gives the same upper case in every locale. A null name counts as
        // empty.
        String key = Normalizer.normalize(name == null ? "" : name.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
        // Names starting with a digit or a non-Latin letter sort under "#": "1st" gives "#1ST".
        if (key.isEmpty() || key.charAt(0) < 'A' || key.charAt(0) > 'Z') {
            return "#" + key;
        }
        return key;
    }
}
