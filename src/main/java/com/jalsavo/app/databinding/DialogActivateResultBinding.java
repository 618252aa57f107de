/*
 * Provides typed references to the dialog_activate_result layout: a FrameLayout root and four
 * required child views. inflate builds the tree and hands it to bind, which looks up each view by
 * id and constructs the binding, or throws when a view is absent.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class DialogActivateResultBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so the layout's top element must be one; getRoot returns
   * it as that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnDialogConfirm;

  @NonNull
  public final ImageView imgResult;

  @NonNull
  public final TextView tvResultDetail;

  @NonNull
  public final TextView tvResultTitle;

  private DialogActivateResultBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnDialogConfirm, @NonNull ImageView imgResult,
      @NonNull TextView tvResultDetail, @NonNull TextView tvResultTitle) {
    this.rootView = rootView;
    this.btnDialogConfirm = btnDialogConfirm;
    this.imgResult = imgResult;
    this.tvResultDetail = tvResultDetail;
    this.tvResultTitle = tvResultTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActivateResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActivateResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; the root is added to parent afterwards only if
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(LayoutIds.dialog_activate_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves btn_dialog_confirm, img_result, tv_result_detail and tv_result_title in that order.
   * The first null stops the search and leads to the throw, so if img_result and tv_result_title
   * were both absent, only img_result would be named.
   */
  @NonNull
  public static DialogActivateResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      id = ViewIds.btn_dialog_confirm;
      TextView btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }

      id = ViewIds.img_result;
      ImageView imgResult = ViewBindings.findChildViewById(rootView, id);
      if (imgResult == null) {
        break missingId;
      }

      id = ViewIds.tv_result_detail;
      TextView tvResultDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvResultDetail == null) {
        break missingId;
      }

      id = ViewIds.tv_result_title;
      TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; a root of another type fails the cast with
      // ClassCastException.
      return new DialogActivateResultBinding((FrameLayout) rootView, btnDialogConfirm, imgResult,
          tvResultDetail, tvResultTitle);
    }
    // The id still holds the failed lookup and is turned into its resource name for the message;
    // an unknown id makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
