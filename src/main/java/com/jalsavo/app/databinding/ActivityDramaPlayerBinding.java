/*
 * Binds the drama player screen, a FrameLayout root with twenty-two required descendants,
 * including a media3 PlayerView, a SeekBar, a ProgressBar, top and bottom bars, and several time
 * and speed labels. inflate builds the tree from LayoutIds.activityDramaPlayer and hands the root
 * to bind. bind resolves the children one at a time in declaration order and stops at the first
 * absent one. Only when all twenty-two are found does bind call the private constructor, which
 * stores them in public final fields read by whatever drives playback UI. Any absence raises a
 * NullPointerException naming that resource, so no partially bound player screen is ever returned.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ActivityDramaPlayerBinding implements ViewBinding {
  /**
   * Typed FrameLayout here and in getRoot, unlike the LinearLayout roots of the other screens, so
   * bind casts the root to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up through ViewIds.playerBottomBar rather than ViewIds.bottomBar, so the layout must
   * use that id for this bar.
   */
  @NonNull
  public final LinearLayout bottomBar;

  /**
   * Resolved from ViewIds.playerBtnBack and typed ImageButton. The layout element must be an
   * ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnClearScreen;

  /**
   * Typed LinearLayout rather than a button class, so the layout element under this id must be a
   * LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout btnEpisodePill;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final LinearLayout btnSpeedPill;

  @NonNull
  public final RelativeLayout layoutCenterControls;

  @NonNull
  public final LinearLayout layoutProgressTimeCapsule;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressBarContainer;

  /**
   * A child FrameLayout distinct from the root, found by id like every other field.
   */
  @NonNull
  public final FrameLayout progressTimeCapsuleLayer;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvCapsuleCurrent;

  @NonNull
  public final TextView tvCapsuleTotal;

  @NonNull
  public final TextView tvEpisodeInfo;

  @NonNull
  public final TextView tvEpisodeTitle;

  @NonNull
  public final TextView tvProgressTime;

  @NonNull
  public final TextView tvSpeedInfo;

  @NonNull
  public final TextView tvSpeedTip;

  /**
   * Declared as plain View, so any element type under this id is accepted.
   */
  @NonNull
  public final View vCapsuleDivider;

  /**
   * Takes the root plus twenty-two children positionally. Seven consecutive parameters are
   * TextView, tvCapsuleCurrent through tvSpeedTip, so a swapped argument would still compile but
   * would bind the wrong label.
   */
  private ActivityDramaPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnClearScreen, @NonNull LinearLayout btnEpisodePill,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout btnSpeedPill,
      @NonNull RelativeLayout layoutCenterControls,
      @NonNull LinearLayout layoutProgressTimeCapsule, @NonNull PlayerView playerView,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout progressBarContainer,
      @NonNull FrameLayout progressTimeCapsuleLayer, @NonNull SeekBar seekBar,
      @NonNull LinearLayout topBar, @NonNull TextView tvCapsuleCurrent,
      @NonNull TextView tvCapsuleTotal, @NonNull TextView tvEpisodeInfo,
      @NonNull TextView tvEpisodeTitle, @NonNull TextView tvProgressTime,
      @NonNull TextView tvSpeedInfo, @NonNull TextView tvSpeedTip, @NonNull View vCapsuleDivider) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnClearScreen = btnClearScreen;
    this.btnEpisodePill = btnEpisodePill;
    this.btnPlayPause = btnPlayPause;
    this.btnSpeedPill = btnSpeedPill;
    this.layoutCenterControls = layoutCenterControls;
    this.layoutProgressTimeCapsule = layoutProgressTimeCapsule;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.progressTimeCapsuleLayer = progressTimeCapsuleLayer;
    this.seekBar = seekBar;
    this.topBar = topBar;
    this.tvCapsuleCurrent = tvCapsuleCurrent;
    this.tvCapsuleTotal = tvCapsuleTotal;
    this.tvEpisodeInfo = tvEpisodeInfo;
    this.tvEpisodeTitle = tvEpisodeTitle;
    this.tvProgressTime = tvProgressTime;
    this.tvSpeedInfo = tvSpeedInfo;
    this.tvSpeedTip = tvSpeedTip;
    this.vCapsuleDivider = vCapsuleDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDramaPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDramaPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the FrameLayout root itself, which bind
    // needs. Attachment, when requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activityDramaPlayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDramaPlayerBinding bind(@NonNull View rootView) {
    // The first view not found leaves the block with its id still in "id".
    int id;
    // Twenty-two lookups run in field order. For example, if seekBar and topBar are both missing,
    // the block exits at seekBar and only that id is reported.
    missingId: {
      // This id and the next carry a player prefix that the field names lack. Renaming either
      // layout id means changing these constants, not the field names.
      id = ViewIds.playerBottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = ViewIds.playerBtnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnClearScreen;
      ImageButton btnClearScreen = ViewBindings.findChildViewById(rootView, id);
      if (btnClearScreen == null) {
        break missingId;
      }

      id = ViewIds.btnEpisodePill;
      LinearLayout btnEpisodePill = ViewBindings.findChildViewById(rootView, id);
      if (btnEpisodePill == null) {
        break missingId;
      }

      id = ViewIds.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = ViewIds.btnSpeedPill;
      LinearLayout btnSpeedPill = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedPill == null) {
        break missingId;
      }

      id = ViewIds.layoutCenterControls;
      RelativeLayout layoutCenterControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutCenterControls == null) {
        break missingId;
      }

      id = ViewIds.layoutProgressTimeCapsule;
      LinearLayout layoutProgressTimeCapsule = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgressTimeCapsule == null) {
        break missingId;
      }

      id = ViewIds.playerView;
      // The assignment casts to PlayerView, so an element of another class with this id throws
      // ClassCastException here instead of breaking out.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.progressBarContainer;
      LinearLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = ViewIds.progressTimeCapsuleLayer;
      FrameLayout progressTimeCapsuleLayer = ViewBindings.findChildViewById(rootView, id);
      if (progressTimeCapsuleLayer == null) {
        break missingId;
      }

      id = ViewIds.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = ViewIds.tvCapsuleCurrent;
      TextView tvCapsuleCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCapsuleCurrent == null) {
        break missingId;
      }

      id = ViewIds.tvCapsuleTotal;
      TextView tvCapsuleTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvCapsuleTotal == null) {
        break missingId;
      }

      id = ViewIds.tvEpisodeInfo;
      TextView tvEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeInfo == null) {
        break missingId;
      }

      id = ViewIds.tvEpisodeTitle;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      id = ViewIds.tvProgressTime;
      TextView tvProgressTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressTime == null) {
        break missingId;
      }

      id = ViewIds.tvSpeedInfo;
      TextView tvSpeedInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedInfo == null) {
        break missingId;
      }

      id = ViewIds.tvSpeedTip;
      TextView tvSpeedTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedTip == null) {
        break missingId;
      }

      id = ViewIds.vCapsuleDivider;
      View vCapsuleDivider = ViewBindings.findChildViewById(rootView, id);
      if (vCapsuleDivider == null) {
        break missingId;
      }

      // Runs only when every local is non-null. The cast to FrameLayout happens here, after all
      // lookups, so a root of another type fails only at this point.
      return new ActivityDramaPlayerBinding((FrameLayout) rootView, bottomBar, btnBack,
          btnClearScreen, btnEpisodePill, btnPlayPause, btnSpeedPill, layoutCenterControls,
          layoutProgressTimeCapsule, playerView, progressBar, progressBarContainer,
          progressTimeCapsuleLayer, seekBar, topBar, tvCapsuleCurrent, tvCapsuleTotal,
          tvEpisodeInfo, tvEpisodeTitle, tvProgressTime, tvSpeedInfo, tvSpeedTip, vCapsuleDivider);
    }
    // getResourceName maps the saved id to its package:id/name string. Because the first two ids
    // are prefixed, a missing bottom bar is reported under the playerBottomBar entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
