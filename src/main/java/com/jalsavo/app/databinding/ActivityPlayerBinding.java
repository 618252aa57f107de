/*
 * Builds a typed holder for the player screen's view tree, so callers reach each widget through a
 * final field instead of looking it up by id. Creation runs one way. Either inflate overload
 * inflates LayoutIds.activityPlayer, then bind looks up each ViewIds entry in a fixed order, and
 * the private constructor runs only after every lookup has succeeded. A single missing id aborts
 * the whole bind with an exception naming that id, so no instance ever exists with a null field.
 * The skip panel region is wrapped in its own PanelSkipBinding instead of being exposed as a raw
 * view.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;
import com.jalsavo.app.player.CustomGSYVideoPlayer;
import com.jalsavo.app.ui.danmaku.DanmakuOverlayView;

/**
 * 播放器介面的 ViewBinding。
 */
public final class ActivityPlayerBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot. bind fills it by casting the exact view it
     * was given, so it is always the same object the caller passed to bind, not a copy or a child.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull public final LinearLayout bottomControls;
    @NonNull public final ImageView btnAspectRatio;
    @NonNull public final ImageView btnCast;
    @NonNull public final TextView btnChangeSource;
    @NonNull public final TextView btnCommentRetry;
    /**
     * The ImageButton fields here and below are looked up with that exact type, so the layout must
     * declare an ImageButton or a subclass at each of these ids.
     */
    @NonNull public final ImageButton btnDanmakuSettings;
    @NonNull public final ImageButton btnDanmakuToggle;
    @NonNull public final LinearLayout btnErrorChangeSource;
    @NonNull public final LinearLayout btnErrorRetry;
    @NonNull public final LinearLayout btnFuncChangeSource;
    @NonNull public final LinearLayout btnFuncDownload;
    @NonNull public final LinearLayout btnFuncFavorite;
    @NonNull public final LinearLayout btnFuncShare;
    @NonNull public final ImageView btnLock;
    @NonNull public final ImageButton btnNextEpisode;
    @NonNull public final ImageButton btnPlayPause;
    @NonNull public final ImageButton btnPrevEpisode;
    @NonNull public final TextView btnSelectEpisode;
    @NonNull public final TextView btnSkipIntro;
    @NonNull public final TextView btnSpeed;
    @NonNull public final TextView btnSpeedCancel;
    @NonNull public final ImageView btnTopBack;
    @NonNull public final LinearLayout commentEmpty;
    @NonNull public final LinearLayout commentError;
    /**
     * Unlike the progressBar field further down, this one is a real ProgressBar, so progress and
     * indeterminate calls apply to it directly without a cast.
     */
    @NonNull public final ProgressBar commentLoading;
    @NonNull public final FrameLayout danmakuContainer;
    /**
     * Typed as the app's DanmakuOverlayView, so the layout must place that class or a subclass at
     * this id. Any other view class found there makes bind fail with a ClassCastException, not
     * with the missing-view exception.
     */
    @NonNull public final DanmakuOverlayView danmakuOverlay;
    @NonNull public final LinearLayout errorButtons;
    @NonNull public final FrameLayout errorOverlay;
    @NonNull public final LinearLayout errorPanel;
    /**
     * An EditText, so getText on it returns an Editable that callers turn into a String with
     * toString before using the typed text.
     */
    @NonNull public final EditText etComment;
    /**
     * The same typed-lookup rule applies to this custom player class: callers get its own methods
     * without casting, and the layout must declare exactly this class or a subclass at this id.
     */
    @NonNull public final CustomGSYVideoPlayer gsyPlayer;
    @NonNull public final ImageView ivBattery;
    @NonNull public final ImageView ivCover;
    @NonNull public final ImageView ivErrorChangeSource;
    @NonNull public final ImageView ivErrorLoading;
    @NonNull public final ImageView ivErrorRetry;
    @NonNull public final ImageView ivFuncFavorite;
    @NonNull public final ImageView ivLoadingIcon;
    @NonNull public final ImageView ivResolvingIcon;
    @NonNull public final LinearLayout layoutBriefHeader;
    @NonNull public final LinearLayout layoutCommentInput;
    /**
     * Typed as NestedScrollView, so scroll position and nested scrolling calls are available on
     * this field directly.
     */
    @NonNull public final NestedScrollView layoutContent;
    @NonNull public final LinearLayout layoutDetail;
    @NonNull public final LinearLayout layoutEpisodeHeader;
    @NonNull public final LinearLayout layoutFunctionButtons;
    @NonNull public final LinearLayout layoutOfflineSection;
    @NonNull public final RelativeLayout layoutPlayer;
    @NonNull public final LinearLayout layoutRecommend;
    @NonNull public final LinearLayout layoutResolving;
    @NonNull public final LinearLayout layoutStatus;
    @NonNull public final LinearLayout layoutTabs;
    @NonNull public final LinearLayout layoutTitleRow;
    @NonNull public final LinearLayout layoutTopRight;
    @NonNull public final LinearLayout loadingOverlay;
    @NonNull public final FrameLayout lockOverlay;
    /**
     * Holds a nested binding, not a view. bind passes the view found at ViewIds.panelSkipContainer
     * to PanelSkipBinding.bind and stores the object it returns here, so the panel's own children
     * are reached through this object.
     */
    @NonNull public final PanelSkipBinding panelSkipContainer;
    /**
     * Declared as an ImageView despite its name, so ProgressBar methods such as setProgress are
     * not available on it. The layout must put an ImageView or a subclass at this id.
     */
    @NonNull public final ImageView progressBar;
    /**
     * Nothing in this class sets an adapter or a layout manager on any of the RecyclerView fields;
     * bind only locates them and checks that they are present.
     */
    @NonNull public final RecyclerView recyclerComment;
    @NonNull public final RecyclerView recyclerEpisode;
    @NonNull public final RecyclerView recyclerOfflineEpisodes;
    @NonNull public final RecyclerView recyclerRecommend;
    @NonNull public final RecyclerView recyclerSpeedOverlay;
    @NonNull public final FrameLayout speedOverlay;
    @NonNull public final LinearLayout tabContentDiscuss;
    @NonNull public final LinearLayout tabContentVideo;
    @NonNull public final TextView tabDiscuss;
    @NonNull public final LinearLayout tabDiscussContainer;
    /**
     * Typed as a plain View, so only generic View operations such as visibility, background and
     * layout params are available without a cast. The same holds for tabVideoIndicator.
     */
    @NonNull public final View tabDiscussIndicator;
    @NonNull public final TextView tabVideo;
    @NonNull public final LinearLayout tabVideoContainer;
    @NonNull public final View tabVideoIndicator;
    @NonNull public final LinearLayout topBar;
    @NonNull public final TextView tvActor;
    @NonNull public final TextView tvAllEpisodes;
    @NonNull public final TextView tvBriefMeta;
    @NonNull public final TextView tvBriefToggle;
    @NonNull public final TextView tvClarity;
    @NonNull public final TextView tvCommentCancel;
    @NonNull public final TextView tvCommentSend;
    @NonNull public final TextView tvDescription;
    @NonNull public final TextView tvDirector;
    @NonNull public final TextView tvEpisodeTitle;
    @NonNull public final TextView tvError;
    @NonNull public final TextView tvErrorChangeSource;
    @NonNull public final TextView tvErrorRetry;
    @NonNull public final TextView tvErrorSubtitle;
    @NonNull public final TextView tvErrorTitle;
    @NonNull public final TextView tvFuncFavorite;
    @NonNull public final TextView tvMetaFull;
    @NonNull public final TextView tvRecommendTitle;
    @NonNull public final TextView tvSpeedToast;
    @NonNull public final TextView tvStatusTime;
    @NonNull public final TextView tvTitle;
    /**
     * Last field. The constructor's parameter list and the argument list at the end of bind follow
     * this same order. Many neighbours share a type, such as the TextViews, so two swapped
     * positions still compile and quietly bind a widget to the wrong field. Any added field must
     * go into the matching position in all three places.
     */
    @NonNull public final TextView tvTopTitle;

    /**
     * Private, so instances come only from bind, which guarantees that every argument has already
     * been found and null-checked. The constructor itself checks nothing and only stores each
     * reference.
     */
    private ActivityPlayerBinding(@NonNull LinearLayout rootView,
                                  @NonNull LinearLayout bottomControls, @NonNull ImageView btnAspectRatio, @NonNull ImageView btnCast,
                                  @NonNull TextView btnChangeSource, @NonNull TextView btnCommentRetry, @NonNull ImageButton btnDanmakuSettings,
                                  @NonNull ImageButton btnDanmakuToggle, @NonNull LinearLayout btnErrorChangeSource,
                                  @NonNull LinearLayout btnErrorRetry, @NonNull LinearLayout btnFuncChangeSource,
                                  @NonNull LinearLayout btnFuncDownload, @NonNull LinearLayout btnFuncFavorite,
                                  @NonNull LinearLayout btnFuncShare, @NonNull ImageView btnLock,
                                  @NonNull ImageButton btnNextEpisode, @NonNull ImageButton btnPlayPause,
                                  @NonNull ImageButton btnPrevEpisode, @NonNull TextView btnSelectEpisode, @NonNull TextView btnSkipIntro,
                                  @NonNull TextView btnSpeed, @NonNull TextView btnSpeedCancel, @NonNull ImageView btnTopBack,
                                  @NonNull LinearLayout commentEmpty, @NonNull LinearLayout commentError,
                                  @NonNull ProgressBar commentLoading, @NonNull FrameLayout danmakuContainer,
                                  @NonNull DanmakuOverlayView danmakuOverlay, @NonNull LinearLayout errorButtons,
                                  @NonNull FrameLayout errorOverlay, @NonNull LinearLayout errorPanel, @NonNull EditText etComment,
                                  @NonNull CustomGSYVideoPlayer gsyPlayer, @NonNull ImageView ivBattery,
                                  @NonNull ImageView ivCover, @NonNull ImageView ivErrorChangeSource,
                                  @NonNull ImageView ivErrorLoading, @NonNull ImageView ivErrorRetry, @NonNull ImageView ivFuncFavorite,
                                  @NonNull ImageView ivLoadingIcon, @NonNull ImageView ivResolvingIcon,
                                  @NonNull LinearLayout layoutBriefHeader, @NonNull LinearLayout layoutCommentInput,
                                  @NonNull NestedScrollView layoutContent, @NonNull LinearLayout layoutDetail,
                                  @NonNull LinearLayout layoutEpisodeHeader, @NonNull LinearLayout layoutFunctionButtons,
                                  @NonNull LinearLayout layoutOfflineSection, @NonNull RelativeLayout layoutPlayer,
                                  @NonNull LinearLayout layoutRecommend, @NonNull LinearLayout layoutResolving,
                                  @NonNull LinearLayout layoutStatus, @NonNull LinearLayout layoutTabs,
                                  @NonNull LinearLayout layoutTitleRow, @NonNull LinearLayout layoutTopRight,
                                  @NonNull LinearLayout loadingOverlay, @NonNull FrameLayout lockOverlay,
                                  @NonNull PanelSkipBinding panelSkipContainer, @NonNull ImageView progressBar,
                                  @NonNull RecyclerView recyclerComment, @NonNull RecyclerView recyclerEpisode,
                                  @NonNull RecyclerView recyclerOfflineEpisodes, @NonNull RecyclerView recyclerRecommend,
                                  @NonNull RecyclerView recyclerSpeedOverlay, @NonNull FrameLayout speedOverlay,
                                  @NonNull LinearLayout tabContentDiscuss, @NonNull LinearLayout tabContentVideo,
                                  @NonNull TextView tabDiscuss, @NonNull LinearLayout tabDiscussContainer,
                                  @NonNull View tabDiscussIndicator, @NonNull TextView tabVideo,
                                  @NonNull LinearLayout tabVideoContainer, @NonNull View tabVideoIndicator,
                                  @NonNull LinearLayout topBar, @NonNull TextView tvActor, @NonNull TextView tvAllEpisodes,
                                  @NonNull TextView tvBriefMeta, @NonNull TextView tvBriefToggle, @NonNull TextView tvClarity,
                                  @NonNull TextView tvCommentCancel, @NonNull TextView tvCommentSend, @NonNull TextView tvDescription,
                                  @NonNull TextView tvDirector, @NonNull TextView tvEpisodeTitle, @NonNull TextView tvError,
                                  @NonNull TextView tvErrorChangeSource, @NonNull TextView tvErrorRetry,
                                  @NonNull TextView tvErrorSubtitle, @NonNull TextView tvErrorTitle, @NonNull TextView tvFuncFavorite,
                                  @NonNull TextView tvMetaFull, @NonNull TextView tvRecommendTitle,
                                  @NonNull TextView tvSpeedToast, @NonNull TextView tvStatusTime,
                                  @NonNull TextView tvTitle, @NonNull TextView tvTopTitle) {
        // rootView is kept apart from the public fields because it is exposed only through
        // getRoot. Every other parameter lands in the field of the same name with no
        // transformation.
        this.rootView = rootView;
        this.bottomControls = bottomControls; this.btnAspectRatio = btnAspectRatio; this.btnCast = btnCast;
        this.btnChangeSource = btnChangeSource; this.btnCommentRetry = btnCommentRetry;
        this.btnDanmakuSettings = btnDanmakuSettings; this.btnDanmakuToggle = btnDanmakuToggle;
        this.btnErrorChangeSource = btnErrorChangeSource; this.btnErrorRetry = btnErrorRetry;
        this.btnFuncChangeSource = btnFuncChangeSource; this.btnFuncDownload = btnFuncDownload;
        this.btnFuncFavorite = btnFuncFavorite; this.btnFuncShare = btnFuncShare;
        this.btnLock = btnLock; this.btnNextEpisode = btnNextEpisode; this.btnPlayPause = btnPlayPause;
        this.btnPrevEpisode = btnPrevEpisode; this.btnSelectEpisode = btnSelectEpisode;
        this.btnSkipIntro = btnSkipIntro; this.btnSpeed = btnSpeed; this.btnSpeedCancel = btnSpeedCancel;
        this.btnTopBack = btnTopBack; this.commentEmpty = commentEmpty;
        this.commentError = commentError; this.commentLoading = commentLoading;
        this.danmakuContainer = danmakuContainer; this.danmakuOverlay = danmakuOverlay;
        this.errorButtons = errorButtons; this.errorOverlay = errorOverlay;
        this.errorPanel = errorPanel; this.etComment = etComment; this.gsyPlayer = gsyPlayer;
        this.ivBattery = ivBattery; this.ivCover = ivCover; this.ivErrorChangeSource = ivErrorChangeSource;
        this.ivErrorLoading = ivErrorLoading; this.ivErrorRetry = ivErrorRetry;
        this.ivFuncFavorite = ivFuncFavorite; this.ivLoadingIcon = ivLoadingIcon;
        this.ivResolvingIcon = ivResolvingIcon; this.layoutBriefHeader = layoutBriefHeader;
        this.layoutCommentInput = layoutCommentInput; this.layoutContent = layoutContent;
        this.layoutDetail = layoutDetail; this.layoutEpisodeHeader = layoutEpisodeHeader;
        this.layoutFunctionButtons = layoutFunctionButtons; this.layoutOfflineSection = layoutOfflineSection;
        this.layoutPlayer = layoutPlayer; this.layoutRecommend = layoutRecommend;
        this.layoutResolving = layoutResolving; this.layoutStatus = layoutStatus;
        this.layoutTabs = layoutTabs; this.layoutTitleRow = layoutTitleRow;
        this.layoutTopRight = layoutTopRight; this.loadingOverlay = loadingOverlay;
        this.lockOverlay = lockOverlay; this.panelSkipContainer = panelSkipContainer;
        this.progressBar = progressBar; this.recyclerComment = recyclerComment;
        this.recyclerEpisode = recyclerEpisode; this.recyclerOfflineEpisodes = recyclerOfflineEpisodes;
        this.recyclerRecommend = recyclerRecommend; this.recyclerSpeedOverlay = recyclerSpeedOverlay;
        this.speedOverlay = speedOverlay; this.tabContentDiscuss = tabContentDiscuss;
        this.tabContentVideo = tabContentVideo; this.tabDiscuss = tabDiscuss;
        this.tabDiscussContainer = tabDiscussContainer; this.tabDiscussIndicator = tabDiscussIndicator;
        this.tabVideo = tabVideo; this.tabVideoContainer = tabVideoContainer;
        this.tabVideoIndicator = tabVideoIndicator; this.topBar = topBar;
        this.tvActor = tvActor; this.tvAllEpisodes = tvAllEpisodes; this.tvBriefMeta = tvBriefMeta;
        this.tvBriefToggle = tvBriefToggle; this.tvClarity = tvClarity;
        this.tvCommentCancel = tvCommentCancel; this.tvCommentSend = tvCommentSend;
        this.tvDescription = tvDescription; this.tvDirector = tvDirector;
        this.tvEpisodeTitle = tvEpisodeTitle; this.tvError = tvError;
        this.tvErrorChangeSource = tvErrorChangeSource; this.tvErrorRetry = tvErrorRetry;
        this.tvErrorSubtitle = tvErrorSubtitle; this.tvErrorTitle = tvErrorTitle;
        this.tvFuncFavorite = tvFuncFavorite; this.tvMetaFull = tvMetaFull;
        this.tvRecommendTitle = tvRecommendTitle; this.tvSpeedToast = tvSpeedToast;
        this.tvStatusTime = tvStatusTime; this.tvTitle = tvTitle; this.tvTopTitle = tvTopTitle;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout. This holds because bind casts its
     * argument to LinearLayout before the constructor runs, so callers can use LinearLayout
     * methods on the root without casting.
     */
    @Override @NonNull public LinearLayout getRoot() { return rootView; }

    /**
     * Form with no parent. The root's layout attributes from XML are not turned into layout
     * params, because no parent is given to generate them, and nothing is attached. The caller
     * must add the root to a window or hierarchy, for example with
     * setContentView(binding.getRoot()).
     */
    @NonNull public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and attaches by hand afterwards. When LayoutInflater
     * attaches, it returns the parent instead of the new view, and bind needs the new view itself.
     * Passing parent still lets the XML layout attributes become matching layout params.
     */
    @NonNull public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // parent serves here only to build layout params, so a null parent is accepted at this
        // step.
        View root = inflater.inflate(LayoutIds.activityPlayer, parent, false);
        // With attachToParent true, parent is dereferenced directly, so callers must pass a
        // non-null parent in that case. With false, parent is never modified. The view is attached
        // before bind runs, so if bind throws, the view stays added to parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Accepts an already inflated tree and checks it against every required id. rootView must be a
     * LinearLayout: the cast at the end throws ClassCastException otherwise, but that cast runs
     * only after every lookup has succeeded, so a missing child is reported first.
     */
    @NonNull public static ActivityPlayerBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block, so its last value survives the break and can still
        // be read by the error path after the block.
        int id;
        // Any missing view leaves the block with its id for the error message
        missingId: {
            // Each step stores the id it is about to search for, then calls
            // ViewBindings.findChildViewById, which searches the views under rootView. The generic
            // result is cast to the declared local type on assignment, so a wrong class throws
            // right here.
            id = ViewIds.bottomControls; LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
            // A null result jumps past the return to the throw at the end. For example, if
            // btnAspectRatio is found but btnCast is not, id still equals ViewIds.btnCast when the
            // block exits, and the message names that resource.
            if (bottomControls == null) break missingId;
            id = ViewIds.btnAspectRatio; ImageView btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
            if (btnAspectRatio == null) break missingId;
            id = ViewIds.btnCast; ImageView btnCast = ViewBindings.findChildViewById(rootView, id);
            if (btnCast == null) break missingId;
            id = ViewIds.btnChangeSource; TextView btnChangeSource = ViewBindings.findChildViewById(rootView, id);
            if (btnChangeSource == null) break missingId;
            id = ViewIds.btnCommentRetry; TextView btnCommentRetry = ViewBindings.findChildViewById(rootView, id);
            if (btnCommentRetry == null) break missingId;
            id = ViewIds.btnDanmakuSettings; ImageButton btnDanmakuSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnDanmakuSettings == null) break missingId;
            id = ViewIds.btnDanmakuToggle; ImageButton btnDanmakuToggle = ViewBindings.findChildViewById(rootView, id);
            if (btnDanmakuToggle == null) break missingId;
            id = ViewIds.btnErrorChangeSource; LinearLayout btnErrorChangeSource = ViewBindings.findChildViewById(rootView, id);
            if (btnErrorChangeSource == null) break missingId;
            id = ViewIds.btnErrorRetry; LinearLayout btnErrorRetry = ViewBindings.findChildViewById(rootView, id);
            if (btnErrorRetry == null) break missingId;
            id = ViewIds.btnFuncChangeSource; LinearLayout btnFuncChangeSource = ViewBindings.findChildViewById(rootView, id);
            if (btnFuncChangeSource == null) break missingId;
            id = ViewIds.btnFuncDownload; LinearLayout btnFuncDownload = ViewBindings.findChildViewById(rootView, id);
            if (btnFuncDownload == null) break missingId;
            id = ViewIds.btnFuncFavorite; LinearLayout btnFuncFavorite = ViewBindings.findChildViewById(rootView, id);
            if (btnFuncFavorite == null) break missingId;
            id = ViewIds.btnFuncShare; LinearLayout btnFuncShare = ViewBindings.findChildViewById(rootView, id);
            if (btnFuncShare == null) break missingId;
            id = ViewIds.btnLock; ImageView btnLock = ViewBindings.findChildViewById(rootView, id);
            if (btnLock == null) break missingId;
            id = ViewIds.btnNextEpisode; ImageButton btnNextEpisode = ViewBindings.findChildViewById(rootView, id);
            if (btnNextEpisode == null) break missingId;
            id = ViewIds.btnPlayPause; ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause == null) break missingId;
            id = ViewIds.btnPrevEpisode; ImageButton btnPrevEpisode = ViewBindings.findChildViewById(rootView, id);
            if (btnPrevEpisode == null) break missingId;
            id = ViewIds.btnSelectEpisode; TextView btnSelectEpisode = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectEpisode == null) break missingId;
            id = ViewIds.btnSkipIntro; TextView btnSkipIntro = ViewBindings.findChildViewById(rootView, id);
            if (btnSkipIntro == null) break missingId;
            id = ViewIds.btnSpeed; TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
            if (btnSpeed == null) break missingId;
            id = ViewIds.btnSpeedCancel; TextView btnSpeedCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnSpeedCancel == null) break missingId;
            id = ViewIds.btnTopBack; ImageView btnTopBack = ViewBindings.findChildViewById(rootView, id);
            if (btnTopBack == null) break missingId;
            id = ViewIds.commentEmpty; LinearLayout commentEmpty = ViewBindings.findChildViewById(rootView, id);
            if (commentEmpty == null) break missingId;
            id = ViewIds.commentError; LinearLayout commentError = ViewBindings.findChildViewById(rootView, id);
            if (commentError == null) break missingId;
            // The comment list's loading widget is looked up as a ProgressBar, so an ImageView
            // placed at this id would fail the cast instead of the null check.
            id = ViewIds.commentLoading; ProgressBar commentLoading = ViewBindings.findChildViewById(rootView, id);
            if (commentLoading == null) break missingId;
            id = ViewIds.danmakuContainer; FrameLayout danmakuContainer = ViewBindings.findChildViewById(rootView, id);
            if (danmakuContainer == null) break missingId;
            // The null test only detects absence. A view of the wrong class under a typed id
            // surfaces as a ClassCastException at the assignment and skips the missing-id message
            // entirely.
            id = ViewIds.danmakuOverlay; DanmakuOverlayView danmakuOverlay = ViewBindings.findChildViewById(rootView, id);
            if (danmakuOverlay == null) break missingId;
            id = ViewIds.errorButtons; LinearLayout errorButtons = ViewBindings.findChildViewById(rootView, id);
            if (errorButtons == null) break missingId;
            id = ViewIds.errorOverlay; FrameLayout errorOverlay = ViewBindings.findChildViewById(rootView, id);
            if (errorOverlay == null) break missingId;
            id = ViewIds.errorPanel; LinearLayout errorPanel = ViewBindings.findChildViewById(rootView, id);
            if (errorPanel == null) break missingId;
            id = ViewIds.etComment; EditText etComment = ViewBindings.findChildViewById(rootView, id);
            if (etComment == null) break missingId;
            id = ViewIds.gsyPlayer; CustomGSYVideoPlayer gsyPlayer = ViewBindings.findChildViewById(rootView, id);
            if (gsyPlayer == null) break missingId;
            id = ViewIds.ivBattery; ImageView ivBattery = ViewBindings.findChildViewById(rootView, id);
            if (ivBattery == null) break missingId;
            id = ViewIds.ivCover; ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover == null) break missingId;
            id = ViewIds.ivErrorChangeSource; ImageView ivErrorChangeSource = ViewBindings.findChildViewById(rootView, id);
            if (ivErrorChangeSource == null) break missingId;
            id = ViewIds.ivErrorLoading; ImageView ivErrorLoading = ViewBindings.findChildViewById(rootView, id);
            if (ivErrorLoading == null) break missingId;
            id = ViewIds.ivErrorRetry; ImageView ivErrorRetry = ViewBindings.findChildViewById(rootView, id);
            if (ivErrorRetry == null) break missingId;
            id = ViewIds.ivFuncFavorite; ImageView ivFuncFavorite = ViewBindings.findChildViewById(rootView, id);
            if (ivFuncFavorite == null) break missingId;
            id = ViewIds.ivLoadingIcon; ImageView ivLoadingIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivLoadingIcon == null) break missingId;
            id = ViewIds.ivResolvingIcon; ImageView ivResolvingIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivResolvingIcon == null) break missingId;
            id = ViewIds.layoutBriefHeader; LinearLayout layoutBriefHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutBriefHeader == null) break missingId;
            id = ViewIds.layoutCommentInput; LinearLayout layoutCommentInput = ViewBindings.findChildViewById(rootView, id);
            if (layoutCommentInput == null) break missingId;
            id = ViewIds.layoutContent; NestedScrollView layoutContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContent == null) break missingId;
            id = ViewIds.layoutDetail; LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
            if (layoutDetail == null) break missingId;
            id = ViewIds.layoutEpisodeHeader; LinearLayout layoutEpisodeHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutEpisodeHeader == null) break missingId;
            id = ViewIds.layoutFunctionButtons; LinearLayout layoutFunctionButtons = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionButtons == null) break missingId;
            id = ViewIds.layoutOfflineSection; LinearLayout layoutOfflineSection = ViewBindings.findChildViewById(rootView, id);
            if (layoutOfflineSection == null) break missingId;
            id = ViewIds.layoutPlayer; RelativeLayout layoutPlayer = ViewBindings.findChildViewById(rootView, id);
            if (layoutPlayer == null) break missingId;
            id = ViewIds.layoutRecommend; LinearLayout layoutRecommend = ViewBindings.findChildViewById(rootView, id);
            if (layoutRecommend == null) break missingId;
            id = ViewIds.layoutResolving; LinearLayout layoutResolving = ViewBindings.findChildViewById(rootView, id);
            if (layoutResolving == null) break missingId;
            id = ViewIds.layoutStatus; LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
            if (layoutStatus == null) break missingId;
            id = ViewIds.layoutTabs; LinearLayout layoutTabs = ViewBindings.findChildViewById(rootView, id);
            if (layoutTabs == null) break missingId;
            id = ViewIds.layoutTitleRow; LinearLayout layoutTitleRow = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitleRow == null) break missingId;
            id = ViewIds.layoutTopRight; LinearLayout layoutTopRight = ViewBindings.findChildViewById(rootView, id);
            if (layoutTopRight == null) break missingId;
            id = ViewIds.loadingOverlay; LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) break missingId;
            id = ViewIds.lockOverlay; FrameLayout lockOverlay = ViewBindings.findChildViewById(rootView, id);
            if (lockOverlay == null) break missingId;
            // Looked up as a plain View because only a root is needed for the nested binding. Its
            // null check runs before PanelSkipBinding.bind, so a missing container reports this
            // container's own id.
            id = ViewIds.panelSkipContainer; View panelSkipContainer = ViewBindings.findChildViewById(rootView, id);
            if (panelSkipContainer == null) break missingId;
            // The nested bind runs in the middle of the sequence. If it throws, that exception
            // propagates out of this method unchanged before any id below is checked, and the
            // local id value plays no part in its message.
            PanelSkipBinding binding_panelSkipContainer = PanelSkipBinding.bind(panelSkipContainer);
            // Looked up as an ImageView to match the field. ProgressBar does not extend ImageView,
            // so a ProgressBar widget at this id would fail the cast.
            id = ViewIds.progressBar; ImageView progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = ViewIds.recyclerComment; RecyclerView recyclerComment = ViewBindings.findChildViewById(rootView, id);
            if (recyclerComment == null) break missingId;
            id = ViewIds.recyclerEpisode; RecyclerView recyclerEpisode = ViewBindings.findChildViewById(rootView, id);
            if (recyclerEpisode == null) break missingId;
            id = ViewIds.recyclerOfflineEpisodes; RecyclerView recyclerOfflineEpisodes = ViewBindings.findChildViewById(rootView, id);
            if (recyclerOfflineEpisodes == null) break missingId;
            id = ViewIds.recyclerRecommend; RecyclerView recyclerRecommend = ViewBindings.findChildViewById(rootView, id);
            if (recyclerRecommend == null) break missingId;
            id = ViewIds.recyclerSpeedOverlay; RecyclerView recyclerSpeedOverlay = ViewBindings.findChildViewById(rootView, id);
            if (recyclerSpeedOverlay == null) break missingId;
            id = ViewIds.speedOverlay; FrameLayout speedOverlay = ViewBindings.findChildViewById(rootView, id);
            if (speedOverlay == null) break missingId;
            id = ViewIds.tabContentDiscuss; LinearLayout tabContentDiscuss = ViewBindings.findChildViewById(rootView, id);
            if (tabContentDiscuss == null) break missingId;
            id = ViewIds.tabContentVideo; LinearLayout tabContentVideo = ViewBindings.findChildViewById(rootView, id);
            if (tabContentVideo == null) break missingId;
            id = ViewIds.tabDiscuss; TextView tabDiscuss = ViewBindings.findChildViewById(rootView, id);
            if (tabDiscuss == null) break missingId;
            id = ViewIds.tabDiscussContainer; LinearLayout tabDiscussContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabDiscussContainer == null) break missingId;
            // A plain View lookup accepts any widget class at this id, so only presence is
            // enforced here; tabVideoIndicator below is checked the same way.
            id = ViewIds.tabDiscussIndicator; View tabDiscussIndicator = ViewBindings.findChildViewById(rootView, id);
            if (tabDiscussIndicator == null) break missingId;
            id = ViewIds.tabVideo; TextView tabVideo = ViewBindings.findChildViewById(rootView, id);
            if (tabVideo == null) break missingId;
            id = ViewIds.tabVideoContainer; LinearLayout tabVideoContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabVideoContainer == null) break missingId;
            id = ViewIds.tabVideoIndicator; View tabVideoIndicator = ViewBindings.findChildViewById(rootView, id);
            if (tabVideoIndicator == null) break missingId;
            id = ViewIds.topBar; LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) break missingId;
            id = ViewIds.tvActor; TextView tvActor = ViewBindings.findChildViewById(rootView, id);
            if (tvActor == null) break missingId;
            id = ViewIds.tvAllEpisodes; TextView tvAllEpisodes = ViewBindings.findChildViewById(rootView, id);
            if (tvAllEpisodes == null) break missingId;
            id = ViewIds.tvBriefMeta; TextView tvBriefMeta = ViewBindings.findChildViewById(rootView, id);
            if (tvBriefMeta == null) break missingId;
            id = ViewIds.tvBriefToggle; TextView tvBriefToggle = ViewBindings.findChildViewById(rootView, id);
            if (tvBriefToggle == null) break missingId;
            id = ViewIds.tvClarity; TextView tvClarity = ViewBindings.findChildViewById(rootView, id);
            if (tvClarity == null) break missingId;
            id = ViewIds.tvCommentCancel; TextView tvCommentCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCommentCancel == null) break missingId;
            id = ViewIds.tvCommentSend; TextView tvCommentSend = ViewBindings.findChildViewById(rootView, id);
            if (tvCommentSend == null) break missingId;
            id = ViewIds.tvDescription; TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) break missingId;
            id = ViewIds.tvDirector; TextView tvDirector = ViewBindings.findChildViewById(rootView, id);
            if (tvDirector == null) break missingId;
            id = ViewIds.tvEpisodeTitle; TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvEpisodeTitle == null) break missingId;
            id = ViewIds.tvError; TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) break missingId;
            id = ViewIds.tvErrorChangeSource; TextView tvErrorChangeSource = ViewBindings.findChildViewById(rootView, id);
            if (tvErrorChangeSource == null) break missingId;
            id = ViewIds.tvErrorRetry; TextView tvErrorRetry = ViewBindings.findChildViewById(rootView, id);
            if (tvErrorRetry == null) break missingId;
            id = ViewIds.tvErrorSubtitle; TextView tvErrorSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvErrorSubtitle == null) break missingId;
            id = ViewIds.tvErrorTitle; TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvErrorTitle == null) break missingId;
            id = ViewIds.tvFuncFavorite; TextView tvFuncFavorite = ViewBindings.findChildViewById(rootView, id);
            if (tvFuncFavorite == null) break missingId;
            id = ViewIds.tvMetaFull; TextView tvMetaFull = ViewBindings.findChildViewById(rootView, id);
            if (tvMetaFull == null) break missingId;
            id = ViewIds.tvRecommendTitle; TextView tvRecommendTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvRecommendTitle == null) break missingId;
            id = ViewIds.tvSpeedToast; TextView tvSpeedToast = ViewBindings.findChildViewById(rootView, id);
            if (tvSpeedToast == null) break missingId;
            id = ViewIds.tvStatusTime; TextView tvStatusTime = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusTime == null) break missingId;
            id = ViewIds.tvTitle; TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) break missingId;
            id = ViewIds.tvTopTitle; TextView tvTopTitle = ViewBindings.findChildViewById(rootView, id);
            // Last check. Reaching the next line means every id resolved to a non-null view of its
            // declared type, in the order the lookups were written.
            if (tvTopTitle == null) break missingId;

            // Casting rootView here is the only place its type is enforced. The arguments follow
            // the constructor order exactly, with binding_panelSkipContainer passed in the
            // panelSkipContainer slot instead of the raw view found earlier.
            return new ActivityPlayerBinding((LinearLayout) rootView, bottomControls,
                    btnAspectRatio, btnCast, btnChangeSource, btnCommentRetry,
                    btnDanmakuSettings, btnDanmakuToggle, btnErrorChangeSource, btnErrorRetry,
                    btnFuncChangeSource, btnFuncDownload, btnFuncFavorite, btnFuncShare,
                    btnLock, btnNextEpisode, btnPlayPause, btnPrevEpisode,
                    btnSelectEpisode, btnSkipIntro, btnSpeed, btnSpeedCancel,
                    btnTopBack, commentEmpty, commentError, commentLoading,
                    danmakuContainer, danmakuOverlay, errorButtons, errorOverlay,
                    errorPanel, etComment, gsyPlayer, ivBattery,
                    ivCover, ivErrorChangeSource, ivErrorLoading, ivErrorRetry,
                    ivFuncFavorite, ivLoadingIcon, ivResolvingIcon, layoutBriefHeader,
                    layoutCommentInput, layoutContent, layoutDetail, layoutEpisodeHeader,
                    layoutFunctionButtons, layoutOfflineSection, layoutPlayer, layoutRecommend,
                    layoutResolving, layoutStatus, layoutTabs, layoutTitleRow,
                    layoutTopRight, loadingOverlay, lockOverlay, binding_panelSkipContainer,
                    progressBar, recyclerComment, recyclerEpisode, recyclerOfflineEpisodes,
                    recyclerRecommend, recyclerSpeedOverlay, speedOverlay, tabContentDiscuss,
                    tabContentVideo, tabDiscuss, tabDiscussContainer, tabDiscussIndicator,
                    tabVideo, tabVideoContainer, tabVideoIndicator, topBar,
                    tvActor, tvAllEpisodes, tvBriefMeta, tvBriefToggle,
                    tvClarity, tvCommentCancel, tvCommentSend, tvDescription,
                    tvDirector, tvEpisodeTitle, tvError, tvErrorChangeSource,
                    tvErrorRetry, tvErrorSubtitle, tvErrorTitle, tvFuncFavorite,
                    tvMetaFull, tvRecommendTitle, tvSpeedToast, tvStatusTime,
                    tvTitle, tvTopTitle);
        }
        // Reached only through a break, with id holding the lookup that failed. getResourceName
        // turns that id into its package:type/entry form, and itself throws
        // Resources.NotFoundException if the id is not a valid resource.
        String resourceName = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException with the resource name appended by concat. Only the
        // first missing id in lookup order is reported, even when several views are absent, so
        // fixing one may reveal the next on the following run.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
