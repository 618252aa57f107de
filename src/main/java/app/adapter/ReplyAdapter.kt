/*
 * Lists the replies under one comment, each as a single text line "name：content" with the name in
 * bold and a month-day date beside it. Rows diff by id for identity and by equality for content. A
 * tap on any row hands that reply to onReplyClick. CommentAdapter builds one of these for each
 * expanded comment and sets parentId on the replies it forwards.
 */
package app.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.data.model.Comment
import com.jalsavo.app.databinding.ItemCommentReplyBinding

class ReplyAdapter(
    private val onReplyClick: (Comment) -> Unit
) : ListAdapter<Comment, ReplyAdapter.ReplyViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Comment>() {
            override fun areItemsTheSame(oldItem: Comment, newItem: Comment): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Comment, newItem: Comment): Boolean =
                oldItem == newItem
        }
    }

    /**
     * Same rule as in CommentAdapter: "2024-03-15 12:30:00" shows "03-15", and shorter input
     * keeps at most its last 5 characters.
     */
    private fun monthDayOf(createdAt: String): String {
        if (createdAt.isBlank()) return ""
        // 先截取前10个字符，再从后截取5个字符
        return createdAt.take(10).takeLast(5)
    }

    inner class ReplyViewHolder(val binding: ItemCommentReplyBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyViewHolder {
        val binding = ItemCommentReplyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReplyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
        val reply = getItem(position)
        val b = holder.binding

        // Blank names fall back to 用户 plus the user id, the same rule the top-level rows use.
        val name = reply.username.ifBlank { "用户${reply.userId}" }
        val content = reply.content
        val fullText = "$name：$content"
        val spannable = SpannableString(fullText)
        // Bold covers exactly the name's characters. For name "Ann" and content "hi", the text is
        // "Ann：hi" and indices 0 to 3 are bold, which leaves the full-width colon and the content
        // in normal weight.
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        b.tvContent.text = spannable
        b.tvTime.text = monthDayOf(reply.createdAt)

        // The listener is set on every bind, so it always captures the reply that this row shows
        // now.
        b.root.setOnClickListener {
            onReplyClick(reply)
        }
    }
}
