/*
 * Binds the episode panel item layout, whose root is a single TextView exposed both as getRoot and
 * as tvEpisodePanel. inflate builds the view and passes it to bind, which checks for null and
 * casts without searching for any child.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsavo.app.LayoutIds;

public final class ItemEpisodePanelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvEpisodePanel;

  private ItemEpisodePanelBinding(@NonNull TextView rootView, @NonNull TextView tvEpisodePanel) {
    this.rootView = rootView;
    this.tvEpisodePanel = tvEpisodePanel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout parameters only; a true attachToParent with a null parent
    // makes addView throw.
    View root = inflater.inflate(LayoutIds.item_episode_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodePanelBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message "rootView", even though the parameter is
    // annotated non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The panel TextView is the root itself, so a direct cast replaces the lookup; any other root
    // type throws ClassCastException.
    TextView tvEpisodePanel = (TextView) rootView;

    return new ItemEpisodePanelBinding((TextView) rootView, tvEpisodePanel);
  }
}
