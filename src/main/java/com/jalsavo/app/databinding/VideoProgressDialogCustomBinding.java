/*
 * Wraps the video progress dialog layout and looks up its RelativeLayout root and five required
 * children once, so callers reach them through fields instead of repeated lookups. Both inflate
 * overloads end in bind, which resolves each child by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. A layout edit that drops or renames one
 * of these views therefore fails as soon as the binding is built. The object holds only view
 * references and keeps no other state.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;

/**
 * 视频进度 Dialog 布局，
 * 提供 tvCurrent / tvDuration / durationProgressbar / durationImageTip。
 */
public final class VideoProgressDialogCustomBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; its type is RelativeLayout because bind casts the
     * passed view to that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final ImageView durationImageTip;

    @NonNull
    public final ProgressBar durationProgressbar;

    @NonNull
    public final TextView tvCurrent;

    @NonNull
    public final TextView tvDuration;

    private VideoProgressDialogCustomBinding(
            @NonNull RelativeLayout rootView,
            @NonNull LinearLayout content,
            @NonNull ImageView durationImageTip,
            @NonNull ProgressBar durationProgressbar,
            @NonNull TextView tvCurrent,
            @NonNull TextView tvDuration
    ) {
        this.rootView = rootView;
        this.content = content;
        this.durationImageTip = durationImageTip;
        this.durationProgressbar = durationProgressbar;
        this.tvCurrent = tvCurrent;
        this.tvDuration = tvDuration;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no LayoutParams from a container until someone
     * adds it to one.
     */
    @NonNull
    public static VideoProgressDialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoProgressDialogCustomBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only so the inflater can build matching LayoutParams; attachToRoot
        // is false so the call returns the layout root itself and not the parent.
        View root = inflater.inflate(LayoutIds.videoProgressDialogCustom, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoProgressDialogCustomBinding bind(@NonNull View rootView) {
        // Each lookup uses ViewBindings.findChildViewById on rootView and is then cast, so a view
        // of another class with the same id throws a ClassCastException instead of the
        // missing-view error.
        int id = ViewIds.content;
        LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.durationImageTip;
        ImageView durationImageTip = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (durationImageTip == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.durationProgressbar;
        ProgressBar durationProgressbar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (durationProgressbar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.tvCurrent;
        TextView tvCurrent = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvCurrent == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.tvDuration;
        TextView tvDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvDuration == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // rootView must itself be a RelativeLayout; this cast runs only after all five lookups
        // have passed.
        return new VideoProgressDialogCustomBinding(
                (RelativeLayout) rootView,
                content,
                durationImageTip,
                durationProgressbar,
                tvCurrent,
                tvDuration
        );
    }
}
