package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's Exo kernel manager (the library can't be had): hands out one
 * IjkExo2MediaPlayer per player.
 */
public class Exo2PlayerManager implements IPlayerManager {
    private final IjkExo2MediaPlayer mediaPlayer = new IjkExo2MediaPlayer();

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
