/*
 * Binds the drama-history layout, a LinearLayout root with five required descendants looked up by
 * ViewIds constants. Both inflate overloads create the tree from LayoutIds.activityDramaHistory
 * and funnel it into bind, which is also usable on an already-inflated view. bind fills the fields
 * through the private constructor only when every child is present, and otherwise throws a
 * NullPointerException carrying the missing view's resource name.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ActivityDramaHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnClear;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Declared as plain View, so any view type carrying this id satisfies the lookup and no type
   * check can fail here.
   */
  @NonNull
  public final View statusBarPlaceholder;

  /**
   * Called only from bind after all five children are resolved.
   */
  private ActivityDramaHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnClear, @NonNull LinearLayout layoutEmpty,
      @NonNull RecyclerView recyclerView, @NonNull View statusBarPlaceholder) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.layoutEmpty = layoutEmpty;
    this.recyclerView = recyclerView;
    this.statusBarPlaceholder = statusBarPlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDramaHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form is the detached case, with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDramaHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the root it returns is the layout root. When
    // attachToParent is true, the code attaches it itself and needs parent to be non-null.
    View root = inflater.inflate(LayoutIds.activityDramaHistory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDramaHistoryBinding bind(@NonNull View rootView) {
    // The first view not found leaves the block with its id still in "id".
    int id;
    // A break here skips the constructor call. The code after the block only converts the
    // remembered id into an error.
    missingId: {
      id = ViewIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnClear;
      TextView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = ViewIds.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      // The assignment casts to RecyclerView, so a different view type under this id throws
      // ClassCastException instead of reaching the missing-view path.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.statusBarPlaceholder;
      View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      // The root is cast after the lookups, so a root that is not a LinearLayout fails here with
      // ClassCastException.
      return new ActivityDramaHistoryBinding((LinearLayout) rootView, btnBack, btnClear,
          layoutEmpty, recyclerView, statusBarPlaceholder);
    }
    // If, for example, btnClear is absent, id still holds ViewIds.btnClear and the message ends
    // with that resource's entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
