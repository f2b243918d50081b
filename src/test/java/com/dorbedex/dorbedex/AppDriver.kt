package com.dorbedex.dorbedex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import apistub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs

/**
 * The host's part under Robolectric: starts the API server stand-in and points the app's setting
 * at it, runs the main looper while the app's background work goes on, and launches each activity
 * the app starts, as Android's activity manager would.
 */
object AppDriver {

    /**
     * What a new process starts with: Robolectric gives each test a new Application, but the
     * app's singletons live on in the shared class loader, so they are dropped here. Then the
     * device: a disk with room (Robolectric's StatFs reports none) before the Application is
     * created (robolectric.properties makes it lazy), and a device id.
     */
    fun newProcess() {
        for ((type, field) in listOf(
            app.prefs.EncryptedPrefs::class.java to "store",
            com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo::class.java to "instance",
            AppState::class.java to "instance",
        )) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        val bus = com.login.BusProvider.getBus()
        com.squareup.otto.Bus::class.java.getDeclaredField("handlersByType")
            .apply { isAccessible = true }.get(bus).let { (it as MutableMap<*, *>).clear() }
        ShadowStatFs.registerStats("/", 8_000_000, 4_000_000, 4_000_000)
        val context = RuntimeEnvironment.getApplication()
        resumed.clear()
        context.registerActivityLifecycleCallbacks(lifecycle)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a1e7d2b4c60")
    }

    fun startServer(): ApiServer {
        newProcess()
        val server = ApiServer().start(0)
        System.setProperty("id123.api.origin", server.url())
        val seed = ApiServer::class.java.getResourceAsStream("seed.json")?.reader()?.readText()
            ?: java.io.File("stubs/apistub/seed.json").readText()
        System.setProperty("id123.aes.key", com.google.gson.JsonParser.parseString(seed).asJsonObject["identifier-key"].asString)
        return server
    }

    /** Activities the app has resumed and not yet paused. */
    private val resumed = mutableSetOf<Activity>()
    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { resumed.add(activity) }
        override fun onActivityPaused(activity: Activity) { resumed.remove(activity) }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** As Android does, an activity that has called finish() is paused (and leaves the bus) at once. */
    private fun pauseFinished() {
        resumed.filter { it.isFinishing }.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
    }

    /** Runs the main looper until [done] holds or [timeoutMs] passes; returns whether it held. */
    fun runUntil(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            pauseFinished()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Waits for the next activity the app starts and checks it is [type]. */
    fun <T : Activity> nextStarted(type: Class<T>, timeoutMs: Long = 20_000): Intent {
        var intent: Intent? = null
        runUntil(timeoutMs) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        pauseFinished()
        assertNotNull("no activity was started", intent)
        assertEquals(type.name, intent!!.component?.className)
        return intent!!
    }

    /** Waits for the next activity the app starts, checks it is [type] and launches it. */
    fun <T : Activity> follow(type: Class<T>, timeoutMs: Long = 20_000): ActivityController<T> =
        Robolectric.buildActivity(type, nextStarted(type, timeoutMs)).setup()
}
