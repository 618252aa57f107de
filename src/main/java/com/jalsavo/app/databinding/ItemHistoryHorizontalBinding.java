/*
 * Binds the horizontal history item layout: a LinearLayout root with a delete image, a shapeable
 * thumbnail, a progress bar and three text views for duration, episode and title. inflate builds
 * the tree under an optional parent and passes it to bind. bind looks up the six children by id in
 * a fixed order and stops at the first missing one, throwing with its resource name, so every
 * public field of a returned binding is non-null.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemHistoryHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ShapeableImageView imgThumb;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDurationInfo;

  @NonNull
  public final TextView tvEpisodeInfo;

  @NonNull
  public final TextView tvTitle;

  private ItemHistoryHorizontalBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnDelete,
      @NonNull ShapeableImageView imgThumb, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDurationInfo, @NonNull TextView tvEpisodeInfo,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.imgThumb = imgThumb;
    this.progressBar = progressBar;
    this.tvDurationInfo = tvDurationInfo;
    this.tvEpisodeInfo = tvEpisodeInfo;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the root gets layout parameters matching parent; addView
    // below runs only for a true attachToParent and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.item_history_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so that a break leaves it naming the missing view. If
    // btn_delete and img_thumb are found but progress_bar is not, the message names progress_bar
    // and the three text lookups are skipped.
    missingId: {
      id = ViewIds.btn_delete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ViewIds.img_thumb;
      // The lookup's result is assigned as ShapeableImageView, so a view with this id of another
      // type throws ClassCastException instead of breaking out.
      ShapeableImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = ViewIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.tv_duration_info;
      TextView tvDurationInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationInfo == null) {
        break missingId;
      }

      id = ViewIds.tv_episode_info;
      TextView tvEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeInfo == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ItemHistoryHorizontalBinding((LinearLayout) rootView, btnDelete, imgThumb,
          progressBar, tvDurationInfo, tvEpisodeInfo, tvTitle);
    }
    // Resolves the failing id to its resource name for the message; an id unknown to the resources
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
