package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's kernel manager type (the library can't be had).
 */
public interface IPlayerManager {
    IMediaPlayer getMediaPlayer();
}
