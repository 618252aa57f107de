/*
 * Every state change goes through resolveUIState, which first drops any pending progress tick,
 * then sets the controls through showControls. For playing, it also starts the hide timer and the
 * progress ticker, which reposts itself every 300 ms only while isInPlayingState() holds. A tap on
 * the surface either hides the controls or replays the current state's UI, which restarts that
 * cycle.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's standard player view (the library can't be had). It inflates the
 * layout a subclass names and finds the library's controls in it by their usual id names
 * (start, back, fullscreen, title, layout_top, layout_bottom, bottom_progressbar, loading,
 * current, total, progress, surface_container); it shows and hides them per state, hides them
 * 2.5 s after they are shown, toggles them on a tap, reports a long press, plays or pauses from
 * the start button, seeks from the seek bar and keeps the time texts current while playing.
 */
public class StandardGSYVideoPlayer extends GSYBaseVideoPlayer
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private static final long DISMISS_CONTROL_TIME = 2500;
    private static final long PROGRESS_TICK = 300;

    protected View mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected TextView mTitleTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    protected View mLoadingProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected Dialog mProgressDialog;
    private GestureDetector gestureDetector;

    private final Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                    && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                hideAllWidget();
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            setTextAndProgress(0);
            if (isInPlayingState()) mHandler.postDelayed(this, PROGRESS_TICK);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning 0 inflates nothing, so every control looked up by name is null unless a subclass
     * names a layout; the library's class returns its own standard layout.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    protected int getProgressDialogLayoutId() {
        return 0;
    }

    protected int getProgressDialogProgressId() {
        return 0;
    }

    protected int getProgressDialogCurrentDurationTextId() {
        return 0;
    }

    protected int getProgressDialogAllDurationTextId() {
        return 0;
    }

    protected int getProgressDialogImageId() {
        return 0;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
        mStartButton = byName("start");
        mBackButton = byName("back");
        mFullscreenButton = byName("fullscreen");
        mTitleTextView = byName("title");
        mTopContainer = byName("layout_top");
        mBottomContainer = byName("layout_bottom");
        mBottomProgressBar = byName("bottom_progressbar");
        mLoadingProgressBar = byName("loading");
        mCurrentTimeTextView = byName("current");
        mTotalTimeTextView = byName("total");
        mProgressBar = byName("progress");
        View surface = byName("surface_container");
        if (surface != null) {
            mRenderProxy = new GSYRenderView(surface);
            surface.setOnTouchListener(this);
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickUiToggle(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                touchLongPress(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T byName(String idName) {
        // A control missing from the layout gives null here, and each use checks for it; the
        // library instead binds its controls by its own fixed ids.
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (mTitleTextView != null) mTitleTextView.setText(title);
        return super.setUp(url, cacheWithPlay, title);
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setEnlargeImageRes(int res) {
        if (mFullscreenButton != null) mFullscreenButton.setImageResource(res);
    }

    /**
     * The shrink image is dropped here, whereas the library keeps it for the fullscreen button
     * while in full screen.
     */
    public void setShrinkImageRes(int res) {
    }

    /**
     * The flag is ignored and onProgressChanged does nothing, whereas the library shows the
     * dragged time on the seek bar when this is set.
     */
    public void setShowDragProgressTextOnSeekBar(boolean show) {
    }

    @Override
    protected void resolveUIState(int state) {
        mHandler.removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                mHandler.post(progressTask);
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                mHandler.post(progressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                break;
        }
    }

    private void show(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** The top bar shows; the start button shows with its state's image unless the spinner does. */
    private void showControls(int bottom, boolean loading) {
        show(mTopContainer, VISIBLE);
        show(mBottomContainer, bottom);
        show(mStartButton, loading ? INVISIBLE : VISIBLE);
        show(mLoadingProgressBar, loading ? VISIBLE : INVISIBLE);
        if (!loading) updateStartImage();
    }

    protected void changeUiToNormal() {
        showControls(INVISIBLE, false);
    }

    protected void changeUiToPreparingShow() {
        showControls(VISIBLE, true);
    }

    protected void changeUiToPlayingShow() {
        showControls(VISIBLE, false);
    }

    protected void changeUiToPauseShow() {
        showControls(VISIBLE, false);
    }

    protected void changeUiToPlayingBufferingShow() {
        showControls(VISIBLE, true);
    }

    protected void changeUiToCompleteShow() {
        showControls(VISIBLE, false);
    }

    protected void changeUiToError() {
        showControls(VISIBLE, false);
    }

    protected void hideAllWidget() {
        show(mTopContainer, INVISIBLE);
        show(mBottomContainer, INVISIBLE);
        show(mStartButton, INVISIBLE);
    }

    /** The start button's picture belongs to the layout; a subclass picks it per state. */
    protected void updateStartImage() {
    }

    protected void onClickUiToggle(MotionEvent e) {
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            cancelDismissControlViewTimer();
            hideAllWidget();
        } else {
            resolveUIState(mCurrentState);
        }
    }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        mHandler.postDelayed(dismissControlTask, DISMISS_CONTROL_TIME);
    }

    protected void cancelDismissControlViewTimer() {
        mHandler.removeCallbacks(dismissControlTask);
    }

    protected void clickStartIcon() {
        if (isInPlayingState()) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            onVideoResume();
        } else {
            startPlayLogic();
        }
    }

    protected void touchLongPress(MotionEvent e) {
    }

    protected void touchSurfaceUp() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mIsTouchWiget) return false;
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) touchSurfaceUp();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getDuration() > 0) seekTo(getDuration() * seekBar.getProgress() / 100);
        startDismissControlViewTimer();
    }

    protected void setTextAndProgress(int secProgress) {
        setTextAndProgress(secProgress, false);
    }

    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        long position = getCurrentPositionWhenPlaying();
        long duration = getDuration();
        long progress = duration > 0 ? position * 100 / duration : 0;
        setProgressAndTime(progress, secProgress, position, duration, forceChange);
    }

    protected void setProgressAndTime(long progress, long secProgress, long currentTime, long totalTime, boolean forceChange) {
        if (mProgressBar != null && (progress != 0 || forceChange)) mProgressBar.setProgress((int) progress);
        if (mProgressBar != null && secProgress > 0) mProgressBar.setSecondaryProgress((int) secProgress);
        if (mTotalTimeTextView != null && totalTime > 0) mTotalTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        if (mCurrentTimeTextView != null && currentTime > 0) mCurrentTimeTextView.setText(CommonUtil.stringForTime(currentTime));
    }

    protected void resetProgressAndTime() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(0);
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(CommonUtil.stringForTime(0));
    }

    protected void loopSetProgressAndTime() {
        resetProgressAndTime();
    }

    @Override
    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) loopSetProgressAndTime();
        super.onVideoResume();
    }

    /** The library's seek dialog; the stand-in has no seek gesture that shows it. */
    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
    }
}
