package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's system MediaPlayer kernel (the library can't be had): it has no
 * media player to hand out.
 */
public class SystemPlayerManager implements IPlayerManager {
    @Override
    public IMediaPlayer getMediaPlayer() {
        return null;
    }
}
