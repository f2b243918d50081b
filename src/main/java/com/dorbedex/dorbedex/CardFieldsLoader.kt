/*
 * Callable that returns the card-field data built by UtilsNew from the activity's database helper
 * and preferences, so the work can run on an executor.
 */
package com.dorbedex.dorbedex

import com.utilities.UtilsNew
import java.util.ArrayList
import java.util.concurrent.Callable

/** Loads the card-field data from the local database. */
class CardFieldsLoader(private val activity : DashboardNativeActivity) : Callable<Any?> {

    override fun call() : Any? {
        // A fresh empty list is passed on each call, so no list is shared between runs.
        return UtilsNew.getCardFieldsData(
            activity,
            DashboardNativeActivity.getDatabaseHelper(activity),
            ArrayList<Any>(),
            DashboardNativeActivity.getPreferences(activity)
        )
    }
}
