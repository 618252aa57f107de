/*
 * Redeems an activation code the user types in. The click handler checks for non-blank input and a
 * logged-in user, then activateCode calls UserRepository.activateCodekey inside lifecycleScope,
 * with the button disabled and the progress bar shown while the call is pending. The returned
 * Result is folded into showResult. Backend failure text is passed through mapCodeError first. On
 * success the profile is reloaded, and confirming the dialog closes the whole page. On failure,
 * confirming only closes the dialog.
 */
package com.jalsavo.app.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.UserRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Page for redeeming an activation code. After the request, shows a result dialog.
 */
@AndroidEntryPoint
class ActivateActivity : Hilt_ActivateActivity() {

    /**
     * Hilt fills this field during super.onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var userRepository: UserRepository

    private fun dismissAndFinish(dialog: Dialog, activity: ActivateActivity, view: View) {
        dialog.dismiss()
        activity.finish()
    }

    private fun onActivateClick(activity: ActivateActivity, view: View) {
        // Input is trimmed, so a code padded with spaces is sent without them and an all-space
        // entry counts as blank.
        val inputCode = activity.findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (inputCode.isBlank()) {
            Toast.makeText(activity, "请输入卡密", Toast.LENGTH_SHORT).show()
            return
        }
        // The blank check runs before the login check, so empty input gets the input prompt even
        // when logged out.
        if (!activity.userRepository.isLoggedIn()) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
            return
        }
        activity.activateCode(inputCode)
    }

    private fun finishOnClick(activity: ActivateActivity, view: View) {
        activity.finish()
    }

    private fun activateCode(code: String) {
        val btn = findViewById<TextView>(R.id.btn_activate)
        val progress = findViewById<ProgressBar>(R.id.progress_activate)
        // The button is disabled for the whole request to block duplicate submissions. The finally
        // block turns it back on on every path.
        btn.isEnabled = false
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                // Success needs all three conditions: HTTP-style code 200, a non-null data body,
                // and its success flag. Any other response is shown as a failure.
                userRepository.activateCodekey(code)
                    .fold(
                        onSuccess = { apiResp ->
                            val result = apiResp.data
                            if (apiResp.code == 200 && result != null && result.success) {
                                userRepository.getProfile()
                                showResult(true, "兑换成功", "会员权益已到账")
                            } else {
                                // The failure text falls back from the result's message, to the
                                // response message, to a generic network error. Whichever is
                                // chosen then goes through mapCodeError.
                                val msg = result?.message
                                    ?: apiResp.message
                                    ?: "网络异常"
                                showResult(false, "兑换失败", mapCodeError(msg))
                            }
                        },
                        onFailure = {
                            showResult(false, "兑换失败", "网络异常，请稍后再试")
                        }
                    )
            } finally {
                btn.isEnabled = true
                progress.visibility = View.GONE
            }
        }
    }

    /** Maps backend messages to user-friendly Chinese copy */
    private fun mapCodeError(raw: String): String {
        // Branches are tested top to bottom and the first match wins. For example, "该卡密已使用"
        // becomes "该卡密已被兑换". A message containing both "不存在" and "格式" yields "卡密不存在". Text
        // matching no keyword is shown unchanged.
        return when {
            raw.contains("不存在") -> "卡密不存在"
            raw.contains("已使用") || raw.contains("已被兑换") || raw.contains("已兑换") -> "该卡密已被兑换"
            raw.contains("已过期") || raw.contains("过期") -> "卡密已过期"
            raw.contains("格式") || raw.contains("不正确") -> "卡密格式不正确"
            else -> raw
        }
    }

    /**
     * Shows the result dialog:
     * - Success: success icon and title color; confirming also closes the page
     * - Failure: failure icon and title color; confirming only closes the dialog
     */
    private fun showResult(success: Boolean, title: String, message: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_activate_result)
        // A transparent window background means only the dialog layout's own drawable is visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Tapping outside or pressing back dismisses the dialog without running the confirm
        // handler, so the page stays open even after a success.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        val ivIcon = dialog.findViewById<ImageView>(R.id.iv_result_icon)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_result_title)
        val tvMessage = dialog.findViewById<TextView>(R.id.tv_result_message)
        val btnConfirm = dialog.findViewById<TextView>(R.id.btn_result_confirm)

        if (success) {
            ivIcon.setImageResource(R.drawable.ic_result_success)
            tvTitle.text = title
            tvTitle.setTextColor(getColor(R.color.result_success))
            tvMessage.text = message
            btnConfirm.setOnClickListener { v -> this.dismissAndFinish(dialog, this, v) }
        } else {
            ivIcon.setImageResource(R.drawable.ic_result_fail)
            tvTitle.text = title
            tvTitle.setTextColor(getColor(R.color.result_fail))
            tvMessage.text = message
            btnConfirm.setOnClickListener { v -> this.dismissDialog(dialog, v) }
        }

        dialog.show()
        // The width is set after show(), to 82% of the screen width. For example, 1080 px becomes
        // 885 px after truncation.
        dialog.window?.let { w ->
            val lp = w.attributes
            lp.width = (resources.displayMetrics.widthPixels * 0.82).toInt()
            w.attributes = lp
        }
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)

        findViewById<View>(R.id.btn_back).setOnClickListener { v -> finishOnClick(this, v) }

        findViewById<View>(R.id.btn_activate).setOnClickListener { v -> onActivateClick(this, v) }
    }
}
