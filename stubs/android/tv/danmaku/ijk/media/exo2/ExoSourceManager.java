package tv.danmaku.ijk.media.exo2;

/**
 * Stand-in for GSYVideoPlayer's exo2 source manager (the library can't be had): holds the
 * installed media source hook.
 */
public class ExoSourceManager {
    private static ExoMediaSourceInterceptListener sExoMediaSourceInterceptListener;

    public static void setExoMediaSourceInterceptListener(ExoMediaSourceInterceptListener listener) {
        sExoMediaSourceInterceptListener = listener;
    }
}
