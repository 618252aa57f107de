/*
 * Binds the simple history item layout: a LinearLayout root with a shapeable thumbnail, an episode
 * text, a progress badge text and a name text. inflate creates the tree under an optional parent
 * and passes it to bind. bind finds the four children by id in that order and throws with the
 * resource name of the first missing one, so a returned binding has all fields set.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemHistorySimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView imgThumb;

  @NonNull
  public final TextView tvEpisode;

  @NonNull
  public final TextView tvProgressBadge;

  @NonNull
  public final TextView tvVodName;

  private ItemHistorySimpleBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView imgThumb, @NonNull TextView tvEpisode,
      @NonNull TextView tvProgressBadge, @NonNull TextView tvVodName) {
    this.rootView = rootView;
    this.imgThumb = imgThumb;
    this.tvEpisode = tvEpisode;
    this.tvProgressBadge = tvProgressBadge;
    this.tvVodName = tvVodName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistorySimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistorySimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout parameters here; the separate addView needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.item_history_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistorySimpleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a break reports the exact missing view. For
    // example, if img_thumb and tv_episode exist but tv_progress_badge does not, that id is named
    // and tv_vod_name is never searched.
    missingId: {
      id = ViewIds.img_thumb;
      // Assigned as ShapeableImageView, so an img_thumb view of another type throws
      // ClassCastException rather than counting as missing.
      ShapeableImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = ViewIds.tv_episode;
      TextView tvEpisode = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisode == null) {
        break missingId;
      }

      id = ViewIds.tv_progress_badge;
      TextView tvProgressBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressBadge == null) {
        break missingId;
      }

      id = ViewIds.tv_vod_name;
      TextView tvVodName = ViewBindings.findChildViewById(rootView, id);
      if (tvVodName == null) {
        break missingId;
      }

      // All four children were found; casting the root throws ClassCastException if it is not a
      // LinearLayout.
      return new ItemHistorySimpleBinding((LinearLayout) rootView, imgThumb, tvEpisode,
          tvProgressBadge, tvVodName);
    }
    // Converts the id to its resource name for the exception text, throwing
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
