/*
 * Binds the dialog_item_action layout, keeping its LinearLayout root and three TextViews for
 * delete, export and play. The inflate overloads inflate the layout and call bind. bind resolves
 * the three ids in order and builds the binding only when all are present; otherwise it throws
 * NullPointerException naming the missing id.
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

public final class DialogItemActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionDelete;

  @NonNull
  public final TextView actionExport;

  @NonNull
  public final TextView actionPlay;

  private DialogItemActionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionDelete, @NonNull TextView actionExport,
      @NonNull TextView actionPlay) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionExport = actionExport;
    this.actionPlay = actionPlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached root with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. When attachToParent is true, the root is added to parent below, so
    // parent must then be non-null.
    View root = inflater.inflate(LayoutIds.dialog_item_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemActionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.action_delete;
      TextView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        // If actionDelete is missing, the exception names action_delete and the export and play
        // lookups are skipped.
        break missingId;
      }

      id = ViewIds.action_export;
      TextView actionExport = ViewBindings.findChildViewById(rootView, id);
      if (actionExport == null) {
        break missingId;
      }

      id = ViewIds.action_play;
      TextView actionPlay = ViewBindings.findChildViewById(rootView, id);
      if (actionPlay == null) {
        break missingId;
      }

      // All three lookups succeeded here. The cast to LinearLayout fails with ClassCastException
      // for any other root type.
      return new DialogItemActionBinding((LinearLayout) rootView, actionDelete, actionExport,
          actionPlay);
    }
    // Resolves the id left by the break into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
