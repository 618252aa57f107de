/*
 * Drives the app's start in Robolectric: the launcher intent opens SplashActivity, which hands
 * over to MainActivity, whose tab fragments are then switched and restored. Each test first calls
 * TestServer.start, so the app talks to a fresh StubServer with its static network state reset.
 * waitUntil then pumps the main looper in steps until a background result shows on screen, and
 * visibleTabs reads which tab fragment is showing. The first test instead points the base URL at a
 * closed port to reach the splash's fallback layout.
 */
package com.jalsavo.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import com.jalsavo.app.ui.activity.SplashActivity
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper in 100 ms steps of app time, letting the background threads work, until [done]. */
internal fun waitUntil(what: String, done: () -> Boolean) {
    // The deadline is 30 s of wall-clock time, apart from the looper's own clock, which idleFor
    // moves on by 100 ms each pass.
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        // check throws IllegalStateException naming [what], so a hang fails the test with a
        // message instead of blocking the run.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Advances Robolectric's paused main-looper clock so that delayed posts and callbacks
        // fire; without it, results posted from background threads would never be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A real sleep gives network and executor threads time to produce a result between looper
        // passes.
        Thread.sleep(10)
    }
}

/** The tab fragments that MainActivity shows (the others are hidden). */
internal fun visibleTabs(main: MainActivity) =
    main.supportFragmentManager.fragments.filter { it.tag?.startsWith("fragment_") == true && !it.isHidden }.map { it.tag }

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The Application of this test, whose prefs are written before any activity starts; the first
     * test checks it is a JalsaVoApp.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsTheAppAndSplashFallsBackToItsDefaultLayoutThenOpensMain() {
        // Resets statics and writes the StubServer's URL, which the next lines overwrite with a
        // dead one.
        TestServer.start(app)
        // No server answers at this address.
        val deadPort = ServerSocket(0).use { it.localPort }
        // commit writes synchronously, so the URL is in place before SplashActivity reads it.
        app.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit()
            .putString("dynamic_base_url", "http://127.0.0.1:$deadPort").commit()
        assertTrue(app is JalsaVoApp)

        // The launcher activity is resolved from the manifest rather than named, so the launch
        // entry itself is checked too.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start, resume and makes the activity visible.
        val splash = Robolectric.buildActivity(cls, launch).setup().get()
        assertTrue(splash is SplashActivity)

        // Polls until the splash has started an activity; peek leaves it queued for the
        // nextStartedActivity read below.
        waitUntil("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
        // With the server unreachable, the splash shows its default layout and never the image.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.defaultLayout).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.splashImage).visibility)
        // The splash finishes itself as it hands over.
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // MainActivity is built from the very intent the splash sent, so any extras it carries
        // reach main.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // One second of looper time lets the first fragment transaction and the config request
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("fragment_home"), visibleTabs(main))
        // Without app/config the short-drama tab stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.tabDrama).visibility)
    }

    @Test
    fun splashShowsTheServerImageWithItsCountdownAndSkipOpensMain() {
        TestServer.start(app)
        // Built directly; the base URL from TestServer.start now reaches a live server.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val skip = splash.findViewById<android.widget.TextView>(R.id.skipView)
        // The skip view becomes visible only once the server's splash image is shown.
        waitUntil("the splash image") { skip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splashImage).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.defaultLayout).visibility)
        // app/splash asks for 3 seconds.
        assertEquals("跳过 3", skip.text.toString())
        // Nothing has been started while the countdown still runs.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())

        // Tapping skip opens MainActivity at once, before the countdown ends.
        skip.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainShowsHomeFirstSwitchesTabsAndRestoresTheVisibleTab() {
        TestServer.start(app)
        // The controller is kept so the activity can be recreated at the end.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        assertEquals(listOf("fragment_home"), visibleTabs(main))
        // app/config enables short dramas on the server.
        waitUntil("the drama tab") { main.findViewById<View>(ViewIds.tabDrama).visibility == View.VISIBLE }

        main.findViewById<View>(ViewIds.tabRank).performClick()
        // idle runs the click's fragment transaction before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fragment_rank"), visibleTabs(main))

        main.findViewById<View>(ViewIds.tabDrama).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fragment_drama"), visibleTabs(main))
        // The drama tab hides the bottom navigation while it shows.
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.bottomNav).visibility)
        // Back from a tab other than home returns to home and restores bottomNav instead of
        // finishing the activity.
        main.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fragment_home"), visibleTabs(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.bottomNav).visibility)
        assertFalse(main.isFinishing)

        main.findViewById<View>(ViewIds.tabUser).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity as on a configuration change; the checks
        // below show the user tab comes back, selected.
        controller.recreate()
        main = controller.get()
        assertEquals(listOf("fragment_user"), visibleTabs(main))
        assertTrue(main.findViewById<View>(ViewIds.tabUser).isSelected)
    }
}
