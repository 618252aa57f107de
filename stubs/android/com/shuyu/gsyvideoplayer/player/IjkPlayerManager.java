package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's ijkplayer kernel (the library and its native code can't be had):
 * it has no media player to hand out.
 */
public class IjkPlayerManager implements IPlayerManager {
    @Override
    public IMediaPlayer getMediaPlayer() {
        return null;
    }
}
