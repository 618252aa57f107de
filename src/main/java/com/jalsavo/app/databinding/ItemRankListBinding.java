/*
 * Binds a ranking-list row made of a cover image, a tag container and text views for name, blurb
 * and meta. inflate builds the tree from the layout resource without attaching it, optionally adds
 * it to the parent, then hands it to bind. bind resolves the five children in a fixed order and
 * returns an instance only when all of them exist.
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

public final class ItemRankListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout layoutTags;

  @NonNull
  public final TextView tvBlurb;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvName;

  private ItemRankListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCover,
      @NonNull LinearLayout layoutTags, @NonNull TextView tvBlurb, @NonNull TextView tvMeta,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.layoutTags = layoutTags;
    this.tvBlurb = tvBlurb;
    this.tvMeta = tvMeta;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRankListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no container layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the row here; the next step does it by hand. This way bind
    // always receives the row's own root: inflating with attachToRoot true would return the parent
    // instead. A true attachToParent with a null parent fails on addView.
    View root = inflater.inflate(LayoutIds.item_rank_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRankListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.iv_cover;
      // findChildViewById searches the root's descendants. A null result means the layout lacks
      // that id, which sends control to the error path below.
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = ViewIds.layout_tags;
      LinearLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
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

      id = ViewIds.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child is found, so a root of the wrong
      // type shows up as ClassCastException, not as the missing-view message.
      return new ItemRankListBinding((LinearLayout) rootView, ivCover, layoutTags, tvBlurb, tvMeta,
          tvName);
    }
    // id still holds the last id tried. For example, with iv_cover and layout_tags present but
    // tv_blurb absent, the message names tv_blurb's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
