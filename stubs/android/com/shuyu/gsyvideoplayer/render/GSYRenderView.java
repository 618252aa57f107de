package com.shuyu.gsyvideoplayer.render;

import android.view.View;

/**
 * Stand-in for GSYVideoPlayer's render view holder (the library can't be had): nothing is
 * rendered; a layout request goes to the view that would hold the picture.
 */
public class GSYRenderView {
    private final View view;

    public GSYRenderView(View view) {
        this.view = view;
    }

    public void requestLayout() {
        view.requestLayout();
    }
}
