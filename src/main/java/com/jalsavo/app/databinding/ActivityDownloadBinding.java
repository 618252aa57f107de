/*
 * Binds the download screen's layout to typed fields for a LinearLayout root and seven required
 * children, among them a swipe-to-refresh container, a RecyclerView and an appcompat Toolbar.
 * inflate produces the hierarchy and calls bind. bind resolves each child by id and throws on the
 * first one it cannot find, so no returned instance carries a null field.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.Layouts;
import com.jalsavo.app.ViewIds;

public final class ActivityDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvTasks;

  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabDownloaded;

  @NonNull
  public final TextView tabDownloading;

  /**
   * Typed as the androidx.appcompat Toolbar, so the view with this id must be that class or a
   * subclass. A platform android.widget.Toolbar would fail the assignment in bind with
   * ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private ActivityDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutEmpty, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull RecyclerView rvTasks, @NonNull TextView tabAll, @NonNull TextView tabDownloaded,
      @NonNull TextView tabDownloading, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutEmpty = layoutEmpty;
    this.refreshLayout = refreshLayout;
    this.rvTasks = rvTasks;
    this.tabAll = tabAll;
    this.tabDownloaded = tabDownloaded;
    this.tabDownloading = tabDownloading;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches separately below, so the value passed to bind is the layout
    // root rather than the parent.
    View root = inflater.inflate(Layouts.activity_download, parent, false);
    // When this is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups proceed in field order. The first null stops the sequence with id naming that
      // view.
      id = ViewIds.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = ViewIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.rv_tasks;
      RecyclerView rvTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvTasks == null) {
        break missingId;
      }

      id = ViewIds.tab_all;
      TextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = ViewIds.tab_downloaded;
      TextView tabDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (tabDownloaded == null) {
        break missingId;
      }

      id = ViewIds.tab_downloading;
      TextView tabDownloading = ViewBindings.findChildViewById(rootView, id);
      if (tabDownloading == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast. It is reached only once all seven children
      // are found.
      return new ActivityDownloadBinding((LinearLayout) rootView, layoutEmpty, refreshLayout,
          rvTasks, tabAll, tabDownloaded, tabDownloading, toolbar);
    }
    // For example, if tab_downloaded were absent while layout_empty, refresh_layout, rv_tasks and
    // tab_all were found, id would hold tab_downloaded and the exception text would end with that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
