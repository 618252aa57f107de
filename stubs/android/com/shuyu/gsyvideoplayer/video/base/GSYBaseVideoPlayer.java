package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for GSYVideoPlayer's base player (the library can't be had): whether touch gestures
 * work in the normal and the fullscreen player, and copying a player's set-up to another.
 */
public abstract class GSYBaseVideoPlayer extends GSYVideoView {
    protected boolean mIsTouchWiget = true;
    protected boolean mIsTouchWigetFull = true;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        mIsTouchWigetFull = isTouchWigetFull;
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mMapHeadData = from.mMapHeadData;
        to.mOverrideExtension = from.mOverrideExtension;
        to.mSpeed = from.mSpeed;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mGSYStateUiListener = from.mGSYStateUiListener;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mIsTouchWigetFull = from.mIsTouchWigetFull;
    }
}
