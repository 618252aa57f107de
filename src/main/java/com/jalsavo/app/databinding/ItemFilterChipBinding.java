/*
 * Binds the filter chip layout, whose root is a single TextView, so tvChip and getRoot return the
 * same view. inflate creates it, optionally adds it to a parent, and passes it to bind, which
 * null-checks and casts the root.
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

public final class ItemFilterChipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvChip;

  private ItemFilterChipBinding(@NonNull TextView rootView, @NonNull TextView tvChip) {
    this.rootView = rootView;
    this.tvChip = tvChip;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters only; attaching waits for the check below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.item_filter_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterChipBinding bind(@NonNull View rootView) {
    // Guards against a null root, failing with the message "rootView" before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The chip has no children to find, so the root is cast directly; a root that is not a
    // TextView throws ClassCastException.
    TextView tvChip = (TextView) rootView;

    return new ItemFilterChipBinding((TextView) rootView, tvChip);
  }
}
