/*
 * Declares the abstract base for the Dagger Hilt fragment-level component. It combines one
 * injector interface per fragment with the Hilt FragmentComponent, the fragment view-model factory
 * entry point and the entry point for building components of views that belong to a fragment.
 */
package com.jalsavo.app;

import com.jalsavo.app.ui.fragment.CategoryPageFragmentInjector;
import com.jalsavo.app.ui.fragment.DramaFragmentInjector;
import com.jalsavo.app.ui.fragment.HomeFragmentInjector;
import com.jalsavo.app.ui.fragment.RankFragmentInjector;
import com.jalsavo.app.ui.fragment.RankListFragmentInjector;
import com.jalsavo.app.ui.fragment.UserFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A fragment that needs injection must have its injector interface in this list for the component
 * to offer its inject method.
 */
public abstract class FragmentComponentBase
        implements
        CategoryPageFragmentInjector,
        DramaFragmentInjector,
        HomeFragmentInjector,
        RankFragmentInjector,
        RankListFragmentInjector,
        UserFragmentInjector,
        FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
        GeneratedComponent {
}
