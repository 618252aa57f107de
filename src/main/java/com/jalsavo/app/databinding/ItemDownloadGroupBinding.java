/*
 * Gives typed access to the five views of a download group row: a select checkbox, arrow and cover
 * images, and two labels under a LinearLayout root. inflate creates the row and delegates to bind.
 * bind resolves every child by id, stops at the first miss and throws with that view's resource
 * name.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemDownloadGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbSelect;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvGroupInfo;

  @NonNull
  public final TextView tvVodName;

  private ItemDownloadGroupBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbSelect,
      @NonNull ImageView ivArrow, @NonNull ImageView ivCover, @NonNull TextView tvGroupInfo,
      @NonNull TextView tvVodName) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.ivArrow = ivArrow;
    this.ivCover = ivCover;
    this.tvGroupInfo = tvGroupInfo;
    this.tvVodName = tvVodName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is withheld from the inflater so the result is the row, not the parent; the
    // one-argument overload passes a null parent, leaving the root without parent-derived layout
    // params.
    View root = inflater.inflate(LayoutIds.item_download_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadGroupBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding the lookup that failed; lookups run in field order, so when several views are
    // missing the earliest one is reported, e.g. cbSelect before ivCover.
    missingId: {
      id = ViewIds.cbSelect;
      CheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ViewIds.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ViewIds.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = ViewIds.tvGroupInfo;
      TextView tvGroupInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupInfo == null) {
        break missingId;
      }

      id = ViewIds.tvVodName;
      TextView tvVodName = ViewBindings.findChildViewById(rootView, id);
      if (tvVodName == null) {
        break missingId;
      }

      // The cast assumes the row root is a LinearLayout and throws ClassCastException otherwise.
      return new ItemDownloadGroupBinding((LinearLayout) rootView, cbSelect, ivArrow, ivCover,
          tvGroupInfo, tvVodName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
