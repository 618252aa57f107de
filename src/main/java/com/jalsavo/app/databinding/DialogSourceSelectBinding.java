/*
 * Wraps the inflated source-selection dialog layout, holding its root LinearLayout and one
 * RecyclerView found inside it. Both inflate overloads inflate the layout and pass its root to
 * bind, which looks up the child and constructs the binding. If the child is missing, bind throws
 * a NullPointerException naming the absent id rather than returning a partly filled binding.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.ViewIds;
import com.jalsavo.app.LayoutIds;

public final class DialogSourceSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerSourceBottom;

  private DialogSourceSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerSourceBottom) {
    this.rootView = rootView;
    this.recyclerSourceBottom = recyclerSourceBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSourceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSourceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can derive layout parameters. Attaching is
    // done separately below, so bind always receives the layout's own root view.
    View root = inflater.inflate(LayoutIds.dialogSourceSelect, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSourceSelectBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.recyclerSourceBottom;
      RecyclerView recyclerSourceBottom = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSourceBottom == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new DialogSourceSelectBinding((LinearLayout) rootView, recyclerSourceBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
