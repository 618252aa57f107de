/*
 * Drives PopupManager's startup popups through MainActivity against a local test server whose
 * state can fail endpoints a set number of times or override version and notice fields.
 * PopupManager keeps its once-per-process flags in static fields that survive between Robolectric
 * tests, so newProcess resets them by reflection and cancels its scope's children, both before
 * each test and before each simulated restart. Tests wait for the newest showing dialog, click its
 * buttons and check dialogs, toasts, preferences, downloaded files and started intents. Server
 * outages and overrides are cleared after every test.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.jalsavo.app.MainActivity
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.ui.activity.DownloadActivity
import com.jalsavo.app.utils.ApkInstaller
import com.jalsavo.app.waitUntil
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PopupManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server is started for each test instance, and state is the mutable server state that the
     * tests edit.
     */
    private val server = TestServer.start(app)
    private val state = server.state()
    /**
     * This is the preferences file whose popup times and seen notice ids the assertions read and
     * reset.
     */
    private val prefs = app.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)

    /** PopupManager keeps its once-per-process state in statics, which Robolectric keeps between tests; its scope's earlier checks end. */
    private fun newProcess(lastConnectFail: Long = 0L) {
        (PopupManager::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(null) as CoroutineScope).coroutineContext.cancelChildren()
        // Each name is paired with the value a fresh process starts with. lastConnectFail lets a
        // test pretend the error dialog was last shown at a chosen time.
        for ((name, value) in listOf("startupChecked" to false, "lastConnectFailTime" to lastConnectFail,
                "pendingForceUpdate" to null, "forceUpdateShowing" to false)) {
            PopupManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    @Before
    fun setUp() {
        // Resetting first keeps a check started in an earlier test from showing a dialog in this
        // one.
        newProcess()
        ApkInstaller.clearPending()
        // FileProvider keeps the first test's cache directory; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Install permission is granted by default. One test turns it off to reach the settings
        // path.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun clearServerSettings() {
        // Outage counters and overrides live in server state shared across tests, so they are
        // emptied after each test.
        state.outage.clear()
        state.settings.clear()
    }

    /** The next dialog that shows (other than [previous]). */
    private fun nextDialog(previous: Dialog? = null): Dialog {
        // This polls because dialogs appear after background work. The identity check against
        // previous skips a dialog that is still reported from an earlier step.
        waitUntil("a dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Steps the main looper 100 ms at a time and sleeps 10 ms of real time between steps so
     * background threads can post results. For example, idle(1000) runs ten steps, and any ms
     * below 100 runs none.
     */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10)
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the text from the toast's own view by id, so it yields null when no toast has shown or
     * the view lacks that id.
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(ViewIds.ID_TOAST_MESSAGE)?.text?.toString()

    /**
     * An absent download directory counts as holding no files.
     */
    private fun apkFiles() = File(app.cacheDir, "apk").listFiles().orEmpty().toList()

    @Test
    fun startupAsksTheServerWithRetriesAndShowsTheNewerVersionOncePerProcess() {
        // Two failed rounds: the third finds the update.
        state.outage.putAll(mapOf("app/version" to 2, "app/notice" to 2))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = nextDialog()
        // The counter at 0 shows that both failing responses were used up, so the dialog came from
        // a later round.
        assertEquals(0, state.outage["app/version"])
        assertEquals("最新版本: v2.2.0", dialog.text(ViewIds.ID_VERSION))
        assertEquals("1. 修复已知问题\n2. 优化播放体验", dialog.text(ViewIds.ID_RELEASE_NOTES))

        dialog.findViewById<View>(ViewIds.ID_BTN_LATER).performClick()
        assertFalse(dialog.isShowing)
        // Dismissing stores the popup time, and the next check in this process must not open
        // another dialog.
        assertTrue(prefs.getLong("last_update_popup_time", 0) > 0)
        PopupManager.checkStartupPopups(main)
        idle(1000)
        // After a second of idling, the latest dialog is still the dismissed one.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun updateDownloadsTheApkWithProgressChecksItAndInstallsThroughTheFileProvider() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = nextDialog()
        val action = dialog.findViewById<TextView>(ViewIds.ID_BTN_ACTION)
        // The first click starts the download and reveals the progress area.
        action.performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(ViewIds.ID_PROGRESS_CONTAINER).visibility)
        waitUntil("the download") { action.text == "点击安装" }
        assertEquals("100%", dialog.text(ViewIds.ID_PERCENT))
        // Exactly one file is kept, and its first two bytes must be the zip signature that an APK
        // starts with.
        val apk = apkFiles().single()
        assertEquals("PK", apk.readBytes().copyOf(2).decodeToString())
        // ToastHelper's own layout, low on the screen.
        assertEquals("下载完成，点击安装", toastText())
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().gravity)
        assertEquals(180, ShadowToast.getLatestToast().yOffset)

        // The same button now installs. It starts a view intent on a file-provider content URI
        // with read permission, and it closes the dialog.
        action.performClick()
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.jalsavo.app.fileprovider/apk/${apk.name}", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateAsksForTheInstallPermissionRefusesBadDownloadsAndOpensOtherModesInTheBrowser() {
        // Without install permission, the action opens this package's unknown-sources settings
        // page and leaves the dialog open.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var dialog = nextDialog()
        dialog.findViewById<View>(ViewIds.ID_BTN_ACTION).performClick()
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.jalsavo.app", settings.data.toString())
        assertEquals("请先允许安装未知来源应用", toastText())
        assertTrue(dialog.isShowing)
        // Permission is restored so the cases below reach the download.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)

        val picture = "${server.baseUrl()}/img/cover/1.png"
        // Each case serves version fields that must end with the paired toast message, the button
        // back at its first label and no APK file kept.
        for ((fields, message) in listOf(
            mapOf<String, Any>("sha256" to "0".repeat(64)) to "更新包校验失败，请重新下载",
            mapOf<String, Any>("download_url" to picture, "sha256" to "") to "下载内容不是有效的 APK（地址可能返回了网页）",
        )) {
            state.settings["version"] = fields
            // Removing the stored popup time and resetting the process flags lets the update
            // dialog show again in the same activity.
            prefs.edit().remove("last_update_popup_time").commit()
            newProcess()
            PopupManager.checkStartupPopups(main)
            dialog = nextDialog(dialog)
            val action = dialog.findViewById<TextView>(ViewIds.ID_BTN_ACTION)
            action.performClick()
            waitUntil(message) { toastText() == message }
            assertEquals("立即更新", action.text.toString())
            assertEquals(emptyList<File>(), apkFiles())
        }

        // In browser mode, the action hands the download URL to an outside view intent instead of
        // downloading.
        state.settings["version"] = mapOf("update_mode" to "browser")
        prefs.edit().remove("last_update_popup_time").commit()
        newProcess()
        PopupManager.checkStartupPopups(main)
        nextDialog(dialog).findViewById<View>(ViewIds.ID_BTN_ACTION).performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("${server.baseUrl()}/download/app-2.2.0.apk", browser.data.toString())
    }

    @Test
    fun aForcedUpdateShowsAgainOnResumeUnlessItIsShowingReadyToInstallWhatItDownloaded() {
        state.settings["version"] = mapOf("is_force" to true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = nextDialog()
        // A forced update hides the later button.
        assertEquals(View.GONE, dialog.findViewById<View>(ViewIds.ID_BTN_LATER).visibility)
        controller.pause().resume()
        idle(1000)
        // A pause and resume while the dialog shows must not stack a second dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())

        val action = dialog.findViewById<TextView>(ViewIds.ID_BTN_ACTION)
        action.performClick()
        waitUntil("the download") { action.text == "点击安装" }
        action.performClick()
        assertFalse(dialog.isShowing)
        // Back from the installer without updating.
        controller.pause().resume()
        assertEquals("点击安装", nextDialog(dialog).findViewById<TextView>(ViewIds.ID_BTN_ACTION).text.toString())
    }

    @Test
    fun aNoticeShowsOnceAndAnotherOnceADayUnlessAlways() {
        // An update dialog today already: the notice comes next.
        prefs.edit().putLong("last_update_popup_time", System.currentTimeMillis()).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = nextDialog()
        assertEquals("服务公告", dialog.text(ViewIds.tv_notice_title))
        assertEquals("欢迎使用！本服务为本地替代服务器，数据均为示例。", dialog.text(ViewIds.tv_notice_content))
        dialog.findViewById<View>(ViewIds.btn_notice_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Confirming adds the notice id to the seen list, here just 1.
        assertEquals("1", prefs.getString("seen_notice_ids", ""))

        // The same day, and two days on, the notice seen stays away; a new one shows.
        for (daysAgo in listOf(0L, 2L)) {
            // 86,400,000 ms is one day, so 0 and 2 cover the same day and a later day.
            prefs.edit().putLong("last_notice_popup_time", System.currentTimeMillis() - daysAgo * 86_400_000L).commit()
            newProcess()
            PopupManager.checkStartupPopups(main)
            idle(1000)
            assertSame(dialog, ShadowDialog.getLatestDialog())
        }
        // A notice id that is not in the seen list shows.
        state.settings["notice"] = mapOf("notice_id" to 2)
        newProcess()
        PopupManager.checkStartupPopups(main)
        val second = nextDialog(dialog)

        // This override replaces the one with notice_id 2, so the seen notice shows again only
        // because its frequency is always.
        state.settings["notice"] = mapOf("show_freq" to "always")
        newProcess()
        PopupManager.checkStartupPopups(main)
        nextDialog(second)
    }

    @Test
    fun whenBothRequestsFailTheServerErrorDialogShowsAtMostOnceInFiveMinutes() {
        // Three failures per endpoint outlast every round, while the first test shows that two
        // failures still reach a result. Both requests therefore end in failure.
        fun outage() = state.outage.putAll(mapOf("app/version" to 3, "app/notice" to 3))
        outage()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var dialog = nextDialog()
        assertEquals("服务器连接失败", dialog.text(ViewIds.ID_ERROR_TITLE))
        val reasons = dialog.findViewById<LinearLayout>(ViewIds.ID_ERROR_ITEMS)
        // The error dialog lists three numbered reasons.
        assertEquals(3, reasons.childCount)
        assertEquals("1.", reasons.getChildAt(0).findViewById<TextView>(ViewIds.ID_ITEM_NUMBER).text.toString())
        assertEquals("服务器正在维护，请稍后重试", reasons.getChildAt(0).findViewById<TextView>(ViewIds.ID_ITEM_TEXT).text.toString())
        dialog.findViewById<View>(ViewIds.ID_IGNORE).performClick()
        // Ignore opens DownloadActivity and closes the dialog.
        assertEquals(DownloadActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)

        // This is the time the dialog was shown. Passing it to the next process simulates a
        // restart within five minutes.
        val shownAt = PopupManager::class.java.getDeclaredField("lastConnectFailTime").apply { isAccessible = true }.getLong(null)
        outage()
        newProcess(lastConnectFail = shownAt)
        PopupManager.checkStartupPopups(main)
        // Waiting until every outage counter reaches zero ensures all failing rounds have run
        // before the test asserts that no new dialog appeared.
        waitUntil("the failed rounds") { state.outage.values.all { it == 0 } }
        idle(500)
        assertSame(dialog, ShadowDialog.getLatestDialog())

        outage()
        // Five minutes is 300,000 ms. Moving the stored time back by that much lets the dialog
        // show again.
        newProcess(lastConnectFail = shownAt - 5 * 60 * 1000)
        PopupManager.checkStartupPopups(main)
        dialog = nextDialog(dialog)
        dialog.findViewById<View>(ViewIds.ID_RETRY).performClick()
        assertFalse(dialog.isShowing)
        // Retry closes the dialog without starting any activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
