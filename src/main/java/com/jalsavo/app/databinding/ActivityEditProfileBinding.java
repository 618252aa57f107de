/*
 * Binds the edit-profile layout, a LinearLayout root with four required children: a back
 * ImageView, a save Button, a nickname EditText and an avatar ImageView. inflate creates the tree
 * from LayoutIds.activityEditProfile and passes it to bind. bind resolves the four ids and returns
 * a binding only when all of them exist, and otherwise throws a NullPointerException naming the
 * first missing resource.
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

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ActivityEditProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final ImageView ivAvatar;

  /**
   * Private and reached only from bind after all four lookups succeed. btnBack and ivAvatar share
   * the ImageView type, so swapping them here would compile but bind the wrong views.
   */
  private ActivityEditProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnSave, @NonNull EditText etNickname, @NonNull ImageView ivAvatar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.etNickname = etNickname;
    this.ivAvatar = ivAvatar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that the returned view is the layout root. It is added to
    // parent afterwards only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(LayoutIds.activityEditProfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    // The first view not found leaves the block with its id still in "id".
    int id;
    // Lookups go btnBack, btnSave, etNickname, ivAvatar. With both etNickname and ivAvatar absent,
    // etNickname is the one reported.
    missingId: {
      id = ViewIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = ViewIds.etNickname;
      // The cast to EditText happens at this assignment, so a plain TextView under this id throws
      // ClassCastException rather than reaching the missing-view error.
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = ViewIds.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the children are found.
      return new ActivityEditProfileBinding((LinearLayout) rootView, btnBack, btnSave, etNickname,
          ivAvatar);
    }
    // Converts the id left by the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
