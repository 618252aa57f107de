/*
 * Handles an episode pick for one fixed source: choosing the episode already playing only saves
 * watch progress, while any other choice, or no state yet, asks the view model to switch.
 */
package com.jalsavo.app.ui.activity

internal class EpisodeSwitchListener(private val activity: PlayerActivity, private val sourceIdx: Int) : (Int) -> Unit {
    override fun invoke(episodeIdx: Int) {
        val state = activity.playerViewModel.state.value
        if (state != null && sourceIdx == state.currentSourceIdx && episodeIdx == state.currentEpIdx) {
            activity.saveWatchProgress()
            return
        }
        activity.playerViewModel.switchEpisode(sourceIdx, episodeIdx)
    }
}
