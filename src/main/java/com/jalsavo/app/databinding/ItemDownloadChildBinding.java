/*
 * Holds typed references to the five required views of one download-child row, rooted in a
 * LinearLayout. Both inflate overloads build the view tree and pass it to bind. bind looks up each
 * child by id and constructs the instance only when every one is found. bind also accepts a row
 * that was inflated elsewhere.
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

public final class ItemDownloadChildBinding implements ViewBinding {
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

  private ItemDownloadChildBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAction,
      @NonNull TextView btnDelete, @NonNull ProgressBar progressBar, @NonNull TextView tvEpName,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnDelete = btnDelete;
    this.progressBar = progressBar;
    this.tvEpName = tvEpName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the row itself rather than the parent, while a
    // non-null parent still supplies the root's layout params; attaching, if requested, happens in
    // the next step.
    View root = inflater.inflate(LayoutIds.item_download_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadChildBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves the failing id behind; for example, with
    // btnAction and btnDelete present but progressBar absent, id ends as ViewIds.progressBar and
    // the last two lookups never run.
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

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ItemDownloadChildBinding((LinearLayout) rootView, btnAction, btnDelete,
          progressBar, tvEpName, tvStatus);
    }
    // Converts the numeric id left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
