/*
 * Binds the episode grid cell layout: a FrameLayout root holding a mark TextView and a number
 * TextView. inflate builds the tree, optionally adds it to a parent, and passes it to bind. bind
 * finds the two children by id, mark first and then number, and throws with the missing view's
 * resource name if either is absent, so a binding only exists when both were found.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemEpisodeGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvEpisodeMark;

  @NonNull
  public final TextView tvEpisodeNum;

  private ItemEpisodeGridBinding(@NonNull FrameLayout rootView, @NonNull TextView tvEpisodeMark,
      @NonNull TextView tvEpisodeNum) {
    this.rootView = rootView;
    this.tvEpisodeMark = tvEpisodeMark;
    this.tvEpisodeNum = tvEpisodeNum;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout parameters; attachment is done separately below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.item_episode_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeGridBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search so that a break leaves it pointing at the missing view. If
    // tv_episode_mark exists but tv_episode_num does not, the message names tv_episode_num.
    missingId: {
      id = ViewIds.tv_episode_mark;
      TextView tvEpisodeMark = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeMark == null) {
        break missingId;
      }

      id = ViewIds.tv_episode_num;
      TextView tvEpisodeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNum == null) {
        break missingId;
      }

      // Both children were found; the cast throws ClassCastException if the root is not a
      // FrameLayout.
      return new ItemEpisodeGridBinding((FrameLayout) rootView, tvEpisodeMark, tvEpisodeNum);
    }
    // Resolves the id to its resource name for the exception message, throwing
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
