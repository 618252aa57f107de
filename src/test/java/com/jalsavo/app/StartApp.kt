package com.jalsavo.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): `mvn -B -q test -Dtest=StartApp`. Starts the replacement server on
 * 127.0.0.1, points the app at it, launches the launcher activity as Android would, runs until
 * MainActivity shows, saves target/screenshots/main.png and prints the texts on screen. Its name
 * keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = TestServer.start(app)
        println("Replacement server: ${server.baseUrl()}")

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("Launched ${splash.javaClass.simpleName}")
        waitUntil("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Give the home tab and the startup popups a few seconds of app time.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }

        val dir = File("target/screenshots").apply { mkdirs() }
        val screens = listOfNotNull("main" to main.window.decorView,
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { "dialog" to it.window!!.decorView })
        val report = StringBuilder()
        for ((name, root) in screens) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            report.append("== ${main.javaClass.simpleName} $name (target/screenshots/$name.png)\n")
            texts(root).forEach { report.append(it).append('\n') }
        }
        File(dir, "main.txt").writeText(report.toString())
        print(report)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
