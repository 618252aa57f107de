/*
 * Binds the history thumbnail item layout: a LinearLayout root with a shapeable thumbnail image
 * and a title TextView. inflate builds the tree, optionally adds it to a parent, and calls bind.
 * bind searches for img_thumb and then tv_title, and throws with the missing view's resource name
 * if either lookup returns null.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemHistoryThumbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView imgThumb;

  @NonNull
  public final TextView tvTitle;

  private ItemHistoryThumbBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView imgThumb, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgThumb = imgThumb;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets matching layout parameters; a
    // true attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(LayoutIds.item_history_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryThumbBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so that the failure path reports the view that was missing. If
    // img_thumb is present and tv_title is absent, the message names tv_title.
    missingId: {
      id = ViewIds.img_thumb;
      ShapeableImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Both lookups succeeded; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new ItemHistoryThumbBinding((LinearLayout) rootView, imgThumb, tvTitle);
    }
    // Resolves the id to its resource name for the message, or throws Resources.NotFoundException
    // if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
