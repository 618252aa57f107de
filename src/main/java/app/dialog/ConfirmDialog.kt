/*
 * A modal confirmation dialog built through the nested Builder. The builder collects the title,
 * message, button labels and an optional confirm callback. show() then constructs the dialog,
 * whose init block inflates the layout and wires both buttons, and displays it. The labels default
 * to 确定 and 取消, and the title and message default to empty strings.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.jalsavo.app.databinding.DialogConfirmBinding

/**
 * 通用确认弹窗：标题、内容与确认/取消按钮，点确认先关闭弹窗再执行回调
 */
class ConfirmDialog private constructor(
    context: Context,
    title: String,
    message: String,
    confirmText: String,
    cancelText: String,
    onConfirm: (() -> Unit)?
) : Dialog(context) {

    init {
        val binding = DialogConfirmBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // The transparent window background lets the inflated layout's own background show in
        // place of the platform dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.dialogTitle.text = title
        binding.dialogMessage.text = message
        binding.btnDialogConfirm.text = confirmText
        binding.btnDialogCancel.text = cancelText
        binding.btnDialogCancel.setOnClickListener { dismiss() }
        binding.btnDialogConfirm.setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
    }

    class Builder(private val context: Context) {
        private var title = ""
        private var message = ""
        private var confirmText = "确定"
        private var cancelText = "取消"
        private var onConfirm: (() -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setConfirmText(text: String) = apply { confirmText = text }

        fun setCancelText(text: String) = apply { cancelText = text }

        /**
         * A second call replaces the earlier listener. If it is never called, the confirm button
         * only dismisses the dialog.
         */
        fun setOnConfirm(listener: () -> Unit) = apply { onConfirm = listener }

        fun show(): ConfirmDialog =
            ConfirmDialog(context, title, message, confirmText, cancelText, onConfirm).also { it.show() }
    }
}
