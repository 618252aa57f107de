/*
 * Binds the dialog_download_episode layout, pairing its LinearLayout root with a RecyclerView and
 * a title TextView. The inflate overloads create the view tree and pass it to bind. bind checks
 * that both children exist before constructing, and otherwise throws NullPointerException with the
 * missing view's resource name.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogDownloadEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final TextView tvTitle;

  private DialogDownloadEpisodeBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvEpisodes, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvEpisodes = rvEpisodes;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.dialog_download_episode, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadEpisodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.rv_episodes;
      // Looked up first, so a layout lacking both children reports rv_episodes.
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached when both lookups returned non-null. The root must be a LinearLayout for the
      // cast to succeed.
      return new DialogDownloadEpisodeBinding((LinearLayout) rootView, rvEpisodes, tvTitle);
    }
    // Maps the failing id to its resource name; id names whichever check broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
