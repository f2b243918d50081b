/*
 * Enumerates card field keys, each paired with its lowercase hyphenated string, from "thumb"
 * through numbered sec, aux and back slots to "none".
 */
package com.utilities

    enum class CardFieldKeyEnum(val key: String) {
        THUMB("thumb"),
        PRIMARY_1("primary-1"),
        BARCODE_ID("barcode-id"),
        LOGO("logo"),
        SEC("sec"),
        AUX("aux"),
        BACK("back"),
        SEC_1("sec-1"),
        SEC_2("sec-2"),
        SEC_3("sec-3"),
        SEC_4("sec-4"),
        AUX_1("aux-1"),
        AUX_2("aux-2"),
        AUX_3("aux-3"),
        AUX_4("aux-4"),
        BACK_1("back-1"),
        BACK_2("back-2"),
        BACK_3("back-3"),
        BACK_4("back-4"),
        NONE("none")
    }
