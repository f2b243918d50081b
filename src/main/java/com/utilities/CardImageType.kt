package com.utilities

enum class CardImageType {
    RECTANGLE, CIRCLE, PROFILE, FOOTER
}
