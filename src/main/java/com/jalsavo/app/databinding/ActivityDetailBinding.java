/*
 * Binds the detail screen's layout, rooted at a ScrollView, to typed fields for its 15 required
 * child views. Construction goes from inflate to bind to the private constructor. inflate builds
 * the hierarchy and optionally attaches it, bind finds each child by id, and the constructor
 * stores them in final fields. A missing child stops bind with an exception naming the absent id,
 * so every field of a returned instance refers to a view.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.Layouts;
import com.jalsavo.app.ViewIds;

public final class ActivityDetailBinding implements ViewBinding {
  /**
   * getRoot returns this with its ScrollView type, so callers can use scrolling methods without
   * casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * bind requires the view under this id to be a TextView or a subclass, otherwise the assignment
   * there throws ClassCastException.
   */
  @NonNull
  public final TextView btnPlay;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final RecyclerView recyclerEpisode;

  @NonNull
  public final RecyclerView recyclerSource;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRemarks;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvYear;

  /**
   * Private, so bind is the only path that constructs an instance, and it passes views only after
   * each null check.
   */
  private ActivityDetailBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnPlay, @NonNull ImageView ivCover, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutError, @NonNull RecyclerView recyclerEpisode,
      @NonNull RecyclerView recyclerSource, @NonNull TextView tvArea, @NonNull TextView tvDescription,
      @NonNull TextView tvError, @NonNull TextView tvName, @NonNull TextView tvRemarks,
      @NonNull TextView tvScore, @NonNull TextView tvType, @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPlay = btnPlay;
    this.ivCover = ivCover;
    this.layoutContent = layoutContent;
    this.layoutError = layoutError;
    this.recyclerEpisode = recyclerEpisode;
    this.recyclerSource = recyclerSource;
    this.tvArea = tvArea;
    this.tvDescription = tvDescription;
    this.tvError = tvError;
    this.tvName = tvName;
    this.tvRemarks = tvRemarks;
    this.tvScore = tvScore;
    this.tvType = tvType;
    this.tvYear = tvYear;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent, so inflate returns the layout's own
    // root, which bind needs. Inflating with true and a parent would return the parent instead.
    View root = inflater.inflate(Layouts.activity_detail, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup sits in this labeled block, so a single break reaches the shared error path
    // after it.
    missingId: {
      id = ViewIds.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIds.btn_play;
      TextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = ViewIds.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = ViewIds.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = ViewIds.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      // Checks run in declaration order. When several ids are missing, only the earliest is
      // reported; if recycler_episode and recycler_source were both absent, the message would name
      // recycler_episode.
      id = ViewIds.recycler_episode;
      RecyclerView recyclerEpisode = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEpisode == null) {
        break missingId;
      }

      id = ViewIds.recycler_source;
      RecyclerView recyclerSource = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSource == null) {
        break missingId;
      }

      id = ViewIds.tv_area;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = ViewIds.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = ViewIds.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = ViewIds.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tv_remarks;
      TextView tvRemarks = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarks == null) {
        break missingId;
      }

      id = ViewIds.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = ViewIds.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = ViewIds.tv_year;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      // The cast to ScrollView fails with ClassCastException if the layout's top-level view is
      // another class. It runs only after all 15 child lookups succeed.
      return new ActivityDetailBinding((ScrollView) rootView, btnBack, btnPlay, ivCover,
          layoutContent, layoutError, recyclerEpisode, recyclerSource, tvArea, tvDescription,
          tvError, tvName, tvRemarks, tvScore, tvType, tvYear);
    }
    // id still holds the value set just before the failed lookup, so the name resolved here is
    // that of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
