/*
 * Binds the panel_skip layout: a FrameLayout root around a LinearLayout panel holding a
 * SwitchCompat, two SeekBars, two time TextViews and a done TextView. bind looks up seven children
 * by id in a fixed order and reuses the root itself as panelSkipContainer, so that field and
 * getRoot give the same FrameLayout. The first lookup that returns null ends the search, and bind
 * throws a NullPointerException naming that resource; otherwise every field is filled with a
 * non-null view. Inflating always ends in bind, so the same checks apply to fresh and existing
 * views.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class PanelSkipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout panelSkip;

  /**
   * Not looked up by id: it is the root view, identical to what getRoot returns.
   */
  @NonNull
  public final FrameLayout panelSkipContainer;

  @NonNull
  public final SeekBar seekbarIntro;

  @NonNull
  public final SeekBar seekbarOutro;

  @NonNull
  public final SwitchCompat switchSkip;

  @NonNull
  public final TextView tvSkipDone;

  @NonNull
  public final TextView tvSkipIntroTime;

  @NonNull
  public final TextView tvSkipOutroTime;

  /**
   * Private; bind is the only caller, always with panelSkipContainer equal to rootView.
   */
  private PanelSkipBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout panelSkip,
      @NonNull FrameLayout panelSkipContainer, @NonNull SeekBar seekbarIntro,
      @NonNull SeekBar seekbarOutro, @NonNull SwitchCompat switchSkip,
      @NonNull TextView tvSkipDone, @NonNull TextView tvSkipIntroTime,
      @NonNull TextView tvSkipOutroTime) {
    this.rootView = rootView;
    this.panelSkip = panelSkip;
    this.panelSkipContainer = panelSkipContainer;
    this.seekbarIntro = seekbarIntro;
    this.seekbarOutro = seekbarOutro;
    this.switchSkip = switchSkip;
    this.tvSkipDone = tvSkipDone;
    this.tvSkipIntroTime = tvSkipIntroTime;
    this.tvSkipOutroTime = tvSkipOutroTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelSkipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelSkipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching follows, so attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(LayoutIds.panel_skip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelSkipBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.panel_skip;
      // Each lookup first sets id, so when a break happens id names the view that was not found.
      LinearLayout panelSkip = ViewBindings.findChildViewById(rootView, id);
      if (panelSkip == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by lookup, so it leaves id unchanged and fails
      // only with ClassCastException if the root is not a FrameLayout.
      FrameLayout panelSkipContainer = (FrameLayout) rootView;

      id = ViewIds.seekbar_intro;
      SeekBar seekbarIntro = ViewBindings.findChildViewById(rootView, id);
      if (seekbarIntro == null) {
        break missingId;
      }

      id = ViewIds.seekbar_outro;
      SeekBar seekbarOutro = ViewBindings.findChildViewById(rootView, id);
      if (seekbarOutro == null) {
        break missingId;
      }

      id = ViewIds.switch_skip;
      // The switch comes from appcompat, so the layout must declare a SwitchCompat there; a view
      // of another type under this id fails the typed assignment.
      SwitchCompat switchSkip = ViewBindings.findChildViewById(rootView, id);
      if (switchSkip == null) {
        break missingId;
      }

      id = ViewIds.tv_skip_done;
      TextView tvSkipDone = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipDone == null) {
        break missingId;
      }

      id = ViewIds.tv_skip_intro_time;
      TextView tvSkipIntroTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipIntroTime == null) {
        break missingId;
      }

      id = ViewIds.tv_skip_outro_time;
      TextView tvSkipOutroTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipOutroTime == null) {
        break missingId;
      }

      // The root appears twice in the argument list, as rootView and as panelSkipContainer.
      return new PanelSkipBinding((FrameLayout) rootView, panelSkip, panelSkipContainer,
          seekbarIntro, seekbarOutro, switchSkip, tvSkipDone, tvSkipIntroTime, tvSkipOutroTime);
    }
    // Reached only by break. If tv_skip_intro_time is missing, the five lookups before it succeed,
    // id ends as tv_skip_intro_time, and that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
