/*
 * Holds the download button and the two labels of a download-sheet episode row under a
 * LinearLayout root. Both inflate overloads hand the fresh view to bind. bind requires all three
 * children and otherwise throws NullPointerException naming the first one not found.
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

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemDownloadSheetEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDownload;

  @NonNull
  public final TextView tvEpName;

  @NonNull
  public final TextView tvStatus;

  private ItemDownloadSheetEpisodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDownload, @NonNull TextView tvEpName, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.tvEpName = tvEpName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadSheetEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadSheetEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached so the returned view is the row, with parent used only for
    // layout params; the explicit addView below handles attaching.
    View root = inflater.inflate(LayoutIds.item_download_sheet_episode, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadSheetEpisodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.btnDownload;
      TextView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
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

      return new ItemDownloadSheetEpisodeBinding((LinearLayout) rootView, btnDownload, tvEpName,
          tvStatus);
    }
    // id holds whichever lookup broke out of the block, and its resource name, not the raw
    // integer, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
