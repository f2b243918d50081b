package com.utilities

/**
 * List out the unlock error
 */
enum class KisiUnlockError {

    /**
     * NONE marks the absence of an unlock error.
     */
    NONE,

    UNEXPECTED_COMMAND,

    LOCAL_LOGIN_MISSING,

    // Reader proof validation failed.
    READER_PROOF_VALIDATION,

    // Certificate fetch denied (access denied).
    CERTIFICATE_FETCH_DENIED,

    PHONE_LOCKED,

    PHONE_LOCK_MISSING

}
