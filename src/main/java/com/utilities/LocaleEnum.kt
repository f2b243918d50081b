package com.utilities

/**
 * List out the Locale
 */
enum class LocaleEnum(val locale: String) {

    /**
     * English locale
     */
    ENGLISH("en"),

    /**
     * Arabic locale
     */
    ARABIC("ar"),

    /**
     * French locale
     */
    FRENCH("fr"),

    /**
     * Spanish locale
     */
    SPANISH("es"),

    /**
     * German locale
     */
    GERMAN("de"),

    /**
     * Italian locale
     */
    ITALIAN("it"),

    /**
     * Portuguese locale
     */
    PORTUGUESE("pt");

    companion object {
        /**
         * Returns null when no constant matches, so an unsupported code such as "ja" yields null.
         */
        fun from(value: String) = values().firstOrNull { it.locale == value }
    }

}
