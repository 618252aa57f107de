/*
 * A static setter that writes a display-cutout mode into the given LayoutParams, which affect a
 * window only once they are applied to it.
 */
package com.jalsavo.app.ui.activity;

import android.view.WindowManager;

public abstract class WindowLayoutParamsHelper {
  public static void setLayoutInDisplayCutoutMode(
      WindowManager.LayoutParams recipient, int layoutInDisplayCutoutMode) {
    recipient.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
  }
}
