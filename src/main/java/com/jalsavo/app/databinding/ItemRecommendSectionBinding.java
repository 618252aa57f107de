/*
 * Binds a recommendation section made of a title, a "more" text view and a RecyclerView. The
 * inflate overloads turn the layout resource into a view tree and delegate to bind. bind looks up
 * the three children in order and throws with the first missing id's resource name when any is
 * absent.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemRecommendSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerSection;

  @NonNull
  public final TextView txtSectionMore;

  @NonNull
  public final TextView txtSectionTitle;

  private ItemRecommendSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerSection, @NonNull TextView txtSectionMore,
      @NonNull TextView txtSectionTitle) {
    this.rootView = rootView;
    this.recyclerSection = recyclerSection;
    this.txtSectionMore = txtSectionMore;
    this.txtSectionTitle = txtSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommendSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // This form suits callers with no container; the result is unattached and has no layout params
    // taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommendSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added by hand if requested, so the returned binding's
    // root is always the section view itself, never the parent.
    View root = inflater.inflate(LayoutIds.item_recommend_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendSectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.recycler_section;
      // The lookups run recycler, then "more", then title. That order decides which id the error
      // reports when several views are missing.
      RecyclerView recyclerSection = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSection == null) {
        break missingId;
      }

      id = ViewIds.txt_section_more;
      TextView txtSectionMore = ViewBindings.findChildViewById(rootView, id);
      if (txtSectionMore == null) {
        break missingId;
      }

      id = ViewIds.txt_section_title;
      TextView txtSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSectionTitle == null) {
        break missingId;
      }

      return new ItemRecommendSectionBinding((LinearLayout) rootView, recyclerSection,
          txtSectionMore, txtSectionTitle);
    }
    // If both txt_section_more and txt_section_title are absent, the break at the first one leaves
    // id at txt_section_more, so only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
