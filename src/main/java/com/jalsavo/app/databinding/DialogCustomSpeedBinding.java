/*
 * Binds the dialog_custom_speed layout: a LinearLayout root containing an EditText and a hint
 * TextView. Inflation goes through bind, which looks up both children and throws if either is
 * absent, so callers can read etCustomSpeed and tvHint without null checks.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogCustomSpeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etCustomSpeed;

  @NonNull
  public final TextView tvHint;

  private DialogCustomSpeedBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etCustomSpeed, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.etCustomSpeed = etCustomSpeed;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually below. A true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(LayoutIds.dialog_custom_speed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomSpeedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.et_custom_speed;
      // The lookup is generic and typed by the assignment. An id that belongs to a view that is
      // not an EditText fails with ClassCastException here instead of breaking out.
      EditText etCustomSpeed = ViewBindings.findChildViewById(rootView, id);
      if (etCustomSpeed == null) {
        break missingId;
      }

      id = ViewIds.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      return new DialogCustomSpeedBinding((LinearLayout) rootView, etCustomSpeed, tvHint);
    }
    // id still holds the id tested last, so the message names the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
