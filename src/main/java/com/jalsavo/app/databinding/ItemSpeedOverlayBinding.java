/*
 * Gives typed access to the item_speed_overlay layout, which consists of one TextView as its root.
 * The inflate overloads create the view and delegate to bind, which casts that root and keeps it
 * both as the root and as tvSpeedLabel, so text set through either field shows on the same widget.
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

public final class ItemSpeedOverlayBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSpeedLabel;

  /**
   * Only bind calls this, always with the same TextView for both parameters.
   */
  private ItemSpeedOverlayBinding(@NonNull TextView rootView, @NonNull TextView tvSpeedLabel) {
    this.rootView = rootView;
    this.tvSpeedLabel = tvSpeedLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpeedOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpeedOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size the root's layout params here; it is added to parent in the
    // next step, and only when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(LayoutIds.item_speed_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpeedOverlayBinding bind(@NonNull View rootView) {
    // Fails fast with a message naming the argument, regardless of the non-null annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The label is the root view itself, not a child; any root that is not a TextView throws
    // ClassCastException.
    TextView tvSpeedLabel = (TextView) rootView;

    return new ItemSpeedOverlayBinding((TextView) rootView, tvSpeedLabel);
  }
}
