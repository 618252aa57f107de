/*
 * Shows an app update prompt whose main button starts a download through onStart or, once
 * isDownloadComplete is set, runs onInstall. The caller drives the state. showDownloading disables
 * the button and blocks closing, setProgress moves the bar, showComplete switches the button to
 * install, and reset returns to the start state. Views are bound once in init from the Dialog
 * created at construction, so setters work before show. The Builder gathers values and callbacks,
 * applies them to a new instance, shows it and returns it, so the caller can keep updating
 * progress on that instance.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.ViewIds
import com.jalsavo.app.utils.ApkInstaller

/**
 * APP更新弹窗
 * 支持普通更新和强制更新两种模式，支持下载进度显示与状态管理
 *
 * 功能说明：
 * - 普通更新：显示取消按钮，用户可自由关闭
 * - 强制更新：隐藏取消按钮，禁止关闭弹窗
 * - 下载状态：显示进度区域，主按钮变为"下载中..."禁用状态
 * - 下载完成：主按钮变为"点击安装"
 *
 * 使用示例：
 * AppUpdateDialog.Builder(context)
 *     .setVersion("1.2.0")
 *     .setReleaseNotes("更新说明...")
 *     .setForceUpdate(true)
 *     .setOnStart { /* 开始下载 */ true }
 *     .setOnCancel { /* 取消 */ }
 *     .setOnInstall { /* 安装更新，成功返回 true */ true }
 *     .show()                                 // 创建并显示弹窗
 *
 * 进度更新：
 *     dialog.setProgress(50)  // 更新进度为50%
 */
class AppUpdateDialog(private val context: Context) {

    /**
     * Created at construction, so views can be bound in init and the setters work before show.
     */
    private val dialog: Dialog = Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar)

    // 回调函数
    private var onStart: (() -> Boolean)? = null
    /**
     * Runs from the later button and from a system cancel (back key or outside touch); a direct
     * dismiss call does not reach it.
     */
    private var onCancel: (() -> Unit)? = null
    /**
     * If this returns false or is unset, the dialog stays open and a toast shows the installer's
     * last error or the fallback text.
     */
    private var onInstall: (() -> Boolean)? = null
    /**
     * Runs on every close, whether after a successful install, the later button or a cancel.
     */
    private var onDismiss: (() -> Unit)? = null

    // 强制更新标志
    private var forceUpdate: Boolean = false

    // 下载完成标记，true 时主按钮执行安装，否则开始下载
    private var isDownloadComplete: Boolean = false

    // 各视图引用
    private val progressContainer: LinearLayout
    private val progressBar: ProgressBar
    private val tvStatus: TextView
    private val tvPercent: TextView
    private val btnAction: TextView
    private val btnLater: TextView

    init {
        dialog.setContentView(LayoutIds.ID_UPDATE_DIALOG)
        
        // A transparent window background leaves only the layout's own drawing visible, with the
        // activity behind dimmed by half.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.5f)

        // 使用 ViewIds 绑定视图
        progressContainer = dialog.findViewById(ViewIds.ID_PROGRESS_CONTAINER)
        progressBar = dialog.findViewById(ViewIds.ID_PROGRESS_BAR)
        tvStatus = dialog.findViewById(ViewIds.ID_STATUS)
        tvPercent = dialog.findViewById(ViewIds.ID_PERCENT)
        btnAction = dialog.findViewById(ViewIds.ID_BTN_ACTION)
        btnLater = dialog.findViewById(ViewIds.ID_BTN_LATER)

        // 主操作按钮点击：立即更新 / 安装
        btnAction.setOnClickListener { onActionClick(it) }
        btnLater.setOnClickListener { onLaterClick(it) }

        // Fires only while the dialog is cancelable, which setForceUpdate(true) and
        // showDownloading switch off.
        dialog.setOnCancelListener { onCancelled(it) }
        dialog.setOnDismissListener { onDismissed(it) }
    }

    /**
     * 主操作按钮点击处理
     * 根据下载状态决定行为：开始下载 / 安装更新
     */
    private fun onActionClick(v: View) {
        // For example, after showComplete the flag is true, so a tap calls onInstall; before that
        // the same tap calls onStart and ignores its return value.
        if (isDownloadComplete) {
            // 已完成下载状态，执行安装
            val success = onInstall?.invoke() ?: false
            if (success) {
                // 安装成功，关闭弹窗
                dialog.dismiss()
            } else {
                // 获取详细错误信息
                val errorMsg = ApkInstaller.lastError ?: "安装失败"
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
            }
        } else {
            // 开始下载
            onStart?.invoke()
        }
    }

    /**
     * 取消按钮点击处理
     * 触发取消回调并关闭弹窗
     */
    private fun onLaterClick(v: View) {
        // Callback first, then dismiss, which triggers onDismissed, so the caller sees onCancel
        // followed by onDismiss.
        onCancel?.invoke()
        dialog.dismiss()
    }

    /**
     * 弹窗取消回调
     * 触发取消回调
     */
    private fun onCancelled(dialog: DialogInterface) {
        onCancel?.invoke()
    }

    /**
     * 弹窗关闭回调
     */
    private fun onDismissed(dialog: DialogInterface) {
        onDismiss?.invoke()
    }

    /**
     * 应用“下载完成”UI状态
     * 切换按钮文本、隐藏取消按钮、进度条满百
     */
    private fun applyCompleteState() {
        // Setting the flag first routes the next tap on btnAction to the install branch.
        isDownloadComplete = true
        progressContainer.visibility = View.VISIBLE
        progressBar.progress = 100
        tvPercent.text = "100%"
        tvStatus.text = "下载完成，请点击下方按钮安装"
        btnAction.text = "点击安装"
        btnAction.isEnabled = true
        btnAction.alpha = 1.0f

        // 隐藏取消按钮，只保留安装按钮
        btnLater.visibility = View.GONE

        // 下载完成，允许用户关闭弹窗
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // 焦点移到安装按钮
        btnAction.requestFocus()
    }

    // ========== 公开方法 ==========

    /**
     * 显示安装完成状态
     * 可在下载完成后从外部调用，将UI切换为“可安装”状态
     */
    fun showComplete() {
        // setProgress(100) alone only changes text; this call is what makes the main button
        // install.
        applyCompleteState()
    }

    /**
     * 更新下载进度
     * @param progress 进度值 (0-100)
     */
    fun setProgress(progress: Int) {
        // For example, 150 becomes 100, shows "100%" and the finished status, but the button stays
        // in its downloading state.
        val safeProgress = progress.coerceIn(0, 100)
        progressBar.progress = safeProgress
        tvPercent.text = "$safeProgress%"

        if (safeProgress >= 100) {
            tvStatus.text = "下载完成"
        } else {
            tvStatus.text = "正在下载更新包..."
        }
    }

    /**
     * 设置强制更新模式
     * - true: 隐藏取消按钮，禁止关闭弹窗
     * - false: 允许用户关闭弹窗
     */
    fun setForceUpdate(force: Boolean): AppUpdateDialog {
        this.forceUpdate = force
        // 实时更新按钮可见性
        if (this.forceUpdate) {
            btnLater.visibility = View.GONE
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        } else {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        }
        return this
    }

    /**
     * 设置版本号显示
     */
    fun setVersion(version: String): AppUpdateDialog {
        // A blank version shows as "v-".
        dialog.findViewById<TextView>(ViewIds.ID_VERSION).text = "最新版本: v${if (version.isBlank()) "-" else version}"
        return this
    }

    /**
     * 设置下载开始回调
     */
    fun setOnStart(listener: () -> Boolean): AppUpdateDialog {
        this.onStart = listener
        return this
    }

    /**
     * 设置取消回调
     */
    fun setOnCancel(listener: () -> Unit): AppUpdateDialog {
        this.onCancel = listener
        return this
    }

    /**
     * 设置安装回调
     */
    fun setOnInstall(listener: () -> Boolean): AppUpdateDialog {
        this.onInstall = listener
        return this
    }

    /**
     * 设置弹窗关闭时的回调
     */
    fun setOnDismiss(listener: () -> Unit): AppUpdateDialog {
        this.onDismiss = listener
        return this
    }

    /**
     * 设置更新内容说明
     */
    fun setReleaseNotes(notes: String): AppUpdateDialog {
        dialog.findViewById<TextView>(ViewIds.ID_RELEASE_NOTES).text = if (notes.isBlank()) "暂无更新说明" else notes
        return this
    }

    /**
     * 显示弹窗
     */
    fun show() {
        dialog.show()
    }

    /**
     * 重置弹窗状态
     * 可用于下载出错需要重来时调用
     */
    fun reset() {
        // Clearing the flag makes the next tap call onStart again.
        isDownloadComplete = false
        progressContainer.visibility = View.GONE
        progressBar.progress = 0
        tvPercent.text = "0%"
        tvStatus.text = "正在下载更新包..."
        btnAction.text = "立即更新"
        btnAction.isEnabled = true
        btnAction.alpha = 1.0f
        // 重置取消按钮可见性，若非强制更新则显示
        btnLater.visibility = if (this.forceUpdate) View.GONE else View.VISIBLE
        // 恢复弹窗关闭能力（非强制更新时）
        if (!this.forceUpdate) {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        }
    }

    /**
     * 显示下载中状态
     */
    fun showDownloading() {
        isDownloadComplete = false // 尚未下载完成
        progressContainer.visibility = View.VISIBLE
        // 下载中隐藏取消按钮
        btnLater.visibility = View.GONE
        btnAction.text = "下载中..."
        // Disabled and faded so repeated taps cannot call onStart again while the download runs.
        btnAction.isEnabled = false
        btnAction.alpha = 0.5f
        // 禁止关闭，避免用户误操作
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    // ========== Builder ==========

    class Builder(private val context: Context) {
        private var forceUpdate: Boolean = false
        private var version: String = ""
        private var releaseNotes: String = ""
        private var onStart: (() -> Boolean)? = null
        private var onCancel: (() -> Unit)? = null
        private var onInstall: (() -> Boolean)? = null
        private var onDismiss: (() -> Unit)? = null

        fun setForceUpdate(force: Boolean): Builder {
            this.forceUpdate = force
            return this
        }

        fun setVersion(version: String): Builder {
            this.version = version
            return this
        }

        fun setReleaseNotes(notes: String): Builder {
            this.releaseNotes = notes
            return this
        }

        fun setOnStart(listener: () -> Boolean): Builder {
            this.onStart = listener
            return this
        }

        fun setOnCancel(listener: () -> Unit): Builder {
            this.onCancel = listener
            return this
        }

        fun setOnInstall(listener: () -> Boolean): Builder {
            this.onInstall = listener
            return this
        }

        fun setOnDismiss(listener: () -> Unit): Builder {
            this.onDismiss = listener
            return this
        }

        /**
         * The version, notes and force flag are applied to the fresh dialog; callbacks are passed
         * on only when set, so unset ones stay null and their events do nothing.
         */
        fun show(): AppUpdateDialog {
            val dialog = AppUpdateDialog(context)
                .setVersion(version)
                .setReleaseNotes(releaseNotes)
                .setForceUpdate(forceUpdate)

            onStart?.let { dialog.setOnStart(it) }
            onInstall?.let { dialog.setOnInstall(it) }
            onCancel?.let { dialog.setOnCancel(it) }
            onDismiss?.let { dialog.setOnDismiss(it) }

            dialog.show()
            return dialog
        }
    }
}
