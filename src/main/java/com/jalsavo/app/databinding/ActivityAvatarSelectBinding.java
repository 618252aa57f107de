/*
 * Holds typed references to the avatar-select screen's root LinearLayout and its child views. Both
 * inflate overloads end in bind. bind looks up each child by id in a fixed order and either builds
 * the binding or throws an error that names the first id it could not find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

/**
 * Handles to the avatar-select layout. bind never returns an instance with any of the five child
 * views missing.
 */
public final class ActivityAvatarSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final ImageView ivCurrent;

  @NonNull
  public final RecyclerView recyclerAvatars;

  @NonNull
  public final TextView tvEmpty;

  private ActivityAvatarSelectBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnSave, @NonNull ImageView ivCurrent,
      @NonNull RecyclerView recyclerAvatars, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.ivCurrent = ivCurrent;
    this.recyclerAvatars = recyclerAvatars;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvatarSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added to the parent afterwards, so the parent
    // is used only to generate the root's layout parameters. attachToParent set to true requires a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.activityAvatarSelect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarSelectBinding bind(@NonNull View rootView) {
    // id always holds the id currently being checked, so after a break it names the view that was
    // missing.
    int id;
    // The labelled block lets any failed lookup break straight to the error path below it. The
    // only other way out of the block is the return at its end.
    missingId: {
      id = ViewIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = ViewIds.ivCurrent;
      ImageView ivCurrent = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrent == null) {
        break missingId;
      }

      id = ViewIds.recyclerAvatars;
      RecyclerView recyclerAvatars = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAvatars == null) {
        break missingId;
      }

      id = ViewIds.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAvatarSelectBinding((LinearLayout) rootView, btnBack, btnSave, ivCurrent,
          recyclerAvatars, tvEmpty);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
