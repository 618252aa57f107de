/*
 * Wraps an inflated offline-episode row and keeps direct references to its play-status icon and
 * its episode-number and file-size text views. Both inflate forms build the view tree from the
 * layout resource and pass it to bind. bind finds each child by id and either returns a filled
 * instance or throws, naming the first view it could not find. The root also serves as
 * rootContainer, so both fields point at one LinearLayout.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemOfflineEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlayStatus;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView tvEpisodeNum;

  @NonNull
  public final TextView tvFileSize;

  private ItemOfflineEpisodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPlayStatus,
      @NonNull LinearLayout rootContainer, @NonNull TextView tvEpisodeNum,
      @NonNull TextView tvFileSize) {
    this.rootView = rootView;
    this.ivPlayStatus = ivPlayStatus;
    this.rootContainer = rootContainer;
    this.tvEpisodeNum = tvEpisodeNum;
    this.tvFileSize = tvFileSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfflineEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is created detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfflineEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated detached, while passing parent still lets the inflater build
    // layout params that suit it. A true attachToParent needs a non-null parent, because addView
    // is called on it directly.
    View root = inflater.inflate(LayoutIds.item_offline_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfflineEpisodeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.iv_play_status;
      ImageView ivPlayStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayStatus == null) {
        break missingId;
      }

      // rootContainer is the root itself cast, not a child lookup. If the root is not a
      // LinearLayout, this line throws ClassCastException instead of the missing-view error.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = ViewIds.tv_episode_num;
      TextView tvEpisodeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNum == null) {
        break missingId;
      }

      id = ViewIds.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      return new ItemOfflineEpisodeBinding((LinearLayout) rootView, ivPlayStatus, rootContainer,
          tvEpisodeNum, tvFileSize);
    }
    // This line is reached only through a break, and id names the lookup that failed. For example,
    // if tv_episode_num is absent, id still holds ViewIds.tv_episode_num, and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
