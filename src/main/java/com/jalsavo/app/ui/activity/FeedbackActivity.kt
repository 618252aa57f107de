/*
 * Sends user feedback with an optional contact through UserRepository. Before the request,
 * submitFeedback checks the content length and then the login state. The request runs in
 * lifecycleScope while the button is disabled and a spinner shows. The Result it returns is split
 * into three outcomes: a 200 response closes the screen, any other code shows the server message
 * or a fallback, and a failure shows a network error.
 */
package com.jalsavo.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.UserRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FeedbackActivity : Hilt_FeedbackActivity() {

    /**
     * Hilt injects this during super.onCreate, so it is ready before any click.
     */
    @Inject lateinit var userRepository: UserRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            submitFeedback()
        }
    }

    private fun submitFeedback() {
        val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
        // Contact is optional and not validated, so an empty string is sent when left blank.
        val contact = findViewById<EditText>(R.id.etContact).text.toString().trim()

        // Lengths count UTF-16 chars after trimming: 4 chars is rejected, 5 passes, 1000 passes,
        // 1001 is rejected.
        if (content.length < 5) {
            Toast.makeText(this, "请至少填写 5 个字", Toast.LENGTH_SHORT).show()
            return
        }
        if (content.length > 1000) {
            Toast.makeText(this, "内容不能超过 1000 个字", Toast.LENGTH_SHORT).show()
            return
        }
        // Login is checked last, so a guest sees length errors first.
        if (!userRepository.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            return
        }

        val btn = findViewById<TextView>(R.id.btnSubmit)
        val pb = findViewById<ProgressBar>(R.id.progressBar)
        // Disabling the button prevents duplicate submissions while the request is in flight.
        btn.isEnabled = false
        pb.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                userRepository.submitFeedback(content, contact)
                    .onSuccess { resp ->
                        if (resp.code == 200) {
                            Toast.makeText(
                                this@FeedbackActivity,
                                resp.message.takeIf { it.isNotBlank() } ?: "反馈已提交，感谢您的建议",
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } else {
                            Toast.makeText(
                                this@FeedbackActivity,
                                resp.message.takeIf { it.isNotBlank() } ?: "提交失败，请稍后重试",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    .onFailure {
                        Toast.makeText(this@FeedbackActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
            } finally {
                // This runs on every outcome, including cancellation when the activity is
                // destroyed, so a failed attempt can be retried.
                btn.isEnabled = true
                pb.visibility = View.GONE
            }
        }
    }
}
