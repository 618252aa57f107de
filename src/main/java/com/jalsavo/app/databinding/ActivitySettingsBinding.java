/*
 * Wraps the activity_settings layout in an object with one final field for each of its ten named
 * child views plus the root. The inflate overloads create the tree and delegate to bind. bind
 * resolves every id in turn and either returns a fully populated instance or throws, naming the
 * first view it could not find.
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

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; bind casts the root to LinearLayout, so the layout must use
   * that type at its top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final LinearLayout menuAccount;

  @NonNull
  public final LinearLayout menuChangePassword;

  @NonNull
  public final LinearLayout menuClearCache;

  @NonNull
  public final LinearLayout menuContact;

  @NonNull
  public final LinearLayout menuVersion;

  @NonNull
  public final TextView tvAccountValue;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvVersion;

  /**
   * Reachable only through bind, which guarantees every reference passed in is non-null.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnLogout, @NonNull LinearLayout menuAccount,
      @NonNull LinearLayout menuChangePassword, @NonNull LinearLayout menuClearCache,
      @NonNull LinearLayout menuContact, @NonNull LinearLayout menuVersion,
      @NonNull TextView tvAccountValue, @NonNull TextView tvCacheSize, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLogout = btnLogout;
    this.menuAccount = menuAccount;
    this.menuChangePassword = menuChangePassword;
    this.menuClearCache = menuClearCache;
    this.menuContact = menuContact;
    this.menuVersion = menuVersion;
    this.tvAccountValue = tvAccountValue;
    this.tvCacheSize = tvCacheSize;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater only borrows parent for layout params; adding the root
    // to parent happens in the next step, if requested.
    View root = inflater.inflate(LayoutIds.activity_settings, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the ten child ids in the order the fields are declared. A null result jumps out of
   * the labeled block to the throw, so the exception always names the earliest missing view, not
   * every missing one.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // Falling off the end of this block is impossible, because it ends in a return; the only way
    // to reach the code after it is a break.
    missingId: {
      id = ViewIds.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btn_logout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = ViewIds.menu_account;
      LinearLayout menuAccount = ViewBindings.findChildViewById(rootView, id);
      if (menuAccount == null) {
        break missingId;
      }

      id = ViewIds.menu_change_password;
      LinearLayout menuChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (menuChangePassword == null) {
        break missingId;
      }

      id = ViewIds.menu_clear_cache;
      LinearLayout menuClearCache = ViewBindings.findChildViewById(rootView, id);
      if (menuClearCache == null) {
        break missingId;
      }

      id = ViewIds.menu_contact;
      LinearLayout menuContact = ViewBindings.findChildViewById(rootView, id);
      if (menuContact == null) {
        break missingId;
      }

      id = ViewIds.menu_version;
      LinearLayout menuVersion = ViewBindings.findChildViewById(rootView, id);
      if (menuVersion == null) {
        break missingId;
      }

      id = ViewIds.tv_account_value;
      TextView tvAccountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountValue == null) {
        break missingId;
      }

      id = ViewIds.tv_cache_size;
      TextView tvCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheSize == null) {
        break missingId;
      }

      id = ViewIds.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException after all lookups
      // have succeeded.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, btnLogout, menuAccount,
          menuChangePassword, menuClearCache, menuContact, menuVersion, tvAccountValue, tvCacheSize,
          tvVersion);
    }
    // Converts the failed id into its resource name for the message; an id unknown to these
    // resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
