/*
 * Gives typed access to the six views of a download task row: action and delete buttons, a
 * progress bar, and episode, status and show-name labels under a LinearLayout root. Callers either
 * inflate a new row or bind an existing one. bind looks each view up by id in field order and
 * constructs the instance only when all six exist, so every field is non-null once built.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemDownloadTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAction;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvEpName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvVodName;

  private ItemDownloadTaskBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAction,
      @NonNull TextView btnDelete, @NonNull ProgressBar progressBar, @NonNull TextView tvEpName,
      @NonNull TextView tvStatus, @NonNull TextView tvVodName) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnDelete = btnDelete;
    this.progressBar = progressBar;
    this.tvEpName = tvEpName;
    this.tvStatus = tvStatus;
    this.tvVodName = tvVodName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, so the result stays the row; if it were forwarded, the
    // inflater would return parent and bind would search and cast the wrong view.
    View root = inflater.inflate(LayoutIds.item_download_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadTaskBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks with id still set to it; for example, if every view up to tvStatus
    // is found but tvVodName is not, id is ViewIds.tvVodName and the message names that view.
    missingId: {
      id = ViewIds.btnAction;
      TextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = ViewIds.btnDelete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.tvEpName;
      TextView tvEpName = ViewBindings.findChildViewById(rootView, id);
      if (tvEpName == null) {
        break missingId;
      }

      id = ViewIds.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = ViewIds.tvVodName;
      TextView tvVodName = ViewBindings.findChildViewById(rootView, id);
      if (tvVodName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException for any other root
      // type.
      return new ItemDownloadTaskBinding((LinearLayout) rootView, btnAction, btnDelete, progressBar,
          tvEpName, tvStatus, tvVodName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required view ends here as a NullPointerException rather than a
    // partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
