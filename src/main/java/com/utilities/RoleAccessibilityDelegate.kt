/*
 * Accessibility delegate that builds the default node info, then rewrites its content description
 * by role: a heading role makes the host focusable but not clickable, a phone-number role spaces
 * out digits, and any other role passes content through. A non-blank role and class name also
 * replace the node's role description and class name.
 */
package com.utilities

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class RoleAccessibilityDelegate(
    private val content: String,
    private val role: String?,
    private val className: String?
) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        val updatedContent = when {
            // Handle Heading role: Just focus, no clicking
            role.equals(AccessibilityRolesEnum.HEADING.role, ignoreCase = true) -> {
                host.isFocusable = true
                host.isClickable = false
                content
            }

            role.equals(AccessibilityRolesEnum.PHONE_NUMBER.role, ignoreCase = true) -> {
                // Each digit gets a trailing space and trim drops the last one, so "123" is read
                // as "1 2 3".
                content.map { if (it.isDigit()) "$it " else it }.joinToString("").trim()
            }

            else -> content
        }

        // Set the processed content description
        info.contentDescription = updatedContent

        // Set the role description if provided
        if (!role.isNullOrBlank()) {
            info.roleDescription = role
        }

        // Set the class name if provided
        if (!className.isNullOrBlank()) {
            info.className = className
        }
    }
}
