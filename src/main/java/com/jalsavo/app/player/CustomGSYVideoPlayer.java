/*
 * A video player view built on StandardGSYVideoPlayer that sends back, fullscreen, play-state,
 * long-press, control-visibility and video-size events to a single PlayerUiCallback. After each
 * UI-state change in the base class it reapplies its own layout: the top bar and bottom progress
 * bar stay hidden, and the start and fullscreen buttons show only outside fullscreen. While the
 * seek bar is dragged, and for 350 ms after release, every progress and time refresh from the base
 * class is dropped. During that time the current-time text is computed from the drag percent and a
 * duration taken, in order, from an injected value, the player, the total-time text or the last
 * cached value. It also records whether losing audio focus paused playback, so that regaining
 * focus can resume it, and can push buffer settings into the media player when the Exo kernel is
 * active.
 */
package com.jalsavo.app.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;

import com.jalsavo.app.DrawableResources;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 自定义播放器（继承 StandardGSYVideoPlayer），主要功能：
 * 1) 配置 ExoPlayer 缓冲参数（见 applyBufferConfig）；
 * 2) 统一管理全屏 / 非全屏下的控件显示/隐藏逻辑（updateFullscreenLayout）；
 * 3) 拖动进度期间及结束后短时间内锁定进度与时间文本的刷新；
 * 4) 音频焦点、长按、触摸行为等扩展回调。
 */
public class CustomGSYVideoPlayer extends StandardGSYVideoPlayer {
    // 全屏状态
    private boolean currentFullScreen = false;
    // UI 回调
    private PlayerUiCallback uiCallback;
    // 播放中长按是否已触发（松手时通知结束）
    private boolean wasPlayingBeforeLongPress = false;
    // 是否在音频焦点重新获得后自动恢复
    private boolean autoResumeAfterFocusGain = true;
    // 是否由于音频焦点丢失暂停需要恢复
    private boolean pausedByFocusLoss = false;

    // ExoPlayer 缓冲配置，供 applyBufferConfig 使用
    private int minBufferMs = 15_000; // 最小缓冲时长（ms）
    private int maxBufferMs = 50_000; // 最大缓冲时长（ms）

    /**
     * No range check is done here; the values are only read by applyBufferConfig, so they take
     * effect only if that method runs afterwards.
     */
    public void setBufferDurations(int minMs, int maxMs) {
        this.minBufferMs = minMs;
        this.maxBufferMs = maxMs;
    }


    // 记录 Surface 是否有效
    private volatile boolean surfaceValid = false;

    // 拖动 & 进度锁定
    private boolean isProgressDrag = false; // 是否正在拖动进度
    // 上一次拖动的目标位置
    private long lastSeekPosition = -1;
    // 最近一次得到的有效时长
    private long cachedDurationMs = 0L;
    /**
     * 当前视频持续时长
     */
    private long videoDurationMs = 0L;

    /**
     * 进度锁定结束时间戳，避免刚拖动完，立即被 setProgressAndTime 覆盖掉
     *
     * 在用户结束拖动后，短时间内屏蔽播放器主动回传进度，防止拖动位置被“拉回”跳动。
     * 在拖动结束后锁定 350ms。
     */
    private long progressLockUntilMs = 0L;

    /**
     * 快进对话框上一次刷新的时间，用于节流（80ms）
     */
    private long lastProgressDialogTimeMs = 0L;

    /**
     * 上一次显示的快进位置
     */
    private long lastProgressDialogPosMs = Long.MIN_VALUE;

    /**
     * Every call site checks uiCallback for null first, so events are simply dropped while no
     * callback is set.
     */
    public interface PlayerUiCallback {
        void onBackClicked();

        void onFullscreenClicked();

        void onPlayingChanged(boolean playing);

        void onLongPressStart();

        void onLongPressEnd();

        void onBottomVisibilityChanged(boolean visible);

        void onVideoLayoutChanged();
    }

    public CustomGSYVideoPlayer(Context context) {
        super(context);
    }

    public CustomGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.playerLayout;
    }

    /**
     * These overrides tell the base class which layout and which view IDs make up the
     * seek-progress dialog shown during gesture seeking.
     */
    @Override
    protected int getProgressDialogAllDurationTextId() {
        return ViewIds.progressDialogAllDurationText;
    }

    @Override
    protected int getProgressDialogCurrentDurationTextId() {
        return ViewIds.progressDialogCurrentDurationText;
    }

    @Override
    protected int getProgressDialogImageId() {
        return ViewIds.progressDialogImage;
    }

    @Override
    protected int getProgressDialogLayoutId() {
        return LayoutIds.progressDialogLayout;
    }

    @Override
    protected int getProgressDialogProgressId() {
        return ViewIds.progressDialogProgress;
    }

    // ==================== 覆写控件更新流程（统一控制 UI） ====================

    @Override
    protected void touchLongPress(MotionEvent e) {
        super.touchLongPress(e);
        // The flag is set only if the long press begins while playing or buffering during
        // playback; onTouch then sends exactly one onLongPressEnd when the finger lifts or the
        // gesture is cancelled.
        int state = getCurrentState();
        if (state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START) {
            wasPlayingBeforeLongPress = true;
            if (uiCallback != null) {
                uiCallback.onLongPressStart();
            }
        }
    }

    @Override
    protected void touchSurfaceUp() {
        super.touchSurfaceUp();
    }

    @Override
    protected void clickStartIcon() {
        super.clickStartIcon();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Cancelling the auto-hide timer on down keeps the controls up while the finger is on the
        // view, and up or cancel restarts it. The event is always passed to super afterwards,
        // whatever the action.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelDismissControlViewTimer();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startDismissControlViewTimer();
            if (wasPlayingBeforeLongPress) {
                wasPlayingBeforeLongPress = false;
                if (uiCallback != null) {
                    uiCallback.onLongPressEnd();
                }
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * 同步开始按钮图标，并通知外部
     */
    @Override
    protected void updateStartImage() {
        // Super runs first and the icon is then overwritten. Buffering during playback counts as
        // playing, so the pause icon stays during stalls. The callback fires on every call, even
        // when the playing value has not changed.
        super.updateStartImage();
        int state = getCurrentState();
        boolean playing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START;
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            imageView.setImageResource(
                    playing ? DrawableResources.pauseIcon : DrawableResources.playIcon);
        }
        if (uiCallback != null) {
            uiCallback.onPlayingChanged(playing);
        }
    }

    // ==================== 初始化与基础：init / 回调桥接 ====================


    /**
     * 初始化外观与参数，绑定按钮事件
     */
    @Override
    protected void init(Context context) {
        // Super must set up the views before the listeners below are attached. The listeners
        // replace any earlier click handling, so back and fullscreen clicks reach only uiCallback
        // and do nothing while it is unset.
        super.init(context);
        // 失去音频焦点时不释放播放器
        setReleaseWhenLossAudio(false);

        // 放大/缩小使用同一个全屏图标
        setEnlargeImageRes(DrawableResources.fullscreenIcon);
        // Both states use the same drawable, so the fullscreen icon does not change between modes.
        setShrinkImageRes(DrawableResources.fullscreenIcon);

        if (getBackButton() != null) {
            getBackButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uiCallback != null) {
                        uiCallback.onBackClicked();
                    }
                }
            });
        }
        if (getFullscreenButton() != null) {
            getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uiCallback != null) {
                        uiCallback.onFullscreenClicked();
                    }
                }
            });
        }
        // 拖动时不在 SeekBar 上显示进度文本，当前时间由 updateCurrentTimeText 控制
        setShowDragProgressTextOnSeekBar(false);
    }

    public void setTitleText(String text) {
        if (getTitleTextView() != null) {
            getTitleTextView().setText(text);
        }
    }

    public void setFullscreenMode(boolean full) {
        currentFullScreen = full;
        updateFullscreenLayout();
    }

    public void setFullscreenIcon(boolean full) {
        if (getFullscreenButton() != null) {
            // The drawable is the same for both values of the argument.
            getFullscreenButton().setImageResource(DrawableResources.fullscreenIcon);
        }
    }

    public void hideAllControls() {
        // This goes through the overridden hideAllWidget, so the bottom progress bar is also kept
        // hidden and the callback learns the new visibility.
        hideAllWidget();
    }

    /**
     * 暴露“稳定”的完整时长（毫秒）：
     * 依次取 videoDurationMs（外部设置）→ getDuration() → 总时长文本解析（mm:ss 或 hh:mm:ss）→ 上次缓存的时长。
     */
    public long getReliableDurationMs() {
        // Example: with no injected duration, getDuration() returning 0 and a total-time text of
        // "02:30", the result is 150000 ms, and that value is cached for later calls that find no
        // source.
        return resolveDurationMs();
    }

    public void refreshUiState() {
        // Re-running the base state-to-UI mapping and then the fullscreen layout brings the
        // controls in line with the current state and currentFullScreen.
        int state = getCurrentState();
        resolveUIState(state);
        updateFullscreenLayout();
    }

    // ==================== 缓冲配置 ====================


    /**
     * ExoPlayer 缓冲配置
     * 仅对 IjkExo2MediaPlayer（GSY 的 Exo 内核）有效；其他内核只打日志。
     */
    public void applyBufferConfig() {
        try {
            // Any exception along this getter chain, for instance when called before a player
            // exists, is swallowed, so a call at the wrong time changes nothing.
            IMediaPlayer mediaPlayer = getGSYVideoManager().getPlayer().getMediaPlayer();
            if (mediaPlayer instanceof IjkExo2MediaPlayer) {
                IjkExo2MediaPlayer ijk = (IjkExo2MediaPlayer) mediaPlayer;
                // The arguments are minimum buffer, maximum buffer, the buffer needed to start
                // playback (2500 ms) and the buffer needed after a rebuffer (5000 ms); only the
                // first two are configurable.
                ijk.setLoadControl(new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(minBufferMs, maxBufferMs, 2500, 5000)
                        .build());
                DefaultRenderersFactory factory = new DefaultRenderersFactory(getContext());
                factory.setEnableDecoderFallback(true);// 解码器初始化失败时允许回退
                ijk.setRendererFactory(factory);
            } else {
                Log.w("CustomGSYPlayer", "applyBufferConfig: 非Exo2内核, 缓冲配置未生效");
            }
        } catch (Exception ignored) {
        }
    }

    // ==================== 全屏布局 ====================

    /**
     * 全屏/非全屏布局差异：
     * 顶栏与底部进度条始终隐藏。
     * 非全屏：显示全屏按钮与中心开始按钮；底部容器 bottomMargin 为 0。
     * 全屏：隐藏全屏按钮与中心开始按钮；底部容器加 44dp 的 bottomMargin。
     */
    private void updateFullscreenLayout() {
        // The method can be called repeatedly with the same result, and it runs after every
        // changeUiTo* override because the base state changes may show these views again.
        if (mTopContainer != null) {
            mTopContainer.setVisibility(View.GONE);// 顶栏始终隐藏
        }
        // 始终隐藏底部进度条，全屏与非全屏均不显示
        if (mBottomProgressBar != null) {
            mBottomProgressBar.clearAnimation();
            mBottomProgressBar.setVisibility(GONE);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(DrawableResources.fullscreenIcon);
            mFullscreenButton.setVisibility(currentFullScreen ? GONE : VISIBLE);
        }
        if (mStartButton != null) {
            mStartButton.setVisibility(currentFullScreen ? GONE : VISIBLE);
        }
        if (mBottomContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBottomContainer
                    .getLayoutParams();
            if (params != null) {
                // Example: 44 dp at density 3.0 gives 132 px, and at density 2.625 it gives 115.5,
                // which the cast truncates to 115.
                int extraMargin = currentFullScreen ? (int) (44 * getResources().getDisplayMetrics().density) : 0;
                params.bottomMargin = extraMargin;
                mBottomContainer.setLayoutParams(params);
            }
        }
    }

    // ==================== UI 可见性统一控制 ====================

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        if (mBottomProgressBar != null) {
            mBottomProgressBar.clearAnimation();
            mBottomProgressBar.setVisibility(GONE);
        }
        // 延迟再隐藏一次，覆盖之后重新显示底部进度条的情况
        if (mBottomProgressBar != null) {
            // The delayed runnable reads mBottomProgressBar when it runs, 400 ms later, and hides
            // the bar again in case something showed it in the meantime.
            mBottomProgressBar.postDelayed(this::hideBottomProgressBar, 400);
        }
        notifyControlsVisibility();
    }

    private void hideBottomProgressBar() {
        mBottomProgressBar.clearAnimation();
        mBottomProgressBar.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // The bottom container and start button are forced visible here, but
        // updateFullscreenLayout below hides the start button again in fullscreen.
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(View.VISIBLE);
        }
        if (mStartButton != null) {
            mStartButton.setVisibility(View.VISIBLE);
        }
        updateStartImage();
        updateFullscreenLayout();
        notifyControlsVisibility();
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        updateFullscreenLayout();
        notifyControlsVisibility();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        updateFullscreenLayout();
        notifyControlsVisibility();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        // The loading spinner is suppressed and the start button stays visible; updateStartImage
        // treats buffering as playing, so that button shows the pause icon.
        if (mStartButton != null) {
            mStartButton.setVisibility(View.VISIBLE);
        }
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(View.VISIBLE);
        }
        updateStartImage();
        updateFullscreenLayout();
        notifyControlsVisibility();
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        updateFullscreenLayout();
        notifyControlsVisibility();
    }

    @Override
    protected void hideAllWidget() {
        // The bar is hidden both before and after super, so it ends hidden whatever super does to
        // it.
        if (mBottomProgressBar != null) {
            mBottomProgressBar.clearAnimation();
            mBottomProgressBar.setVisibility(GONE);
        }
        super.hideAllWidget();
        if (mBottomProgressBar != null) {
            mBottomProgressBar.clearAnimation();
            mBottomProgressBar.setVisibility(GONE);
        }
        notifyControlsVisibility();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        updateFullscreenLayout();
        notifyControlsVisibility();
    }

    // ==================== 音频焦点（自动暂停/恢复） ====================

    public void setAutoResumeAfterFocusLoss(boolean auto) {
        this.autoResumeAfterFocusGain = auto;
    }

    @Override
    public void onAudioFocusLoss() {
        // The playing state is read before super pauses, so the flag records whether this loss
        // interrupted playback.
        pausedByFocusLoss = isInPlayingState();
        super.onAudioFocusLoss();
    }

    @Override
    public void onAudioFocusLossTransient() {
        // Transient losses record the same flag, so both kinds of focus loss can lead to an
        // automatic resume.
        pausedByFocusLoss = isInPlayingState();
        super.onAudioFocusLossTransient();
    }

    @Override
    public void onAudioFocusGain() {
        super.onAudioFocusGain();
        // Playback resumes only if auto-resume is on, the loss really paused playback and the
        // state is still pause, so a user who already resumed is not resumed twice. With
        // auto-resume off the flag stays set.
        if (autoResumeAfterFocusGain && pausedByFocusLoss) {
            pausedByFocusLoss = false;
            if (getCurrentState() == CURRENT_STATE_PAUSE) {
                onVideoResume();
            }
        }
    }

    // ==================== 回调/扩展事件 ====================

    @Override
    protected void onClickUiToggle(MotionEvent e) {
        super.onClickUiToggle(e);
        notifyControlsVisibility();
    }

    private void notifyControlsVisibility() {
        if (uiCallback != null) {
            // This reports the bottom container's current visibility after the base class has
            // changed it, and it is sent on every UI change, even when the value is the same.
            boolean visible = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
            uiCallback.onBottomVisibilityChanged(visible);
        }
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        if (uiCallback != null) {
            uiCallback.onVideoLayoutChanged();
        }
    }

    /**
     * 拖动进度期间及结束后的短时间内，屏蔽父类对进度与时间文本的刷新。
     */
    @Override
    protected void resetProgressAndTime() {
        // This is one of the base refresh paths that are blocked while isProgressLocked holds, so
        // a drag or a just-released drag is not overwritten.
        if (isProgressLocked()) {
            return;
        }
        super.resetProgressAndTime();
    }

    // ==================== 时间/进度：加锁避免抖动与混乱 ====================

    @Override
    protected void setProgressAndTime(long progress, long secProgress, long currentPosition, long duration, boolean forceChange) {
        if (isProgressLocked()) {
            return;
        }
        super.setProgressAndTime(progress, secProgress, currentPosition, duration, forceChange);
    }

    @Override
    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        // Throttled calls return before updating lastProgressDialogPosMs, so the 1 s distance is
        // measured from the last position actually shown. Example: after showing 10000 ms at
        // uptime 1000, a call at 1050 is dropped, one at 1100 with 10500 ms is dropped, and one
        // with 11200 ms is shown.
        if (mProgressDialog != null) {
            long now = SystemClock.uptimeMillis();
            // 节流：>=80ms 才刷新
            if (now - lastProgressDialogTimeMs < 80) {
                return;
            }
            // 位置变化不足 1 秒则不刷新
            if (Math.abs(seekTimePosition - lastProgressDialogPosMs) < 1000) {
                return;
            }
            lastProgressDialogTimeMs = now;
        } else {
            // With no dialog yet, both throttle fields are reset and super always runs, so the
            // first dialog appears without delay.
            lastProgressDialogTimeMs = 0;
            lastProgressDialogPosMs = Long.MIN_VALUE;
        }
        lastProgressDialogPosMs = seekTimePosition;
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    protected void setTextAndProgress(int secProgress) {
        if (isProgressLocked()) {
            return;
        }
        super.setTextAndProgress(secProgress);
    }

    @Override
    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        if (isProgressLocked()) {
            return;
        }
        super.setTextAndProgress(secProgress, forceChange);
    }

    @Override
    protected void loopSetProgressAndTime() {
        // The periodic progress loop is skipped as well; while locked, the base refresh paths here
        // and in setTextAndProgress and setProgressAndTime all return early.
        if (isProgressLocked()) {
            return;
        }
        super.loopSetProgressAndTime();
    }


    /**
     * 锁定机制isProgressLocked():
     * isProgressDrag 为真、或当前时间小于 progressLockUntilMs 就认为锁定。
     */
    private boolean isProgressLocked() {
        // Example: a release at uptime 10000 locks until 10350, so a refresh at 10200 is dropped
        // and one at 10350 goes through. A value of 0 means no time lock has been set yet.
        if (isProgressDrag) {
            return true;
        }
        return progressLockUntilMs > 0 && SystemClock.uptimeMillis() < progressLockUntilMs;
    }

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Super is not called, so the base handling of progress changes is replaced entirely.
        // While dragging, the bar's value is treated as a percent, and showTimeAtPercent clamps it
        // to 0–100.
        if (isProgressDrag) {
            int finalProgress = seekBar != null ? seekBar.getProgress() : progress;
            showTimeAtPercent(finalProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // The flag is set after super, and from then on every refresh path is blocked until the
        // drag ends.
        isProgressDrag = true;
        showTimeAtPercent(seekBar != null ? seekBar.getProgress() : 0);
    }

    // 结束拖动：按最终百分比再推算一次时间文本，并短暂锁定进度
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is read before super runs, so the time text shows the position where the
        // user let go.
        int progress = seekBar != null ? seekBar.getProgress() : 0;
        super.onStopTrackingTouch(seekBar);
        showTimeAtPercent(progress);
        // The 350 ms lock is armed before isProgressDrag is cleared, so at no point is progress
        // left unguarded.
        progressLockUntilMs = SystemClock.uptimeMillis() + 350;// 结束拖动后短暂锁定进度，防止被覆盖
        isProgressDrag = false;
        lastSeekPosition = -1;
    }

    //拿到可靠时长（优先 videoDurationMs 外部注入 → 播放器 getDuration → 时长文本 → 已缓存）
    private long resolveDurationMs() {
        // 外部优先指定
        if (videoDurationMs > 0) {
            // Each successful source also refreshes cachedDurationMs, so a later 0 from the player
            // falls back to the last good value. The result is 0 only if no source has ever
            // produced a positive duration.
            cachedDurationMs = videoDurationMs;
            return videoDurationMs;
        }
        long duration = 0;
        try {
            // Any throwable from getDuration is ignored, and the method moves on to the next
            // source.
            duration = getDuration();
        } catch (Throwable ignored) {
        }
        if (duration > 0) {
            cachedDurationMs = duration;
            return duration;
        }
        long parsed = parseTotalTimeMs();
        if (parsed > 0) {
            cachedDurationMs = parsed;
            return parsed;
        }
        return cachedDurationMs;
    }

    // 支持 mm:ss / hh:mm:ss 解析
    private long parseTotalTimeMs() {
        // Examples: "03:25" gives 205000 ms and "1:02:03" gives 3723000 ms. Empty text, "00:00",
        // other colon counts or non-numeric parts give 0.
        if (mTotalTimeTextView == null) {
            return 0L;
        }
        CharSequence ch = mTotalTimeTextView.getText();
        if (ch == null) {
            return 0L;
        }
        String text = ch.toString().trim();
        if (text.isEmpty() || "00:00".equals(text)) {
            return 0L;
        }
        try {
            String[] parts = text.split(":");
            if (parts.length == 2) {
                long minutes = Long.parseLong(parts[0]);
                long seconds = Long.parseLong(parts[1]);
                return (minutes * 60 + seconds) * 1000;
            } else if (parts.length == 3) {
                long hours = Long.parseLong(parts[0]);
                long minutes = Long.parseLong(parts[1]);
                long seconds = Long.parseLong(parts[2]);
                return (hours * 3600 + minutes * 60 + seconds) * 1000;
            }
        } catch (NumberFormatException ignored) {
        }
        return 0L;
    }

    // 按百分比推算拖动目标位置，并更新当前时间文本
    private void showTimeAtPercent(int progressPercent) {
        // Example: a duration of 200000 ms at 37 percent gives 74000 ms. The multiplication
        // happens before the division, so the percent keeps its full precision. With no known
        // duration the text is left as it is.
        long duration = resolveDurationMs();
        if (duration <= 0) {
            return;
        }
        int clamped = Math.max(0, Math.min(progressPercent, 100));
        long target = duration * clamped / 100;
        lastSeekPosition = target;
        // 不调 seekTo()：仅更新 UI 文本
        updateCurrentTimeText(target);
    }

    /**
     * 统一更新“当前时间”文本，避免频繁 set，与旧文本相同就不更新。
     *
     * @param progressMs 毫秒
     */
    private void updateCurrentTimeText(long progressMs) {
        if (mCurrentTimeTextView == null) {
            return;
        }
        // The time is formatted with the library's stringForTime, and the view is set only when
        // the text differs from what is already shown.
        String text = CommonUtil.stringForTime(progressMs);
        CharSequence existing = mCurrentTimeTextView.getText();
        if (existing == null || !text.contentEquals(existing)) {
            mCurrentTimeTextView.setText(text);
        }
    }

    // ==================== Surface 创建/销毁管理 ====================

    /**
     * Surface 可用时回调，这里单独维护 surfaceValid 标志。
     */
    @Override
    public void onSurfaceAvailable(Surface surface) {
        // Only a non-null surface that reports isValid counts as valid, and the flag is updated
        // before super handles the surface.
        surfaceValid = surface != null && surface.isValid();
        super.onSurfaceAvailable(surface);
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        surfaceValid = false;
        return super.onSurfaceDestroyed(surface);
    }

    // ==================== 工具方法：播放/暂停切换 ====================
    public void toggleVideoPlayPause() {
        int state = getCurrentState();
        // Buffering counts as playing. A completed video is restarted through onVideoResume, and
        // every other state, such as normal, preparing or error, is ignored.
        switch (state) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                onVideoResume();
                break;
            default:
                break;
        }
    }

    public void setUiCallback(PlayerUiCallback callback) {
        this.uiCallback = callback;
    }

    /**
     * 外部注入“已知时长”（毫秒）。拖动与进度计算的优先来源。
     */
    public void setVideoDurationMs(long durationMs) {
        // Non-positive values are ignored, so an injected duration stays until another positive
        // one replaces it.
        if (durationMs > 0) {
            videoDurationMs = durationMs;
            cachedDurationMs = durationMs;
        }
    }

    /**
     * 克隆参数时（如列表→全屏切换），把旧实例的时长同步到新实例，并重置拖动状态。
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        // Exceptions while copying are logged and not rethrown, so the switch to the new instance
        // goes ahead even if the duration is not copied.
        super.cloneParams(from, to);
        try {
            if (from instanceof CustomGSYVideoPlayer) {
                copyDragStateFrom((CustomGSYVideoPlayer) from);
            }
        } catch (Throwable t) {
            Log.w("CustomGSYPlayer", "cloneParams 同步拖动状态失败", t);
        }
    }

    private void copyDragStateFrom(CustomGSYVideoPlayer src) {
        if (src == null) {
            return;
        }
        // The injected duration is preferred over the cached one. progressLockUntilMs is not
        // copied, so the target starts with the drag cleared and only the lock already stored on
        // it.
        long duration = src.videoDurationMs > 0 ? src.videoDurationMs : src.cachedDurationMs;
        if (duration > 0) {
            this.videoDurationMs = duration;
            this.cachedDurationMs = duration;
        }
        this.isProgressDrag = false;
        this.lastSeekPosition = -1;
    }
}
