package tv.danmaku.ijk.media.exo2;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;

/**
 * Stand-in for GSYVideoPlayer's exo2 source manager (the library can't be had): holds the
 * installed media source hook and builds cache keys the way media3's default key factory does.
 */
public class ExoSourceManager {
    private static ExoMediaSourceInterceptListener sExoMediaSourceInterceptListener;

    public static void setExoMediaSourceInterceptListener(ExoMediaSourceInterceptListener listener) {
        sExoMediaSourceInterceptListener = listener;
    }

    public static String buildCacheKey(String dataSource) {
        return CacheKeyFactory.DEFAULT.buildCacheKey(new DataSpec(Uri.parse(dataSource)));
    }
}
