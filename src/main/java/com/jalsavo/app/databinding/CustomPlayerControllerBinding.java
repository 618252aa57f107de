/*
 * Binds the custom_player_controller layout: a FrameLayout root with sixteen required child views.
 * Most of their ids come from the app's ViewIds, and three come from the media3 UI library's R
 * class. Both inflate overloads build the tree and route it through bind. bind resolves every view
 * in field order, then either constructs the object or throws, naming the first missing one.
 * Instances only hold references; all behaviour of the views is left to the code that uses them.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class CustomPlayerControllerBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to FrameLayout, so the layout's top element has to be
   * that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnControllerBack;

  @NonNull
  public final TextView btnDanmakuInput;

  @NonNull
  public final ImageButton btnDanmakuSettings;

  @NonNull
  public final ImageButton btnDanmakuToggle;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnNextEpisode;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final TextView btnPlaySource;

  @NonNull
  public final TextView btnSelectEpisode;

  @NonNull
  public final TextView btnSkipIntro;

  @NonNull
  public final TextView btnSpeed;

  @NonNull
  public final LinearLayout controllerTopBar;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final TextView tvControllerTitle;

  /**
   * Private, so every instance passes through bind's null checks and all sixteen fields are
   * non-null from construction on.
   */
  private CustomPlayerControllerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnControllerBack, @NonNull TextView btnDanmakuInput,
      @NonNull ImageButton btnDanmakuSettings, @NonNull ImageButton btnDanmakuToggle,
      @NonNull ImageButton btnFullscreen, @NonNull ImageButton btnNextEpisode,
      @NonNull ImageButton btnPlayPause, @NonNull TextView btnPlaySource,
      @NonNull TextView btnSelectEpisode, @NonNull TextView btnSkipIntro,
      @NonNull TextView btnSpeed, @NonNull LinearLayout controllerTopBar,
      @NonNull TextView exoDuration, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull TextView tvControllerTitle) {
    this.rootView = rootView;
    this.btnControllerBack = btnControllerBack;
    this.btnDanmakuInput = btnDanmakuInput;
    this.btnDanmakuSettings = btnDanmakuSettings;
    this.btnDanmakuToggle = btnDanmakuToggle;
    this.btnFullscreen = btnFullscreen;
    this.btnNextEpisode = btnNextEpisode;
    this.btnPlayPause = btnPlayPause;
    this.btnPlaySource = btnPlaySource;
    this.btnSelectEpisode = btnSelectEpisode;
    this.btnSkipIntro = btnSkipIntro;
    this.btnSpeed = btnSpeed;
    this.controllerTopBar = controllerTopBar;
    this.exoDuration = exoDuration;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.tvControllerTitle = tvControllerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlayerControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlayerControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only shapes the root's layout params; the attach step is
    // done explicitly below.
    View root = inflater.inflate(LayoutIds.custom_player_controller, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the ids in the order the fields are declared, storing each one in id before the lookup.
   * A null result breaks out of the labeled block, so the exception reports only the earliest
   * absent view. If btn_speed and exo_progress were both absent, the message would name btn_speed.
   */
  @NonNull
  public static CustomPlayerControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // The block can only be left by its final return or by a break; every break leads to the throw
    // after it.
    missingId: {
      id = ViewIds.btn_controller_back;
      ImageView btnControllerBack = ViewBindings.findChildViewById(rootView, id);
      if (btnControllerBack == null) {
        break missingId;
      }

      id = ViewIds.btn_danmaku_input;
      TextView btnDanmakuInput = ViewBindings.findChildViewById(rootView, id);
      if (btnDanmakuInput == null) {
        break missingId;
      }

      id = ViewIds.btn_danmaku_settings;
      ImageButton btnDanmakuSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnDanmakuSettings == null) {
        break missingId;
      }

      id = ViewIds.btn_danmaku_toggle;
      ImageButton btnDanmakuToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnDanmakuToggle == null) {
        break missingId;
      }

      id = ViewIds.btn_fullscreen;
      ImageButton btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = ViewIds.btn_next_episode;
      ImageButton btnNextEpisode = ViewBindings.findChildViewById(rootView, id);
      if (btnNextEpisode == null) {
        break missingId;
      }

      id = ViewIds.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = ViewIds.btn_play_source;
      TextView btnPlaySource = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaySource == null) {
        break missingId;
      }

      id = ViewIds.btn_select_episode;
      TextView btnSelectEpisode = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectEpisode == null) {
        break missingId;
      }

      id = ViewIds.btn_skip_intro;
      TextView btnSkipIntro = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipIntro == null) {
        break missingId;
      }

      id = ViewIds.btn_speed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = ViewIds.controller_top_bar;
      LinearLayout controllerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (controllerTopBar == null) {
        break missingId;
      }

      // This id and the next two are read from the media3 UI library's R class, not from ViewIds,
      // so the layout must declare these views under the library's ids for the lookups to find
      // them.
      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      // The progress view must be a DefaultTimeBar; findChildViewById returns it under that type
      // with no check, so a view of another class under this id fails with ClassCastException when
      // assigned.
      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = ViewIds.tv_controller_title;
      TextView tvControllerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvControllerTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a FrameLayout,
      // even though all sixteen children were found.
      return new CustomPlayerControllerBinding((FrameLayout) rootView, btnControllerBack,
          btnDanmakuInput, btnDanmakuSettings, btnDanmakuToggle, btnFullscreen, btnNextEpisode,
          btnPlayPause, btnPlaySource, btnSelectEpisode, btnSkipIntro, btnSpeed, controllerTopBar,
          exoDuration, exoPosition, exoProgress, tvControllerTitle);
    }
    // Turns the failed numeric id, whether from ViewIds or the media3 R class, into its full
    // resource name; getResourceName throws Resources.NotFoundException for an id these resources
    // do not hold.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
