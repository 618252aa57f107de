/*
 * Binds the change-password layout, a LinearLayout root with six required child views, to typed
 * final fields. inflate creates the hierarchy and passes it to bind. bind looks up each child by
 * id in order and either builds the instance through the private constructor or throws an
 * exception that names the first absent id.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.Layouts;
import com.jalsavo.app.ViewIds;

public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etOldPassword;

  @NonNull
  public final ImageView ivEyeOld;

  private ActivityChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnSubmit, @NonNull EditText etConfirmPassword,
      @NonNull EditText etNewPassword, @NonNull EditText etOldPassword,
      @NonNull ImageView ivEyeOld) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.ivEyeOld = ivEyeOld;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here. Attaching happens on the next
    // lines, and the returned binding wraps the inflated root either way.
    View root = inflater.inflate(Layouts.activity_change_password, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Reusing id across the steps means that at a break it holds the id whose lookup just
      // returned null. All checks after that point are skipped.
      id = ViewIds.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = ViewIds.et_confirm_password;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = ViewIds.et_new_password;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = ViewIds.et_old_password;
      EditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = ViewIds.iv_eye_old;
      ImageView ivEyeOld = ViewBindings.findChildViewById(rootView, id);
      if (ivEyeOld == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only at this point, so a layout with a different
      // top-level class fails with ClassCastException after all six lookups succeed.
      return new ActivityChangePasswordBinding((LinearLayout) rootView, btnBack, btnSubmit,
          etConfirmPassword, etNewPassword, etOldPassword, ivEyeOld);
    }
    // Reached only through a break. It resolves the failing id to its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
