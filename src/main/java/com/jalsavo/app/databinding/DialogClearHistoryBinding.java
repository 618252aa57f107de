/*
 * Binds a two-button layout with a LinearLayout root, holding its cancel and confirm TextViews.
 * inflate builds the view tree and delegates to bind, which resolves both children by id and
 * builds the object only if both exist.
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

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogClearHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDialogCancel;

  @NonNull
  public final TextView btnDialogConfirm;

  private DialogClearHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDialogCancel, @NonNull TextView btnDialogConfirm) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClearHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, leaving the caller to place getRoot()
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClearHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true. The manual addView below does the
    // attaching, and in that case parent must be non-null.
    View root = inflater.inflate(LayoutIds.dialog_clear_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClearHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.btn_dialog_cancel;
      TextView btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        // If the cancel view is missing, the confirm lookup is skipped and the exception names
        // btn_dialog_cancel.
        break missingId;
      }

      id = ViewIds.btn_dialog_confirm;
      TextView btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }

      return new DialogClearHistoryBinding((LinearLayout) rootView, btnDialogCancel,
          btnDialogConfirm);
    }
    // Converts the numeric id of the missing view into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
