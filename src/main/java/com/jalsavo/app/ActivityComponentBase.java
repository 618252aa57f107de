/*
 * Declares the abstract base type for the Dagger Hilt activity-level component, gathering the
 * injector and entry-point interfaces that activity-level code casts that component to. Each
 * activity contributes one injector interface carrying its inject method. The Hilt
 * ActivityComponent, the view-model factory entry points and the builder entry points for fragment
 * and view components sit alongside them. The class has no body, so all behaviour comes from the
 * concrete component that extends it.
 */
package com.jalsavo.app;

import com.jalsavo.app.ui.activity.ActivateActivityInjector;
import com.jalsavo.app.ui.activity.AvatarSelectActivityInjector;
import com.jalsavo.app.ui.activity.CastActivityInjector;
import com.jalsavo.app.ui.activity.ChangePasswordActivityInjector;
import com.jalsavo.app.ui.activity.DownloadSelectActivityInjector;
import com.jalsavo.app.ui.activity.DramaPlayerActivityInjector;
import com.jalsavo.app.ui.activity.EditProfileActivityInjector;
import com.jalsavo.app.ui.activity.FeedbackActivityInjector;
import com.jalsavo.app.ui.activity.FilterActivityInjector;
import com.jalsavo.app.ui.activity.LoginActivityInjector;
import com.jalsavo.app.ui.activity.MyListActivityInjector;
import com.jalsavo.app.ui.activity.PlayerActivityInjector;
import com.jalsavo.app.ui.activity.SearchActivityInjector;
import com.jalsavo.app.ui.activity.SettingsActivityInjector;
import com.jalsavo.app.ui.activity.VideoDetailActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Hilt_MainActivity casts the object returned by generatedComponent() to MainActivityInjector, so
 * that cast holds only while MainActivityInjector stays in this list. An activity that needs
 * injection must have its injector interface listed here for the component to offer its inject
 * method.
 */
public abstract class ActivityComponentBase
        implements MainActivityInjector,
        ActivateActivityInjector,
        AvatarSelectActivityInjector,
        CastActivityInjector,
        ChangePasswordActivityInjector,
        DownloadSelectActivityInjector,
        DramaPlayerActivityInjector,
        EditProfileActivityInjector,
        FeedbackActivityInjector,
        FilterActivityInjector,
        LoginActivityInjector,
        MyListActivityInjector,
        PlayerActivityInjector,
        SearchActivityInjector,
        SettingsActivityInjector,
        VideoDetailActivityInjector,
        ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ViewComponentManager.ViewComponentBuilderEntryPoint,
        GeneratedComponent {
}
