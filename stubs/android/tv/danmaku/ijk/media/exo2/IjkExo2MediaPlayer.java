package tv.danmaku.ijk.media.exo2;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.LoadControl;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's Exo kernel player (the library can't be had): it keeps the load
 * control and renderers factory it is given; it decodes and renders nothing.
 */
public class IjkExo2MediaPlayer implements IMediaPlayer {
    private LoadControl loadControl;
    private DefaultRenderersFactory rendererFactory;

    public void setLoadControl(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public void setRendererFactory(DefaultRenderersFactory rendererFactory) {
        this.rendererFactory = rendererFactory;
    }
}
