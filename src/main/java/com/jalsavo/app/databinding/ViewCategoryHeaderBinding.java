/*
 * Binds the category page header layout: a LinearLayout root holding a ViewPager2, several filter
 * row containers, a recommend-groups container, a dots container, and six
 * HorizontalScrollProtectedRecyclerView chip lists. Callers get one object whose public fields
 * point straight at these sixteen child views, built either by inflate or by bind on an already
 * inflated view. bind resolves every child in one fixed order and throws on the first one that is
 * absent, so all fields are non-null once construction succeeds. The binding stores only these
 * references; any adapters, pager setup or visibility changes are left to the caller working
 * through the fields.
 */
package com.jalsavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.jalsavo.app.LayoutIds;
import com.jalsavo.app.ViewIds;
import com.jalsavo.app.ui.view.HorizontalScrollProtectedRecyclerView;

/**
 * 分类页头部布局，
 * 提供分类/地区/语言/年份/排序等筛选行控件以及轮播容器。
 */
public final class ViewCategoryHeaderBinding implements ViewBinding {

    /**
     * Returned by getRoot; bind casts the passed view to LinearLayout, so the layout's top element
     * must be that class.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout layoutBannerDots;

    @NonNull
    public final LinearLayout layoutFilter;

    @NonNull
    public final LinearLayout layoutRecommendGroups;

    /**
     * Most row containers are FrameLayout, but layoutRowClass is a LinearLayout; each field type
     * must match the class in the layout or the cast in bind fails.
     */
    @NonNull
    public final FrameLayout layoutRowArea;

    @NonNull
    public final LinearLayout layoutRowClass;

    @NonNull
    public final FrameLayout layoutRowExtendClass;

    @NonNull
    public final FrameLayout layoutRowLang;

    @NonNull
    public final FrameLayout layoutRowOrder;

    @NonNull
    public final FrameLayout layoutRowYear;

    /**
     * The six chip lists share the custom HorizontalScrollProtectedRecyclerView class; bind casts
     * to it, so swapping one for a plain RecyclerView in the layout would throw a
     * ClassCastException.
     */
    @NonNull
    public final HorizontalScrollProtectedRecyclerView recyclerChipArea;

    @NonNull
    public final HorizontalScrollProtectedRecyclerView recyclerChipClass;

    @NonNull
    public final HorizontalScrollProtectedRecyclerView recyclerChipExtendClass;

    @NonNull
    public final HorizontalScrollProtectedRecyclerView recyclerChipLang;

    @NonNull
    public final HorizontalScrollProtectedRecyclerView recyclerChipOrder;

    @NonNull
    public final HorizontalScrollProtectedRecyclerView recyclerChipYear;

    @NonNull
    public final ViewPager2 viewPagerBanner;

    /**
     * Private so instances only come from bind, which guarantees every argument was found and
     * correctly typed.
     */
    private ViewCategoryHeaderBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout layoutBannerDots,
            @NonNull LinearLayout layoutFilter,
            @NonNull LinearLayout layoutRecommendGroups,
            @NonNull FrameLayout layoutRowArea,
            @NonNull LinearLayout layoutRowClass,
            @NonNull FrameLayout layoutRowExtendClass,
            @NonNull FrameLayout layoutRowLang,
            @NonNull FrameLayout layoutRowOrder,
            @NonNull FrameLayout layoutRowYear,
            @NonNull HorizontalScrollProtectedRecyclerView recyclerChipArea,
            @NonNull HorizontalScrollProtectedRecyclerView recyclerChipClass,
            @NonNull HorizontalScrollProtectedRecyclerView recyclerChipExtendClass,
            @NonNull HorizontalScrollProtectedRecyclerView recyclerChipLang,
            @NonNull HorizontalScrollProtectedRecyclerView recyclerChipOrder,
            @NonNull HorizontalScrollProtectedRecyclerView recyclerChipYear,
            @NonNull ViewPager2 viewPagerBanner
    ) {
        this.rootView = rootView;
        this.layoutBannerDots = layoutBannerDots;
        this.layoutFilter = layoutFilter;
        this.layoutRecommendGroups = layoutRecommendGroups;
        this.layoutRowArea = layoutRowArea;
        this.layoutRowClass = layoutRowClass;
        this.layoutRowExtendClass = layoutRowExtendClass;
        this.layoutRowLang = layoutRowLang;
        this.layoutRowOrder = layoutRowOrder;
        this.layoutRowYear = layoutRowYear;
        this.recyclerChipArea = recyclerChipArea;
        this.recyclerChipClass = recyclerChipClass;
        this.recyclerChipExtendClass = recyclerChipExtendClass;
        this.recyclerChipLang = recyclerChipLang;
        this.recyclerChipOrder = recyclerChipOrder;
        this.recyclerChipYear = recyclerChipYear;
        this.viewPagerBanner = viewPagerBanner;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root has no container LayoutParams until it is added
     * somewhere.
     */
    @NonNull
    public static ViewCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCategoryHeaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // parent supplies LayoutParams while attachToRoot stays false, so root is the header's
        // LinearLayout and not the parent.
        View root = inflater.inflate(LayoutIds.viewCategoryHeader, parent, false);
        if (attachToParent) {
            // Passing attachToParent true with a null parent throws a NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCategoryHeaderBinding bind(@NonNull View rootView) {
        // Lookups run in this order, so when several views are missing the exception names only
        // the first, here layoutBannerDots, and a fix can uncover the next missing id on the
        // following run.
        int id = ViewIds.layoutBannerDots;
        LinearLayout layoutBannerDots = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        // getResourceName turns the numeric id back into its resource name so the message shows
        // which view the layout lacks.
        if (layoutBannerDots == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutFilter;
        LinearLayout layoutFilter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutFilter == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutRecommendGroups;
        LinearLayout layoutRecommendGroups = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRecommendGroups == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutRowArea;
        FrameLayout layoutRowArea = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRowArea == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Cast to LinearLayout, unlike the FrameLayout rows around it.
        id = ViewIds.layoutRowClass;
        LinearLayout layoutRowClass = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRowClass == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutRowExtendClass;
        FrameLayout layoutRowExtendClass = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRowExtendClass == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutRowLang;
        FrameLayout layoutRowLang = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRowLang == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutRowOrder;
        FrameLayout layoutRowOrder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRowOrder == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layoutRowYear;
        FrameLayout layoutRowYear = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutRowYear == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Each chip list is found and cast separately; a failure here means the id exists in no
        // child view or names a view of another class.
        id = ViewIds.recyclerChipArea;
        HorizontalScrollProtectedRecyclerView recyclerChipArea =
                (HorizontalScrollProtectedRecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChipArea == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.recyclerChipClass;
        HorizontalScrollProtectedRecyclerView recyclerChipClass =
                (HorizontalScrollProtectedRecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChipClass == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.recyclerChipExtendClass;
        HorizontalScrollProtectedRecyclerView recyclerChipExtendClass =
                (HorizontalScrollProtectedRecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChipExtendClass == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.recyclerChipLang;
        HorizontalScrollProtectedRecyclerView recyclerChipLang =
                (HorizontalScrollProtectedRecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChipLang == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.recyclerChipOrder;
        HorizontalScrollProtectedRecyclerView recyclerChipOrder =
                (HorizontalScrollProtectedRecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChipOrder == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.recyclerChipYear;
        HorizontalScrollProtectedRecyclerView recyclerChipYear =
                (HorizontalScrollProtectedRecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChipYear == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The pager is looked up last, so a missing pager is reported only when every earlier view
        // was found.
        id = ViewIds.viewPagerBanner;
        ViewPager2 viewPagerBanner = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
        if (viewPagerBanner == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root cast happens last, after all sixteen child lookups succeed; a root of another
        // class throws a ClassCastException here.
        return new ViewCategoryHeaderBinding(
                (LinearLayout) rootView,
                layoutBannerDots,
                layoutFilter,
                layoutRecommendGroups,
                layoutRowArea,
                layoutRowClass,
                layoutRowExtendClass,
                layoutRowLang,
                layoutRowOrder,
                layoutRowYear,
                recyclerChipArea,
                recyclerChipClass,
                recyclerChipExtendClass,
                recyclerChipLang,
                recyclerChipOrder,
                recyclerChipYear,
                viewPagerBanner
        );
    }
}
