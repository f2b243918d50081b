/*
 * Maps two file kinds to fixed PNG file names held in type.
 */
package com.utilities

enum class FileType(val type: String) {
    CARD_FOOTER("card_footer.png"),
    CARD_LOGO("card_logo.png")
}
