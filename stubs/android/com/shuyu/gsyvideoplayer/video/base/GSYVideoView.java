/*
 * Playback runs through a fixed sequence of calls. startPlayLogic moves to preparing and posts
 * mPreparedTask, which switches to playing and starts the clock. The pause, resume, seek and speed
 * calls fold the elapsed clock into mPositionMs before they change anything. Every state change
 * goes through setStateAndUi, which first re-posts the completion task and then tells the state
 * listener and resolveUIState.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's video view (the library can't be had). It decodes and renders
 * nothing: it keeps what a player is set up with (url, title, headers, speed) and its state, runs
 * a clock for the position while playing, and reports each state change and playback event to
 * the listeners the way the library does. The duration stays unknown (0), since no media is read,
 * unless the system property gsyvideoplayer.duration.ms gives every media that length: then the
 * clock stops there and the player completes, as the library does at the end of the media.
 */
public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle = "";
    protected boolean mCache;
    protected Map<String, String> mMapHeadData;
    protected String mOverrideExtension;
    protected float mSpeed = 1f;
    protected boolean mStartAfterPrepared = true;
    protected boolean mReleaseWhenLossAudio = true;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYStateUiListener mGSYStateUiListener;
    protected GSYRenderView mRenderProxy;
    private IPlayerManager mPlayerManager;
    // Position at mClockStartMs; while playing it advances with the clock times the speed.
    private long mPositionMs;
    private long mClockStartMs;
    private long mDuration;

    private final GSYVideoViewBridge mBridge = new GSYVideoViewBridge() {
        @Override
        public IPlayerManager getPlayer() {
            return mPlayerManager;
        }

        @Override
        public int getCurrentVideoWidth() {
            return 0;
        }

        @Override
        public int getCurrentVideoHeight() {
            return 0;
        }
    };

    private final Runnable mPreparedTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PREPAREING) return;
            String path = mUrl.startsWith("file://") ? mUrl.substring("file://".length()) : null;
            if (path != null && !new File(path).exists()) {
                setStateAndUi(CURRENT_STATE_ERROR);
                if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, "file not found: " + path);
                return;
            }
            mClockStartMs = SystemClock.uptimeMillis();
            mDuration = Long.getLong("gsyvideoplayer.duration.ms", 0L);
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle);
            if (!mStartAfterPrepared) onVideoPause();
        }
    };

    private final Runnable mCompleteTask = new Runnable() {
        @Override
        public void run() {
            if (isInPlayingState()) onAutoCompletion();
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mRenderProxy = new GSYRenderView(this);
    }

    public abstract int getLayoutId();

    protected abstract void resolveUIState(int state);

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title == null ? "" : title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Prepares the url set up last; the prepared event follows on the main looper. */
    public void startPlayLogic() {
        if (mUrl == null) return;
        mHandler.removeCallbacks(mPreparedTask);
        mPlayerManager = PlayerFactory.getPlayManager();
        mPositionMs = 0;
        mDuration = 0;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle);
        mHandler.post(mPreparedTask);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        scheduleCompletion();
        if (mGSYStateUiListener != null) mGSYStateUiListener.onStateChanged(state);
        resolveUIState(state);
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompleteTask);
        if (mDuration > 0 && isInPlayingState()) {
            mHandler.postDelayed(mCompleteTask, (long) (Math.max(0, mDuration - getCurrentPositionWhenPlaying()) / mSpeed));
        }
    }

    /** The media played to its end (the library's media-player listener event). */
    public void onAutoCompletion() {
        mPositionMs = mDuration;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle);
    }

    /** A media error (the library's media-player listener event); by itself only a missing local file raises one here. */
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, what, extra);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    public long getCurrentPositionWhenPlaying() {
        long position;
        if (isInPlayingState()) {
            position = mPositionMs + (long) ((SystemClock.uptimeMillis() - mClockStartMs) * mSpeed);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            position = mPositionMs;
        } else {
            return 0;
        }
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public void seekTo(long position) {
        if (isInPlayingState() || mCurrentState == CURRENT_STATE_PAUSE) {
            mPositionMs = Math.max(0, position);
            mClockStartMs = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public void setSpeed(float speed) {
        mPositionMs = getCurrentPositionWhenPlaying();
        mClockStartMs = SystemClock.uptimeMillis();
        mSpeed = speed;
        scheduleCompletion();
    }

    public void onVideoPause() {
        if (isInPlayingState()) {
            mPositionMs = getCurrentPositionWhenPlaying();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) mPositionMs = 0;
        if (mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            mClockStartMs = SystemClock.uptimeMillis();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoReset() {
        mHandler.removeCallbacks(mPreparedTask);
        mPositionMs = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        onVideoReset();
        mPlayerManager = null;
    }

    public void onAudioFocusLoss() {
        if (mReleaseWhenLossAudio) release(); else onVideoPause();
    }

    public void onAudioFocusLossTransient() {
        onVideoPause();
    }

    public void onAudioFocusGain() {
    }

    public void onVideoSizeChanged() {
        mRenderProxy.requestLayout();
    }

    /**
     * The surface is ignored in this stub, whereas the library hands it to the player kernel as
     * its display.
     */
    public void onSurfaceAvailable(Surface surface) {
    }

    public boolean onSurfaceDestroyed(Surface surface) {
        return true;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return mBridge;
    }

    public GSYRenderView getRenderProxy() {
        return mRenderProxy;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        mGSYStateUiListener = listener;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    public void setOverrideExtension(String overrideExtension) {
        mOverrideExtension = overrideExtension;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }
}
