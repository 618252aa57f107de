/*
 * Gives typed access to the activity_splash layout: a FrameLayout root holding three required
 * child views. inflate creates the tree and passes it to bind, which checks each child and builds
 * the instance, or throws when one is absent.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ActivitySplashBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so the layout's top element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSplash;

  @NonNull
  public final LinearLayout layoutDefault;

  @NonNull
  public final TextView tvSkip;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSplash,
      @NonNull LinearLayout layoutDefault, @NonNull TextView tvSkip) {
    this.rootView = rootView;
    this.ivSplash = ivSplash;
    this.layoutDefault = layoutDefault;
    this.tvSkip = tvSkip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attaching follows separately and needs
    // a non-null parent if requested.
    View root = inflater.inflate(LayoutIds.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the three ids in order: iv_splash, then layout_default, then tv_skip. The first null
   * ends the labeled block, so if layout_default and tv_skip were both absent, only layout_default
   * would be named.
   */
  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      id = ViewIds.iv_splash;
      ImageView ivSplash = ViewBindings.findChildViewById(rootView, id);
      if (ivSplash == null) {
        break missingId;
      }

      id = ViewIds.layout_default;
      LinearLayout layoutDefault = ViewBindings.findChildViewById(rootView, id);
      if (layoutDefault == null) {
        break missingId;
      }

      id = ViewIds.tv_skip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      // A top view of another type throws ClassCastException here, after all three children were
      // found.
      return new ActivitySplashBinding((FrameLayout) rootView, ivSplash, layoutDefault, tvSkip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
