/*
 * Pairs two card actions with their cardAction strings.
 */
package com.utilities

enum class AddCardEnum(val cardAction: String) {
    INSTALL_CARD("install_card"),
    NONE("none")
}
