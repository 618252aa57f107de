/*
 * Wraps the rank fragment layout: a LinearLayout root with a LinearLayout, a Material TabLayout, a
 * TextView and a ViewPager2. bind finds the four in order and builds the binding. A missing view
 * stops the search and raises a NullPointerException carrying that id's resource name. Both
 * inflate overloads hand the inflated root to bind.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class FragmentRankBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnCategory;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentRankBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnCategory,
      @NonNull TabLayout tabLayout, @NonNull TextView tvCategory, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnCategory = btnCategory;
    this.tabLayout = tabLayout;
    this.tvCategory = tvCategory;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater apply the parent's layout parameters without
    // attaching, so bind receives the layout's own root.
    View root = inflater.inflate(LayoutIds.fragmentRank, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRankBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.btnCategory;
      LinearLayout btnCategory = ViewBindings.findChildViewById(rootView, id);
      if (btnCategory == null) {
        break missingId;
      }

      id = ViewIds.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ViewIds.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      // The viewPager field is filled from ViewIds.rankViewPager rather than an id named after the
      // field.
      id = ViewIds.rankViewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentRankBinding((LinearLayout) rootView, btnCategory, tabLayout, tvCategory,
          viewPager);
    }
    // Reached only through a break. id still holds the id whose lookup returned null, so the
    // message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
