package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's state listener (the library can't be had): told each new player
 * state (GSYVideoView.CURRENT_STATE_*).
 */
public interface GSYStateUiListener {
    void onStateChanged(int state);
}
