/*
 * Pass types whose type string is the same text as the constant name.
 */
package com.utilities

/**
 * List out the type of passes
 */
enum class PassTypeEnum(val type: String) {

    CUSTOM("CUSTOM"),

    CUSTOM_FROM_DEVICE("CUSTOM_FROM_DEVICE"),

    DISABLE_CUSTOM("DISABLE_CUSTOM"),

    DEVICE("DEVICE"),

    DEVICE_FROM_CUSTOM("DEVICE_FROM_CUSTOM"),

    DISABLE_DEVICE("DISABLE_DEVICE"),

    CHANGE_PIN("CHANGE_PIN"),

    CANCELLED("CANCELLED"),

    NONE("NONE")

}
