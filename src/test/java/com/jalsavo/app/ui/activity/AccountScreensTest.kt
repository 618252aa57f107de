/*
 * Walks the account screens, covering profile editing, password change, feedback, activation,
 * settings and the history and favourites list, against a StubServer whose State the tests edit
 * and read directly. setUp resets the app's network statics and clears DramaHistoryStore. Most
 * tests then log in through TestServer.login and drive the views with small helpers. open builds
 * and sets up an activity, type and tap fill fields and click, dialogTap presses a button in the
 * latest dialog, and row waits for a RecyclerView holder; screens started by a tap are read with
 * nextStarted and opened from that intent.
 */
package com.jalsavo.app.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.playback.DramaHistoryStore
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.ui.fragment.nextStarted
import com.jalsavo.app.ui.fragment.watched
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubserver.State

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var state: State
    /**
     * A getter, so each use builds a repository on the current client.
     */
    private val repo get() = UserRepository(RetrofitClient.create(app), app)

    @Before
    fun setUp() {
        state = TestServer.start(app).state()
        // DramaHistoryStore is outside TestServer's reset, so it is emptied here.
        DramaHistoryStore.clearHistory()
    }

    /**
     * setup runs the whole create-to-resume cycle; the intent defaults to an explicit one for cls.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T = Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(vararg fields: Pair<Int, String>) {
        for ((id, text) in fields) findViewById<EditText>(id).setText(text)
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps a button of the dialog on top (ConfirmDialog and the activation result share the confirm id). */
    private fun dialogTap(id: Int = R.id.btn_result_confirm) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun RecyclerView.row(position: Int): View {
        // A holder exists only after the adapter has data and layout has run, so poll first.
        waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun editProfileSavesAPickedAvatarAndTheNickname() {
        val user = TestServer.login(app)
        // Setting the nickname on the server after login shows that the form loads from the
        // server.
        user.nickname = "服务器名"
        val edit = open(EditProfileActivity::class.java)
        waitUntil("the form") { edit.text(R.id.etNickname) == "服务器名" }

        edit.tap(R.id.ivAvatar)
        // The avatar tap starts the picker; its intent opens the picker and later carries the
        // result back.
        val pick = nextStarted()!!
        val select = open(AvatarSelectActivity::class.java, pick)
        val grid = select.findViewById<RecyclerView>(R.id.recyclerAvatars)
        // The server offers six avatars.
        waitUntil("the avatars") { grid.adapter!!.itemCount == 6 }
        // Position 2 is the third avatar, saved as /img/avatar/3.png.
        grid.row(2).performClick()
        select.tap(R.id.btnSave)
        waitUntil("the avatar save") { select.isFinishing }
        assertTrue(user.avatar.endsWith("/img/avatar/3.png"))

        user.nickname = "再取一次"
        // Even a cancelled result makes the form reload from the server and pick up the new
        // nickname.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null)
        waitUntil("the reloaded form") { edit.text(R.id.etNickname) == "再取一次" }
        // A nickname of blanks only is refused with a toast before any call.
        edit.type(R.id.etNickname to "  ")
        edit.tap(R.id.btnSave)
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        edit.type(R.id.etNickname to "新昵称")
        edit.tap(R.id.btnSave)
        waitUntil("the nickname save") { edit.isFinishing }
        assertEquals("新昵称", user.nickname)
        // Saving the nickname keeps the avatar chosen earlier.
        assertTrue(user.avatar.endsWith("/img/avatar/3.png"))
    }

    @Test
    fun changePasswordChecksTheFormThenLogsOutToLogin() {
        val user = TestServer.login(app)
        open(SettingsActivity::class.java).tap(R.id.menu_change_password)
        val screen = open(ChangePasswordActivity::class.java, nextStarted()!!)
        // A new password of 5 characters fails the 6-16 length check.
        screen.type(R.id.et_old_password to "secret123", R.id.et_new_password to "short", R.id.et_confirm_password to "short")
        screen.tap(R.id.btn_submit)
        assertEquals("新密码长度需6-16位", ShadowToast.getTextOfLatestToast())

        screen.type(R.id.et_new_password to "Newpass7", R.id.et_confirm_password to "Newpass7")
        screen.tap(R.id.btn_submit)
        // On success the screen finishes and the user is logged out.
        waitUntil("the change") { screen.isFinishing }
        assertFalse(repo.isLoggedIn())
        val login = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // LoginActivity starts with FLAG_ACTIVITY_CLEAR_TASK, which drops the screens behind it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The new password works against the server.
        assertEquals(200, runBlocking { repo.accountLogin(user.username, "Newpass7") }.getOrThrow().code)
    }

    @Test
    fun feedbackChecksItsLengthAndSendsTheContact() {
        TestServer.login(app)
        val screen = open(FeedbackActivity::class.java)
        // Three characters fall short of the 5-character minimum.
        screen.type(R.id.etContent to "太短了")
        screen.tap(R.id.btnSubmit)
        assertEquals("请至少填写 5 个字", ShadowToast.getTextOfLatestToast())

        screen.type(R.id.etContent to "播放很流畅，赞一个", R.id.etContact to "qq 10001")
        screen.tap(R.id.btnSubmit)
        waitUntil("the feedback") { screen.isFinishing }
        // The server's last feedback entry holds both fields as typed.
        assertEquals(listOf("播放很流畅，赞一个", "qq 10001"), state.feedback.last().let { listOf(it["content"], it["contact"]) })
    }

    @Test
    fun anActivationCodeIsRefusedAndTheResultDialogSaysWhy() {
        val user = TestServer.login(app)
        val screen = open(ActivateActivity::class.java)
        // The server knows no such code, so the activation is refused.
        screen.type(R.id.et_code to "ABCD-1234")
        screen.tap(R.id.btn_activate)
        waitUntil("the result") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("兑换失败", dialog.findViewById<TextView>(R.id.tv_result_title).text.toString())
        assertEquals("卡密不存在", dialog.findViewById<TextView>(R.id.tv_result_message).text.toString())
        // Neither the server's record nor the cached user became VIP.
        assertFalse(user.vipActive() || repo.getCachedUser()!!.isVip)
        dialogTap()
        // Confirming closes the dialog but leaves the screen open for another try.
        assertFalse(dialog.isShowing || screen.isFinishing)
    }

    @Test
    fun settingsShowTheAccountVersionCacheContactAndLogOutBehindAConfirm() {
        // Opened before any login.
        val guest = open(SettingsActivity::class.java)
        assertEquals("未登录", guest.text(R.id.tv_account_value))
        assertEquals(View.GONE, guest.findViewById<View>(R.id.btn_logout).visibility)
        guest.tap(R.id.menu_change_password)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // Guests are sent to login instead of the password screen.
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)

        val user = TestServer.login(app)
        // 1536 bytes in the cache make the size read in KB.
        File(app.cacheDir, "img/a.bin").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1536))
        val screen = open(SettingsActivity::class.java)
        assertEquals(user.username, screen.text(R.id.tv_account_value))
        assertEquals("v2.1.0", screen.text(R.id.tv_version))
        assertTrue(screen.text(R.id.tv_cache_size).endsWith("KB"))
        screen.tap(R.id.menu_clear_cache)
        // Confirms the clear, after which the size reads 0B.
        dialogTap()
        assertEquals("0B", screen.text(R.id.tv_cache_size))

        screen.tap(R.id.menu_contact)
        val message = { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString() }
        // The contact details come from the server, so the test waits for the dialog text.
        waitUntil("the contact dialog") { message().startsWith("官方邮箱: support@example.com") }
        assertTrue("官方微信: stub_service" in message())
        // Confirming copies the mail address to the clipboard.
        dialogTap()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("support@example.com", clip.getItemAt(0).text.toString())

        screen.tap(R.id.btn_logout)
        // The logout tap alone only opens the confirm dialog; the user stays logged in until it is
        // confirmed.
        assertTrue(repo.isLoggedIn())
        dialogTap()
        assertFalse(repo.isLoggedIn())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun myListResumesDeletesAndClearsHistoryAndPlaysAFavourite() {
        val user = TestServer.login(app)
        // Three sources of history: a server record for vod 10 at episode 2, a local entry for 11,
        // and a drama kept both locally and in DramaHistoryStore; the list is expected to show
        // three rows.
        user.watched(10, "机甲少年", 2, 30_000L)
        LocalHistoryManager.save(app, 11, "小狐狸的森林", "", 1)
        LocalHistoryManager.saveDrama(app, 15, "宫墙十二时辰", "", 2)
        DramaHistoryStore.addHistory(15, "宫墙十二时辰", "", 0, 1, "第02集", 1_000L, 60_000L)
        val list = open(MyListActivity::class.java, Intent(app, MyListActivity::class.java).putExtra("mode", "history"))
        val rows = list.findViewById<RecyclerView>(R.id.recyclerList)
        waitUntil("the history") { rows.adapter!!.itemCount == 3 }
        rows.row(0).performClick()
        val player = nextStarted()!!
        // Row 0 is the server record: episode 2 becomes index 1, and playback resumes at 30 s.
        assertEquals(listOf(10, 1), listOf(player.getIntExtra("vod_id", 0), player.getIntExtra("ep_idx", 0)))
        assertEquals(30_000L, player.getLongExtra("start_pos_ms", 0))

        list.tap(R.id.btnEdit)
        // Edit mode shows delete buttons; deleting row 0 removes the server's record.
        rows.row(0).findViewById<View>(R.id.btn_delete).performClick()
        dialogTap()
        waitUntil("the server's record removed") { user.history.isEmpty() && rows.adapter!!.itemCount == 2 }
        // The new row 0 is the drama, and deleting it also empties DramaHistoryStore.
        rows.row(0).findViewById<View>(R.id.btn_delete).performClick()
        dialogTap()
        waitUntil("the drama removed") { rows.adapter!!.itemCount == 1 }
        assertTrue(DramaHistoryStore.loadHistory().isEmpty())

        // A new server record added before Clear shows that clearing reaches the server too.
        user.watched(12, "晚风旧梦", 1, 0L)
        list.tap(R.id.btnEdit)
        list.tap(R.id.btnClear)
        dialogTap()
        waitUntil("the cleared list") { rows.adapter!!.itemCount == 0 && list.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE }
        assertTrue(user.history.isEmpty() && LocalHistoryManager.getAll(app).isEmpty())

        // A lambda, so each call opens a new activity that loads the favourites again.
        val favourites = { open(MyListActivity::class.java, Intent(app, MyListActivity::class.java).putExtra("mode", "favorite")) }
        val none = favourites().findViewById<View>(R.id.tvEmpty)
        waitUntil("the empty favourites") { none.isShown }
        // A favourite is added straight into the server's state, and the next open lists it.
        user.favorites[3] = State.Favorite().also { it.vodId = 3; it.vodName = "笑满人间" }
        val grid = favourites().findViewById<RecyclerView>(R.id.recyclerList)
        waitUntil("the favourites") { grid.adapter!!.itemCount == 1 }
        grid.row(0).performClick()
        // Tapping the favourite starts playback of vod 3.
        assertEquals(3, nextStarted()!!.getIntExtra("vod_id", 0))
    }
}
