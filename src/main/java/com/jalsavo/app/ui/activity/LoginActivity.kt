/*
 * Runs one screen that switches between login and registration, checks the input and passes the
 * request to LoginViewModel, with registration optionally gated by a slider captcha. The
 * isRegisterMode flag drives the form layout in updateModeViews and the button labels and success
 * toast in observeState. The register switch and captcha setting are read from UserConfigManager
 * on each click rather than cached here. The config fetch in onCreate runs in the background, so
 * the first clicks may come before it finishes.
 */
package com.jalsavo.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import captcha.SliderCaptchaDialog
import com.jalsavo.app.MainActivity
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.databinding.ActivityLoginBinding
import com.jalsavo.app.ui.viewmodel.LoginViewModel
import com.jalsavo.app.utils.UserConfigManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 登录/注册 Activity
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {

    private lateinit var binding: ActivityLoginBinding
    private val viewModel: LoginViewModel by viewModels()

    @Inject
    lateinit var userRepository: UserRepository

    private var isRegisterMode = false
    /**
     * Keeps the last shown dialog so that a second submit tap while it is showing is ignored
     * instead of opening another dialog.
     */
    private var captchaDialog: SliderCaptchaDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()
        observeState()
        // The register and captcha switches come from the user config, fetched as the detail and
        // player screens fetch it.
        lifecycleScope.launch { UserConfigManager.fetchConfig(this@LoginActivity, RetrofitClient.create(applicationContext)) }
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener { finish() }

        // Entering register mode is blocked with the configured message when registration is
        // closed, but switching back to login is never blocked.
        binding.btnSwitchMode.setOnClickListener {
            // 如果要切换到注册模式，检查注册开关
            if (!isRegisterMode && !UserConfigManager.isRegisterAllowed(this)) {
                Toast.makeText(this, UserConfigManager.getRegisterClosedMsg(this), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            isRegisterMode = !isRegisterMode
            updateModeViews()
        }

        binding.btnSubmit.setOnClickListener {
            // Both fields are trimmed, so input of only spaces counts as empty, and a password
            // with leading or trailing spaces is sent without them.
            val account = binding.etUsername.text.toString().trim()
            val password = binding.etPassword.text.toString().trim()

            if (account.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (isRegisterMode) {
                // ── 注册前再校验一次开关 ──────────────────────────────────
                if (!UserConfigManager.isRegisterAllowed(this)) {
                    Toast.makeText(this, UserConfigManager.getRegisterClosedMsg(this), Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                // A blank nickname falls back to the account, so account "alice" with an empty
                // nickname field registers with nickname "alice".
                val nickname = binding.etNickname.text.toString().trim().ifBlank { account }

                // 检查是否启用滑动验证码
                if (UserConfigManager.isCaptchaEnabled(this)) {
                    // 显示滑动验证码
                    if (captchaDialog?.isShowing == true) {
                        return@setOnClickListener // 防止重复点击
                    }
                    // The callback runs only after the captcha passes and adds its ticket to the
                    // register call, while the path without captcha calls register with no ticket.
                    val dialog = SliderCaptchaDialog(this, userRepository) { captchaTicket ->
                        // 验证成功，执行注册
                        viewModel.register(account, password, nickname, captchaTicket)
                    }
                    dialog.show()
                    captchaDialog = dialog
                } else {
                    // 不启用验证码，直接注册
                    viewModel.register(account, password, nickname)
                }
            } else {
                viewModel.login(account, password)
            }
        }
    }

    private fun updateModeViews() {
        if (isRegisterMode) {
            binding.tvTitle.text = "注册"
            binding.btnSubmit.text = "注册"
            binding.etNickname.visibility = View.VISIBLE
            binding.btnSwitchMode.text = "已有账号? 去登录"
        } else {
            binding.tvTitle.text = "登录"
            binding.btnSubmit.text = "登录"
            binding.etNickname.visibility = View.GONE
            // ── 注册关闭时隐藏切换到注册的按钮 ───────────────────────────
            val allowRegister = UserConfigManager.isRegisterAllowed(this)
            // When registration is closed, the switch button is hidden and its text cleared, so
            // the login form offers no way into register mode.
            binding.btnSwitchMode.visibility = if (allowRegister) View.VISIBLE else View.GONE
            binding.btnSwitchMode.text = if (allowRegister) "没有账号? 去注册" else ""
        }
    }

    private fun observeState() {
        viewModel.state.observe(this) { state ->
            binding.btnSubmit.isEnabled = !state.isLoading
            if (state.isLoading) {
                binding.btnSubmit.text = if (isRegisterMode) "注册中..." else "登录中..."
            } else {
                binding.btnSubmit.text = if (isRegisterMode) "注册" else "登录"
            }
            if (state.success) {
                Toast.makeText(this, if (isRegisterMode) "注册成功" else "登录成功", Toast.LENGTH_SHORT).show()
                // When nothing lies beneath this screen in the task, MainActivity is started and
                // finishAffinity clears the task. Otherwise finish alone returns to the screen
                // that opened login.
                if (isTaskRoot) {
                    val intent = Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                    finishAffinity()
                }
                finish()
            }
            // An error is shown on its own check, separate from the success branch.
            state.error?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
