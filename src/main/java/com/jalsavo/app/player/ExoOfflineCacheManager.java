package com.jalsavo.app.player;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DataSink;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

/**
 * 基于 ExoPlayer + SimpleCache 的离线缓存适配。
 * 多个页面可以安全地调用 installMediaSourceInterceptor()，只会真正安装一次。
 */
public abstract class ExoOfflineCacheManager implements ICacheManager {

    /**
     * This is set only after the listener is registered inside the lock, so a thread that reads
     * true can skip locking.
     */
    private static volatile boolean initialized = false;

    /**
     * 安装 MediaSource 拦截器。多次调用无副作用，只安装一次拦截器。
     */
    public static void installMediaSourceInterceptor(final Context context) {
        // The application context is captured so that the statically held listener keeps no
        // reference to a shorter-lived context. Only the first successful caller's context is
        // used.
        final Context appContext = context.getApplicationContext();
        if (initialized) return;
        synchronized (ExoOfflineCacheManager.class) {
            if (initialized) return;
            ExoSourceManager.setExoMediaSourceInterceptListener(
                    new ExoMediaSourceInterceptListener() {
                        @Override
                        public DataSink.Factory cacheWriteDataSinkFactory(String url,
                                                                          String headers) {
                            // This hook and getHttpDataSourceFactory return null for every URL, so
                            // only getMediaSource adds behaviour.
                            return null;
                        }

                        @Override
                        public DataSource.Factory getHttpDataSourceFactory(
                                String url, TransferListener listener,
                                int connectTimeMillis, int readTimeMillis,
                                Map<String, String> mapHeadData,
                                boolean allowCrossProtocolRedirects) {
                            return null;
                        }

                        @Override
                        public MediaSource getMediaSource(String dataSource,
                                                          boolean preview, boolean cacheEnable,
                                                          boolean isLooping, File cacheDir) {
                            // 本地 file:// 播放 — 完全绕过所有远程/缓存逻辑
                            if (dataSource != null && dataSource.startsWith("file://")) {
                                return createFileMediaSource(appContext, dataSource);
                            }

                            if (!cacheEnable) return null;
                            try {
                                Cache cache = OfflineCacheManager.INSTANCE
                                        .getSimpleCache(appContext);

                                // A fixed browser user agent is sent. Redirects between http and
                                // https are followed, and connect and read timeouts are 20 s each.
                                DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                                        .setUserAgent("Mozilla/5.0 (Linux; Android 12) " +
                                                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                                "Chrome/120.0 Mobile Safari/537.36")
                                        .setAllowCrossProtocolRedirects(true)
                                        .setConnectTimeoutMs(20000)
                                        .setReadTimeoutMs(20000);

                                // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes the
                                // request fall back to the network instead of failing.
                                // CacheKeyFactory.DEFAULT keys entries by the media URI.
                                CacheDataSource.Factory upstream = new CacheDataSource.Factory()
                                        .setCache(cache)
                                        .setUpstreamDataSourceFactory(http)
                                        .setCacheKeyFactory(CacheKeyFactory.DEFAULT)
                                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

                                return new DefaultMediaSourceFactory(upstream, new DefaultExtractorsFactory())
                                        .createMediaSource(toMediaItem(dataSource));
                            } catch (Exception e) {
                                // Any failure, including in getSimpleCache, is logged with the URL
                                // and turned into a null return.
                                Log.e("OfflineExoCache", "拦截器创建 MediaSource 失败 url=" + dataSource, e);
                                return null;
                            }
                        }
                    });

            initialized = true;
        }
    }

    /**
     * 创建纯本地文件 MediaSource — 完全绕过远程和缓存逻辑
     */
    @SuppressWarnings("deprecation")
    private static MediaSource createFileMediaSource(Context context, String dataSource) {
        // DefaultDataSource resolves the file scheme itself, so no HTTP or cache layer takes part
        // in this path.
        DefaultDataSource.Factory ds = new DefaultDataSource.Factory(context);
        DefaultMediaSourceFactory factory = new DefaultMediaSourceFactory(ds, new DefaultExtractorsFactory());
        return factory.createMediaSource(toMediaItem(dataSource));
    }

    /** 构建 MediaItem，根据 URL 后缀设置 MIME 类型。 */
    private static MediaItem toMediaItem(String dataSource) {
        MediaItem.Builder builder = new MediaItem.Builder().setUri(dataSource);
        // The match is a substring search anywhere in the lower-cased URL, so "a/b.M3U8?x=1" is
        // marked HLS. m3u8 is tested before mpd, and with neither match no MIME type is set,
        // leaving format detection to the extractors.
        String lower = dataSource.toLowerCase();
        if (lower.contains(".m3u8")) {
            builder.setMimeType(MimeTypes.APPLICATION_M3U8);
        } else if (lower.contains(".mpd")) {
            builder.setMimeType(MimeTypes.APPLICATION_MPD);
        }
        return builder.build();
    }
}
