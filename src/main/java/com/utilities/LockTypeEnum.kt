package com.utilities

/**
 * List out the locked type
 */
enum class LockTypeEnum(val lockName: String) {

    // All unlock type i.e. Tap, Remote, Proximity etc..
    ALL("All"),
    /**
     * lockName holds display text, and ALL groups every other unlock type.
     */
    TAP_UNLOCK("Tap"),
    REMOTE_UNLOCK("Remote"),
    PROXIMITY_UNLOCK("Proximity"),
    FINGERPRINT_UNLOCK("Fingerprint"),
    NONE("None")

}
