/*
 * Shows a toast built from a custom layout with the given message, short or long, anchored at the
 * bottom center and raised from the edge.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.ViewIds

/**
 * Toast 工具类，使用自定义布局展示 Toast 提示
 */
object ToastHelper {

    /**
     * 展示美化后的 Toast
     * @param context 上下文
     * @param message 显示的消息文本
     * @param isLong 是否长显示（默认短显示）
     */
    fun showToast(context: Context, message: String, isLong: Boolean = false) {
        val toast = Toast(context)
        // Inflated with a null root, so the layout's root params are not applied.
        val view = LayoutInflater.from(context).inflate(LayoutIds.ID_TOAST, null)
        val tvMessage = view.findViewById<TextView>(ViewIds.ID_TOAST_MESSAGE)
        tvMessage.setText(message)
        toast.setView(view)
        toast.setDuration(if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        // 底部居中，向上偏移 180px
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 180)
        toast.show()
    }
}
