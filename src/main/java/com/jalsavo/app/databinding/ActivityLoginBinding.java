/*
 * Builds a typed holder for the seven views of the activityLogin layout. inflate creates the tree
 * from LayoutIds.activityLogin and passes its root to bind. bind finds each child by its ViewIds
 * entry in field order, then hands them all to the private constructor. If any of the seven
 * lookups returns null, it throws instead, naming the first id that failed.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

/**
 * Every view field is public and final, so the references are fixed once bind has built the
 * holder.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final TextView btnSwitchMode;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only caller, and it passes only views it found.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnSubmit, @NonNull TextView btnSwitchMode, @NonNull EditText etNickname,
      @NonNull EditText etPassword, @NonNull EditText etUsername, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.btnSwitchMode = btnSwitchMode;
    this.etNickname = etNickname;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root stands alone until the
    // caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent shape the layout parameters without adding
    // the view; the addView below then does the attaching, and it needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activityLogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // id is set before every lookup so that, on a break, it still holds the id that failed.
      id = ViewIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnSubmit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = ViewIds.btnSwitchMode;
      TextView btnSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchMode == null) {
        break missingId;
      }

      id = ViewIds.etNickname;
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      // Example: with etPassword absent, the block exits here with id equal to ViewIds.etPassword;
      // etUsername and tvTitle are never looked up, so only etPassword appears in the message.
      id = ViewIds.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = ViewIds.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the cast requires the root to be a
      // LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, btnBack, btnSubmit, btnSwitchMode,
          etNickname, etPassword, etUsername, tvTitle);
    }
    // getResourceName converts the failing id into its resource name, which the message then
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
