/*
 * A comment callback that takes a comment and performs no action.
 */
package com.jalsavo.app.ui.activity

import com.jalsavo.app.data.model.Comment

internal object IgnoreCommentCallback3 : (Comment) -> Unit {
    override fun invoke(comment: Comment) {
    }
}
