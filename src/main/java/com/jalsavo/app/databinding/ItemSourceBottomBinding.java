/*
 * Binds a source entry with name and count text views under a LinearLayout root. inflate builds it
 * from the layout, and bind looks up tv_source_count before tv_source_name. bind returns the
 * binding when both exist and otherwise throws with the first missing id's resource name.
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

public final class ItemSourceBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSourceCount;

  @NonNull
  public final TextView tvSourceName;

  private ItemSourceBottomBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSourceCount,
      @NonNull TextView tvSourceName) {
    this.rootView = rootView;
    this.tvSourceCount = tvSourceCount;
    this.tvSourceName = tvSourceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the row is inflated detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only shapes the layout params. The optional addView
    // then attaches the row, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.item_source_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceBottomBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.tv_source_count;
      TextView tvSourceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceCount == null) {
        break missingId;
      }

      id = ViewIds.tv_source_name;
      TextView tvSourceName = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceName == null) {
        break missingId;
      }

      // This line is reached only after both lookups succeed, so neither text field is null. The
      // root must be a LinearLayout, or the cast throws.
      return new ItemSourceBottomBinding((LinearLayout) rootView, tvSourceCount, tvSourceName);
    }
    // With tv_source_count present and tv_source_name absent, id holds tv_source_name when the
    // break jumps here, so that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
