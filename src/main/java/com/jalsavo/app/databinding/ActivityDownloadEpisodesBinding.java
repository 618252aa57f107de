/*
 * Wraps the inflated download-episodes layout, whose root is a LinearLayout, in an object whose
 * public final fields give typed access to eight of its descendant views. inflate builds the view
 * tree from LayoutIds.activityDownloadEpisodes and passes its root to bind. bind looks each child
 * up once by its ViewIds constant and calls the private constructor only when every lookup
 * succeeds. A missing child instead ends in a NullPointerException naming that child's resource,
 * so a caller gets either a fully populated binding or none.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ActivityDownloadEpisodesBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView btnBatchDelete;

  @NonNull
  public final TextView btnBatchExport;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  private ActivityDownloadEpisodesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull TextView btnBatchDelete,
      @NonNull TextView btnBatchExport, @NonNull TextView btnEdit,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvEpisodes,
      @NonNull Toolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBatchDelete = btnBatchDelete;
    this.btnBatchExport = btnBatchExport;
    this.btnEdit = btnEdit;
    this.layoutEmpty = layoutEmpty;
    this.rvEpisodes = rvEpisodes;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadEpisodesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated detached, and its layout params come from the layout
    // itself rather than from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadEpisodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than the
    // parent, which is the view bind needs. A given parent still supplies layout params. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(LayoutIds.activityDownloadEpisodes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadEpisodesBinding bind(@NonNull View rootView) {
    // The first view not found leaves the block with its id still in "id".
    int id;
    // With all eight views found, control returns from inside the block, so the lines after it run
    // only on failure.
    missingId: {
      id = ViewIds.bottomBar;
      // findChildViewById is generic, so this assignment casts the found view. A descendant of
      // another type carrying this id throws ClassCastException here instead of breaking out.
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = ViewIds.btnBatchDelete;
      TextView btnBatchDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchDelete == null) {
        break missingId;
      }

      id = ViewIds.btnBatchExport;
      TextView btnBatchExport = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchExport == null) {
        break missingId;
      }

      id = ViewIds.btnEdit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = ViewIds.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = ViewIds.rvEpisodes;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a LinearLayout
      // throws ClassCastException rather than the missing-view error.
      return new ActivityDownloadEpisodesBinding((LinearLayout) rootView, bottomBar, btnBatchDelete,
          btnBatchExport, btnEdit, layoutEmpty, rvEpisodes, toolbar, tvTitle);
    }
    // getResourceName turns the int id back into its package:id/name form, so a missing tvTitle
    // gives a message ending in id/tvTitle. If several views are missing, only the first in lookup
    // order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
