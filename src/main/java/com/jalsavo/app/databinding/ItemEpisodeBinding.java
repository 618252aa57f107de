/*
 * Binds the episode item layout, whose root is itself a single TextView, so the root and tvEpisode
 * are the same view object. inflate builds the layout under an optional parent and passes the
 * result to bind, which only checks for null and casts.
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

public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvEpisode;

  private ItemEpisodeBinding(@NonNull TextView rootView, @NonNull TextView tvEpisode) {
    this.rootView = rootView;
    this.tvEpisode = tvEpisode;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the root gets parent's layout parameters; a true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(LayoutIds.item_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    // Rejects a null root despite the annotation, failing with the message "rootView" before the
    // cast would.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There are no children to find, so the root is cast directly; a root that is not a TextView
    // throws ClassCastException.
    TextView tvEpisode = (TextView) rootView;

    return new ItemEpisodeBinding((TextView) rootView, tvEpisode);
  }
}
