/*
 * Settings screen that shows the app version, the cache size and the account state, and handles
 * password change, cache clearing, contact info and logout. onCreate inflates the binding first,
 * then computes the version, measures the cache, wires every row to a handler and observes the
 * user view model. The cache label is computed by recursive directorySize plus formatSize, and is
 * recomputed after deleteDirectory clears the cache. The contact dialog loads its data from
 * videoRepository inside a lifecycle coroutine, while onResume reloads the user on each return to
 * the screen.
 */
package com.jalsavo.app.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivitySettingsBinding
import com.jalsavo.app.ui.viewmodel.UserViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.ConfirmDialog
import java.text.DecimalFormat
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    /**
     * Filled in by Hilt field injection, and read only by showContactDialog to load the app
     * config.
     */
    @Inject lateinit var videoRepository: VideoRepository

    private lateinit var binding: ActivitySettingsBinding
    /**
     * The viewModels delegate creates the view model lazily and scopes it to this activity, so it
     * outlives configuration changes.
     */
    private val userViewModel: UserViewModel by viewModels()

    private fun onBackClick(v: View) {
        finish()
    }
    private fun onChangePasswordClick(v: View) {
        // A logged-out user is sent to login instead, and the return keeps ChangePasswordActivity
        // from also opening.
        if (!userViewModel.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        startActivity(Intent(this, ChangePasswordActivity::class.java))
    }

    /**
     * versionName is the value captured once in onCreate, so this toast and tvVersion always
     * agree.
     */
    private fun onVersionClick(versionName: String, v: View) {
        Toast.makeText(this, "当前已是最新版本 v$versionName", Toast.LENGTH_SHORT).show()
    }

    private fun onClearCacheClick(v: View) {
        showClearCacheDialog()
    }

    private fun onContactClick(v: View) {
        showContactDialog()
    }

    private fun onLogoutClick(v: View) {
        ConfirmDialog.Builder(this)
            .setTitle("退出登录")
            .setMessage("确定要退出当前账号吗?")
            .setConfirmText("退出登录")
            .setCancelText("取消")
            .setOnConfirm {
                // Logs out, shows a toast and then closes this screen.
                userViewModel.logout()
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show()
                finish()
            }
            .show()
    }

    /** 显示联系我们弹窗，读取应用配置中的联系方式并提供复制邮箱功能 */
    private fun showContactDialog() {
        // The coroutine runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            val config = videoRepository.getAppConfig()

            // Only email and qq have fallbacks. Because the qq fallback is non-blank, the QQ line
            // is always appended, while the WeChat and phone lines appear only when the config has
            // values.
            val email = config.contactEmail.ifBlank { "support@mail.example" }
            val qq = config.contactQq.ifBlank { "123456789" }
            val wechat = config.contactWechat
            val phone = config.contactPhone

            val contactText = buildString {
                append("官方邮箱: $email")
                if (!qq.isBlank()) append("\n官方QQ/QQ群: $qq")
                if (!wechat.isBlank()) append("\n官方微信: $wechat")
                if (!phone.isBlank()) append("\n联系电话: $phone")
                append("\n反馈建议请发送邮件或加入QQ群")
            }

            ConfirmDialog.Builder(this@SettingsActivity)
                .setTitle("联系我们")
                .setMessage(contactText)
                .setConfirmText("复制邮箱")
                .setCancelText("关闭")
                .setOnConfirm {
                    // Copies the exact email shown in the message, whether it came from the config
                    // or from the fallback.
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("email", email))
                    Toast.makeText(this@SettingsActivity, "邮箱已复制", Toast.LENGTH_SHORT).show()
                }
                .show()
        }
    }

    private fun refreshCacheSize() {
        try {
            // Sums the lengths of all files under cacheDir, so files of 1000 and 600 bytes give
            // 1600, which is shown as 1.6KB.
            val size = directorySize(cacheDir)
            binding.tvCacheSize.text = formatSize(size)
        } catch (_: Exception) {
            // Any exception during the walk is shown as 0KB instead of being raised.
            binding.tvCacheSize.text = "0KB"
        }
    }

    /**
     * The walk recurses into subdirectories. A directory whose listFiles returns null adds 0, and
     * a plain file returns its own length.
     */
    private fun directorySize(dir: java.io.File): Long {
        var size = 0L
        if (dir.isDirectory) {
            val files = dir.listFiles()
            if (files != null) {
                for (file in files) {
                    size += if (file.isDirectory) directorySize(file) else file.length()
                }
            }
        } else {
            size = dir.length()
        }
        return size
    }

    private fun showClearCacheDialog() {
        ConfirmDialog.Builder(this)
            .setTitle("清理缓存")
            .setMessage("确定要清理缓存吗?")
            .setConfirmText("清理")
            .setCancelText("取消")
            .setOnConfirm {
                try {
                    // Deletes children depth-first and then cacheDir itself. refreshCacheSize
                    // afterwards updates the label to what remains.
                    deleteDirectory(cacheDir)
                    refreshCacheSize()
                    Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show()
                } catch (_: Exception) {
                    Toast.makeText(this, "清理失败", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    /**
     * Stops at the first child that fails to delete and returns false, leaving any later siblings
     * in place. Otherwise it deletes dir last, once it is empty.
     */
    private fun deleteDirectory(dir: java.io.File): Boolean {
        if (dir.isDirectory) {
            val files = dir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (!deleteDirectory(file)) return false
                }
            }
        }
        return dir.delete()
    }

    /**
     * Uses 1024-based units. For example, 500 gives 500B, 1536 gives 1536/1024.0 = 1.5, shown as
     * 1.5KB, and 2621440 gives 2.5MB.
     */
    private fun formatSize(size: Long): String {
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> DecimalFormat("#.0").format(size / 1024.0) + "KB"
            else -> DecimalFormat("#.0").format(size / (1024.0 * 1024)) + "MB"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 返回按钮
        binding.btnBack.setOnClickListener(::onBackClick)

        // 版本号
        val versionName = try {
            // versionName can be null, and getPackageInfo can throw. Both cases fall back to
            // 1.0.0.
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (_: Exception) {
            "1.0.0"
        }
        binding.tvVersion.text = "v$versionName"

        // 缓存大小
        refreshCacheSize()

        // 点击事件
        binding.menuChangePassword.setOnClickListener(::onChangePasswordClick)
        // A lambda is used here rather than a function reference because the handler also needs
        // versionName.
        binding.menuVersion.setOnClickListener { onVersionClick(versionName, it) }
        binding.menuClearCache.setOnClickListener(::onClearCacheClick)
        binding.menuContact.setOnClickListener(::onContactClick)
        binding.btnLogout.setOnClickListener(::onLogoutClick)

        // 观察用户信息，显示账号信息及控制退出登录按钮
        userViewModel.userInfo.observe(this) { user ->
            if (user != null) {
                binding.btnLogout.visibility = View.VISIBLE
                // A blank username falls back to a label built from the user id.
                binding.tvAccountValue.text = user.username.ifBlank { "用户${user.id}" }
            } else {
                binding.btnLogout.visibility = View.GONE
                binding.tvAccountValue.text = "未登录"
            }
        }

        // Toast 消息
        userViewModel.toast.observe(this) { msg ->
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                // Skips null values, and consumeToast is called after each message is shown.
                userViewModel.consumeToast()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the account row and logout button update after returning from
        // the login or password screens.
        userViewModel.refresh()
    }
}
