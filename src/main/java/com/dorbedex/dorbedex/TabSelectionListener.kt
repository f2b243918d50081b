/*
 * Listener that keeps the selected tab's accessibility description current; unselect and reselect
 * do nothing.
 */
package com.dorbedex.dorbedex

import com.google.android.material.tabs.TabLayout
import app.resources2.StringIds2

/** Sets the selected tab's content description (its position and the tab count). */
class TabSelectionListener(private val activity : DashboardNativeActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab : TabLayout.Tab) {
    }

    override fun onTabSelected(tab : TabLayout.Tab) {
        // getPosition is zero-based, so the third of four tabs gives pos 3 and total 4.
        val pos : Int = tab.getPosition() + 1
        // Throws if the activity's main binding is null.
        val total : Int = DashboardNativeActivity.getMainBinding(activity)!!.tabLayout.getTabCount()
        tab.view.setContentDescription(activity.getString(StringIds2.tab_content_description, pos, total))
    }

    override fun onTabReselected(tab : TabLayout.Tab) {
    }
}
