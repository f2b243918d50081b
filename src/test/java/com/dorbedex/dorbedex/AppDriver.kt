package com.dorbedex.dorbedex

import android.app.Activity
import android.app.Service
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.widget.RemoteViews
import android.app.Application
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import androidx.appcompat.app.AppCompatDelegate
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.os.Looper
import android.os.SystemClock
import android.graphics.Canvas
import android.view.Choreographer
import android.provider.Settings
import apistub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The host's part under Robolectric: starts the API server stand-in and points the app's setting
 * at it, runs the main looper while the app's background work goes on, and launches each activity
 * the app starts, as Android's activity manager would.
 */
object AppDriver {

    /**
     * What a new process starts with: Robolectric gives each test a new Application, but the
     * app's singletons live on in the shared class loader, so they are dropped here (AppCompat's
     * night mode and its list of open activities too, and Material's snackbar queue, which would
     * hold a new snackbar back behind one of an earlier test's screens). Then the device: a disk with room
     * (Robolectric's StatFs reports none) before the Application is created (robolectric.properties
     * makes it lazy), the manifest's content providers, created as the process starts (Picasso's
     * gives Picasso.get() its context), and a device id.
     */
    fun newProcess() {
        // Static singleton fields, each set to null so the next use builds a fresh one.
        for ((type, field) in listOf(
            app.prefs.EncryptedPrefs::class.java to "store",
            com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo::class.java to "instance",
            AppState::class.java to "instance",
            Class.forName("com.google.android.material.snackbar.SnackbarManager") to "snackbarManager",
        )) {
            // Static fields, so the receiver is null.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        AppCompatDelegate::class.java.getDeclaredField("sDefaultNightMode").apply { isAccessible = true }.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        val bus = com.login.BusProvider.getBus()
        // Otto's registered handlers are cleared, so screens from an earlier test no longer
        // receive events.
        com.squareup.otto.Bus::class.java.getDeclaredField("handlersByType")
            .apply { isAccessible = true }.get(bus).let { (it as MutableMap<*, *>).clear() }
        // Path, total blocks, free blocks, available blocks. This must run before the first
        // getApplication, which creates the Application.
        ShadowStatFs.registerStats("/", 8_000_000, 4_000_000, 4_000_000)
        val context = RuntimeEnvironment.getApplication()
        resumed.clear()
        // Registered on each new Application, since the earlier one is gone with its callbacks.
        context.registerActivityLifecycleCallbacks(lifecycle)
        @Suppress("UNCHECKED_CAST")
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // A fixed ANDROID_ID, so every test runs on the same device id.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a1e7d2b4c60")
    }

    /**
     * From here on the display draws a frame only as time passes, as a device's does. Robolectric's
     * default draws each frame at once and moves the clock for it, so a screen that lays itself out
     * again on every frame (the card form) never lets the looper go idle.
     */
    fun drawFramesAsTimePasses() = ShadowChoreographer.setPaused(true)

    /**
     * From here on the display also draws the resumed screens on each frame (frames come as time
     * passes), as a device's does. Robolectric draws no window, so a view animation never ends for
     * its view there (View.onAnimationEnd, which runs the pull to refresh's listener).
     */
    fun drawScreensEachFrame() {
        drawFramesAsTimePasses()
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                // Only windows that have been laid out (non-zero size) are drawn.
                for (view in resumed.map { it.window.decorView }.filter { it.width > 0 && it.height > 0 }) {
                    // The frame's drawing time, as ViewRootImpl.draw sets it.
                    val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(view) ?: continue
                    info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(info, SystemClock.uptimeMillis())
                    view.draw(Canvas())
                }
                // A frame callback runs once, so it posts itself again for the next frame.
                Choreographer.getInstance().postFrameCallback(this)
            }
        })
    }

    fun startServer(): ApiServer {
        newProcess()
        // Port 0 lets the system pick a free port; the app reads the resulting URL from the
        // property below.
        val server = ApiServer().start(0)
        System.setProperty("id123.api.origin", server.url())
        // The seed comes from the classpath if it is there, else from a path relative to the
        // working directory.
        val seed = ApiServer::class.java.getResourceAsStream("seed.json")?.reader()?.readText()
            ?: java.io.File("stubs/apistub/seed.json").readText()
        // The app and the server read the identifier key from the same seed, so they agree on it.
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

    /** Finishes the activities the app has resumed: the task under a screen that calls finishAffinity ([FinishAffinityShadow]). */
    internal fun finishResumed() = resumed.toList().forEach { it.finish() }

    /** As Android does, an activity that has called finish() is paused (and leaves the bus) at once. */
    private fun pauseFinished() {
        // callActivityOnPause runs onPause, which is where the screen leaves the bus.
        resumed.filter { it.isFinishing }.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
    }

    /**
     * Runs the main looper until [done] holds or [timeoutMs] passes; returns whether it held. The
     * device's clock moves on by [tickMs] each round as the host waits, so delayed posts
     * (Handler.postDelayed) come due.
     */
    fun runUntil(timeoutMs: Long = 20_000, tickMs: Long = 20, done: () -> Boolean): Boolean {
        // The timeout is wall-clock time, as server threads run in real time. Each round moves the
        // device clock by tickMs and sleeps 20 ms, so the default 20 s allows at most about 1000
        // rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tickMs))
            pauseFinished()
            if (done()) return true
            Thread.sleep(20)
        }
        // After the timeout, one last drain without moving the clock, then a final check.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Waits for the next activity the app starts and checks it is [type]. */
    fun <T : Activity> nextStarted(type: Class<T>, timeoutMs: Long = 20_000): Intent {
        var intent: Intent? = null
        runUntil(timeoutMs) {
            // Taking a start removes it from the queue, so the first start of any type ends the
            // wait.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        pauseFinished()
        assertNotNull("no activity was started", intent)
        // A start of another class fails the test here rather than being skipped.
        assertEquals(type.name, intent!!.component?.className)
        return intent!!
    }

    /**
     * Opens a link as Android does: the package manager picks the activity whose intent filter
     * takes the VIEW intent; it must be [type], which is launched with the intent.
     */
    fun <T : Activity> openLink(link: Intent, type: Class<T>): ActivityController<T> {
        val context = RuntimeEnvironment.getApplication()
        val found = context.packageManager.queryIntentActivities(link, 0)
        // Exactly one activity must accept the link, and it must be the expected one.
        assertEquals(listOf(type.name), found.map { it.activityInfo.name })
        // The copy is made explicit so Robolectric builds the chosen activity.
        return Robolectric.buildActivity(type, Intent(link).setClassName(context, type.name)).setup()
    }

    /**
     * Waits for the next link the app opens (a VIEW intent with no component) and opens it; the
     * screen that opened it, [from], is paused first, as Android does.
     */
    fun <T : Activity> followLink(type: Class<T>, from: ActivityController<*>? = null, timeoutMs: Long = 20_000): ActivityController<T> {
        var intent: Intent? = null
        runUntil(timeoutMs) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertNotNull("no link was opened", intent)
        // The opener is paused before the target is created, matching the order on a device.
        from?.pause()
        return openLink(intent!!, type)
    }

    /** Drops the starts the app asked for so far (screens a test does not follow). */
    fun dropStarted() {
        // Empties the queue of started activities.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
    }

    /** Waits for the next activity the app starts, checks it is [type] and launches it. */
    fun <T : Activity> follow(type: Class<T>, timeoutMs: Long = 20_000): ActivityController<T> =
        Robolectric.buildActivity(type, nextStarted(type, timeoutMs)).setup()

    // ---- Camera for the QR invite scanner: a back camera (ShadowCamera), the preview's
    // surface, and preview frames (NV21) that show a QR code made with ZXing ----

    /** A back-facing android.hardware.Camera on the device. */
    fun addBackCamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /** The display gives each SurfaceView under [root] its surface, which calls its holder's callbacks. */
    fun createSurfaces(root: View) {
        if (root is SurfaceView) {
            val holder = shadowOf(root).fakeSurfaceHolder
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        } else if (root is ViewGroup) {
            (0 until root.childCount).forEach { createSurfaces(root.getChildAt(it)) }
        }
    }

    /** The camera the app has open, held by [screen] or by an object the screen holds. */
    fun openedCamera(screen: Any): Camera {
        // Non-null, non-primitive instance fields of the object and all its superclasses.
        fun fields(o: Any) = generateSequence<Class<*>>(o.javaClass) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
            .mapNotNull { it.isAccessible = true; it.get(o) }
        // Objects in "camera." classes are searched first, then the screen's own fields. The first
        // Camera found wins; none found throws.
        return (fields(screen).filter { it.javaClass.name.startsWith("camera.") }.flatMap { fields(it) } + fields(screen))
            .filterIsInstance<Camera>().first()
    }

    /** [camera] delivers one preview frame (NV21, its preview size) showing a QR code of [text]. */
    fun showQrCode(camera: Camera, text: String) {
        val size = camera.parameters.previewSize
        // The code covers three quarters of the shorter side: for 640×480, 360×360.
        val side = minOf(size.width, size.height) * 3 / 4
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        val pixels = size.width * size.height
        // NV21 holds a Y plane of width×height bytes, then interleaved VU at half that size:
        // 640×480 gives 460800 bytes. Y 235 is white and 128 is neutral colour.
        val frame = ByteArray(pixels * 3 / 2) { if (it < pixels) 235.toByte() else 128.toByte() }
        val left = (size.width - side) / 2
        val top = (size.height - side) / 2
        for (y in 0 until side) for (x in 0 until side) {
            // Dark modules are written as luma 16 (black) into the Y plane only, centred in the
            // frame.
            if (code[x, y]) frame[(top + y) * size.width + left + x] = 16
        }
        shadowOf(camera).invokePreviewCallback(frame)
    }

    /**
     * The launcher: lists the widget providers the manifest declares (a receiver for
     * APPWIDGET_UPDATE with its appwidget-provider XML), as the system's widget service does, and
     * places one of [provider] on the home screen. Returns the placed widget's id.
     */
    fun placeWidget(provider: Class<out AppWidgetProvider>): Int {
        val context = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(context)
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName)
        for (receiver in context.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            val xml = receiver.activityInfo.loadXmlMetaData(context.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) ?: continue
            // Moves to the root element so its attributes can be read.
            while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) Unit
            val android = "http://schemas.android.com/apk/res/android"
            shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply {
                this.provider = ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name)
                // A provider without initialLayout gets 0.
                initialLayout = xml.getAttributeResourceValue(android, "initialLayout", 0)
            })
        }
        // Throws if the manifest declares no widget for the provider.
        val info = manager.installedProviders.first { it.provider.className == provider.name }
        return shadowOf(manager).createWidget(provider, info.initialLayout)
    }

    /** Runs the services the app has started since the last call, as Android would. */
    fun runStartedServices() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Services started while these run are picked up by the same loop.
            val intent = application.nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            // flags 0, startId 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
    }
}

/**
 * The system's widget service: one set of placed widgets (the Application's manager holds it), and
 * an update sent to a provider by its ComponentName, from any context, reaches each of its widgets;
 * Robolectric's AppWidgetManager keeps widgets per context and drops such updates.
 */
@Implements(AppWidgetManager::class)
class WidgetServiceShadow : ShadowAppWidgetManager() {
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
        // Every update goes to the Application's manager, whichever context called, and reaches
        // each widget placed for the provider.
        val system = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())) as WidgetServiceShadow
        system.updateAppWidget(system.getAppWidgetIds(provider), views)
    }
}

/**
 * The back camera's shutter: a picture taken comes as the JPEG a camera gives (a plain blue frame);
 * Robolectric's camera delivers no bytes.
 */
@Implements(Camera::class)
class CameraShutterShadow : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val picture = android.graphics.Bitmap.createBitmap(48, 64, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLUE) }
        val bytes = java.io.ByteArrayOutputStream().also { picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Only the JPEG callback is called; the shutter and raw callbacks are not. The picture is
        // 48×64 at quality 90.
        jpeg?.onPictureTaken(bytes, null)
    }
}

/**
 * finishAffinity as Android's task does it: the activities under the caller (one task, one affinity) finish with
 * it; Robolectric's finishes the caller alone, so a sign-in screen under the dashboard would stay on the bus.
 */
@Implements(Activity::class)
class FinishAffinityShadow : org.robolectric.shadows.ShadowActivity() {
    @Implementation
    override fun finishAffinity() {
        // The other resumed activities finish before the caller does.
        AppDriver.finishResumed()
        super.finishAffinity()
    }
}
