/*
 * Binds a search-history entry: a MaterialCardView root holding one word TextView. inflate creates
 * the card from its layout, and bind resolves the single child, returning the binding or throwing
 * with the missing id's resource name.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvHistoryWord;

  private ItemSearchHistoryBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvHistoryWord) {
    this.rootView = rootView;
    this.tvHistoryWord = tvHistoryWord;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent. The card is added only after detached
    // inflation, so bind receives the card rather than the parent.
    View root = inflater.inflate(LayoutIds.item_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.tv_history_word;
      TextView tvHistoryWord = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryWord == null) {
        break missingId;
      }

      // The cast expects the root to be a MaterialCardView. Any other root type throws
      // ClassCastException here, even though the child was found.
      return new ItemSearchHistoryBinding((MaterialCardView) rootView, tvHistoryWord);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
