/*
 * Lets the user change their password: three text fields are checked locally, then the old and new
 * passwords go to UserRepository.changePassword in a coroutine tied to the activity lifecycle. On
 * a code 200 response the repository logs out and the app restarts at LoginActivity in a fresh
 * task. Otherwise the submit button is restored and an error toast is shown.
 */
package com.jalsavo.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.databinding.ActivityChangePasswordBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ChangePasswordActivity : Hilt_ChangePasswordActivity() {

    /**
     * Injected by Hilt and usable once super.onCreate has run.
     */
    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var binding: ActivityChangePasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.ivEyeOld.setOnClickListener {
            val et = binding.etOldPassword
            // Toggles between a visible password and a hidden password
            if (et.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.ivEyeOld.setImageResource(R.drawable.ic_eye_open)
            } else {
                et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.ivEyeOld.setImageResource(R.drawable.ic_eye_closed)
            }
            // Keeps the caret at the end of the text after the input type changes.
            et.setSelection(et.text?.length ?: 0)
        }

        binding.btnSubmit.setOnClickListener { submitPasswordChange() }
    }

    private fun submitPasswordChange() {
        // Inputs are trimmed before validation, so " abc123 " is checked and sent as "abc123".
        val oldPassword = binding.etOldPassword.text?.toString()?.trim().orEmpty()
        val newPassword = binding.etNewPassword.text?.toString()?.trim().orEmpty()
        val confirmPassword = binding.etConfirmPassword.text?.toString()?.trim().orEmpty()

        // Checks run in order and only the first failure is shown, so "ab!" reports the length
        // error, not the character error.
        when {
            oldPassword.isEmpty() -> return Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show()
            newPassword.isEmpty() -> return Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show()
            // The accepted range is 6 to 16 characters inclusive.
            newPassword.length < 6 || newPassword.length > 16 -> return Toast.makeText(this, "新密码长度需6-16位", Toast.LENGTH_SHORT).show()
            // Only ASCII letters and digits pass, so a password with a space or symbol in the
            // middle is rejected.
            !newPassword.matches(Regex("^[A-Za-z0-9]+$")) -> return Toast.makeText(this, "新密码仅支持字母和数字", Toast.LENGTH_SHORT).show()
            confirmPassword.isEmpty() -> return Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show()
            newPassword != confirmPassword -> return Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show()
        }

        hideKeyboard()
        // Disabling the button stops repeated taps from starting a second request, and it is
        // re-enabled only on failure.
        setSubmitLoading(true)

        lifecycleScope.launch {
            val result = userRepository.changePassword(oldPassword, newPassword)
            val apiResponse = result.getOrNull()
            // A failed Result and a non-200 code both take the else branch.
            if (apiResponse != null && apiResponse.code == 200) {
                Toast.makeText(this@ChangePasswordActivity, "密码修改成功", Toast.LENGTH_SHORT).show()
                userRepository.logout()
                val intent = Intent(this@ChangePasswordActivity, LoginActivity::class.java)
                // Clearing the task removes this screen and the rest of the back stack, so
                // LoginActivity becomes the only screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                setSubmitLoading(false)
                // A blank or missing server message falls back to a generic failure text.
                Toast.makeText(this@ChangePasswordActivity, apiResponse?.message?.takeIf { it.isNotBlank() } ?: "修改失败, 请稍后再试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setSubmitLoading(loading: Boolean) {
        binding.btnSubmit.isEnabled = !loading
        binding.btnSubmit.text = if (loading) "提交中..." else "提交"
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.btnSubmit.windowToken, 0)
    }

    /**
     * Clears all three fields whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        binding.etOldPassword.text?.clear()
        binding.etNewPassword.text?.clear()
        binding.etConfirmPassword.text?.clear()
    }

}
