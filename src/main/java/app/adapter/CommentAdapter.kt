/*
 * Shows top-level comments in a RecyclerView, each row with avatar, name, content, a month-day
 * date and an optional nested list of its replies. Rows diff by comment id for identity and by
 * equality for content. Which rows have their replies open is kept in expandedIds, apart from the
 * list, so it lasts across submitList calls until clearExpanded. Open replies render through a
 * fresh ReplyAdapter, and taps on them come back through onReply.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsavo.app.data.model.Comment
import com.jalsavo.app.databinding.ItemCommentBinding

/**
 * currentUserId decides which rows get long-press delete. The three callbacks receive the tapped
 * comment and leave the action to the caller.
 */
class CommentAdapter(
    private val currentUserId: Int,
    private val onReport: (Comment) -> Unit,
    private val onReply: (Comment) -> Unit,
    private val onDelete: (Comment) -> Unit
) : ListAdapter<Comment, CommentAdapter.CommentViewHolder>(DIFF_CALLBACK) {

    /**
     * Ids of comments whose replies are open. Keying by id rather than position lets the state
     * follow a comment when rows move.
     */
    private val expandedIds = mutableSetOf<Long>()

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Comment>() {
            override fun areItemsTheSame(oldItem: Comment, newItem: Comment): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Comment, newItem: Comment): Boolean =
                oldItem == newItem
        }
    }

    /**
     * Keeps characters 6 to 10, so "2024-03-15 12:30:00" gives "03-15". Shorter input keeps at
     * most its last 5 characters, so "2024-03" gives "24-03".
     */
    private fun monthDayOf(createdAt: String): String {
        // Blank input shows no date at all.
        if (createdAt.isBlank()) return ""
        // 先截取前10个字符，再从后截取5个字符
        return createdAt.take(10).takeLast(5)
    }

    /**
     * Skips the full rebind when nothing is open.
     */
    fun clearExpanded() {
        if (expandedIds.isNotEmpty()) {
            expandedIds.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Adding an id that is already present leaves the set as it was, but every row is still
     * rebound.
     */
    fun expandReplies(commentId: Long) {
        expandedIds.add(commentId)
        notifyDataSetChanged()
    }

    inner class CommentViewHolder(val binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val binding = ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CommentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = getItem(position)
        val b = holder.binding

        val avatarUrl = comment.avatar
        if (!avatarUrl.isNullOrBlank()) {
            Glide.with(b.imgAvatar).load(avatarUrl).centerCrop().into(b.imgAvatar)
        } else {
            // Clearing cancels any load still pending for this recycled view, so an earlier row's
            // avatar cannot land here after the transparent fill.
            Glide.with(b.imgAvatar).clear(b.imgAvatar)
            b.imgAvatar.setImageResource(android.R.color.transparent)
        }

        val name = comment.username
        // A blank name falls back to 用户 plus the user id, so userId 42 shows 用户42.
        b.tvUsername.text = if (name.isBlank()) "用户${comment.userId}" else name
        b.tvContent.text = comment.content
        b.tvTime.text = monthDayOf(comment.createdAt)

        b.tvReport.setOnClickListener { onReport(comment) }
        b.tvReply.setOnClickListener { onReply(comment) }

        // Only the signed-in user's own comments get long-press delete, and an id of 0 or less
        // matches no one. The else branch removes a listener left over from a previous row that
        // used this holder.
        if (currentUserId > 0 && comment.userId == currentUserId) {
            b.root.setOnLongClickListener {
                onDelete(comment)
                true
            }
        } else {
            b.root.setOnLongClickListener(null)
        }

        val replies = comment.replies
        val replyCount = replies.size
        val isExpanded = expandedIds.contains(comment.id)

        if (replyCount > 0 && replies.isNotEmpty()) {
            b.tvReplyToggle.visibility = View.VISIBLE
            // Collapsed rows show the count, so three replies give 共3条评论 >.
            b.tvReplyToggle.text = if (isExpanded) "收起回复" else "共${replyCount}条评论 >"
            b.tvReplyToggle.setOnClickListener {
                // isExpanded is the value captured at bind time. The toggle flips it and rebinds
                // only this row, which then reads the set again. The position check skips rows
                // already removed from the adapter.
                if (isExpanded) expandedIds.remove(comment.id) else expandedIds.add(comment.id)
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) notifyItemChanged(currentPosition)
            }

            b.recyclerReplies.visibility = if (isExpanded) View.VISIBLE else View.GONE
            if (isExpanded) {
                // A new ReplyAdapter is built on each bind. Tapping a reply passes a copy whose
                // parentId is this comment's id, so the caller knows which thread the reply
                // belongs to.
                val replyAdapter = ReplyAdapter { reply ->
                    onReply(reply.copy(parentId = comment.id))
                }
                b.recyclerReplies.layoutManager = LinearLayoutManager(b.root.context)
                b.recyclerReplies.adapter = replyAdapter
                replyAdapter.submitList(replies)
            }
        } else {
            // Both views are hidden here as well, so a recycled row does not keep a previous
            // comment's replies.
            b.tvReplyToggle.visibility = View.GONE
            b.recyclerReplies.visibility = View.GONE
        }
    }
}
