package com.jalsavo.app.ui.activity

/**
 * A null typeId is passed to the repository unchanged.
 */
internal suspend fun PlayerActivity.loadDayRankRecommendations(typeId: Int?) =
    videoRepository.getDayRankRecommendations(typeId)
