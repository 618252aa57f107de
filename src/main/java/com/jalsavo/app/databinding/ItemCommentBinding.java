/*
 * Binds one comment row. inflate creates the tree from LayoutIds.item_comment, and bind resolves
 * nine required children: the avatar, text, time, action rows and a nested RecyclerView for
 * replies. The binding is constructed only after every lookup succeeds. The first missing id in
 * lookup order ends the search and is reported in a NullPointerException. The LinearLayout root is
 * cast only at the final return.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView imgAvatar;

  @NonNull
  public final LinearLayout layoutReplies;

  /**
   * Nested list inside each comment row; bind only finds it and configures nothing on it.
   */
  @NonNull
  public final RecyclerView recyclerReplies;

  @NonNull
  public final TextView tvContent;

  /**
   * The view with this id must really be a LinearLayout. The generic lookup result is cast on
   * assignment in bind, so any other class throws ClassCastException.
   */
  @NonNull
  public final LinearLayout tvReply;

  @NonNull
  public final TextView tvReplyToggle;

  /**
   * Same type rule as tvReply: a LinearLayout looked up under the tv_report id.
   */
  @NonNull
  public final LinearLayout tvReport;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUsername;

  private ItemCommentBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView imgAvatar, @NonNull LinearLayout layoutReplies,
      @NonNull RecyclerView recyclerReplies, @NonNull TextView tvContent,
      @NonNull LinearLayout tvReply, @NonNull TextView tvReplyToggle,
      @NonNull LinearLayout tvReport, @NonNull TextView tvTime, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.imgAvatar = imgAvatar;
    this.layoutReplies = layoutReplies;
    this.recyclerReplies = recyclerReplies;
    this.tvContent = tvContent;
    this.tvReply = tvReply;
    this.tvReplyToggle = tvReplyToggle;
    this.tvReport = tvReport;
    this.tvTime = tvTime;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent used only for layout parameters; a true attachToParent
    // then adds the root to a parent that must not be null.
    View root = inflater.inflate(LayoutIds.item_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Nine lookups run in declaration order, from img_avatar to tv_username. id is overwritten
      // before each, so on failure it still holds the one that came back null.
      id = ViewIds.img_avatar;
      ShapeableImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = ViewIds.layout_replies;
      LinearLayout layoutReplies = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplies == null) {
        break missingId;
      }

      id = ViewIds.recycler_replies;
      RecyclerView recyclerReplies = ViewBindings.findChildViewById(rootView, id);
      if (recyclerReplies == null) {
        break missingId;
      }

      id = ViewIds.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = ViewIds.tv_reply;
      // Assigning to LinearLayout inserts a cast on the generic result, so a different view class
      // with this id throws ClassCastException instead of reaching the null check.
      LinearLayout tvReply = ViewBindings.findChildViewById(rootView, id);
      if (tvReply == null) {
        break missingId;
      }

      id = ViewIds.tv_reply_toggle;
      TextView tvReplyToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyToggle == null) {
        break missingId;
      }

      id = ViewIds.tv_report;
      LinearLayout tvReport = ViewBindings.findChildViewById(rootView, id);
      if (tvReport == null) {
        break missingId;
      }

      id = ViewIds.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Every local is non-null at this point, so the binding's public fields satisfy their
      // @NonNull annotations.
      return new ItemCommentBinding((LinearLayout) rootView, imgAvatar, layoutReplies,
          recyclerReplies, tvContent, tvReply, tvReplyToggle, tvReport, tvTime, tvUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
