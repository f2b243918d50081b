/*
 * Defines five compile-time string constants naming field types; the date-and-time value contains
 * spaces.
 */
package com.utilities

/**
 * Holds the possible types of Fields
 */
object FieldTypesConstant {

    const val NUMBER_TYPE_FIELD: String = "number"

    const val NUMERIC_TYPE_FIELD: String = "numeric"

    const val DATE_TYPE_FIELD: String = "date"

    const val DATE_AND_TIME_TYPE_FIELD: String = "date and time"

    const val CURRENCY_TYPE_FIELD: String = "currency"
}
