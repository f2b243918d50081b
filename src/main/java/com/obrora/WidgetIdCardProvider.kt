/*
 * Drives the home-screen ID card widget. Every broadcast it receives rebinds the card's click
 * action, choosing the logged-in or logged-out launch depending on whether a stored dashboard
 * value is non-empty. Update broadcasts also schedule a repeating alarm that starts
 * WidgetsService.
 */
package com.obrora

import app.resources2.ResourceIds
import app.resources2.ValueIds

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import com.utilities.Constants
import com.utilities.Utils

import app.prefs.EncryptedPrefs

class WidgetIdCardProvider : AppWidgetProvider() {
    private var pendingIntent: PendingIntent? = null

    /**
     * The superclass call first dispatches update and other widget callbacks; after that, the
     * click target is rebuilt and pushed to every widget of this provider through the component
     * name.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val remoteViews = RemoteViews(context.packageName, ValueIds.widgetIdCardLayout)
        val componentName = ComponentName(context, WidgetIdCardProvider::class.java)
        val encryptedPrefs = EncryptedPrefs()
        // Both shared flags are overwritten on every broadcast, before the click target is bound.
        Constants.isFromWithinApp = false
        Constants.isLocked = true
        // The click target depends on whether a dashboard value is stored
        if (encryptedPrefs.getString2(context, "SUCCESS_DASHBOARD").isNotEmpty()) Utils.openAppFromWidgetsIdCardWithLogin(context,remoteViews, ResourceIds.idCardLayout) else Utils.openAppFromWidgetsIdCardWithoutLogin(context,remoteViews, ResourceIds.idCardLayout)
        appWidgetManager.updateAppWidget(componentName, remoteViews)
    }


    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val alm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val serviceIntent = Intent(context, WidgetsService::class.java)
        // On Android 12 (S) and later the intent is created mutable; on earlier versions
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing intent.
        if (pendingIntent == null) pendingIntent = PendingIntent.getService(context, 0, serviceIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        // The first run is requested about 3000 ms after this update, with a 1000 ms repeat, using
        // wall-clock time that wakes the device.
        if (pendingIntent != null) alm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, 1000, pendingIntent!!)
    }
}
