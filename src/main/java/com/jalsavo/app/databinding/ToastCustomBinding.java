/*
 * Wraps the toast_custom layout, which is a single TextView at the root, so tvToastText and
 * getRoot return the same view. inflate always ends in bind, which checks for null, casts the root
 * and builds the holder.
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

public final class ToastCustomBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvToastText;

  /**
   * Called only from bind, with the same view for both parameters.
   */
  private ToastCustomBinding(@NonNull TextView rootView, @NonNull TextView tvToastText) {
    this.rootView = rootView;
    this.tvToastText = tvToastText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent gives layout params only; attachToParent true then requires a non-null parent for
    // addView.
    View root = inflater.inflate(LayoutIds.toast_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastCustomBinding bind(@NonNull View rootView) {
    // Explicit check despite the annotation, so a null from Java fails here with a clear message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The text view is the root itself, so a root of any other type throws ClassCastException.
    TextView tvToastText = (TextView) rootView;

    return new ToastCustomBinding((TextView) rootView, tvToastText);
  }
}
