/*
 * Binds the avatar-choice item layout. inflate creates the tree from LayoutIds.item_avatar_select,
 * and bind checks for the single required ImageView before building the binding. The root
 * FrameLayout is stored twice, as the private root and as itemRoot.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemAvatarSelectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout itemRoot;

  @NonNull
  public final ImageView ivAvatar;

  private ItemAvatarSelectBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout itemRoot,
      @NonNull ImageView ivAvatar) {
    this.rootView = rootView;
    this.itemRoot = itemRoot;
    this.ivAvatar = ivAvatar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAvatarSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAvatarSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters here; attaching, if requested, happens in the
    // next step and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.item_avatar_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAvatarSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // itemRoot is the root itself, so it needs no lookup; a root that is not a FrameLayout fails
      // here with ClassCastException.
      FrameLayout itemRoot = (FrameLayout) rootView;

      id = ViewIds.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      return new ItemAvatarSelectBinding((FrameLayout) rootView, itemRoot, ivAvatar);
    }
    // Only iv_avatar can be missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
