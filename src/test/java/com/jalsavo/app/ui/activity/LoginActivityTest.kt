/*
 * Drives the login screen under Robolectric against a local test server. Before each test the
 * server's open puzzles are cleared and the activity is built. Tests fill fields and tap submit
 * through submit, then wait for the activity to finish or for the captcha dialog to settle.
 * captcha finds the slider dialog and waits until it takes input. drag turns a gap offset in image
 * pixels into a touch gesture on the slider. hints gathers every text in the dialog for the
 * verdict checks.
 */
package com.jalsavo.app.ui.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import captcha.SliderCaptchaDialog
import com.jalsavo.app.MainActivity
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.ui.dialog.SliderCaptchaView
import com.jalsavo.app.ui.fragment.nextStarted
import com.jalsavo.app.utils.UserConfigManager
import com.jalsavo.app.waitUntil
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State

/** Every view under this one, itself included. */
internal fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    // The server-side record the assertions read (users, puzzles, tickets); it is reassigned in
    // each setUp.
    private lateinit var state: State
    private lateinit var screen: LoginActivity

    @Before
    fun setUp() {
        // Puzzles are cleared before the activity is built, so the single() lookups in the tests
        // see only the puzzles this test asks for.
        state = TestServer.start(app).state()
        state.puzzles.clear()
        // setup() drives the activity through create, start and resume, so its views can be found
        // and clicked at once.
        screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /** The puzzles left open would count against the next class's captcha requests. */
    @After
    fun tearDown() = state.puzzles.clear()

    // Sets each (view id, text) pair and then clicks submit. Fields that are not named keep their
    // earlier text, so a later call can change only the password.
    private fun submit(vararg fields: Pair<Int, String>) {
        for ((id, text) in fields) screen.findViewById<EditText>(id).setText(text)
        screen.findViewById<View>(R.id.btnSubmit).performClick()
    }

    // single() throws unless the dialog window holds exactly one slider. The wait also requires a
    // laid-out view, because drag scales by width and a zero width would turn every drag into no
    // movement.
    private fun captcha(): Pair<SliderCaptchaDialog, SliderCaptchaView> {
        val dialog = ShadowDialog.getLatestDialog() as SliderCaptchaDialog
        val slider = dialog.window!!.decorView.tree().filterIsInstance<SliderCaptchaView>().single()
        waitUntil("a puzzle") { slider.enabledInput && slider.width > 0 }
        return dialog to slider
    }

    /** Drags the piece by [imageX] pixels of the original image. */
    private fun SliderCaptchaView.drag(imageX: Int) {
        // Scales from image pixels to view pixels. With bgWidthOrig 320 and a view 640 wide,
        // imageX 100 becomes 200f.
        val x = imageX * width / bgWidthOrig.toFloat()
        val t = SystemClock.uptimeMillis()
        // All three events share one timestamp. The gesture goes down 5 px in from the left and
        // top, then moves and lifts at 5 + x, so the piece travels exactly x.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x)) {
            dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5f + at, 5f, 0))
        }
    }

    // Text of every TextView in the dialog window, so a verdict or message is found wherever the
    // dialog shows it.
    private fun hints(dialog: SliderCaptchaDialog) = dialog.window!!.decorView.tree().filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun accountLoginChecksTheFormSavesTheTokenAndOpensMain() {
        // The name comes from the user count so the server has not seen it: with 3 users it is
        // login4.
        val name = "login${state.users.size + 1}"
        state.addUser(name, "", "secret123")
        // A password of a single space is refused by the form's own check, which answers with the
        // prompt toast.
        submit(R.id.etUsername to name, R.id.etPassword to " ")
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast())

        // Only the password changes; the user name set above is still in its field.
        submit(R.id.etPassword to "secret123")
        waitUntil("the login") { screen.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // A fresh UserRepository over the app context checks the login state the screen left
        // behind, not any state held by the activity.
        assertTrue(UserRepository(RetrofitClient.create(app), app).isLoggedIn())
        // Login was the task's root, so it opens the main screen.
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun registerPassesTheSliderCaptchaAndSendsItsTicket() {
        // The captcha path depends on the user config fetched from the server, so the test waits
        // until that config reports the captcha as enabled.
        waitUntil("the user config") { UserConfigManager.isCaptchaEnabled(app) }
        // Marking the screen as not the task root picks the branch that only finishes, which the
        // last assertion checks.
        shadowOf(screen).setIsTaskRoot(false)
        screen.findViewById<View>(R.id.btnSwitchMode).performClick()
        val name = "reg${state.users.size + 1}"
        submit(R.id.etUsername to name, R.id.etPassword to "secret123", R.id.etNickname to "新来的")
        val (dialog, slider) = captcha()

        // Only this test's puzzle is open, and its gapX is the exact offset, so the drag lands on
        // the gap.
        slider.drag(state.puzzles.values.single().gapX)
        waitUntil("the registration") { screen.isFinishing }
        assertFalse(dialog.isShowing)
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertEquals("新来的", state.userByName(name).nickname)
        // No tickets remain on the server once registration has sent the one issued for the solved
        // puzzle.
        assertTrue(state.tickets.isEmpty())
        // Opened from another screen, it just finishes.
        assertNull(nextStarted())
    }

    @Test
    fun captchaReloadsAfterAMissClosesAfterTheFifthAndOnA429() {
        waitUntil("the user config") { UserConfigManager.isCaptchaEnabled(app) }
        screen.findViewById<View>(R.id.btnSwitchMode).performClick()
        submit(R.id.etUsername to "missed", R.id.etPassword to "secret123")
        // Declared var because the dialog is looked up again for the 429 case below.
        var (dialog, slider) = captcha()
        // After each of the first four misses, a reload shows up as a different puzzle object on
        // the server and the slider taking input again. The fifth miss gets no reload.
        repeat(5) { miss ->
            val puzzle = state.puzzles.values.single()
            // A drop 40 image pixels past the gap counts as a miss.
            slider.drag(puzzle.gapX + 40)
            if (miss < 4) waitUntil("a new puzzle") { state.puzzles.values.singleOrNull()?.let { it !== puzzle } == true && slider.enabledInput }
        }
        waitUntil("the last verdict") { "验证失败" in hints(dialog) }
        // The failure verdict closes the dialog after a delay; 1600 ms of main-looper clock runs
        // past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertFalse(dialog.isShowing)
        // The form keeps what the user typed and the screen stays open, so another attempt is
        // possible.
        assertTrue(screen.findViewById<EditText>(R.id.etUsername).text.isNotEmpty() && !screen.isFinishing)

        // Too many open puzzles: the server answers 429 and the dialog closes without a retry.
        val repo = UserRepository(RetrofitClient.create(app), app)
        // Twenty captcha requests sent straight through the repository leave enough open puzzles
        // for the server to refuse the next one.
        repeat(20) { runBlocking { repo.fetchRegisterCaptcha() } }
        // Submitting again with the fields still filled opens a new dialog, and its captcha
        // request is the one refused.
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        dialog = ShadowDialog.getLatestDialog() as SliderCaptchaDialog
        waitUntil("the refusal") { hints(dialog).any { it.contains("频繁") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertFalse(dialog.isShowing)
    }
}
