/*
 * Binds the layout_speed_sections layout: a LinearLayout root holding two LinearLayout containers
 * and two summary TextViews, in default and long pairs. Callers inflate it, or pass an existing
 * view to bind, which resolves the four children by id one after another and returns the holder
 * only when every lookup succeeds. The first id that cannot be found aborts the lookups, and bind
 * throws a NullPointerException naming that resource, so a layout missing any of these views
 * cannot produce a half-filled binding.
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

public final class LayoutSpeedSectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chipContainerDefault;

  @NonNull
  public final LinearLayout chipContainerLong;

  @NonNull
  public final TextView tvSummaryDefault;

  @NonNull
  public final TextView tvSummaryLong;

  /**
   * Private constructor; every argument comes from a successful lookup in bind.
   */
  private LayoutSpeedSectionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chipContainerDefault, @NonNull LinearLayout chipContainerLong,
      @NonNull TextView tvSummaryDefault, @NonNull TextView tvSummaryLong) {
    this.rootView = rootView;
    this.chipContainerDefault = chipContainerDefault;
    this.chipContainerLong = chipContainerLong;
    this.tvSummaryDefault = tvSummaryDefault;
    this.tvSummaryLong = tvSummaryLong;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeedSectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the inflated root is neither attached nor given layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeedSectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; adding to it happens next and needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds.layout_speed_sections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeedSectionsBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.chip_container_default;
      // The lookups run in the order written, and each overwrites id before searching, which is
      // what lets the code after the block know which view failed.
      LinearLayout chipContainerDefault = ViewBindings.findChildViewById(rootView, id);
      if (chipContainerDefault == null) {
        break missingId;
      }

      id = ViewIds.chip_container_long;
      LinearLayout chipContainerLong = ViewBindings.findChildViewById(rootView, id);
      if (chipContainerLong == null) {
        break missingId;
      }

      id = ViewIds.tv_summary_default;
      TextView tvSummaryDefault = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryDefault == null) {
        break missingId;
      }

      id = ViewIds.tv_summary_long;
      TextView tvSummaryLong = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryLong == null) {
        break missingId;
      }

      // The root is cast, not searched for; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new LayoutSpeedSectionsBinding((LinearLayout) rootView, chipContainerDefault,
          chipContainerLong, tvSummaryDefault, tvSummaryLong);
    }
    // Only reached via break. For example, if chip_container_long is absent, the first lookup
    // succeeds, the second sets id to chip_container_long and breaks, and the message reports that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
