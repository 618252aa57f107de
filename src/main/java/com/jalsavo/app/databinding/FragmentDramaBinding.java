/*
 * Wraps the drama fragment layout: a FrameLayout root containing a loading ProgressBar, an
 * empty-state TextView and a ViewPager2. bind resolves the three by id in that order and returns
 * the binding. If one is missing, it throws a NullPointerException naming the first id it could
 * not find. Both inflate overloads route through bind.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class FragmentDramaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentDramaBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressLoading,
      @NonNull TextView tvEmpty, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.progressLoading = progressLoading;
    this.tvEmpty = tvEmpty;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDramaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDramaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only supplies layout parameters; attaching happens below.
    View root = inflater.inflate(LayoutIds.fragmentDrama, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDramaBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.progressLoading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      // Field names and id constants differ here: tvEmpty and viewPager are looked up with
      // dramaTvEmpty and dramaViewPager.
      id = ViewIds.dramaTvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ViewIds.dramaViewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentDramaBinding((FrameLayout) rootView, progressLoading, tvEmpty, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
