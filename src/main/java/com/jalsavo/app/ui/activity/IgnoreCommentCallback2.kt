/*
 * A comment callback with an empty body, so each received comment is dropped.
 */
package com.jalsavo.app.ui.activity

import com.jalsavo.app.data.model.Comment

internal object IgnoreCommentCallback2 : (Comment) -> Unit {
    override fun invoke(comment: Comment) {
    }
}
