package com.jalsavo.app.ui.activity

import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.databinding.DialogBriefBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt
import app.dialog.ToastHelper

/**
 * 播放页
 */
@AndroidEntryPoint
class PlayerActivity : BaseActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var binding: ActivityPlayerBinding

    /**
     * This holds the open brief sheet, or null when none is showing.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /** 当前播放倍速 */
    private var currentSpeed: Float
    /** 长按加速倍速 */
    private var longPressSpeed: Float
    /** 可选的播放倍速 */
    private val speedValues: FloatArray
    /** 可选的长按加速倍速 */
    private val longPressSpeedValues: FloatArray

    // ========== 弹幕设置 ==========
    private var danmakuOpacity: Float        // 不透明度
    private var danmakuArea: Float           // 显示区域
    private var danmakuFontScale: Float      // 字号缩放
    private var danmakuStrokeWidth: Float    // 描边粗细 dp
    private var danmakuShadowRadius: Float   // 阴影大小 dp
    private var danmakuShadowEnabled: Boolean
    private var danmakuScrollSpeedFactor: Float // 滚动速度
    private val minScrollSpeedFactor: Float
    private val maxScrollSpeedFactor: Float
    // ===========================

    /** 按当前播放位置同步弹幕 */
    private fun refreshDanmakuSource() {
        // The overlay is moved to the player's current position so comments line up with playback.
        val position = getCurrentPlayPosition()
        getDanmakuOverlay().syncPosition(position)
    }

    /** 保留两位小数并去掉末尾多余的 0 和小数点 */
    private fun formatSpeed(speed: Float): String {
        val formatted = String.format("%.2f", speed)
        // Zeros are trimmed before the dot, so "2.00" becomes "2." and then "2", and "1.50"
        // becomes "1.5". Swapping the two trims would leave "2.00" unchanged.
        return formatted.trimEnd('0').trimEnd('.')
    }

    private fun showCommentLoading() {
        binding.commentLoading.visibility = View.VISIBLE
        binding.commentEmpty.visibility = View.GONE
        binding.commentError.visibility = View.GONE
        binding.recyclerComment.visibility = View.GONE
    }

    private fun showCommentError(message: String) {
        binding.commentLoading.visibility = View.GONE
        binding.commentEmpty.visibility = View.GONE
        binding.commentError.visibility = View.VISIBLE
        binding.recyclerComment.visibility = View.GONE
    }

    private fun showBriefDialog() {
        val state = viewModel.state.value ?: return
        val detail = state.detail ?: return

        // Only one brief sheet may be open at a time. The reference is cleared on dismiss, so a
        // later call opens a fresh sheet.
        bottomSheetDialog?.let { if (it.isShowing) return }
        val dialog = BottomSheetDialog(this)
        val sheetBinding = DialogBriefBinding.inflate(layoutInflater)
        dialog.setContentView(sheetBinding.root)

        // A blank name falls back to the default title.
        sheetBinding.tvBriefTitle.text = detail.vodName.let { if (it.isBlank()) "影片详情" else it }
        sheetBinding.tvBriefDirector.text = detail.vodDirector?.takeIf { it.isNotBlank() }?.let { "导演：$it" } ?: ""
        // Each detail line is hidden when its field is null or blank, so an empty label never
        // leaves a gap in the sheet.
        sheetBinding.tvBriefDirector.visibility = if (sheetBinding.tvBriefDirector.text.isNullOrBlank()) View.GONE else View.VISIBLE
        sheetBinding.tvBriefActor.text = detail.vodActor?.takeIf { it.isNotBlank() }?.let { "主演：$it" } ?: ""
        sheetBinding.tvBriefActor.visibility = if (sheetBinding.tvBriefActor.text.isNullOrBlank()) View.GONE else View.VISIBLE
        sheetBinding.tvBriefType.text = detail.typeName?.takeIf { it.isNotBlank() }?.let { "类型：$it" } ?: ""
        sheetBinding.tvBriefType.visibility = if (sheetBinding.tvBriefType.text.isNullOrBlank()) View.GONE else View.VISIBLE
        sheetBinding.tvBriefArea.text = detail.vodArea?.takeIf { it.isNotBlank() }?.let { "地区：$it" } ?: ""
        sheetBinding.tvBriefArea.visibility = if (sheetBinding.tvBriefArea.text.isNullOrBlank()) View.GONE else View.VISIBLE
        sheetBinding.tvBriefYear.text = detail.vodYear?.takeIf { it.isNotBlank() }?.let { "年份：$it" } ?: ""
        sheetBinding.tvBriefYear.visibility = if (sheetBinding.tvBriefYear.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // 去掉 HTML 标签和 &nbsp;
        val cleanContent = detail.vodContent
            ?.replace("<[^>]*>".toRegex(), "")
            ?.replace("&nbsp;", " ")
            ?.trim().orEmpty()
        sheetBinding.tvBriefContent.text = cleanContent.ifBlank { "暂无简介" }

        dialog.setOnDismissListener {
            bottomSheetDialog = null
        }

        dialog.show()
        // The sheet is stored after show(). Its dismiss listener clears it again, so the field is
        // non-null only while a sheet is showing.
        bottomSheetDialog = dialog
    }

    /** 填充倍速面板：播放倍速与长按加速两组选项 */
    private fun bindSpeedPanel(panel: View) {
        val speedRow = panel.findViewById<LinearLayout>(R.id.layoutSpeedOptions)
        val longPressRow = panel.findViewById<LinearLayout>(R.id.layoutLongPressSpeedOptions)
        panel.findViewById<TextView>(R.id.tvCurrentSpeed).text = "当前 ${formatSpeed(currentSpeed)}X"
        panel.findViewById<TextView>(R.id.tvCurrentLongPressSpeed).text = "当前 ${formatSpeed(longPressSpeed)}X"

        val speedOptions = ArrayList<OptionItem>()
        for (speed in speedValues) {
            // Options are matched with a 0.001 tolerance rather than ==, so a stored speed still
            // marks its option even if it differs slightly in float form.
            speedOptions.add(OptionItem("${formatSpeed(speed)}X", speed, abs(speed - currentSpeed) < 0.001f) {
                currentSpeed = speed
                // Only the normal speed is applied to playback right away. The long-press speed
                // below is only stored and saved.
                applyPlaybackSpeed(speed)
                saveSpeedSettings()
                // The panel is rebuilt after each pick so the selected mark and the "当前" labels
                // follow the new value.
                refreshSpeedPanel(panel)
            })
        }
        renderOptionRow(speedRow, speedOptions)

        val longPressOptions = ArrayList<OptionItem>()
        for (speed in longPressSpeedValues) {
            longPressOptions.add(OptionItem("${formatSpeed(speed)}X", speed, abs(speed - longPressSpeed) < 0.001f) {
                longPressSpeed = speed
                saveSpeedSettings()
                refreshSpeedPanel(panel)
                ToastHelper.show(this, "长按加速已设为 ${formatSpeed(speed)}X")
            })
        }
        renderOptionRow(longPressRow, longPressOptions)
    }

    /** 弹幕设置面板 */
    private fun showDanmakuSettings() {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL

        val displaySection = addSettingsSection(content, "显示")
        addSliderRow(displaySection, "不透明度", danmakuOpacity, 0.1f, 1.0f, 0.05f,
            { "${(it * 100).roundToInt()}%" }) { value ->
            danmakuOpacity = value.coerceIn(0.1f, 1.0f)
            binding.danmakuContainer.alpha = danmakuOpacity
        }
        addSliderRow(displaySection, "显示区域", danmakuArea, 0.1f, 1.0f, 0.05f,
            { "${(it * 100).roundToInt()}%" }) { value ->
            danmakuArea = value.coerceIn(0.1f, 1.0f)
            getDanmakuOverlay().setAreaRatio(danmakuArea)
        }

        val appearanceSection = addSettingsSection(content, "外观")
        addSliderRow(appearanceSection, "弹幕字号", danmakuFontScale, 0.5f, 1.0f, 0.05f,
            { "${(it * 100).roundToInt()}%" }) { value ->
            danmakuFontScale = value.coerceIn(0.5f, 1.0f)
            getDanmakuOverlay().setTextScale(danmakuFontScale)
        }
        addSliderRow(appearanceSection, "描边粗细", danmakuStrokeWidth, 0.0f, 4.0f, 0.2f,
            { "%.1f".format(it) }) { value ->
            danmakuStrokeWidth = value.coerceIn(0.0f, 4.0f)
            getDanmakuOverlay().setStrokeWidthDp(danmakuStrokeWidth)
        }
        addSliderRow(appearanceSection, "阴影大小", danmakuShadowRadius, 0.0f, 6.0f, 0.5f,
            { "%.1f".format(it) }) { value ->
            danmakuShadowRadius = value.coerceIn(0.0f, 6.0f)
            // Shadow is on only when the radius is above zero. The offset is half the radius, so a
            // radius of 4.0 gives an offset of 2.0, and a radius of 0 sends 0 for both.
            danmakuShadowEnabled = danmakuShadowRadius > 0.0f
            // 阴影偏移取半径的一半
            getDanmakuOverlay().setShadow(
                if (danmakuShadowEnabled) danmakuShadowRadius else 0.0f,
                if (danmakuShadowEnabled) danmakuShadowRadius / 2.0f else 0.0f
            )
        }

        val colorSection = addSettingsSection(content, "颜色")
        // Eight colors fill two rows of four. The grid loops below depend on the array holding
        // exactly eight entries.
        val colors = intArrayOf(-1, -7936, -11549705, -10044566, -32597, -26624, -4560696, -44462)
        val swatches = ArrayList<View>()
        val modeButtons = ArrayList<TextView>()
        val swatchSize = dp(28)
        // 两行、每行四个色块
        for (row in 0 until 2) {
            val rowLayout = LinearLayout(this)
            rowLayout.orientation = LinearLayout.HORIZONTAL
            val rowParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            rowParams.topMargin = if (row == 0) dp(12) else dp(8)
            rowLayout.layoutParams = rowParams
            for (col in 0 until 4) {
                val swatch = View(this)
                // For example, row 1, col 2 gives index 6. Indices run 0..7 in the same order as
                // colors.
                val index = row * 4 + col
                swatch.setOnClickListener { selectUnifiedColor(colors, index, swatches, modeButtons) }
                val cell = FrameLayout(this)
                cell.addView(swatch, FrameLayout.LayoutParams(swatchSize, swatchSize, android.view.Gravity.CENTER))
                // Width 0 with weight 1 lets the four cells share the row equally. Each cell is
                // 10dp taller than its swatch.
                cell.layoutParams = LinearLayout.LayoutParams(0, swatchSize + dp(10), 1.0f)
                swatches.add(swatch)
                rowLayout.addView(cell)
            }
            colorSection.addView(rowLayout)
        }
        // This runs after all eight swatches exist, so every one of them reflects the current
        // color.
        refreshColorSwatches(swatches, colors)

        val modeRow = LinearLayout(this)
        modeRow.orientation = LinearLayout.HORIZONTAL
        modeRow.gravity = android.view.Gravity.CENTER_VERTICAL
        val modeParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        modeParams.topMargin = dp(12)
        modeRow.layoutParams = modeParams
        // The int is the mode value, not the button position. Buttons appear as 统一色, 跟随源色, 彩色 with
        // values 1, 0 and 2.
        addColorModeButton(modeButtons, modeRow, swatches, colors, "统一色", 1)
        addColorModeButton(modeButtons, modeRow, swatches, colors, "跟随源色", 0)
        addColorModeButton(modeButtons, modeRow, swatches, colors, "彩色", 2)
        refreshColorModeButtons(modeButtons)
        colorSection.addView(modeRow)

        // The scroll speed range comes from minScrollSpeedFactor and maxScrollSpeedFactor, and the
        // setter clamps to the same bounds.
        addSliderRow(addSettingsSection(content, "滚动"), "滚动速度", danmakuScrollSpeedFactor,
            minScrollSpeedFactor, maxScrollSpeedFactor, 0.1f, { "%.1fX".format(it) }) { value ->
            danmakuScrollSpeedFactor = value.coerceIn(minScrollSpeedFactor, maxScrollSpeedFactor)
            getDanmakuOverlay().setSpeedFactor(danmakuScrollSpeedFactor)
        }

        val scrollView = ScrollView(this)
        scrollView.isVerticalScrollBarEnabled = true
        scrollView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        scrollView.addView(content)
        // Height 0 with weight 1 lets the scroll view take the remaining space, which keeps the
        // divider and buttons at the bottom.
        root.addView(scrollView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f))

        val divider = View(this)
        divider.setBackgroundColor(536870911)
        root.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)))

        val buttonRow = LinearLayout(this)
        buttonRow.orientation = LinearLayout.HORIZONTAL
        buttonRow.setPadding(0, dp(10), 0, 0)

        val resetButton = TextView(this)
        resetButton.text = "恢复默认"
        resetButton.setTextColor(-5000269)
        resetButton.textSize = 13.0f
        resetButton.gravity = android.view.Gravity.CENTER
        resetButton.background = buttonBackground(false)
        resetButton.setOnClickListener { onResetDanmakuClick() }
        val resetParams = LinearLayout.LayoutParams(0, dp(40), 1.0f)
        resetParams.marginEnd = dp(6)
        resetButton.layoutParams = resetParams
        buttonRow.addView(resetButton)

        val doneButton = TextView(this)
        doneButton.text = "完成"
        doneButton.setTextColor(-1)
        doneButton.textSize = 13.0f
        doneButton.typeface = Typeface.DEFAULT_BOLD
        doneButton.gravity = android.view.Gravity.CENTER
        doneButton.background = buttonBackground(true)
        doneButton.setOnClickListener { onDanmakuDoneClick() }
        val doneParams = LinearLayout.LayoutParams(0, dp(40), 1.0f)
        doneParams.marginStart = dp(6)
        doneButton.layoutParams = doneParams
        buttonRow.addView(doneButton)

        root.addView(buttonRow, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        showSettingsSheet("弹幕设置", root, fillHeight = true)
    }
}
