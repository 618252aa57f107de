package com.shuyu.gsyvideoplayer.cache;

/**
 * Stand-in for GSYVideoPlayer's cache manager type (the library can't be had): the project's
 * cache manager declares it; no member of it is called.
 */
public interface ICacheManager {
}
