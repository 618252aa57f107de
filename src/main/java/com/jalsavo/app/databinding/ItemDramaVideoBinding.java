/*
 * Wraps the root view of the drama video item layout and keeps direct references to its eleven
 * child views: a tag scroller, a tag row, cover and play images, an info row, a player view, a
 * progress bar and four text views. Callers get an instance from inflate, which builds the view
 * tree and hands it to bind, or they call bind on a tree they already have. bind looks up each
 * child by id in a fixed order and fails on the first one it can't find, so a returned binding
 * never has a null field.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemDramaVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HorizontalScrollView hsvTags;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final LinearLayout llInfo;

  @NonNull
  public final LinearLayout llTags;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvEpisodePill;

  @NonNull
  public final TextView tvSpeedTip;

  @NonNull
  public final TextView tvTitle;

  private ItemDramaVideoBinding(@NonNull FrameLayout rootView,
      @NonNull HorizontalScrollView hsvTags, @NonNull ImageView ivCover, @NonNull ImageView ivPlay,
      @NonNull LinearLayout llInfo, @NonNull LinearLayout llTags, @NonNull PlayerView playerView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvDescription,
      @NonNull TextView tvEpisodePill, @NonNull TextView tvSpeedTip, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.hsvTags = hsvTags;
    this.ivCover = ivCover;
    this.ivPlay = ivPlay;
    this.llInfo = llInfo;
    this.llTags = llTags;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.tvDescription = tvDescription;
    this.tvEpisodePill = tvEpisodePill;
    this.tvSpeedTip = tvSpeedTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDramaVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDramaVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent but never attaches to it here, so the root gets layout parameters
    // that fit parent. Attaching happens in the next step, which needs a non-null parent whenever
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds.item_drama_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDramaVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so when a view is missing, the break leaves id
    // naming that view. For example, if hsvTags is found and ivCover is not, the exception below
    // reports ivCover and the later lookups never run.
    missingId: {
      id = ViewIds.hsvTags;
      HorizontalScrollView hsvTags = ViewBindings.findChildViewById(rootView, id);
      if (hsvTags == null) {
        break missingId;
      }

      id = ViewIds.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = ViewIds.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = ViewIds.llInfo;
      LinearLayout llInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInfo == null) {
        break missingId;
      }

      id = ViewIds.llTags;
      LinearLayout llTags = ViewBindings.findChildViewById(rootView, id);
      if (llTags == null) {
        break missingId;
      }

      id = ViewIds.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = ViewIds.tvEpisodePill;
      TextView tvEpisodePill = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodePill == null) {
        break missingId;
      }

      id = ViewIds.tvSpeedTip;
      TextView tvSpeedTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedTip == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ItemDramaVideoBinding((FrameLayout) rootView, hsvTags, ivCover, ivPlay, llInfo,
          llTags, playerView, progressBar, tvDescription, tvEpisodePill, tvSpeedTip, tvTitle);
    }
    // Turns the numeric id into its full resource name for the message; an id the resources don't
    // know makes this throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
