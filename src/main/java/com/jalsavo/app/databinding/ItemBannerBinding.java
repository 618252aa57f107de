/*
 * Binds the banner item layout, whose FrameLayout root must contain an ImageView and a TextView
 * badge. inflate produces the tree from LayoutIds.item_banner and delegates to bind, which throws
 * if either child is absent.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvBadge;

  private ItemBannerBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView tvBadge) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.tvBadge = tvBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent used only for layout parameters; a true attachToParent
    // then adds the root to a parent that must not be null.
    View root = inflater.inflate(LayoutIds.item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so the failure message can report it.
    int id;
    missingId: {
      // imageView is checked before tvBadge, so when both are missing the error names image_view.
      id = ViewIds.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed; a root that has both children but
      // is not a FrameLayout throws ClassCastException here.
      return new ItemBannerBinding((FrameLayout) rootView, imageView, tvBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
