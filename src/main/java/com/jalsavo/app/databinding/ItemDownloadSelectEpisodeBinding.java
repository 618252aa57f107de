/*
 * Binds the two views of a selectable episode cell, an episode label and a downloaded-marker
 * image, under a FrameLayout root. inflate delegates to bind. bind returns an instance only when
 * both children exist, and otherwise throws NullPointerException with the missing view's resource
 * name.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemDownloadSelectEpisodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnEpisode;

  @NonNull
  public final ImageView dotDownloaded;

  private ItemDownloadSelectEpisodeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnEpisode, @NonNull ImageView dotDownloaded) {
    this.rootView = rootView;
    this.btnEpisode = btnEpisode;
    this.dotDownloaded = dotDownloaded;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadSelectEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadSelectEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the cell itself; parent, when given, only provides
    // layout params, and attaching is done by addView below.
    View root = inflater.inflate(LayoutIds.item_download_select_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadSelectEpisodeBinding bind(@NonNull View rootView) {
    int id;
    // If btnEpisode is missing, id stays ViewIds.btnEpisode and dotDownloaded is never searched; a
    // missing dotDownloaded alone leaves id as ViewIds.dotDownloaded.
    missingId: {
      id = ViewIds.btnEpisode;
      TextView btnEpisode = ViewBindings.findChildViewById(rootView, id);
      if (btnEpisode == null) {
        break missingId;
      }

      id = ViewIds.dotDownloaded;
      ImageView dotDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (dotDownloaded == null) {
        break missingId;
      }

      return new ItemDownloadSelectEpisodeBinding((FrameLayout) rootView, btnEpisode,
          dotDownloaded);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
