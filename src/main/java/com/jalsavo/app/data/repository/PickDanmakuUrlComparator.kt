package com.jalsavo.app.data.repository

/**
 * 按每项的整数值（[Pair.second]）升序排列候选。
 */
internal fun <T> sortDanmakuUrlCandidates(candidates: Iterable<Pair<T, Int>>): List<Pair<T, Int>> =
    candidates.sortedBy { it.second }
