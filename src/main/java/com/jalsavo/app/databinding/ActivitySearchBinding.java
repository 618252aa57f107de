/*
 * Holds typed references to the views of the activity_search layout, so callers can reach each one
 * without looking it up again. Either inflate overload builds the view tree and hands its root to
 * bind. bind finds fifteen required child views by id and passes them, with the root, to the
 * private constructor. bind can also be called directly on a tree inflated elsewhere. The object
 * only stores these references and keeps no other state, and any absent view stops construction
 * with an exception naming that view's resource.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;
import com.jalsavo.app.ui.view.FlowLayout;

public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its type must match the cast applied in bind, so the
   * layout's top element has to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClearHistory;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final TextView btnSearchText;

  @NonNull
  public final TextView btnToggleHistory;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FlowLayout flowHistory;

  @NonNull
  public final LinearLayout layoutEmptyCategory;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutHistory;

  @NonNull
  public final LinearLayout layoutHot;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView recyclerHot;

  @NonNull
  public final TabLayout tabCategory;

  @NonNull
  public final ViewPager2 viewpagerResult;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before any is stored here.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnClearHistory, @NonNull TextView btnRetry,
      @NonNull TextView btnSearchText, @NonNull TextView btnToggleHistory, @NonNull EditText etSearch,
      @NonNull FlowLayout flowHistory, @NonNull LinearLayout layoutEmptyCategory,
      @NonNull LinearLayout layoutError, @NonNull LinearLayout layoutHistory,
      @NonNull LinearLayout layoutHot, @NonNull ProgressBar progressLoading,
      @NonNull RecyclerView recyclerHot, @NonNull TabLayout tabCategory,
      @NonNull ViewPager2 viewpagerResult) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearHistory = btnClearHistory;
    this.btnRetry = btnRetry;
    this.btnSearchText = btnSearchText;
    this.btnToggleHistory = btnToggleHistory;
    this.etSearch = etSearch;
    this.flowHistory = flowHistory;
    this.layoutEmptyCategory = layoutEmptyCategory;
    this.layoutError = layoutError;
    this.layoutHistory = layoutHistory;
    this.layoutHot = layoutHot;
    this.progressLoading = progressLoading;
    this.recyclerHot = recyclerHot;
    this.tabCategory = tabCategory;
    this.viewpagerResult = viewpagerResult;
  }

  /**
   * The covariant return type hands callers the LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left detached and gets no layout params from a
   * container.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root itself; a non-null parent is used
    // only to build the root's layout params, and attaching is done by hand just below.
    View root = inflater.inflate(LayoutIds.activity_search, parent, false);
    // attachToParent set to true needs a non-null parent, otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing view still throws even though the root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required view beneath rootView in field order. The first one not found breaks
   * out of the labeled block and falls through to the throw, so only that first absent id is
   * reported. For example, if btn_retry and et_search were both absent, the message would name
   * btn_retry.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // Any break leaves id holding the lookup that failed; reaching the return means all fifteen
    // views were found.
    missingId: {
      id = ViewIds.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btn_clear_history;
      ImageView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = ViewIds.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = ViewIds.btn_search_text;
      TextView btnSearchText = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchText == null) {
        break missingId;
      }

      id = ViewIds.btn_toggle_history;
      TextView btnToggleHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleHistory == null) {
        break missingId;
      }

      id = ViewIds.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = ViewIds.flow_history;
      FlowLayout flowHistory = ViewBindings.findChildViewById(rootView, id);
      if (flowHistory == null) {
        break missingId;
      }

      id = ViewIds.layout_empty_category;
      LinearLayout layoutEmptyCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyCategory == null) {
        break missingId;
      }

      id = ViewIds.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = ViewIds.layout_history;
      LinearLayout layoutHistory = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistory == null) {
        break missingId;
      }

      id = ViewIds.layout_hot;
      LinearLayout layoutHot = ViewBindings.findChildViewById(rootView, id);
      if (layoutHot == null) {
        break missingId;
      }

      id = ViewIds.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = ViewIds.recycler_hot;
      RecyclerView recyclerHot = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHot == null) {
        break missingId;
      }

      id = ViewIds.tab_category;
      TabLayout tabCategory = ViewBindings.findChildViewById(rootView, id);
      if (tabCategory == null) {
        break missingId;
      }

      id = ViewIds.viewpager_result;
      ViewPager2 viewpagerResult = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerResult == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a LinearLayout, even
      // when every child was found.
      return new ActivitySearchBinding((LinearLayout) rootView, btnBack, btnClearHistory, btnRetry,
          btnSearchText, btnToggleHistory, etSearch, flowHistory, layoutEmptyCategory, layoutError,
          layoutHistory, layoutHot, progressLoading, recyclerHot, tabCategory, viewpagerResult);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if those resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
