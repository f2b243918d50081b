package com.utilities

/**
 * types of card Status
 */
enum class CardStatusType(val status: String) {
    DEACTIVATED("Deactivated"), SELF_ISSUED("SELF-ISSUED"), NEW_TEST("NEW TEST"), EXPIRED("EXPIRED")
}
