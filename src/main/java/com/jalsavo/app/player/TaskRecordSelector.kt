/*
 * Returns a pair's second element as a Long sort key.
 */
package com.jalsavo.app.player

private object TaskRecordSelector : (Pair<*, Long>) -> Long {
    override fun invoke(it: Pair<*, Long>): Long = it.second
}
