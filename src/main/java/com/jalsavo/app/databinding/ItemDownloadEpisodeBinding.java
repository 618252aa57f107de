/*
 * Wraps one download-episode cell whose FrameLayout root holds a check image, a progress bar and
 * an episode label. Inflating goes through bind, which must find all three children by id before
 * it creates the binding. Otherwise it throws NullPointerException naming the first view it could
 * not find.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemDownloadEpisodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ProgressBar progressEpisode;

  @NonNull
  public final TextView tvEpisode;

  private ItemDownloadEpisodeBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ProgressBar progressEpisode, @NonNull TextView tvEpisode) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.progressEpisode = progressEpisode;
    this.tvEpisode = tvEpisode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the view returned is the cell root; a caller-supplied
    // parent only shapes its layout params.
    View root = inflater.inflate(LayoutIds.item_download_episode, parent, false);
    // With attachToParent true, parent must be non-null or the addView call below throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadEpisodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = ViewIds.progressEpisode;
      ProgressBar progressEpisode = ViewBindings.findChildViewById(rootView, id);
      if (progressEpisode == null) {
        break missingId;
      }

      id = ViewIds.tvEpisode;
      TextView tvEpisode = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisode == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed; a root that is not a FrameLayout makes this
      // cast fail.
      return new ItemDownloadEpisodeBinding((FrameLayout) rootView, ivCheck, progressEpisode,
          tvEpisode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
