/*
 * The setters that store an option return the builder for chaining; build() passes every stored
 * option to the player and calls setUp last, with the URL, the cache flag and the title.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's option builder (the library can't be had): collects a player's
 * set-up and hands it to the player in build(). The rotation, lock, animation, Wi-Fi tip and
 * key options belong to the library's own fullscreen window, which the stand-in has not.
 */
public class GSYVideoOptionBuilder {
    private String url;
    private String videoTitle = "";
    private boolean cacheWithPlay;
    private String overrideExtension;
    private boolean isTouchWiget = true;
    private boolean isTouchWigetFull = true;
    private boolean startAfterPrepared = true;
    private boolean releaseWhenLossAudio = true;
    private VideoAllCallBack videoAllCallBack;
    private Map<String, String> mapHeadData;
    private GSYStateUiListener gsyStateUiListener;

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setOverrideExtension(String overrideExtension) {
        this.overrideExtension = overrideExtension;
        return this;
    }

    /**
     * The argument is dropped here, as in the other setters that store nothing, whereas the
     * library's builder keeps each of these options and applies it in build().
     */
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean isTouchWigetFull) {
        this.isTouchWigetFull = isTouchWigetFull;
        return this;
    }

    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        return this;
    }

    public GSYVideoOptionBuilder setHideKey(boolean hideKey) {
        return this;
    }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
        return this;
    }

    public GSYVideoOptionBuilder setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
        return this;
    }

    public GSYVideoOptionBuilder setGSYStateUiListener(GSYStateUiListener gsyStateUiListener) {
        this.gsyStateUiListener = gsyStateUiListener;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setVideoAllCallBack(videoAllCallBack);
        player.setGSYStateUiListener(gsyStateUiListener);
        player.setMapHeadData(mapHeadData);
        player.setOverrideExtension(overrideExtension);
        player.setIsTouchWiget(isTouchWiget);
        player.setIsTouchWigetFull(isTouchWigetFull);
        player.setStartAfterPrepared(startAfterPrepared);
        player.setReleaseWhenLossAudio(releaseWhenLossAudio);
        player.setUp(url, cacheWithPlay, videoTitle);
    }
}
