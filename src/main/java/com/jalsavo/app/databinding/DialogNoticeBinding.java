/*
 * Binds the dialog_notice layout: a LinearLayout root holding a confirm TextView plus content and
 * title TextViews. bind finds these three children by id in a fixed order. Both inflate overloads
 * route through it, so an instance exists only when the layout contains all three views.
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

public final class DialogNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNoticeConfirm;

  @NonNull
  public final TextView tvNoticeContent;

  @NonNull
  public final TextView tvNoticeTitle;

  private DialogNoticeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNoticeConfirm,
      @NonNull TextView tvNoticeContent, @NonNull TextView tvNoticeTitle) {
    this.rootView = rootView;
    this.btnNoticeConfirm = btnNoticeConfirm;
    this.tvNoticeContent = tvNoticeContent;
    this.tvNoticeTitle = tvNoticeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply that container's layout
    // params without attaching the root.
    View root = inflater.inflate(LayoutIds.dialog_notice, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoticeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.btn_notice_confirm;
      TextView btnNoticeConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnNoticeConfirm == null) {
        // For example, a layout holding only the content and title views fails here, and the
        // message names btn_notice_confirm.
        break missingId;
      }

      id = ViewIds.tv_notice_content;
      TextView tvNoticeContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeContent == null) {
        break missingId;
      }

      id = ViewIds.tv_notice_title;
      TextView tvNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeTitle == null) {
        break missingId;
      }

      return new DialogNoticeBinding((LinearLayout) rootView, btnNoticeConfirm, tvNoticeContent,
          tvNoticeTitle);
    }
    // getResourceName turns id into the resource name of the view that failed. The exception is
    // thrown instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
