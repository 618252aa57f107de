/*
 * Binds a source item whose layout is a single TextView. rootView and tvSource therefore hold the
 * same view, and bind needs no id lookup.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsavo.app.LayoutIds;

public final class ItemSourceBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSource;

  private ItemSourceBinding(@NonNull TextView rootView, @NonNull TextView tvSource) {
    this.rootView = rootView;
    this.tvSource = tvSource;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation returns a detached TextView with no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceBinding bind(@NonNull View rootView) {
    // This explicit null check replaces the child lookups the other bindings use. Without it, the
    // cast below would let null through and build a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    return new ItemSourceBinding((TextView) rootView, (TextView) rootView);
  }
}
