package tv.danmaku.ijk.media.exo2;

import androidx.media3.datasource.DataSink;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's exo2 media source hook (the library can't be had): the interface
 * an app installs to build its own media sources.
 */
public interface ExoMediaSourceInterceptListener {
    MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir);

    DataSource.Factory getHttpDataSourceFactory(String dataSource, TransferListener mTransferListener,
                                                int connectTimeoutMillis, int readTimeoutMillis,
                                                Map<String, String> mapHeadData, boolean allowCrossProtocolRedirects);

    DataSink.Factory cacheWriteDataSinkFactory(String cachePath, String url);
}
