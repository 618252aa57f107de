/*
 * Builds a typed holder for the activityMain layout: a ConstraintLayout root holding bottomNav,
 * fragmentContainer and four LinearLayout tabs. inflate creates the tree from
 * LayoutIds.activityMain and calls bind. bind checks the six children in field order and either
 * returns a holder with every reference set or throws with the name of the first missing id.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

/**
 * Unlike the other bindings shown, the root here is a ConstraintLayout, and getRoot returns that
 * narrower type.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout tabDrama;

  @NonNull
  public final LinearLayout tabHome;

  @NonNull
  public final LinearLayout tabRank;

  @NonNull
  public final LinearLayout tabUser;

  /**
   * Only bind calls this private constructor, with views that have each passed a null check.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bottomNav,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout tabDrama,
      @NonNull LinearLayout tabHome, @NonNull LinearLayout tabRank, @NonNull LinearLayout tabUser) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.fragmentContainer = fragmentContainer;
    this.tabDrama = tabDrama;
    this.tabHome = tabHome;
    this.tabRank = tabRank;
    this.tabUser = tabUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a detached root whose layout parameters are not built from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only informs the root's layout parameters here; the addView below
    // attaches it when asked, and that step requires parent to be non-null.
    View root = inflater.inflate(LayoutIds.activityMain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Storing the id before each lookup keeps id equal to the one being checked, which the error
      // path relies on.
      id = ViewIds.bottomNav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = ViewIds.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ViewIds.tabDrama;
      LinearLayout tabDrama = ViewBindings.findChildViewById(rootView, id);
      if (tabDrama == null) {
        break missingId;
      }

      // Example: if tabHome and tabUser are both absent, the block exits here with id equal to
      // ViewIds.tabHome, and tabRank and tabUser are never looked up.
      id = ViewIds.tabHome;
      LinearLayout tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = ViewIds.tabRank;
      LinearLayout tabRank = ViewBindings.findChildViewById(rootView, id);
      if (tabRank == null) {
        break missingId;
      }

      id = ViewIds.tabUser;
      LinearLayout tabUser = ViewBindings.findChildViewById(rootView, id);
      if (tabUser == null) {
        break missingId;
      }

      // Reached only when all six children exist; the cast requires the root to be a
      // ConstraintLayout, not the LinearLayout used by the other bindings shown.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNav, fragmentContainer,
          tabDrama, tabHome, tabRank, tabUser);
    }
    // The id left at the exit is turned into its resource name, so the exception identifies the
    // missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
