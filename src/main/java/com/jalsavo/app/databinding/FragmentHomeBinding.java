/*
 * Wraps the home fragment layout: a LinearLayout root with two ImageViews, a RecyclerView, two
 * LinearLayouts and a ViewPager2, all found by id. bind checks the six lookups in field order and
 * constructs the binding only when all succeed, so a returned binding never holds a null field.
 * The three-argument inflate lets a caller add the root to a container, while the one-argument
 * form leaves it detached.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnDownload;

  @NonNull
  public final ImageView btnHistory;

  @NonNull
  public final RecyclerView recyclerCategory;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final LinearLayout searchInput;

  @NonNull
  public final ViewPager2 viewPagerCategory;

  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnDownload,
      @NonNull ImageView btnHistory, @NonNull RecyclerView recyclerCategory,
      @NonNull LinearLayout searchBar, @NonNull LinearLayout searchInput,
      @NonNull ViewPager2 viewPagerCategory) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnHistory = btnHistory;
    this.recyclerCategory = recyclerCategory;
    this.searchBar = searchBar;
    this.searchInput = searchInput;
    this.viewPagerCategory = viewPagerCategory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only supplies layout parameters; attaching happens below.
    View root = inflater.inflate(LayoutIds.fragmentHome, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // If several ids are missing, only the first in this sequence is reported; for example,
      // btnDownload wins over viewPagerCategory.
      id = ViewIds.btnDownload;
      ImageView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = ViewIds.btnHistory;
      ImageView btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = ViewIds.recyclerCategory;
      RecyclerView recyclerCategory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCategory == null) {
        break missingId;
      }

      id = ViewIds.searchBar;
      // findChildViewById is generic, so the type check happens at this assignment. A view of
      // another type under this id fails here with ClassCastException rather than returning null.
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ViewIds.searchInput;
      LinearLayout searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.viewPagerCategory;
      ViewPager2 viewPagerCategory = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerCategory == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentHomeBinding((LinearLayout) rootView, btnDownload, btnHistory,
          recyclerCategory, searchBar, searchInput, viewPagerCategory);
    }
    // id holds the id of the failed lookup, converted to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
