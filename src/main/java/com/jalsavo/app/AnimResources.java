package com.jalsavo.app;

/**
 * Animation ids read by the player (values from R).
 */
public abstract class AnimResources {
    public static int loading = R.anim.rotate_loading;
    public static int loadingRotate = R.anim.rotate_loading;
}
