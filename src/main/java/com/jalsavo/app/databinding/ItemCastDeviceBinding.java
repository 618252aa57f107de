/*
 * Binds one cast-device list row. inflate builds the tree from LayoutIds.item_cast_device, and
 * bind resolves the icon and three text views, constructing the binding only if all four exist.
 * The LinearLayout root doubles as itemCastDevice, so callers can use either field for the whole
 * row.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemCastDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same instance as rootView, assigned without a lookup in bind.
   */
  @NonNull
  public final LinearLayout itemCastDevice;

  @NonNull
  public final ImageView ivCastDeviceIcon;

  @NonNull
  public final TextView tvCastDeviceAddress;

  @NonNull
  public final TextView tvCastDeviceName;

  @NonNull
  public final TextView tvCastDeviceState;

  private ItemCastDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemCastDevice, @NonNull ImageView ivCastDeviceIcon,
      @NonNull TextView tvCastDeviceAddress, @NonNull TextView tvCastDeviceName,
      @NonNull TextView tvCastDeviceState) {
    this.rootView = rootView;
    this.itemCastDevice = itemCastDevice;
    this.ivCastDeviceIcon = ivCastDeviceIcon;
    this.tvCastDeviceAddress = tvCastDeviceAddress;
    this.tvCastDeviceName = tvCastDeviceName;
    this.tvCastDeviceState = tvCastDeviceState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCastDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCastDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent supplying layout parameters; a true attachToParent then
    // adds the root to parent, which must not be null.
    View root = inflater.inflate(LayoutIds.item_cast_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCastDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException rather
      // than a missing-view error.
      LinearLayout itemCastDevice = (LinearLayout) rootView;

      // Lookups run icon, address, name, then state. The first null ends the block, so a row
      // missing both name and state reports the name id.
      id = ViewIds.iv_cast_device_icon;
      ImageView ivCastDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCastDeviceIcon == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_device_address;
      TextView tvCastDeviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvCastDeviceAddress == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_device_name;
      TextView tvCastDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvCastDeviceName == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_device_state;
      TextView tvCastDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (tvCastDeviceState == null) {
        break missingId;
      }

      return new ItemCastDeviceBinding((LinearLayout) rootView, itemCastDevice, ivCastDeviceIcon,
          tvCastDeviceAddress, tvCastDeviceName, tvCastDeviceState);
    }
    // Reports the resource name rather than the raw integer, so the missing view is identifiable
    // in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
