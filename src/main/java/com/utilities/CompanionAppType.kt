package com.utilities

/**
 * types of Companion App
 * 1. KISI (It will use Kisi App to access region)
 * 2. Spintly (It will use Spintly App to access region)
 */
enum class CompanionAppType(val appType: String) {
    KISI("kisi"), SPINTLY("spintly")
}
