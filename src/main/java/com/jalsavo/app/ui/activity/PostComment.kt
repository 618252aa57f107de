/*
 * Sends a comment or reply for a video through the API. When the response code is 200, it clears
 * the input, marks the thread's top-level comment for highlighting and reloads the comments and
 * their count. Any other code shows the server message, or a generic failure message when that
 * text is blank, and thrown errors show a network hint. The send button is re-enabled whatever the
 * outcome.
 */
package com.jalsavo.app.ui.activity

import app.dialog.ToastHelper
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PlayerActivity.postComment(videoId: Int, content: String) {
    try {
        val params: MutableMap<String, String> = mutableMapOf()
        params["vod_id"] = videoId.toString()
        params["content"] = content
        val replyTarget = this.replyTarget
        if (replyTarget != null) {
            // Replies are attached to the top-level comment of the thread
            val parentId = if (replyTarget.parentId > 0) {
                replyTarget.parentId
            } else {
                replyTarget.id
            }
            params["parent_id"] = parentId.toString()
            params["reply_to_username"] = replyTarget.username
        }

        val response = apiService.addComment(params)
        if (response.code == 200) {
            ToastHelper.showToast(this, "评论成功")
            binding.etComment.text?.clear()
            // Repeats the top-level id used for parent_id; a plain comment yields 0, so no
            // highlight is set.
            val refreshTarget = if (replyTarget != null) {
                if (replyTarget.parentId > 0) replyTarget.parentId else replyTarget.id
            } else {
                0L
            }
            if (refreshTarget > 0) {
                highlightCommentId = refreshTarget
            }
            resetCommentInput()
            loadComments(true)
            loadCommentCount()
        } else {
            val message = response.message
            ToastHelper.showToast(this, if (message.isBlank()) "评论失败" else message, true)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ToastHelper.showToast(this, "评论失败，请检查网络")
    } finally {
        binding.tvCommentSend.isEnabled = true
    }
}
