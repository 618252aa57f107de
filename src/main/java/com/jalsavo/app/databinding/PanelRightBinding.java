/*
 * Binds the panel_right layout, whose FrameLayout root contains a LinearLayout panel with a title
 * TextView, a sort ImageView and a FrameLayout content area. bind resolves four children by id
 * and, unlike the plain lookups, takes panelRightContainer straight from the root, so that field
 * and getRoot return the same FrameLayout. If a lookup fails, bind stops at that point and throws
 * a NullPointerException naming the missing id's resource.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class PanelRightBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnPanelRightSort;

  @NonNull
  public final LinearLayout panelRight;

  /**
   * Same object as rootView; it is not found by id.
   */
  @NonNull
  public final FrameLayout panelRightContainer;

  @NonNull
  public final FrameLayout panelRightContent;

  @NonNull
  public final TextView panelRightTitle;

  private PanelRightBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnPanelRightSort,
      @NonNull LinearLayout panelRight, @NonNull FrameLayout panelRightContainer,
      @NonNull FrameLayout panelRightContent, @NonNull TextView panelRightTitle) {
    this.rootView = rootView;
    this.btnPanelRightSort = btnPanelRightSort;
    this.panelRight = panelRight;
    this.panelRightContainer = panelRightContainer;
    this.panelRightContent = panelRightContent;
    this.panelRightTitle = panelRightTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params; the root is added to it afterwards, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(LayoutIds.panel_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelRightBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.btn_panel_right_sort;
      // id is set before each search so a break leaves it naming the view that was not found.
      ImageView btnPanelRightSort = ViewBindings.findChildViewById(rootView, id);
      if (btnPanelRightSort == null) {
        break missingId;
      }

      id = ViewIds.panel_right;
      LinearLayout panelRight = ViewBindings.findChildViewById(rootView, id);
      if (panelRight == null) {
        break missingId;
      }

      // The container is the root itself, so this step changes no id and cannot fail except by
      // ClassCastException if the root is not a FrameLayout.
      FrameLayout panelRightContainer = (FrameLayout) rootView;

      id = ViewIds.panel_right_content;
      FrameLayout panelRightContent = ViewBindings.findChildViewById(rootView, id);
      if (panelRightContent == null) {
        break missingId;
      }

      id = ViewIds.panel_right_title;
      TextView panelRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (panelRightTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as panelRightContainer.
      return new PanelRightBinding((FrameLayout) rootView, btnPanelRightSort, panelRight,
          panelRightContainer, panelRightContent, panelRightTitle);
    }
    // Runs only after a break. If panel_right_content is missing, the two earlier lookups succeed,
    // id is set to panel_right_content, and that resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
