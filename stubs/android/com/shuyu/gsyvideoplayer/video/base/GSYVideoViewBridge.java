package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Stand-in for GSYVideoPlayer's player manager view (the library can't be had): the kernel in use
 * and the decoded picture size, which stays 0x0 since nothing is decoded.
 */
public interface GSYVideoViewBridge {
    IPlayerManager getPlayer();

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();
}
