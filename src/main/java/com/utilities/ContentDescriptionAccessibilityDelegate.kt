/*
 * Accessibility delegate that builds the default node info first, then overwrites its content
 * description with a fixed string.
 */
package com.utilities

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class ContentDescriptionAccessibilityDelegate(private val content: String) :
    View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View,info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.contentDescription = content
    }
}
