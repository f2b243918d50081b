package com.utilities

/**
 * Pairs two institution statuses with their lowercase string values in status.
 */
enum class InstitutionStatusEnum(val status:String) {

    ACTIVE("active"),
    INACTIVE("inactive"),

}
