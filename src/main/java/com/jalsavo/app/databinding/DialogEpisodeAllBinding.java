/*
 * Binds the dialog_episode_all layout: a LinearLayout root with two sort TextViews and a
 * RecyclerView. Every entry point ends in bind, which looks up the three children in declaration
 * order. It either returns a fully populated binding or throws naming the first child it could not
 * find.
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

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogEpisodeAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSortAsc;

  @NonNull
  public final TextView btnSortDesc;

  @NonNull
  public final RecyclerView recyclerEpisodeAll;

  private DialogEpisodeAllBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSortAsc,
      @NonNull TextView btnSortDesc, @NonNull RecyclerView recyclerEpisodeAll) {
    this.rootView = rootView;
    this.btnSortAsc = btnSortAsc;
    this.btnSortDesc = btnSortDesc;
    this.recyclerEpisodeAll = recyclerEpisodeAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEpisodeAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEpisodeAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false, so attaching is controlled only by the addView call
    // below.
    View root = inflater.inflate(LayoutIds.dialog_episode_all, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEpisodeAllBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.btn_sort_asc;
      TextView btnSortAsc = ViewBindings.findChildViewById(rootView, id);
      if (btnSortAsc == null) {
        break missingId;
      }

      id = ViewIds.btn_sort_desc;
      TextView btnSortDesc = ViewBindings.findChildViewById(rootView, id);
      if (btnSortDesc == null) {
        // Reached only if btnSortAsc was found, so a missing btn_sort_desc is reported only when
        // btn_sort_asc exists.
        break missingId;
      }

      id = ViewIds.recycler_episode_all;
      RecyclerView recyclerEpisodeAll = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEpisodeAll == null) {
        break missingId;
      }

      // Builds the binding with every field non-null. The cast to LinearLayout throws
      // ClassCastException if the root is another view type.
      return new DialogEpisodeAllBinding((LinearLayout) rootView, btnSortAsc, btnSortDesc,
          recyclerEpisodeAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
