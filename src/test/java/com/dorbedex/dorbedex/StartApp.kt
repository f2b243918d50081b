package com.dorbedex.dorbedex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README, "Start"): the API server stand-in on this machine, the app under Robolectric
 * with its manifest and resources, SplashScreen launched and left to run its course to the first
 * screen a user sees. Prints that screen's visible texts and writes its PNG to
 * target/start/first-screen.png. Run with `mvn test -Dtest=StartApp`; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Stopped in the finally block, so a failing step doesn't leave the server running.
        val server = AppDriver.startServer()
        try {
            Robolectric.buildActivity(SplashScreen::class.java).setup()
            val screen = AppDriver.follow(WelcomeAddIdCard::class.java).get()
            val database = DatabaseHelperDashBoardInfo.getInstance(screen.applicationContext)
            // Waits until the regions are stored; printing before that could list none.
            AppDriver.runUntil { database.regionList.isNotEmpty() }
            println("Regions from ${server.url()}: " + database.regionList.joinToString { it.abbr ?: "" })

            val root = screen.window.decorView
            println("== ${screen.javaClass.simpleName} ==")
            texts(root).forEach { println(it) }
            // createBitmap throws for a zero width or height, so the decor view must already be
            // laid out.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start/first-screen.png").apply { parentFile!!.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree. Buttons and edit fields count here because they
        // are TextViews.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
