/*
 * Binds the cast screen's layout to typed references, so callers reach its 21 required child views
 * without repeated lookups. Callers start from one of the two inflate methods, which inflate the
 * layout and hand its root to bind. They can also call bind directly on a root they already hold.
 * bind resolves every child by id in a fixed order and either returns a fully populated instance
 * or throws on the first id it cannot find, so an instance never holds a null view. All fields are
 * final and set once by the private constructor, so the references stay fixed for the binding's
 * life.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.Layouts;
import com.jalsavo.app.ViewIds;

/**
 * Implements ViewBinding so generic code can take the inflated hierarchy through getRoot without
 * knowing the concrete layout.
 */
public final class ActivityCastBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the view passed to bind, cast to LinearLayout, so the
   * layout's top-level element has to be a LinearLayout or bind fails with ClassCastException
   * after all child lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCastBack;

  @NonNull
  public final TextView btnCastManualIp;

  /**
   * bind assigns the looked-up view to this declared type, so a view under that id that is not an
   * ImageView or a subclass makes bind throw ClassCastException rather than break out.
   */
  @NonNull
  public final ImageView btnCastPlaypause;

  @NonNull
  public final TextView btnCastSearchAgain;

  @NonNull
  public final ImageView btnCastStop;

  @NonNull
  public final ImageView ivCastSourceIcon;

  @NonNull
  public final ImageView ivCastVideoCover;

  @NonNull
  public final LinearLayout layoutCastConnectStatus;

  @NonNull
  public final LinearLayout layoutCastEmpty;

  @NonNull
  public final LinearLayout layoutCastSearching;

  @NonNull
  public final LinearLayout layoutCastVideo;

  @NonNull
  public final ProgressBar pbCastSearching;

  @NonNull
  public final RecyclerView rvCastDevices;

  @NonNull
  public final RecyclerView rvCastEpisodes;

  @NonNull
  public final TextView tvCastDeviceCount;

  @NonNull
  public final TextView tvCastEmptySub;

  @NonNull
  public final TextView tvCastSourceName;

  @NonNull
  public final TextView tvCastStateText;

  @NonNull
  public final TextView tvCastVideoEpisode;

  @NonNull
  public final TextView tvCastVideoTitle;

  /**
   * Typed as plain View, so any view class carrying that id satisfies bind.
   */
  @NonNull
  public final View vCastDot;

  /**
   * Private, so instances come only from bind, which passes each argument only after checking that
   * it is non-null.
   */
  private ActivityCastBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnCastBack,
      @NonNull TextView btnCastManualIp, @NonNull ImageView btnCastPlaypause,
      @NonNull TextView btnCastSearchAgain, @NonNull ImageView btnCastStop,
      @NonNull ImageView ivCastSourceIcon, @NonNull ImageView ivCastVideoCover,
      @NonNull LinearLayout layoutCastConnectStatus, @NonNull LinearLayout layoutCastEmpty,
      @NonNull LinearLayout layoutCastSearching, @NonNull LinearLayout layoutCastVideo,
      @NonNull ProgressBar pbCastSearching, @NonNull RecyclerView rvCastDevices,
      @NonNull RecyclerView rvCastEpisodes, @NonNull TextView tvCastDeviceCount,
      @NonNull TextView tvCastEmptySub, @NonNull TextView tvCastSourceName,
      @NonNull TextView tvCastStateText, @NonNull TextView tvCastVideoEpisode,
      @NonNull TextView tvCastVideoTitle, @NonNull View vCastDot) {
    this.rootView = rootView;
    this.btnCastBack = btnCastBack;
    this.btnCastManualIp = btnCastManualIp;
    this.btnCastPlaypause = btnCastPlaypause;
    this.btnCastSearchAgain = btnCastSearchAgain;
    this.btnCastStop = btnCastStop;
    this.ivCastSourceIcon = ivCastSourceIcon;
    this.ivCastVideoCover = ivCastVideoCover;
    this.layoutCastConnectStatus = layoutCastConnectStatus;
    this.layoutCastEmpty = layoutCastEmpty;
    this.layoutCastSearching = layoutCastSearching;
    this.layoutCastVideo = layoutCastVideo;
    this.pbCastSearching = pbCastSearching;
    this.rvCastDevices = rvCastDevices;
    this.rvCastEpisodes = rvCastEpisodes;
    this.tvCastDeviceCount = tvCastDeviceCount;
    this.tvCastEmptySub = tvCastEmptySub;
    this.tvCastSourceName = tvCastSourceName;
    this.tvCastStateText = tvCastStateText;
    this.tvCastVideoEpisode = tvCastVideoEpisode;
    this.tvCastVideoTitle = tvCastVideoTitle;
    this.vCastDot = vCastDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCastBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is not
    // attached, so the caller must add getRoot to a hierarchy itself to show it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when a parent is given. The parent then only
    // supplies layout params, and the returned root is the inflated layout itself rather than the
    // parent, which is what LayoutInflater would return if attaching here.
    View root = inflater.inflate(Layouts.activity_cast, parent, false);
    // attachToParent true with a null parent fails here with NullPointerException, so that
    // combination needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only once the root is already inside
    // the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCastBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The labeled block lets every failed lookup jump to the single error path below it. Reaching
    // the return means all 21 lookups found a view.
    missingId: {
      // id is overwritten before each lookup, so at a break it holds exactly the id that failed.
      // For example, if btn_cast_back is found but btn_cast_manual_ip is not, the second check
      // breaks with id still naming btn_cast_manual_ip, and the later checks are skipped, so only
      // that one id is reported.
      id = ViewIds.btn_cast_back;
      // findChildViewById returns null when no view under rootView has the id. Its result is cast
      // to the declared type at assignment, so a view of the wrong class throws ClassCastException
      // here instead of reaching the error path.
      ImageButton btnCastBack = ViewBindings.findChildViewById(rootView, id);
      if (btnCastBack == null) {
        break missingId;
      }

      id = ViewIds.btn_cast_manual_ip;
      TextView btnCastManualIp = ViewBindings.findChildViewById(rootView, id);
      if (btnCastManualIp == null) {
        break missingId;
      }

      id = ViewIds.btn_cast_playpause;
      ImageView btnCastPlaypause = ViewBindings.findChildViewById(rootView, id);
      if (btnCastPlaypause == null) {
        break missingId;
      }

      id = ViewIds.btn_cast_search_again;
      TextView btnCastSearchAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnCastSearchAgain == null) {
        break missingId;
      }

      id = ViewIds.btn_cast_stop;
      ImageView btnCastStop = ViewBindings.findChildViewById(rootView, id);
      if (btnCastStop == null) {
        break missingId;
      }

      id = ViewIds.iv_cast_source_icon;
      ImageView ivCastSourceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCastSourceIcon == null) {
        break missingId;
      }

      id = ViewIds.iv_cast_video_cover;
      ImageView ivCastVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCastVideoCover == null) {
        break missingId;
      }

      id = ViewIds.layout_cast_connect_status;
      LinearLayout layoutCastConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutCastConnectStatus == null) {
        break missingId;
      }

      id = ViewIds.layout_cast_empty;
      LinearLayout layoutCastEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutCastEmpty == null) {
        break missingId;
      }

      id = ViewIds.layout_cast_searching;
      LinearLayout layoutCastSearching = ViewBindings.findChildViewById(rootView, id);
      if (layoutCastSearching == null) {
        break missingId;
      }

      id = ViewIds.layout_cast_video;
      LinearLayout layoutCastVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCastVideo == null) {
        break missingId;
      }

      id = ViewIds.pb_cast_searching;
      ProgressBar pbCastSearching = ViewBindings.findChildViewById(rootView, id);
      if (pbCastSearching == null) {
        break missingId;
      }

      id = ViewIds.rv_cast_devices;
      RecyclerView rvCastDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvCastDevices == null) {
        break missingId;
      }

      id = ViewIds.rv_cast_episodes;
      RecyclerView rvCastEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvCastEpisodes == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_device_count;
      TextView tvCastDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCastDeviceCount == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_empty_sub;
      TextView tvCastEmptySub = ViewBindings.findChildViewById(rootView, id);
      if (tvCastEmptySub == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_source_name;
      TextView tvCastSourceName = ViewBindings.findChildViewById(rootView, id);
      if (tvCastSourceName == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_state_text;
      TextView tvCastStateText = ViewBindings.findChildViewById(rootView, id);
      if (tvCastStateText == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_video_episode;
      TextView tvCastVideoEpisode = ViewBindings.findChildViewById(rootView, id);
      if (tvCastVideoEpisode == null) {
        break missingId;
      }

      id = ViewIds.tv_cast_video_title;
      TextView tvCastVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCastVideoTitle == null) {
        break missingId;
      }

      // Last lookup in the sequence. The order of these blocks decides which id is reported when
      // several are missing.
      id = ViewIds.v_cast_dot;
      View vCastDot = ViewBindings.findChildViewById(rootView, id);
      if (vCastDot == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Many share a type, so swapping two
      // TextViews or two LinearLayouts would still compile and silently bind the wrong views.
      return new ActivityCastBinding((LinearLayout) rootView, btnCastBack, btnCastManualIp,
          btnCastPlaypause, btnCastSearchAgain, btnCastStop, ivCastSourceIcon, ivCastVideoCover,
          layoutCastConnectStatus, layoutCastEmpty, layoutCastSearching, layoutCastVideo,
          pbCastSearching, rvCastDevices, rvCastEpisodes, tvCastDeviceCount, tvCastEmptySub,
          tvCastSourceName, tvCastStateText, tvCastVideoEpisode, tvCastVideoTitle, vCastDot);
    }
    // getResourceName turns the numeric id into its full name, of the form package:id/entry, so
    // the message names the view rather than a number. It throws Resources.NotFoundException if
    // the id is unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a partially bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
