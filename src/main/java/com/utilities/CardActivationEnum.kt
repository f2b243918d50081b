/*
 * Pairs each card activation state with a lowercase message; DEVICE_LIMIT_EXCEEDED maps to just
 * "device".
 */
package com.utilities

enum class CardActivationEnum(val message: String) {
    SYNC_CARDS("sync my cards"),
    ACTIVATE_CARDS("activate your card"),
    DEACTIVATED_CARDS("card is deactivated"),
    UPLOAD_PHOTO("upload-photo"),
    UPDATE_CARD("update-card"),
    ADD_SIGNATURE("add signature"),
    MISSING_SIGNATURE("missing signature"),
    FULL_NAME_REQUIRED("full name required"),
    FULL_NAME_MISSING("full name missing"),
    DEVICE_LIMIT_EXCEEDED("device")
}
