package com.utilities

/**
 * types of card layout
 * 1. Centered (It will use Centered card Layout)
 * 2. Right (It will use Right card Layout)
 */
enum class CardLayoutType(val layout: String) {
    CENTER("centered"), RIGHT("right")
}
