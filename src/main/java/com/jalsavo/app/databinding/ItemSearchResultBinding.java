/*
 * Binds a search result row made of a cover image, a FlowLayout for tags, and title, blurb and
 * meta text views. Both inflate forms create the row from its layout and pass the root to bind.
 * bind finds the five children in order and either returns the binding or throws, naming the first
 * missing id.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;
import com.jalsavo.app.ui.view.FlowLayout;

public final class ItemSearchResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final FlowLayout layoutTags;

  @NonNull
  public final TextView tvBlurb;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvTitle;

  private ItemSearchResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCover,
      @NonNull FlowLayout layoutTags, @NonNull TextView tvBlurb, @NonNull TextView tvMeta,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.layoutTags = layoutTags;
    this.tvBlurb = tvBlurb;
    this.tvMeta = tvMeta;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // This parentless form inflates the row unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent. Attaching after detached inflation keeps
    // the row, not the parent, as bind's root.
    View root = inflater.inflate(LayoutIds.item_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = ViewIds.layout_tags;
      // findChildViewById returns the view cast to the assignment's type. A layout_tags view that
      // is not a FlowLayout therefore fails here with ClassCastException, not with the
      // missing-view error.
      FlowLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutTags == null) {
        break missingId;
      }

      id = ViewIds.tv_blurb;
      TextView tvBlurb = ViewBindings.findChildViewById(rootView, id);
      if (tvBlurb == null) {
        break missingId;
      }

      id = ViewIds.tv_meta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The binding is built only after all five lookups succeed, so a returned binding never
      // holds a null child.
      return new ItemSearchResultBinding((LinearLayout) rootView, ivCover, layoutTags, tvBlurb,
          tvMeta, tvTitle);
    }
    // id holds the lookup that failed. For example, with tv_meta absent, the first three lookups
    // succeed, id is set to tv_meta, and its full resource name is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
