/*
 * Binds the horizontal episode item layout: a LinearLayout root with one required number TextView.
 * inflate creates the tree under an optional parent and hands it to bind. bind searches the root's
 * children for tv_episode_num and throws with that id's resource name if it is missing.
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

public final class ItemEpisodeHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEpisodeNum;

  private ItemEpisodeHorizontalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvEpisodeNum) {
    this.rootView = rootView;
    this.tvEpisodeNum = tvEpisodeNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that parent only shapes the layout parameters; addView below
    // runs only for a true attachToParent and needs parent to be non-null.
    View root = inflater.inflate(LayoutIds.item_episode_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // The one lookup sets id first, so the failure path after the block always reports
    // tv_episode_num.
    missingId: {
      id = ViewIds.tv_episode_num;
      TextView tvEpisodeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNum == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemEpisodeHorizontalBinding((LinearLayout) rootView, tvEpisodeNum);
    }
    // Converts the id to its resource name for the error text; an unknown id throws
    // Resources.NotFoundException here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
