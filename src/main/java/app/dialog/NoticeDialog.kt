/*
 * NoticeDialog itself holds nothing. All state lives on its Builder, whose setters each return the
 * same builder so calls chain. show() inflates the layout into a plain Dialog and fills in both
 * texts. It then makes the confirm button dismiss, maps force onto both cancel flags, attaches the
 * dismiss listener and finally displays the dialog.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import com.jalsavo.app.databinding.DialogNoticeBinding

/**
 * 公告弹窗：标题、内容和一个确认按钮；强制公告不能用返回键或点击外部关闭
 */
class NoticeDialog {

    class Builder(private val context: Context) {
        private var title: String = ""
        private var content: String = ""
        private var force: Boolean = false
        private var onDismiss: (() -> Unit)? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setForce(force: Boolean): Builder {
            this.force = force
            return this
        }

        /** Runs once whenever the dialog closes, by the button or otherwise. */
        fun setOnDismiss(listener: () -> Unit): Builder {
            this.onDismiss = listener
            return this
        }

        /**
         * 展示弹窗；Activity 已销毁时返回 null
         */
        fun show(): Dialog? {
            // A finishing or destroyed Activity cannot host a new window, so no dialog is built. A
            // context that is not an Activity skips this check.
            if (context is Activity && (context.isFinishing || context.isDestroyed)) return null
            val binding = DialogNoticeBinding.inflate(LayoutInflater.from(context))
            val dialog = Dialog(context)
            // FEATURE_NO_TITLE has to be requested before setContentView, because window features
            // cannot be requested once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(binding.root)
            binding.tvNoticeTitle.text = title
            binding.tvNoticeContent.text = content
            binding.btnNoticeConfirm.setOnClickListener { dialog.dismiss() }
            // With force true, both flags are false, so the back key and outside taps are ignored
            // and only the confirm button closes the dialog.
            dialog.setCancelable(!force)
            dialog.setCanceledOnTouchOutside(!force)
            dialog.setOnDismissListener { onDismiss?.invoke() }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            return dialog
        }
    }
}
