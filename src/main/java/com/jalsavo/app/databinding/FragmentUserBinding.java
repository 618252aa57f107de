/*
 * Binds the user screen's layout to typed view references. inflate builds the tree from
 * LayoutIds.fragment_user and hands it to bind, which looks up each required child by id. The
 * binding is constructed only when every lookup succeeds. The root is a SwipeRefreshLayout and
 * also fills the swipeRefresh field, so it needs no lookup. Both entry paths, inflating a new tree
 * or binding an existing one, raise a NullPointerException naming the first absent id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class FragmentUserBinding implements ViewBinding {
  /**
   * The inflated top-level view returned by getRoot; it is the same object exposed as
   * swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView btnAvatar;

  @NonNull
  public final ImageView ivMemberBadge;

  @NonNull
  public final FrameLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutHeaderContent;

  @NonNull
  public final ConstraintLayout layoutUsername;

  @NonNull
  public final LinearLayout menuActivate;

  @NonNull
  public final LinearLayout menuDownload;

  @NonNull
  public final LinearLayout menuFavorite;

  @NonNull
  public final LinearLayout menuFeedback;

  @NonNull
  public final LinearLayout menuHistory;

  @NonNull
  public final LinearLayout menuSettings;

  @NonNull
  public final RecyclerView recyclerHistory;

  /**
   * Not looked up by id: bind assigns the root view here, so this field and getRoot return one
   * instance.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvHistoryEmpty;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final TextView tvVipExpire;

  private FragmentUserBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ImageView btnAvatar,
      @NonNull ImageView ivMemberBadge, @NonNull FrameLayout layoutHeader,
      @NonNull LinearLayout layoutHeaderContent, @NonNull ConstraintLayout layoutUsername,
      @NonNull LinearLayout menuActivate, @NonNull LinearLayout menuDownload,
      @NonNull LinearLayout menuFavorite, @NonNull LinearLayout menuFeedback,
      @NonNull LinearLayout menuHistory, @NonNull LinearLayout menuSettings,
      @NonNull RecyclerView recyclerHistory, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvHistoryEmpty, @NonNull TextView tvUsername, @NonNull TextView tvVipExpire) {
    this.rootView = rootView;
    this.btnAvatar = btnAvatar;
    this.ivMemberBadge = ivMemberBadge;
    this.layoutHeader = layoutHeader;
    this.layoutHeaderContent = layoutHeaderContent;
    this.layoutUsername = layoutUsername;
    this.menuActivate = menuActivate;
    this.menuDownload = menuDownload;
    this.menuFavorite = menuFavorite;
    this.menuFeedback = menuFeedback;
    this.menuHistory = menuHistory;
    this.menuSettings = menuSettings;
    this.recyclerHistory = recyclerHistory;
    this.swipeRefresh = swipeRefresh;
    this.tvHistoryEmpty = tvHistoryEmpty;
    this.tvUsername = tvUsername;
    this.tvVipExpire = tvVipExpire;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere.
   */
  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false. The parent is still passed so the
    // inflater can build the root's layout parameters from it, and attaching is done separately
    // below.
    View root = inflater.inflate(LayoutIds.fragment_user, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree of this layout. Children are searched below rootView in a
   * fixed order, and rootView must be a SwipeRefreshLayout or the casts throw ClassCastException.
   */
  @NonNull
  public static FragmentUserBinding bind(@NonNull View rootView) {
    // Holds the id most recently tried, so after a break it identifies the view that was not
    // found.
    int id;
    // Any break out of this labeled block skips the constructor and falls through to the error
    // path; the return inside it is the only success exit.
    missingId: {
      id = ViewIds.btn_avatar;
      ImageView btnAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnAvatar == null) {
        break missingId;
      }

      id = ViewIds.iv_member_badge;
      ImageView ivMemberBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivMemberBadge == null) {
        break missingId;
      }

      id = ViewIds.layout_header;
      FrameLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = ViewIds.layout_header_content;
      LinearLayout layoutHeaderContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderContent == null) {
        break missingId;
      }

      id = ViewIds.layout_username;
      ConstraintLayout layoutUsername = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsername == null) {
        break missingId;
      }

      id = ViewIds.menu_activate;
      LinearLayout menuActivate = ViewBindings.findChildViewById(rootView, id);
      if (menuActivate == null) {
        break missingId;
      }

      id = ViewIds.menu_download;
      LinearLayout menuDownload = ViewBindings.findChildViewById(rootView, id);
      if (menuDownload == null) {
        break missingId;
      }

      id = ViewIds.menu_favorite;
      LinearLayout menuFavorite = ViewBindings.findChildViewById(rootView, id);
      if (menuFavorite == null) {
        break missingId;
      }

      id = ViewIds.menu_feedback;
      LinearLayout menuFeedback = ViewBindings.findChildViewById(rootView, id);
      if (menuFeedback == null) {
        break missingId;
      }

      id = ViewIds.menu_history;
      LinearLayout menuHistory = ViewBindings.findChildViewById(rootView, id);
      if (menuHistory == null) {
        break missingId;
      }

      id = ViewIds.menu_settings;
      LinearLayout menuSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuSettings == null) {
        break missingId;
      }

      id = ViewIds.recycler_history;
      RecyclerView recyclerHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHistory == null) {
        break missingId;
      }

      // The root is reused rather than searched for, so this step cannot fail and leaves id
      // unchanged.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = ViewIds.tv_history_empty;
      TextView tvHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryEmpty == null) {
        break missingId;
      }

      id = ViewIds.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = ViewIds.tv_vip_expire;
      TextView tvVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvVipExpire == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, so every public field of the binding is
      // set.
      return new FragmentUserBinding((SwipeRefreshLayout) rootView, btnAvatar, ivMemberBadge,
          layoutHeader, layoutHeaderContent, layoutUsername, menuActivate, menuDownload,
          menuFavorite, menuFeedback, menuHistory, menuSettings, recyclerHistory, swipeRefresh,
          tvHistoryEmpty, tvUsername, tvVipExpire);
    }
    // Converts the numeric id to its resource name for the message. For example, if btn_avatar is
    // found but iv_member_badge is not, id still holds the iv_member_badge id and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
