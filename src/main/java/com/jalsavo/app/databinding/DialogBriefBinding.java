/*
 * Wraps a layout whose root is a LinearLayout and exposes its seven TextView children as final
 * fields. Callers get an instance from either inflate overload, which inflates the layout and
 * hands the root to bind, or from bind directly when they already hold the inflated view. bind
 * finds every child by id in a fixed order and throws on the first one missing, so a constructed
 * binding never holds a null field.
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

public final class DialogBriefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBriefActor;

  @NonNull
  public final TextView tvBriefArea;

  @NonNull
  public final TextView tvBriefContent;

  @NonNull
  public final TextView tvBriefDirector;

  @NonNull
  public final TextView tvBriefTitle;

  @NonNull
  public final TextView tvBriefType;

  @NonNull
  public final TextView tvBriefYear;

  private DialogBriefBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBriefActor,
      @NonNull TextView tvBriefArea, @NonNull TextView tvBriefContent,
      @NonNull TextView tvBriefDirector, @NonNull TextView tvBriefTitle,
      @NonNull TextView tvBriefType, @NonNull TextView tvBriefYear) {
    this.rootView = rootView;
    this.tvBriefActor = tvBriefActor;
    this.tvBriefArea = tvBriefArea;
    this.tvBriefContent = tvBriefContent;
    this.tvBriefDirector = tvBriefDirector;
    this.tvBriefTitle = tvBriefTitle;
    this.tvBriefType = tvBriefType;
    this.tvBriefYear = tvBriefYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBriefBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the returned root is detached and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBriefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent, when given, only lets the inflater build
    // layout params for the root; attaching happens separately below.
    View root = inflater.inflate(LayoutIds.dialog_brief, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBriefBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.tv_brief_actor;
      // Returns null rather than throwing when no view under rootView carries this id.
      TextView tvBriefActor = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefActor == null) {
        // For example, if this lookup fails, id still holds ViewIds.tv_brief_actor. The thrown
        // message then names that view, and the remaining six lookups never run.
        break missingId;
      }

      id = ViewIds.tv_brief_area;
      TextView tvBriefArea = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefArea == null) {
        break missingId;
      }

      id = ViewIds.tv_brief_content;
      TextView tvBriefContent = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefContent == null) {
        break missingId;
      }

      id = ViewIds.tv_brief_director;
      TextView tvBriefDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefDirector == null) {
        break missingId;
      }

      id = ViewIds.tv_brief_title;
      TextView tvBriefTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefTitle == null) {
        break missingId;
      }

      id = ViewIds.tv_brief_type;
      TextView tvBriefType = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefType == null) {
        break missingId;
      }

      id = ViewIds.tv_brief_year;
      TextView tvBriefYear = ViewBindings.findChildViewById(rootView, id);
      if (tvBriefYear == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast requires the root itself to be a
      // LinearLayout, otherwise it throws ClassCastException.
      return new DialogBriefBinding((LinearLayout) rootView, tvBriefActor, tvBriefArea,
          tvBriefContent, tvBriefDirector, tvBriefTitle, tvBriefType, tvBriefYear);
    }
    // id is the last value assigned before the break, so getResourceName turns the failing id into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
