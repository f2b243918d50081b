package com.utilities;

import android.text.TextUtils;

public class WordUtils {

    /**
     * Converts the first character of each delimiter separated word in a String to title case,
     * leaving the remaining characters unchanged. With null delimiters, words are separated by whitespace.
     */
    private static String getCapitalized(final String str, final char... delimiters) {
        // A delimiters value of -1 marks the whitespace mode; an explicitly empty array returns
        // the input untouched.
        final int delimLen = delimiters == null ? -1 : delimiters.length;
        if (TextUtils.isEmpty(str) || delimLen == 0) {
            return str;
        }
        final char[] buffer = str.toCharArray();
        // Starts true so the very first character is capitalised, e.g. "hello world" becomes
        // "Hello World".
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            final char ch = buffer[i];
            if (isDelimiter(ch, delimiters)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Title case rather than upper case handles digraph characters that have a
                // distinct title form.
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }


    public static String getFirstLatterCapitalized(final String str) {
        return getCapitalized(str, (char[]) null);
    }


    private static boolean isDelimiter(final char ch, final char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (final char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }
}
