/*
 * Builds and shows a connection failure dialog from a stored title, hint and numbered list of
 * reasons, with retry and offline buttons that each run their callback and then dismiss. A new
 * Dialog is built on every show, so setters change only later calls to show. show returns null,
 * after logging, when the Activity is finishing or destroyed or when building the dialog throws.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.ViewIds

/**
 * 连接失败弹窗，支持可配置的标题、提示语及列表项
 */
class ServerErrorDialog(private val context: Context) {

    private var onRetry: (() -> Unit)? = null
    private var onOfflineMode: (() -> Unit)? = null
    private var title: String = "服务器连接失败"
    private var hint: String = "可能原因如下："
    /**
     * Each instance starts with the three default reasons from the companion list.
     */
    private var items: List<String> = getDefaultItems()

    companion object {
        private val DEFAULT_ITEMS = listOf(
            "服务器正在维护，请稍后重试",
            "服务器正在被攻击，请稍后重试",
            "服务器被您所在地区屏蔽，可尝试切换网络环境"
        )
        fun getDefaultItems(): List<String> = DEFAULT_ITEMS
    }

    fun setOnRetry(listener: () -> Unit): ServerErrorDialog {
        onRetry = listener
        return this
    }

    fun setOnOfflineMode(listener: () -> Unit): ServerErrorDialog {
        onOfflineMode = listener
        return this
    }

    fun setItems(list: List<String>): ServerErrorDialog {
        // An empty list is ignored, so the previous items, by default the three reasons, stay in
        // place.
        if (list.isNotEmpty()) {
            items = list
        }
        return this
    }

    fun setHint(s: String): ServerErrorDialog {
        // A blank hint is accepted here; show then hides the hint view.
        hint = s
        return this
    }

    fun setTitle(title: String): ServerErrorDialog {
        // A blank title falls back to the default text.
        this.title = if (title.isBlank()) "服务器连接失败" else title
        return this
    }

    /**
     * 展示弹窗；Activity 已销毁或展示出错时返回 null
     */
    fun show(): android.app.Dialog? {
        // 检查 Activity 状态
        if (context is android.app.Activity && (context.isFinishing || context.isDestroyed)) {
            // A dialog cannot attach to the window of a finishing or destroyed Activity, so it
            // returns early.
            android.util.Log.w("ServerErrorDialog", "Activity 已销毁, 跳过连接失败弹窗")
            return null
        }

        // Any Throwable from inflating, binding or showing is logged and turned into a null
        // result.
        try {
            val dialog = android.app.Dialog(context)
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            dialog.setContentView(LayoutIds.ID_SERVER_ERROR_DIALOG)

            val tvTitle = dialog.findViewById<TextView>(ViewIds.ID_ERROR_TITLE)
            tvTitle.setText(this.title)

            val tvHint = dialog.findViewById<TextView>(ViewIds.ID_ERROR_HINT)
            tvHint.setText(this.hint)
            tvHint.setVisibility(if (this.hint.isBlank()) android.view.View.GONE else android.view.View.VISIBLE)

            val llItems = dialog.findViewById<LinearLayout>(ViewIds.ID_ERROR_ITEMS)
            // Clears any children already in the container before the rows are added.
            llItems.removeAllViews()
            for ((index, itemText) in this.items.withIndex()) {
                // The row is inflated with attachToRoot false so it takes layout params from the
                // container, then added explicitly.
                val itemView = LayoutInflater.from(context)
                    .inflate(LayoutIds.ID_SERVER_ERROR_ITEM, llItems, false)
                val tvNumber = itemView.findViewById<TextView>(ViewIds.ID_ITEM_NUMBER)
                // Numbers are one-based: index 0 shows "1.".
                tvNumber.setText("${index + 1}.")
                val tvText = itemView.findViewById<TextView>(ViewIds.ID_ITEM_TEXT)
                tvText.setText(itemText)
                llItems.addView(itemView)
            }

            val btnRetry = dialog.findViewById<TextView>(ViewIds.ID_RETRY)
            btnRetry.setOnClickListener { onRetryClick(dialog, it) }

            val btnOffline = dialog.findViewById<TextView>(ViewIds.ID_IGNORE)
            btnOffline.setOnClickListener { onOfflineClick(dialog, it) }

            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
                window.setDimAmount(0.5f)
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
            // Back or an outside touch closes the dialog without calling onRetry or onOfflineMode,
            // since no cancel listener is set.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            dialog.show()
            return dialog
        } catch (e: Throwable) {
            android.util.Log.e("ServerErrorDialog", "连接失败弹窗展示异常", e)
            return null
        }
    }

    private fun onRetryClick(dialog: Dialog, v: View) {
        // Callback first, then dismiss; neither button path calls the other callback.
        onRetry?.invoke()
        dialog.dismiss()
    }

    private fun onOfflineClick(dialog: Dialog, v: View) {
        onOfflineMode?.invoke()
        dialog.dismiss()
    }

    class Builder(private val context: Context) {
        private var onRetry: (() -> Unit)? = null
        private var onOfflineMode: (() -> Unit)? = null
        private var title: String = "服务器连接失败"
        private var hint: String = "可能原因如下："
        private var items: List<String> = getDefaultItems()

        fun setOnOfflineMode(listener: () -> Unit): Builder {
            this.onOfflineMode = listener
            return this
        }

        /**
         * Only the offline callback can be set on this Builder, so the title, hint and items
         * passed on are always the defaults and onRetry stays null.
         */
        fun show(): Dialog? {
            val dialog = ServerErrorDialog(context)
            dialog.setTitle(title)
            dialog.setHint(hint)
            dialog.setItems(items)
            onRetry?.let { dialog.setOnRetry(it) }
            onOfflineMode?.let { dialog.setOnOfflineMode(it) }
            return dialog.show()
        }
    }
}
