/*
 * A comment callback that ignores the comment it receives and does nothing.
 */
package com.jalsavo.app.ui.activity

import com.jalsavo.app.data.model.Comment

internal object IgnoreCommentCallback : (Comment) -> Unit {
    override fun invoke(comment: Comment) {
    }
}
