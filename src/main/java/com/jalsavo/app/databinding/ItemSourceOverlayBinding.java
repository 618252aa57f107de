/*
 * Wraps the item_source_overlay layout, whose root view is itself a TextView, in a typed holder.
 * Both inflate overloads build the view and pass it to bind, which casts the root once and stores
 * it under two names, rootView and tvSourceName, so both fields point at the same object.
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

public final class ItemSourceOverlayBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSourceName;

  /**
   * Private, so bind is the only way to get an instance; the two arguments are always the same
   * TextView.
   */
  private ItemSourceOverlayBinding(@NonNull TextView rootView, @NonNull TextView tvSourceName) {
    this.rootView = rootView;
    this.tvSourceName = tvSourceName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params from
    // parent without adding it; attaching happens next, so attachToParent true needs a non-null
    // parent or addView fails.
    View root = inflater.inflate(LayoutIds.item_source_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceOverlayBinding bind(@NonNull View rootView) {
    // Guards explicitly even though the parameter is annotated non-null, so a null from Java
    // callers fails here with the name rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup: the text view is the root, so a root that is not a TextView fails
    // with ClassCastException here.
    TextView tvSourceName = (TextView) rootView;

    return new ItemSourceOverlayBinding((TextView) rootView, tvSourceName);
  }
}
