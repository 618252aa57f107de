/*
 * Binds one row showing a server error reason, pairing an index TextView with a text TextView
 * under a LinearLayout root. inflate delegates to bind, which looks up tv_reason_index and then
 * tv_reason_text. bind builds the binding only when both exist and otherwise throws with the first
 * missing id's resource name.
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

public final class ItemServerErrorReasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvReasonIndex;

  @NonNull
  public final TextView tvReasonText;

  private ItemServerErrorReasonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvReasonIndex, @NonNull TextView tvReasonText) {
    this.rootView = rootView;
    this.tvReasonIndex = tvReasonIndex;
    this.tvReasonText = tvReasonText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerErrorReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row is detached and has no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerErrorReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation followed by an explicit addView keeps the row as bind's root. A true
    // attachToParent with a null parent throws on addView.
    View root = inflater.inflate(LayoutIds.item_server_error_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerErrorReasonBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.tv_reason_index;
      TextView tvReasonIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvReasonIndex == null) {
        break missingId;
      }

      id = ViewIds.tv_reason_text;
      TextView tvReasonText = ViewBindings.findChildViewById(rootView, id);
      if (tvReasonText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise the cast throws ClassCastException, even though
      // both children were found.
      return new ItemServerErrorReasonBinding((LinearLayout) rootView, tvReasonIndex, tvReasonText);
    }
    // getResourceName throws Resources.NotFoundException instead of returning a name if id is not
    // a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
