/*
 * Binds the download-select layout: inflate creates the view tree from
 * LayoutIds.activityDownloadSelect, and bind resolves seven children by their ViewIds constants
 * into public final fields. The root must be a LinearLayout. All seven children must exist with
 * the declared types, or bind throws before any binding object is built. The back control is bound
 * as an ImageView while the other controls are TextViews, so a change of element type in the
 * layout has to be matched in the field and local declarations.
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

public final class ActivityDownloadSelectBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnDownloadAll;

  @NonNull
  public final TextView btnManage;

  @NonNull
  public final RecyclerView recyclerEpisode;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only from bind once all seven lookups are non-null. The arguments are positional, and
   * four of the parameters are TextView, so swapping two of them would still compile but would
   * bind the wrong view.
   */
  private ActivityDownloadSelectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack, @NonNull TextView btnDownloadAll,
      @NonNull TextView btnManage, @NonNull RecyclerView recyclerEpisode,
      @NonNull TextView tvHint, @NonNull TextView tvSource, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDownloadAll = btnDownloadAll;
    this.btnManage = btnManage;
    this.recyclerEpisode = recyclerEpisode;
    this.tvHint = tvHint;
    this.tvSource = tvSource;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to place getRoot() in a
    // window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the layout root. Attaching
    // afterwards through addView keeps that root for bind, and it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds.activityDownloadSelect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadSelectBinding bind(@NonNull View rootView) {
    // The first view not found leaves the block with its id still in "id".
    int id;
    // The checks run in field order, btnBack first and tvTitle last, and this order decides which
    // id is reported when more than one view is absent.
    missingId: {
      id = ViewIds.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btnDownloadAll;
      TextView btnDownloadAll = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadAll == null) {
        break missingId;
      }

      id = ViewIds.btnManage;
      TextView btnManage = ViewBindings.findChildViewById(rootView, id);
      if (btnManage == null) {
        break missingId;
      }

      id = ViewIds.recyclerEpisode;
      RecyclerView recyclerEpisode = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEpisode == null) {
        break missingId;
      }

      id = ViewIds.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = ViewIds.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type surfaces as ClassCastException only when
      // every child lookup succeeded.
      return new ActivityDownloadSelectBinding((LinearLayout) rootView, btnBack, btnDownloadAll,
          btnManage, recyclerEpisode, tvHint, tvSource, tvTitle);
    }
    // Turns the remembered int id into a readable resource name for the exception message, for
    // example one ending in id/btnManage when only btnManage is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
