/*
 * Binds the dialog_server_error layout: a LinearLayout root with two button TextViews, a nested
 * LinearLayout, and subtitle and title TextViews. Callers obtain it through either inflate
 * overload, which always ends in bind, or through bind on an existing root. bind resolves the five
 * children in a fixed order and throws NullPointerException naming the first missing one, so an
 * instance never carries a null field.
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

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogServerErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnServerErrorConfirm;

  @NonNull
  public final TextView btnServerErrorOffline;

  /**
   * Typed as LinearLayout rather than TextView, so the view found under
   * layout_server_error_reasons must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout layoutServerErrorReasons;

  @NonNull
  public final TextView tvServerErrorSubtitle;

  @NonNull
  public final TextView tvServerErrorTitle;

  private DialogServerErrorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnServerErrorConfirm, @NonNull TextView btnServerErrorOffline,
      @NonNull LinearLayout layoutServerErrorReasons, @NonNull TextView tvServerErrorSubtitle,
      @NonNull TextView tvServerErrorTitle) {
    this.rootView = rootView;
    this.btnServerErrorConfirm = btnServerErrorConfirm;
    this.btnServerErrorOffline = btnServerErrorOffline;
    this.layoutServerErrorReasons = layoutServerErrorReasons;
    this.tvServerErrorSubtitle = tvServerErrorSubtitle;
    this.tvServerErrorTitle = tvServerErrorTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServerErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServerErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. Attaching is done only by the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.dialog_server_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServerErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.btn_server_error_confirm;
      TextView btnServerErrorConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnServerErrorConfirm == null) {
        break missingId;
      }

      id = ViewIds.btn_server_error_offline;
      TextView btnServerErrorOffline = ViewBindings.findChildViewById(rootView, id);
      if (btnServerErrorOffline == null) {
        break missingId;
      }

      id = ViewIds.layout_server_error_reasons;
      // The generic lookup is cast to LinearLayout on assignment, so a view of another type under
      // this id raises ClassCastException instead of the missing-view exception.
      LinearLayout layoutServerErrorReasons = ViewBindings.findChildViewById(rootView, id);
      if (layoutServerErrorReasons == null) {
        break missingId;
      }

      id = ViewIds.tv_server_error_subtitle;
      TextView tvServerErrorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServerErrorSubtitle == null) {
        break missingId;
      }

      id = ViewIds.tv_server_error_title;
      TextView tvServerErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServerErrorTitle == null) {
        // The checks run in the order confirm, offline, reasons, subtitle, title. If both subtitle
        // and title are missing, only tv_server_error_subtitle is reported.
        break missingId;
      }

      return new DialogServerErrorBinding((LinearLayout) rootView, btnServerErrorConfirm,
          btnServerErrorOffline, layoutServerErrorReasons, tvServerErrorSubtitle, tvServerErrorTitle);
    }
    // id holds the id that was being tested when the block was left, and is resolved here to its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
