/*
 * Wraps the inflated update dialog, exposing its root LinearLayout and eight child views found by
 * id. Both inflate overloads pass through bind, which resolves the children in a fixed order. It
 * constructs the binding only after all eight are found, so a returned binding never holds a null
 * field. Callers read the public final fields directly and reach the root through getRoot.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnUpdateLater;

  @NonNull
  public final TextView btnUpdateNow;

  @NonNull
  public final LinearLayout llUpdateProgress;

  @NonNull
  public final ProgressBar pbUpdateProgress;

  @NonNull
  public final TextView tvUpdateLog;

  @NonNull
  public final TextView tvUpdateProgressPercent;

  @NonNull
  public final TextView tvUpdateProgressText;

  @NonNull
  public final TextView tvUpdateVersion;

  private DialogUpdateBinding(@NonNull LinearLayout rootView, @NonNull TextView btnUpdateLater,
      @NonNull TextView btnUpdateNow, @NonNull LinearLayout llUpdateProgress,
      @NonNull ProgressBar pbUpdateProgress, @NonNull TextView tvUpdateLog,
      @NonNull TextView tvUpdateProgressPercent, @NonNull TextView tvUpdateProgressText,
      @NonNull TextView tvUpdateVersion) {
    this.rootView = rootView;
    this.btnUpdateLater = btnUpdateLater;
    this.btnUpdateNow = btnUpdateNow;
    this.llUpdateProgress = llUpdateProgress;
    this.pbUpdateProgress = pbUpdateProgress;
    this.tvUpdateLog = tvUpdateLog;
    this.tvUpdateProgressPercent = tvUpdateProgressPercent;
    this.tvUpdateProgressText = tvUpdateProgressText;
    this.tvUpdateVersion = tvUpdateVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root from the parent's layout
    // parameters without attaching it. The root returned is the layout's own root, which is what
    // bind expects.
    View root = inflater.inflate(LayoutIds.dialogUpdate, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order fixes which id is reported when several are missing. For example, if
      // btnUpdateNow and tvUpdateLog are both absent, the search stops at btnUpdateNow and only
      // its name reaches the message.
      id = ViewIds.btnUpdateLater;
      TextView btnUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLater == null) {
        break missingId;
      }

      id = ViewIds.btnUpdateNow;
      TextView btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = ViewIds.llUpdateProgress;
      // findChildViewById searches below the root rather than the root itself, so each id resolves
      // from rootView whatever its nesting depth.
      LinearLayout llUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateProgress == null) {
        break missingId;
      }

      id = ViewIds.pbUpdateProgress;
      ProgressBar pbUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdateProgress == null) {
        break missingId;
      }

      id = ViewIds.tvUpdateLog;
      TextView tvUpdateLog = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateLog == null) {
        break missingId;
      }

      id = ViewIds.tvUpdateProgressPercent;
      TextView tvUpdateProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateProgressPercent == null) {
        break missingId;
      }

      id = ViewIds.tvUpdateProgressText;
      TextView tvUpdateProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateProgressText == null) {
        break missingId;
      }

      id = ViewIds.tvUpdateVersion;
      TextView tvUpdateVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateVersion == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new DialogUpdateBinding((LinearLayout) rootView, btnUpdateLater, btnUpdateNow,
          llUpdateProgress, pbUpdateProgress, tvUpdateLog, tvUpdateProgressPercent,
          tvUpdateProgressText, tvUpdateVersion);
    }
    // Reached only through a break. At that point id still holds the id of the failed lookup, and
    // it is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
