/*
 * Each constant carries a fixed hyphenated ref string that callers can compare against.
 */
package com.telsanor.model.submodel

enum class ContactType(val ref: String) {
    ID_CARD("id-card"),

    DOOR_LOCK("door-lock")
}
