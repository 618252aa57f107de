/*
 * Binds a search results page: a FrameLayout root holding a RecyclerView and a separate layout for
 * the empty state. inflate builds the page, and bind looks up the empty layout and then the list.
 * bind returns the binding or throws with the first missing id's name.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemSearchPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutPageEmpty;

  @NonNull
  public final RecyclerView recyclerPage;

  private ItemSearchPageBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutPageEmpty, @NonNull RecyclerView recyclerPage) {
    this.rootView = rootView;
    this.layoutPageEmpty = layoutPageEmpty;
    this.recyclerPage = recyclerPage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the page is inflated unattached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so the root passed to bind is always this
    // layout's FrameLayout and never the parent.
    View root = inflater.inflate(LayoutIds.item_search_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchPageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.layout_page_empty;
      LinearLayout layoutPageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageEmpty == null) {
        break missingId;
      }

      id = ViewIds.recycler_page;
      RecyclerView recyclerPage = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPage == null) {
        break missingId;
      }

      // The root must be a FrameLayout. Any other type throws ClassCastException here, after both
      // children have been found.
      return new ItemSearchPageBinding((FrameLayout) rootView, layoutPageEmpty, recyclerPage);
    }
    // For example, if recycler_page is missing, id was moved from layout_page_empty to
    // recycler_page before the failed lookup, so the message names recycler_page.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
