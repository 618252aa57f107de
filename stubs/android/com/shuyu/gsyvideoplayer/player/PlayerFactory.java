package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Stand-in for GSYVideoPlayer's process-wide kernel choice (the library can't be had): the player
 * view makes a manager of the class set last when it starts playing.
 */
public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayerManager = Exo2PlayerManager.class;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    public static IPlayerManager getPlayManager() {
        try {
            return sPlayerManager.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
