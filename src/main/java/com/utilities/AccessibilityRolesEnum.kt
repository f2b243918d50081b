/*
 * Maps each accessibility role to the lowercase text it carries in role.
 */
package com.utilities

enum class AccessibilityRolesEnum(val role:String) {
    BUTTON("button"),
    LINK("link"),
    HEADING("heading"),
    IMAGE("image"),
    IMAGE_BUTTON("image button"),
    TEXT("text"),
    PHONE_NUMBER("phone number"),
    CARD("card"),
    EDIT_BOX("edit box")
}
