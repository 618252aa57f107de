/*
 * Builds a typed holder for the fourteen views of the activityFilter layout. Either inflate
 * overload creates the tree from LayoutIds.activityFilter and calls bind on its root. bind looks
 * up every child by its ViewIds entry in field order. It returns a holder only when all fourteen
 * exist, and otherwise throws with the name of the first one missing. The holder keeps no other
 * state than these final references, which never change after bind returns.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

/**
 * Callers reach the views through the public final fields; getRoot returns the same LinearLayout
 * that bind received.
 */
public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final LinearLayout layoutFilterPanel;

  @NonNull
  public final LinearLayout layoutRowClass;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressMore;

  @NonNull
  public final RecyclerView recyclerChipArea;

  @NonNull
  public final RecyclerView recyclerChipClass;

  @NonNull
  public final RecyclerView recyclerChipLang;

  @NonNull
  public final RecyclerView recyclerChipOrder;

  @NonNull
  public final RecyclerView recyclerChipYear;

  @NonNull
  public final RecyclerView recyclerResult;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so the only way to get an instance is through bind, after every argument has passed
   * its null check.
   */
  private ActivityFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnReset, @NonNull LinearLayout layoutFilterPanel,
      @NonNull LinearLayout layoutRowClass, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressMore, @NonNull RecyclerView recyclerChipArea,
      @NonNull RecyclerView recyclerChipClass, @NonNull RecyclerView recyclerChipLang,
      @NonNull RecyclerView recyclerChipOrder, @NonNull RecyclerView recyclerChipYear,
      @NonNull RecyclerView recyclerResult, @NonNull TextView tvEmpty, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnReset = btnReset;
    this.layoutFilterPanel = layoutFilterPanel;
    this.layoutRowClass = layoutRowClass;
    this.progressBar = progressBar;
    this.progressMore = progressMore;
    this.recyclerChipArea = recyclerChipArea;
    this.recyclerChipClass = recyclerChipClass;
    this.recyclerChipLang = recyclerChipLang;
    this.recyclerChipOrder = recyclerChipOrder;
    this.recyclerChipYear = recyclerChipYear;
    this.recyclerResult = recyclerResult;
    this.tvEmpty = tvEmpty;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the result is detached, and its root gets no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build the root's layout parameters; attaching is
    // left to the explicit addView below, so attachToParent set to true with a null parent fails
    // there.
    View root = inflater.inflate(LayoutIds.activityFilter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Each step first stores the id it is about to check, so that whichever lookup fails, id
      // already holds the value the error needs.
      id = ViewIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnReset;
      TextView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = ViewIds.layoutFilterPanel;
      LinearLayout layoutFilterPanel = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterPanel == null) {
        break missingId;
      }

      // Example: if layoutRowClass is absent, the block exits here with id equal to
      // ViewIds.layoutRowClass, and the ten later lookups never run, even if some of those views
      // are missing too.
      id = ViewIds.layoutRowClass;
      LinearLayout layoutRowClass = ViewBindings.findChildViewById(rootView, id);
      if (layoutRowClass == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.progressMore;
      ProgressBar progressMore = ViewBindings.findChildViewById(rootView, id);
      if (progressMore == null) {
        break missingId;
      }

      // The five chip RecyclerViews are checked one after another, Area, Class, Lang, Order, Year,
      // so only the first absent one of them is reported.
      id = ViewIds.recyclerChipArea;
      RecyclerView recyclerChipArea = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChipArea == null) {
        break missingId;
      }

      id = ViewIds.recyclerChipClass;
      RecyclerView recyclerChipClass = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChipClass == null) {
        break missingId;
      }

      id = ViewIds.recyclerChipLang;
      RecyclerView recyclerChipLang = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChipLang == null) {
        break missingId;
      }

      id = ViewIds.recyclerChipOrder;
      RecyclerView recyclerChipOrder = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChipOrder == null) {
        break missingId;
      }

      id = ViewIds.recyclerChipYear;
      RecyclerView recyclerChipYear = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChipYear == null) {
        break missingId;
      }

      id = ViewIds.recyclerResult;
      RecyclerView recyclerResult = ViewBindings.findChildViewById(rootView, id);
      if (recyclerResult == null) {
        break missingId;
      }

      id = ViewIds.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned views; the cast requires the root to be a
      // LinearLayout.
      return new ActivityFilterBinding((LinearLayout) rootView, btnBack, btnReset, layoutFilterPanel,
          layoutRowClass, progressBar, progressMore, recyclerChipArea, recyclerChipClass,
          recyclerChipLang, recyclerChipOrder, recyclerChipYear, recyclerResult, tvEmpty, tvTitle);
    }
    // The id left by the break becomes its full resource name, so the message names the missing
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
