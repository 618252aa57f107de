/*
 * Binds a hot-search row that holds a word TextView and a rank TextView under a LinearLayout root.
 * Inflation goes through bind, which checks tv_hot_word first and tv_rank second and builds the
 * binding only when both are present.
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

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemSearchHotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvHotWord;

  @NonNull
  public final TextView tvRank;

  private ItemSearchHotBinding(@NonNull LinearLayout rootView, @NonNull TextView tvHotWord,
      @NonNull TextView tvRank) {
    this.rootView = rootView;
    this.tvHotWord = tvHotWord;
    this.tvRank = tvRank;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchHotBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation returns the row detached, with no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps bind working on the row's own root. The optional addView places the
    // row after the parent's existing children.
    View root = inflater.inflate(LayoutIds.item_search_hot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchHotBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.tv_hot_word;
      TextView tvHotWord = ViewBindings.findChildViewById(rootView, id);
      if (tvHotWord == null) {
        break missingId;
      }

      id = ViewIds.tv_rank;
      TextView tvRank = ViewBindings.findChildViewById(rootView, id);
      if (tvRank == null) {
        break missingId;
      }

      // Both fields were found under the root. The root itself must be a LinearLayout, or the cast
      // throws.
      return new ItemSearchHotBinding((LinearLayout) rootView, tvHotWord, tvRank);
    }
    // With both views missing, id stops at tv_hot_word, the first lookup, so the message names
    // only that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
