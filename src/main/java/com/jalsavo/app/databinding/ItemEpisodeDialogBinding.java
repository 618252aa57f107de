/*
 * Binds the dialog episode item layout, whose root is a lone TextView that serves as both getRoot
 * and tvEpisode. inflate creates the view with optional parent-based layout parameters, and bind
 * wraps whatever root it receives after a null check and a cast.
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

public final class ItemEpisodeDialogBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvEpisode;

  private ItemEpisodeDialogBinding(@NonNull TextView rootView, @NonNull TextView tvEpisode) {
    this.rootView = rootView;
    this.tvEpisode = tvEpisode;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; it receives the view through addView only
    // when attachToParent is true, and a null parent in that case throws.
    View root = inflater.inflate(LayoutIds.item_episode_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeDialogBinding bind(@NonNull View rootView) {
    // Explicit null check so that a null root fails with the message "rootView" instead of failing
    // later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the only view in the layout, so it is cast rather than searched; a root of
    // another type throws ClassCastException.
    TextView tvEpisode = (TextView) rootView;

    return new ItemEpisodeDialogBinding((TextView) rootView, tvEpisode);
  }
}
