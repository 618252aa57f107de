/*
 * Runs the app's launch screen: it asks a remote API for splash settings, then shows either a
 * remote image with a skip countdown or a default layout, and finally opens MainActivity. onCreate
 * sets up a full-screen window and calls loadSplashData. That method picks showSplashImage or
 * showDefaultLayout, and each one reaches goToMain through a timer or a tap. The finished flag
 * makes goToMain act only once. The two timer jobs are shared and are cancelled both there and in
 * onDestroy.
 */
package com.jalsavo.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalsavo.app.MainActivity
import com.jalsavo.app.R
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.model.SplashInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {

    private lateinit var ivSplash: ImageView
    private lateinit var layoutDefault: LinearLayout
    private lateinit var tvSkip: TextView
    /**
     * Seconds left on the skip button; showSplashImage overwrites it with the server duration
     * before the countdown starts.
     */
    private var countdown = 3
    /**
     * Set by goToMain so that a countdown end, a skip tap and an image tap cannot each start
     * MainActivity.
     */
    private var finished = false
    private var countdownJob: Job? = null
    private var splashInfo: SplashInfo? = null
    /**
     * Timer for the default layout; showDefaultLayout cancels any previous one first, so only one
     * timer is pending.
     */
    private var delayJob: Job? = null

    // 未使用的字符串常量
    private val secretKey = "YOUR_SECRET_KEY"
    private val signKey = "YOUR_SIGN_KEY"
    private val cryptoSalt = "YOUR_CRYPTO_SALT"
    @Suppress("unused")
    private val cryptoKeys = arrayOf("YOUR_AES_KEY_1", "YOUR_AES_KEY_2", "YOUR_AES_KEY_3")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws edge to edge so the splash content also covers the status and navigation bar
        // areas.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
            or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        // Display cutout modes exist only from API 28, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        setContentView(R.layout.activity_splash)

        ivSplash = findViewById(R.id.splashImage)
        layoutDefault = findViewById(R.id.defaultLayout)
        tvSkip = findViewById(R.id.skipView)

        loadSplashData()

        // An enabled callback with an empty body consumes every back press, so the screen is left
        // only through goToMain.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 闪屏页屏蔽返回键
            }
        })
    }

    private fun loadSplashData() {
        lifecycleScope.launch {
            try {
                val api = withContext(Dispatchers.IO) {
                    RetrofitClient.awaitApi(applicationContext, 8)
                }
                // A null result means no API instance was obtained, so the default layout is used
                // without a network call.
                if (api == null) {
                    showDefaultLayout()
                    return@launch
                }
                val response = withContext(Dispatchers.IO) {
                    api.getSplash()
                }
                val data = response.data
                // The image is used only when data exists, is enabled and has a non-empty URL; any
                // other response falls back to the default layout.
                if (data != null && data.enabled && data.imageUrl.isNotEmpty()) {
                    splashInfo = data
                    showSplashImage(data)
                } else {
                    showDefaultLayout()
                }
            } catch (e: Throwable) {
                showDefaultLayout()
            }
        }
    }

    private fun showDefaultLayout() {
        layoutDefault.visibility = View.VISIBLE
        ivSplash.visibility = View.GONE
        tvSkip.visibility = View.GONE
        delayJob?.cancel()
        // Waits 2 seconds, then navigates unless the job was cancelled meanwhile.
        delayJob = lifecycleScope.launch {
            delay(2000)
            if (isActive) goToMain()
        }
    }

    private fun showSplashImage(data: SplashInfo) {
        layoutDefault.visibility = View.GONE
        ivSplash.visibility = View.VISIBLE
        tvSkip.visibility = View.VISIBLE

        Glide.with(this)
            .load(data.imageUrl)
            .into(ivSplash)

        // Clamps the server value, for example 0 becomes 1, 15 becomes 10 and 5 stays 5.
        countdown = data.duration.coerceIn(1, 10)
        tvSkip.text = "跳过 $countdown"

        // A tap opens linkUrl in another app when one is set, then proceeds to MainActivity
        // anyway; a failure to open the link is only logged.
        ivSplash.setOnClickListener {
            if (data.linkUrl.isNotEmpty()) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.linkUrl))
                    startActivity(intent)
                } catch (e: Throwable) {
                    Log.w("SplashActivity", "打开链接失败", e)
                }
            }
            goToMain()
        }

        tvSkip.setOnClickListener {
            goToMain()
        }

        // With countdown 3 the label shows 3, 2, 1, one second apart, and navigation happens after
        // about 3 seconds.
        countdownJob = lifecycleScope.launch {
            while (isActive && countdown > 0) {
                tvSkip.text = "跳过 $countdown"
                delay(1000)
                countdown--
            }
            if (isActive) goToMain()
        }
    }

    private fun goToMain() {
        if (finished) return
        finished = true
        // Cancels both timers so one that is still pending cannot fire after navigation.
        countdownJob?.cancel()
        delayJob?.cancel()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending timer so it does not run after the activity is destroyed.
        countdownJob?.cancel()
        delayJob?.cancel()
    }
}
