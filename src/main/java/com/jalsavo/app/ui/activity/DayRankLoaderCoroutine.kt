package com.jalsavo.app.ui.activity

/**
 * A null rankDay is passed to the repository unchanged.
 */
internal suspend fun PlayerActivity.DayRankLoaderCoroutine(rankDay: Int?) =
    videoRepository.getDayRankRecommendations(rankDay)
