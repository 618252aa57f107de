/*
 * Shows a modal slider-puzzle captcha, built in code, and hands a server ticket to the caller once
 * a slide is accepted. onCreate builds the views, routes SliderCaptchaView's completion callback
 * to submitSlide and starts loadCaptcha. loadCaptcha fetches and decodes the images, sizes the
 * container and enables dragging, and submitSlide posts the drag as JSON for validation. Both
 * coroutines run in the activity's lifecycleScope and share captchaId, the submitting flag and
 * captchaJob. A failed check reloads the puzzle until maxRetries is reached, while a 429 response
 * closes the dialog after a short delay.
 */
package captcha

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.ui.dialog.SliderCaptchaView

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The dialog calls onSuccess with the ticket only after it has dismissed itself, so the callback
 * may open other UI freely.
 */
class SliderCaptchaDialog(
    private val activity: AppCompatActivity,
    private val repository: UserRepository,
    private val onSuccess: (ticket: String) -> Unit
) : Dialog(activity) {

    private val gson = Gson()
    private val density = activity.resources.displayMetrics.density

    private lateinit var container: FrameLayout
    private lateinit var sliderView: SliderCaptchaView
    private lateinit var hintView: TextView
    private lateinit var retryView: TextView

    /**
     * Filled only after a load whose images decode, and sent with every validation request.
     */
    private var captchaId: String = ""
    /**
     * Never reset while the dialog lives, so manual refreshes do not restore spent attempts.
     */
    private var retryCount = 0
    private val maxRetries = 5
    /**
     * Blocks completion callbacks while a check is pending; only loadCaptcha clears it, so a
     * failed check also ignores slides until the next load.
     */
    private var submitting = false
    /**
     * Holds the latest fetch or validation coroutine so loadCaptcha can cancel it before a stale
     * result overwrites the new puzzle.
     */
    private var captchaJob: Job? = null

    init {
        setCancelable(true)
        // The back button still closes the dialog, but a stray tap outside it does not.
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)

        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(16))
            background = GradientDrawable().apply {
                cornerRadius = dpFloat(16f)
                setColor(Color.WHITE)
            }
        }

        val title = TextView(activity).apply {
            text = "请拖动滑块完成验证"
            setTextColor(Color.parseColor("#222222"))
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(
            title,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        container = FrameLayout(activity)
        sliderView = SliderCaptchaView(activity)
        container.addView(
            sliderView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        root.addView(
            container,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(16) }
        )

        hintView = TextView(activity).apply {
            text = "加载中..."
            setTextColor(Color.parseColor("#888888"))
            textSize = 13f
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(12), 0, 0)
        }
        root.addView(hintView)

        retryView = TextView(activity).apply {
            text = "刷新验证码"
            setTextColor(Color.parseColor("#3B82F6"))
            textSize = 14f
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(10), 0, 0)
            visibility = View.GONE
            setOnClickListener { loadCaptcha() }
        }
        root.addView(retryView)

        val cancelView = TextView(activity).apply {
            text = "取消"
            setTextColor(Color.parseColor("#999999"))
            textSize = 14f
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(14), 0, 0)
            setOnClickListener { dismiss() }
        }
        root.addView(cancelView)

        setContentView(root)

        // The transparent window lets the rounded white background show, and the width is 88% of
        // the screen.
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(
                (activity.resources.displayMetrics.widthPixels * 0.88f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        sliderView.onComplete = { x, y, startTime, stopTime ->
            if (!submitting) submitSlide(x, y, startTime, stopTime)
        }

        loadCaptcha()
    }

    private fun loadCaptcha() {
        // Cancelling first keeps a slow earlier response from replacing this load's images or
        // hint.
        captchaJob?.cancel()
        submitting = false
        retryView.visibility = View.GONE
        hintView.text = "加载中..."
        sliderView.enabledInput = false

        captchaJob = activity.lifecycleScope.launch {
            val result = repository.fetchRegisterCaptcha()
            val resp = result.getOrNull()

            // A missing response, a non-200 code or null data all count as failure, and the
            // message falls back from the server text to the exception text to a default.
            if (resp == null || resp.code != 200 || resp.data == null) {
                val msg = resp?.message ?: result.exceptionOrNull()?.message ?: "验证码加载失败"
                hintView.text = msg
                // Rate limiting offers no refresh link and closes the dialog after 1.5 s, unless
                // the user has already closed it.
                if (resp?.code == 429) {
                    sliderView.enabledInput = false
                    retryView.visibility = View.GONE
                    sliderView.postDelayed({ if (isShowing) dismiss() }, 1500)
                } else {
                    retryView.visibility = View.VISIBLE
                }
                return@launch
            }

            val data = resp.data
            val bgBmp = decodeImage(data.backgroundImage)
            val tplBmp = decodeImage(data.templateImage)
            // A zero or negative width is rejected here because it is the divisor for the
            // container height below.
            if (bgBmp == null || tplBmp == null || data.backgroundImageWidth <= 0) {
                hintView.text = "验证码图片损坏，请刷新"
                retryView.visibility = View.VISIBLE
                return@launch
            }

            captchaId = data.id
            sliderView.setImages(
                bgBmp,
                tplBmp,
                data.backgroundImageWidth,
                data.backgroundImageHeight,
                data.templateImageWidth
            )

            // 将容器高度设为与背景图等比
            val canvasW = (activity.resources.displayMetrics.widthPixels * 0.88f - dp(40))
            // Example: a 1080 px screen at density 3 gives 1080 × 0.88 − 120 = 830.4 px, which is
            // the window width minus the 20 dp side paddings, and a 300 × 150 background then
            // yields a height of 415 px.
            val canvasH = (canvasW * data.backgroundImageHeight / data.backgroundImageWidth).toInt()
            container.layoutParams = container.layoutParams.apply {
                height = canvasH
            }
            container.requestLayout()

            sliderView.enabledInput = true
            hintView.text = "按住拼图块向右拖动，缺口对齐后松手"
        }
    }

    private fun submitSlide(x: Float, y: Float, startTime: Long, stopTime: Long) {
        submitting = true
        sliderView.enabledInput = false
        hintView.text = "校验中..."

        // Dimensions come from the original sizes the slider view stored, not from on-screen
        // pixels, and the track is a single MOVE point at the release position.
        val body = mapOf(
            "bgImageWidth" to sliderView.bgWidthOrig,
            "bgImageHeight" to sliderView.bgHeightOrig,
            "templateImageWidth" to sliderView.templateWidthOrig,
            "templateImageHeight" to sliderView.bgHeightOrig,
            "startTime" to startTime,
            "stopTime" to stopTime,
            "startLeft" to 0,
            "startTop" to 0,
            "trackList" to listOf(
                mapOf(
                    "x" to x,
                    "y" to y,
                    "t" to (stopTime - startTime),
                    "type" to "MOVE"
                )
            )
        )
        val jsonStr = gson.toJson(body)

        captchaJob = activity.lifecycleScope.launch {
            val result = repository.validateRegisterCaptcha(captchaId, jsonStr)
            val resp = result.getOrNull()
            // A blank ticket is treated as a failure even when the code is 200.
            val ticket = resp?.data?.ticket ?: ""

            if (resp?.code == 200 && ticket.isNotBlank()) {
                dismiss()
                onSuccess(ticket)
            } else {
                submitting = true
                retryView.visibility = View.GONE
                val msg = resp?.message?.takeIf { it.isNotBlank() }
                    ?: result.exceptionOrNull()?.message
                    ?: "验证失败"
                // 429 时不再重试，直接关闭
                if (resp?.code != 429) {
                    // Example: failures one to four each schedule a reload 700 ms later, and the
                    // fifth makes retryCount equal to maxRetries, so the dialog shows the message
                    // and closes.
                    retryCount++
                    if (retryCount < maxRetries) {
                        hintView.text = "$msg，正在刷新验证码..."
                        // The isShowing check keeps a cancelled dialog from fetching again when
                        // the delayed task runs.
                        sliderView.postDelayed({
                            if (isShowing) loadCaptcha()
                        }, 700)
                        return@launch
                    }
                }
                hintView.text = msg
                sliderView.enabledInput = false
                sliderView.postDelayed({ if (isShowing) dismiss() }, 1500)
            }
        }
    }

    /**
     * Takes the text after the first comma when a data-URL prefix is present. It returns null for
     * blank input, invalid Base64 or bytes that BitmapFactory cannot decode.
     */
    private fun decodeImage(dataUrl: String): Bitmap? {
        if (dataUrl.isBlank()) return null
        return try {
            val idx = dataUrl.indexOf(',')
            val payload = if (idx >= 0) dataUrl.substring(idx + 1) else dataUrl
            val bytes = Base64.decode(payload, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The result is truncated toward zero, so fractional pixels are dropped.
     */
    private fun dp(dp: Int): Int = (dp * density).toInt()
    private fun dpFloat(dp: Float): Float = dp * density
}
