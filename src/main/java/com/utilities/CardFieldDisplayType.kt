package com.utilities

/**
 * Card field name:
 * 1. Full Name (It will use full name field)
 * 2. Website (It will use website field)
 * 3. PHONE (It will use phone number field)
 */
enum class CardFieldDisplayType(val displayType: String) {
    FULL_NAME("full name"),
    WEBSITE("website"),
    PHONE("phone")
}
