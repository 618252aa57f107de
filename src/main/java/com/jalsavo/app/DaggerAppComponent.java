/*
 * Builds and wires the app's dependency graph by hand as a tree of components, each a nested class
 * holding references to its ancestors. DaggerAppComponent.newBuilder() takes an
 * ApplicationContextModule and builds the root component. The root lazily creates and caches one
 * ApiService, one VideoRepository, one UserRepository and one CategoryPageCache. Child components
 * hang below the root: retained, then activity, then fragment and view, plus view-model and
 * service branches. Each child gets its builder from its parent and reads the root's provider
 * fields directly, so every screen and view model gets the same shared objects. Activities and
 * fragments receive those objects through their inject methods, and view models through a map of
 * providers keyed by class name.
 */
package com.jalsavo.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.jalsavo.app.data.api.ApiService;
import com.jalsavo.app.data.repository.UserRepository;
import com.jalsavo.app.data.repository.VideoRepository;
import com.jalsavo.app.di.AppModule_ProvideApiServiceFactory;
import com.jalsavo.app.di.AppModule_ProvideUserRepositoryFactory;
import com.jalsavo.app.di.AppModule_ProvideVideoRepositoryFactory;
import com.jalsavo.app.ui.activity.ActivateActivity;
import com.jalsavo.app.ui.activity.AvatarSelectActivity;
import com.jalsavo.app.ui.activity.CastActivity;
import com.jalsavo.app.ui.activity.ChangePasswordActivity;
import com.jalsavo.app.ui.activity.DownloadSelectActivity;
import com.jalsavo.app.ui.activity.DramaPlayerActivity;
import com.jalsavo.app.ui.activity.EditProfileActivity;
import com.jalsavo.app.ui.activity.FeedbackActivity;
import com.jalsavo.app.ui.activity.FilterActivity;
import com.jalsavo.app.ui.activity.LoginActivity;
import com.jalsavo.app.ui.activity.MyListActivity;
import com.jalsavo.app.ui.activity.PlayerActivity;
import com.jalsavo.app.ui.activity.SearchActivity;
import com.jalsavo.app.ui.activity.SettingsActivity;
import com.jalsavo.app.ui.activity.VideoDetailActivity;
import com.jalsavo.app.ui.activity.ActivateMembersInjector;
import com.jalsavo.app.ui.activity.ChangePasswordMembersInjector;
import com.jalsavo.app.ui.activity.FeedbackMembersInjector;
import com.jalsavo.app.ui.activity.SearchMembersInjector;
import com.jalsavo.app.ui.activity.LoginMembersInjector;
import com.jalsavo.app.ui.activity.SettingsMembersInjector;
import com.jalsavo.app.ui.activity.DramaPlayerMembersInjector;
import com.jalsavo.app.ui.activity.CastMembersInjector;
import com.jalsavo.app.ui.activity.DownloadSelectMembersInjector;
import com.jalsavo.app.ui.activity.PlayerMembersInjector;
import com.jalsavo.app.ui.activity.VideoDetailMembersInjector;
import com.jalsavo.app.ui.fragment.CategoryPageFragment;
import com.jalsavo.app.ui.fragment.CategoryPageFragment_MembersInjector;
import com.jalsavo.app.ui.fragment.DramaFragment;
import com.jalsavo.app.ui.fragment.DramaFragment_MembersInjector;
import com.jalsavo.app.ui.fragment.HomeFragment;
import com.jalsavo.app.ui.fragment.RankFragment;
import com.jalsavo.app.ui.fragment.RankListFragment;
import com.jalsavo.app.ui.fragment.UserFragment;
import com.jalsavo.app.ui.viewmodel.CategoryPageCache;
import com.jalsavo.app.ui.viewmodel.CategoryPageViewModel;
import com.jalsavo.app.ui.viewmodel.CategoryPageViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.DetailViewModel;
import com.jalsavo.app.ui.viewmodel.DetailViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.DramaViewModel;
import com.jalsavo.app.ui.viewmodel.DramaViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.FilterViewModel;
import com.jalsavo.app.ui.viewmodel.FilterViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.HomeViewModel;
import com.jalsavo.app.ui.viewmodel.HomeViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.LoginViewModel;
import com.jalsavo.app.ui.viewmodel.LoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.MyListViewModel;
import com.jalsavo.app.ui.viewmodel.MyListViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.PlayerViewModel;
import com.jalsavo.app.ui.viewmodel.PlayerViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.RankViewModel;
import com.jalsavo.app.ui.viewmodel.RankViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.SearchViewModel;
import com.jalsavo.app.ui.viewmodel.SearchViewModel_HiltModules_KeyModule_ProvideFactory;
import com.jalsavo.app.ui.viewmodel.UserViewModel;
import com.jalsavo.app.ui.viewmodel.UserViewModel_HiltModules_KeyModule_ProvideFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Hilt Dagger 生成的组件实现
 */
public abstract class DaggerAppComponent {
    /**
     * Entry point for the whole graph. Each call returns a new, empty builder, so each build2 call
     * on it yields a separate root component with its own set of cached singletons.
     */
    public static AppBuilder newBuilder() {
        return new AppBuilder();
    }

    /**
     * Collects the single input the root component needs. applicationContextModule must be set
     * before build2, or build2 fails.
     */
    public static final class AppBuilder {
        /**
         * Stays null until the setter is called; build2 checks for that state.
         */
        private ApplicationContextModule applicationContextModule;

        private AppBuilder() {
        }

        public AppBuilder applicationContextModule(ApplicationContextModule applicationContextModule) {
            // A null module fails here with a NullPointerException, so the error surfaces at the
            // call site rather than later when a provider asks for the context.
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        /**
         * Throws IllegalStateException if applicationContextModule was never set. Otherwise it
         * returns the root component under its base type, which callers use to reach the child
         * builders.
         */
        public SingletonComponentBase build2() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new AppComponentImpl(applicationContextModule);
        }
    }

    /**
     * Root component that owns the app-wide providers. Every child component and every provider
     * class below keeps a reference to this instance and reads its provider fields and
     * applicationContextModule directly, instead of holding copies of their own.
     */
    private static final class AppComponentImpl extends SingletonComponentBase {
        /**
         * Self reference handed to providers and child builders, so they can reach the provider
         * fields at the moment get() is called.
         */
        private final AppComponentImpl appComponent = this;

        /**
         * Source of the application context; each provider that needs a context reads it from this
         * module at creation time.
         */
        private final ApplicationContextModule applicationContextModule;

        /**
         * These four fields are assigned only in initialize and are null until the constructor
         * finishes. The SingletonProvider switch and all child components read them, so no get()
         * may run before construction completes.
         */
        private Provider<VideoRepository> videoRepositoryProvider;
        private Provider<UserRepository> userRepositoryProvider;
        private Provider<ApiService> apiServiceProvider;
        private Provider<CategoryPageCache> categoryPageCacheProvider;

        /**
         * The module is stored before initialize runs, so it is already in place for any provider
         * that later reads it.
         */
        private AppComponentImpl(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = applicationContextModule;
            initialize(applicationContextModule);
        }

        /**
         * Each binding is a SingletonProvider tagged with the index its switch builds, wrapped by
         * DoubleCheck.provider. The first get() creates the object and later gets on this
         * component return that same instance. Nothing is constructed here, so the assignment
         * order does not decide creation order: the video repository asks apiServiceProvider for
         * its ApiService only when it is itself first requested.
         */
        private void initialize(final ApplicationContextModule applicationContextModule) {
            // Index 1 builds the ApiService from the application context. Both repositories pull
            // it from this cached provider, so they share one instance.
            apiServiceProvider =
                    DoubleCheck.provider(
                            new SingletonProvider<>(appComponent, 1));

            // Index 0 is the video repository. Its first get() also triggers creation of the
            // ApiService if that has not happened yet.
            videoRepositoryProvider =
                    DoubleCheck.provider(
                            new SingletonProvider<>(appComponent, 0));

            // Index 2 is the user repository, built on the same shared ApiService as the video
            // repository.
            userRepositoryProvider =
                    DoubleCheck.provider(
                            new SingletonProvider<>(appComponent, 2));

            // Index 3 is the category page cache. Caching it means every CategoryPageViewModel
            // built anywhere in the app receives the same cache object.
            categoryPageCacheProvider =
                    DoubleCheck.provider(
                            new SingletonProvider<>(appComponent, 3));
        }

        /**
         * Called for the application instance; it returns without touching the object, since no
         * fields are supplied to it.
         */
        @Override
        public void injectJalsaVoApp(JalsaVoApp jalsaVoApp) {
            // Project fields for injection: []
        }

        /**
         * Returns an empty immutable set, so no binding contributes a value for this flag.
         */
        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return ImmutableSet.of();
        }

        /**
         * Each call returns a new builder, and each retained component it builds gets its own
         * lifecycle while sharing this root's singletons.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedComponentBuilderImpl(appComponent);
        }

        /**
         * Returns a fresh builder that still needs a Service before build() succeeds.
         */
        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceComponentBuilderImpl(appComponent);
        }

        /**
         * One provider class serves all four root bindings, told apart by index. get() constructs
         * a new object on every call; caching comes only from the DoubleCheck wrapper applied in
         * initialize.
         */
        private static final class SingletonProvider<T> implements Provider<T> {
            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // The cases must match the indexes used in initialize. For example,
                // apiServiceProvider was created with index 1, so its get() reaches case 1 and
                // builds an ApiService.
                switch (index) {
                    // The ApiService comes through the cached apiServiceProvider rather than a new
                    // construction, so the video repository and the user repository end up holding
                    // the same ApiService object.
                    case 0: {
                        return (T)
                                AppModule_ProvideVideoRepositoryFactory
                                        .provideVideoRepository(
                                                (ApiService) appComponent.apiServiceProvider.get(),
                                                ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));
                    }

                    // ApiService depends only on the application context, so it can be built
                    // without any other binding being ready.
                    case 1: {
                        return (T)
                                AppModule_ProvideApiServiceFactory.provideApiService(
                                        ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));
                    }

                    // Same pattern as case 0. The repository gets the shared ApiService plus the
                    // application context taken from the module.
                    case 2: {
                        return (T)
                                AppModule_ProvideUserRepositoryFactory.provideUserRepository(
                                        (ApiService) appComponent.apiServiceProvider.get(),
                                        ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));
                    }

                    // Built with no dependencies; its single cached instance is shared through
                    // categoryPageCacheProvider.
                    case 3: {
                        return (T) new CategoryPageCache();
                    }

                    // Any index outside 0 to 3 means the provider was built with a wrong tag. The
                    // AssertionError carries the bad index.
                    default: throw new AssertionError(index);
                }
            }

            /**
             * Both values are fixed at construction. The index decides which case get() takes for
             * the provider's whole life.
             */
            SingletonProvider(AppComponentImpl appComponent, int index) {
                this.appComponent = appComponent;
                this.index = index;
            }

            /**
             * Back reference used to reach the other cached providers and the context module at
             * get() time.
             */
            private final AppComponentImpl appComponent;

            /**
             * Switch tag: 0 video repository, 1 ApiService, 2 user repository, 3 category page
             * cache.
             */
            private final int index;
        }
    }

    /**
     * Needs no input beyond the root component. Each build() creates an independent retained
     * component.
     */
    private static final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
        private final AppComponentImpl appComponent;

        private ActivityRetainedComponentBuilderImpl(AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ActivityRetainedComponentBase build() {
            return new ActivityRetainedComponentImpl(appComponent);
        }
    }

    /**
     * Builds a service-level child of the root component. service() must be called before build().
     */
    private static final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
        private final AppComponentImpl appComponent;

        /**
         * Stays null until service() is called; build() rejects the null state.
         */
        private Service service;

        private ServiceComponentBuilderImpl(AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ServiceComponentBuilderImpl service(Service service) {
            // A null service throws a NullPointerException here instead of at build time.
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public ServiceComponentBase build() {
            // Throws IllegalStateException when no service was supplied.
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceComponentImpl(appComponent, service);
        }
    }

    /**
     * Middle layer between the root and the activity components. It passes the root and itself
     * down to each activity builder, so every activity component built from it shares this
     * component's retained lifecycle.
     */
    private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
        private final AppComponentImpl appComponent;

        /**
         * Self reference given to the lifecycle provider and to activity builders.
         */
        private final ActivityRetainedComponentImpl activityRetainedComponent =
                this;

        /**
         * Assigned once in initialize; getActivityRetainedLifecycle reads it.
         */
        private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

        private ActivityRetainedComponentImpl(AppComponentImpl appComponent) {
            this.appComponent = appComponent;

            initialize();
        }

        private void initialize() {

            // DoubleCheck caching means getActivityRetainedLifecycle returns the same lifecycle
            // object on every call for this retained component. A second retained component gets a
            // different one.
            this.activityRetainedLifecycleProvider =
                    DoubleCheck.provider(
                            new ActivityRetainedLifecycleProvider<>(appComponent, activityRetainedComponent, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Each call returns a new builder bound to this retained component and the shared
            // root.
            return new ActivityComponentBuilderImpl(appComponent, activityRetainedComponent);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // The first call creates the lifecycle; later calls return the cached one.
            return activityRetainedLifecycleProvider.get();
        }

        /**
         * Provider for the retained scope. Index 0 is the only valid tag.
         */
        private static final class ActivityRetainedLifecycleProvider<T> implements Provider<T> {
            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (index) {
                    // Takes the lifecycle object from the library's lifecycle module factory; the
                    // component references held by this provider are not needed for it.
                    case 0: return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

                    // Reached only if the provider was created with an index other than 0.
                    default: throw new AssertionError(index);
                }
            }

            /**
             * Stores the ancestors and the tag; nothing is built until get().
             */
            ActivityRetainedLifecycleProvider(AppComponentImpl appComponent,
                    ActivityRetainedComponentImpl activityRetainedComponent, int index) {
                this.appComponent = appComponent;
                this.activityRetainedComponent = activityRetainedComponent;
                this.index = index;
            }

            private final AppComponentImpl appComponent;

            private final ActivityRetainedComponentImpl activityRetainedComponent;

            private final int index;
        }
    }

    /**
     * Collects the Activity that an activity component is built for. Both ancestors come from the
     * retained component that created this builder.
     */
    private static final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private Activity activity;

        private ActivityComponentBuilderImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
        }

        @Override
        public ActivityComponentBuilderImpl activity(Activity activity) {
            // A null activity throws a NullPointerException immediately.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponentBase build() {
            // Throws IllegalStateException if activity() was never called. Otherwise it creates a
            // component that shares the root and the retained component with its siblings.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(appComponent,
                    activityRetainedComponent, activity);
        }
    }

    /**
     * Service-level component that keeps only a reference to the root component.
     */
    private static final class ServiceComponentImpl extends ServiceComponentBase {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent =
                this;

        private ServiceComponentImpl(AppComponentImpl appComponent, Service service) {
            this.appComponent = appComponent;

        }
    }

    /**
     * View-level component that holds the root, retained and activity components above it.
     */
    private static final class ViewComponentImpl extends ViewComponentBase {
        private final AppComponentImpl appComponent;

        private final ViewComponentImpl viewComponent =
                this;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        /**
         * Stores the three ancestors.
         */
        private ViewComponentImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent, View view) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }
    }

    /**
     * Component for views attached to a fragment. It keeps every ancestor up to the fragment
     * component that created its builder.
     */
    private static final class ViewWithFragmentComponentImpl extends ViewWithFragmentComponentBase {
        private final AppComponentImpl appComponent;

        private final ViewWithFragmentComponentImpl viewWithFragmentComponent =
                this;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl fragmentComponent;

        /**
         * Stores the four ancestors.
         */
        private ViewWithFragmentComponentImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent,
                FragmentComponentImpl fragmentComponent, View view) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
            this.fragmentComponent = fragmentComponent;


        }
    }

    /**
     * Per-activity component. Its inject methods copy root-level singletons into activity fields
     * through member-injector helpers. It is also the source of view model factories and of the
     * builders for fragment and view components under this activity.
     */
    private static final class ActivityComponentImpl extends ActivityComponentBase {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent = this;

        /**
         * Stores the two ancestors.
         */
        private ActivityComponentImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                Activity activityParam) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;


        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Pairs the allowed view model keys with a new ViewModelCBuilder bound to this
            // activity's retained component. Each call creates a fresh builder, so each view model
            // component built from it is separate.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(appComponent, activityRetainedComponent));
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            // Returns a new builder on each call; it still needs a SavedStateHandle and a
            // ViewModelLifecycle before build().
            return new ViewModelCBuilder(appComponent, activityRetainedComponent);
        }

        @Override
        public Set<String> getViewModelKeys() {
            // One key per view model that ViewModelCImpl can create, 11 in all. Keep this set in
            // step with the keys of getHiltViewModelMap, which lists the same 11 classes.
            return ImmutableSet.of(CategoryPageViewModel_HiltModules_KeyModule_ProvideFactory.provide(), DetailViewModel_HiltModules_KeyModule_ProvideFactory.provide(), DramaViewModel_HiltModules_KeyModule_ProvideFactory.provide(), FilterViewModel_HiltModules_KeyModule_ProvideFactory.provide(), HomeViewModel_HiltModules_KeyModule_ProvideFactory.provide(), LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide(), MyListViewModel_HiltModules_KeyModule_ProvideFactory.provide(), PlayerViewModel_HiltModules_KeyModule_ProvideFactory.provide(), RankViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SearchViewModel_HiltModules_KeyModule_ProvideFactory.provide(), UserViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        }

        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            // The builder receives this activity component, so views built from it sit under this
            // activity.
            return new ViewComponentBuilderImpl(appComponent, activityRetainedComponent, activityComponent);
        }

        /**
         * The public inject method delegates to a private helper that sets the fields and returns
         * the same instance.
         */
        @Override
        public void injectCastActivity(CastActivity castActivity) {
            injectCastActivity2(castActivity);
        }

        private CastActivity injectCastActivity2(CastActivity instance) {
            // The activity receives the root's cached VideoRepository. If this is the first
            // request, it also creates the shared ApiService.
            CastMembersInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        /**
         * Accepts the activity and returns without setting anything.
         */
        @Override
        public void injectAvatarSelectActivity(AvatarSelectActivity avatarSelectActivity) {
            // Project fields for injection: []
        }

        @Override
        public void injectVideoDetailActivity(VideoDetailActivity videoDetailActivity) {
            // Delegates to the helper below.
            injectVideoDetailActivity2(videoDetailActivity);
        }

        private VideoDetailActivity injectVideoDetailActivity2(VideoDetailActivity instance) {
            // Receives the same UserRepository instance that every other screen uses.
            VideoDetailMembersInjector.injectUserRepository(instance, (UserRepository) appComponent.userRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectActivateActivity(ActivateActivity activateActivity) {
            // Delegates to the helper below.
            injectActivateActivity2(activateActivity);
        }

        private ActivateActivity injectActivateActivity2(ActivateActivity instance) {
            // Receives the shared UserRepository from the root.
            ActivateMembersInjector.injectUserRepository(instance, (UserRepository) appComponent.userRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
            // Delegates to the helper below.
            injectMainActivity2(mainActivity);
        }

        private MainActivity injectMainActivity2(MainActivity instance) {
            // MainActivity gets its VideoRepository through MainActivityRepositoryInjector, not
            // through a helper that follows the naming pattern of the other screens.
            MainActivityRepositoryInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectFilterActivity(FilterActivity filterActivity) {
            // Project fields for injection: []
        }

        @Override
        public void injectEditProfileActivity(EditProfileActivity editProfileActivity) {
            // Project fields for injection: []
        }

        @Override
        public void injectDownloadSelectActivity(DownloadSelectActivity downloadSelectActivity) {
            // Delegates to the helper below.
            injectDownloadSelectActivity2(downloadSelectActivity);
        }

        private DownloadSelectActivity injectDownloadSelectActivity2(
                DownloadSelectActivity instance) {
            // Receives the shared VideoRepository.
            DownloadSelectMembersInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectPlayerActivity(PlayerActivity playerActivity) {
            // Delegates to the helper below.
            injectPlayerActivity2(playerActivity);
        }

        private PlayerActivity injectPlayerActivity2(PlayerActivity instance) {
            // PlayerActivity is the only activity here given three objects. Requesting the video
            // repository first may create the ApiService, and the next line then returns that same
            // cached instance.
            PlayerMembersInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            // The same ApiService object held inside both repositories.
            PlayerMembersInjector.injectApiService(instance, (ApiService) appComponent.apiServiceProvider.get());

            // The shared UserRepository, also built on that ApiService.
            PlayerMembersInjector.injectUserRepository(instance, (UserRepository) appComponent.userRepositoryProvider.get());

            // Returns the instance after all three fields are set.
            return instance;
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            // Fragments built from this builder get this activity component as their parent, along
            // with the shared retained and root components.
            return new FragmentComponentBuilderImpl(appComponent, activityRetainedComponent, activityComponent);
        }

        @Override
        public void injectSettingsActivity(SettingsActivity settingsActivity) {
            // Delegates to the helper below.
            injectSettingsActivity2(settingsActivity);
        }

        private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
            // Receives the shared VideoRepository.
            SettingsMembersInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectChangePasswordActivity(ChangePasswordActivity changePasswordActivity) {
            // Delegates to the helper below.
            injectChangePasswordActivity2(changePasswordActivity);
        }

        private ChangePasswordActivity injectChangePasswordActivity2(
                ChangePasswordActivity instance) {
            // Receives the shared UserRepository.
            ChangePasswordMembersInjector.injectUserRepository(instance, (UserRepository) appComponent.userRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectFeedbackActivity(FeedbackActivity feedbackActivity) {
            // Delegates to the helper below.
            injectFeedbackActivity2(feedbackActivity);
        }

        private FeedbackActivity injectFeedbackActivity2(FeedbackActivity instance) {
            // Receives the shared UserRepository.
            FeedbackMembersInjector.injectUserRepository(instance, (UserRepository) appComponent.userRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectSearchActivity(SearchActivity searchActivity) {
            // Delegates to the helper below.
            injectSearchActivity2(searchActivity);
        }

        private SearchActivity injectSearchActivity2(SearchActivity instance) {
            // Receives the shared VideoRepository.
            SearchMembersInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectMyListActivity(MyListActivity myListActivity) {
            // Project fields for injection: []
        }

        @Override
        public void injectDramaPlayerActivity(DramaPlayerActivity dramaPlayerActivity) {
            // Delegates to the helper below.
            injectDramaPlayerActivity2(dramaPlayerActivity);
        }

        private DramaPlayerActivity injectDramaPlayerActivity2(DramaPlayerActivity instance) {
            // Receives the shared VideoRepository.
            DramaPlayerMembersInjector.injectVideoRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        @Override
        public void injectLoginActivity(LoginActivity loginActivity) {
            // Delegates to the helper below.
            injectLoginActivity2(loginActivity);
        }

        private LoginActivity injectLoginActivity2(LoginActivity instance) {
            // Receives the shared UserRepository.
            LoginMembersInjector.injectUserRepository(instance, (UserRepository) appComponent.userRepositoryProvider.get());

            return instance;
        }
    }

    /**
     * Collects the Fragment for a fragment component. It carries the three ancestors of the
     * activity component that created it.
     */
    private static final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        private Fragment fragment;

        private FragmentComponentBuilderImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public FragmentComponentBuilderImpl fragment(Fragment fragment) {
            // A null fragment throws a NullPointerException immediately.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public FragmentComponentBase build() {
            // Throws IllegalStateException if fragment() was never called.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(appComponent, activityRetainedComponent,
                    activityComponent, fragment);
        }
    }

    /**
     * Collects the View for a view component placed directly under an activity.
     */
    private static final class ViewComponentBuilderImpl implements ViewComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        private View view;

        private ViewComponentBuilderImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public ViewComponentBuilderImpl view(View view) {
            // A null view throws a NullPointerException here.
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public ViewComponentBase build() {
            // Throws IllegalStateException if view() was never called.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewComponentImpl(appComponent, activityRetainedComponent,
                    activityComponent, view);
        }
    }

    /**
     * Same as the view builder, but its components also keep the fragment component that created
     * this builder.
     */
    private static final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl fragmentComponent;

        private View view;

        private ViewWithFragmentComponentBuilderImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent,
                FragmentComponentImpl fragmentComponent) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
            this.fragmentComponent = fragmentComponent;
        }

        @Override
        public ViewWithFragmentComponentBuilderImpl view(View view) {
            // A null view throws a NullPointerException here.
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public ViewWithFragmentComponentBase build() {
            // Throws IllegalStateException if view() was never called.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentComponentImpl(appComponent, activityRetainedComponent,
                    activityComponent, fragmentComponent, view);
        }
    }

    /**
     * Builder for a view model component. Both savedStateHandle and viewModelLifecycle must be set
     * before build().
     */
    private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private SavedStateHandle savedStateHandle;

        private ViewModelLifecycle viewModelLifecycle;

        private ViewModelCBuilder(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            // A null handle throws a NullPointerException immediately.
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            // A null lifecycle throws a NullPointerException immediately.
            this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
            return this;
        }

        @Override
        public ViewModelComponentBase build() {
            // The checks run in order, so if both inputs are missing, the IllegalStateException
            // names SavedStateHandle.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelCImpl(appComponent, activityRetainedComponent,
                    savedStateHandle, viewModelLifecycle);
        }
    }

    /**
     * Per-fragment component. Two fragments get the shared VideoRepository; the rest accept the
     * call without setting fields.
     */
    private static final class FragmentComponentImpl extends FragmentComponentBase {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl fragmentComponent =
                this;

        /**
         * Stores the three ancestors.
         */
        private FragmentComponentImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent,
                Fragment fragment) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;


        }

        @Override
        public void injectHomeFragment(HomeFragment homeFragment) {
            // Project fields for injection: []
        }

        @Override
        public void injectCategoryPageFragment(CategoryPageFragment categoryPageFragment) {
            // Delegates to the helper that sets the repository.
            injectCategoryPageFragment2(categoryPageFragment);
        }

        @Override
        public void injectDramaFragment(DramaFragment dramaFragment) {
            // Delegates to the helper that sets the repository.
            injectDramaFragment2(dramaFragment);
        }

        @Override
        public void injectRankListFragment(RankListFragment rankListFragment) {
            // Project fields for injection: []
        }

        @Override
        public void injectRankFragment(RankFragment rankFragment) {
            // Project fields for injection: []
        }

        @Override
        public void injectUserFragment(UserFragment userFragment) {
            // Project fields for injection: []
        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            // Views built from this builder are tied to this fragment, its activity and the shared
            // upper components.
            return new ViewWithFragmentComponentBuilderImpl(appComponent, activityRetainedComponent, activityComponent, fragmentComponent);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the parent activity, so fragment view models use the same key set and a
            // builder bound to the same retained component as the activity's own view models.
            return activityComponent.getHiltInternalFactoryFactory();
        }

        private CategoryPageFragment injectCategoryPageFragment2(
                CategoryPageFragment instance) {
            // Both fragment helpers hand over the same cached VideoRepository instance.
            CategoryPageFragment_MembersInjector.injectRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }

        private DramaFragment injectDramaFragment2(DramaFragment instance) {
            // Same shared VideoRepository as the category page fragment.
            DramaFragment_MembersInjector.injectRepository(instance, (VideoRepository) appComponent.videoRepositoryProvider.get());

            return instance;
        }
    }

    /**
     * Component created for each view model request. Its providers are not wrapped in DoubleCheck,
     * so each get() builds a new view model, while the repositories, cache and context passed in
     * remain the root's shared objects.
     */
    private static final class ViewModelCImpl extends ViewModelComponentBase {
        private final AppComponentImpl appComponent;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        /**
         * These eleven fields are filled in initialize and exposed through getHiltViewModelMap.
         */
        private Provider<CategoryPageViewModel> categoryPageViewModelProvider;

        private Provider<DetailViewModel> detailViewModelProvider;

        private Provider<DramaViewModel> dramaViewModelProvider;

        private Provider<FilterViewModel> filterViewModelProvider;

        private Provider<HomeViewModel> homeViewModelProvider;

        private Provider<LoginViewModel> loginViewModelProvider;

        private Provider<MyListViewModel> myListViewModelProvider;

        private Provider<PlayerViewModel> playerViewModelProvider;

        private Provider<RankViewModel> rankViewModelProvider;

        private Provider<SearchViewModel> searchViewModelProvider;

        private Provider<UserViewModel> userViewModelProvider;

        /**
         * Self reference passed to each provider.
         */
        private final ViewModelCImpl viewModelComponent = this;

        private ViewModelCImpl(AppComponentImpl appComponent,
                ActivityRetainedComponentImpl activityRetainedComponent,
                SavedStateHandle savedStateHandleParam,
                ViewModelLifecycle viewModelLifecycleParam) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;


            initialize(savedStateHandleParam, viewModelLifecycleParam);

        }

        private void initialize(final SavedStateHandle savedStateHandleParam,
                final ViewModelLifecycle viewModelLifecycleParam) {
            // Indexes 0 to 10 must match the cases in ViewModelProvider2.get. For example, the
            // provider created here with 0 builds a CategoryPageViewModel.
            this.categoryPageViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 0);

            this.detailViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 1);

            this.dramaViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 2);

            this.filterViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 3);

            this.homeViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 4);

            this.loginViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 5);

            this.myListViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 6);

            this.playerViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 7);

            this.rankViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 8);

            this.searchViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 9);

            this.userViewModelProvider = new ViewModelProvider2<>(appComponent, activityRetainedComponent, viewModelComponent, 10);
        }

        @Override
        public Map getHiltViewModelMap() {
            // Keys are fully qualified class names and values are the raw providers. The builder
            // expects 11 entries, and a repeated key would make build() throw
            // IllegalArgumentException.
            return ImmutableMap.builderWithExpectedSize(11).put("com.jalsavo.app.ui.viewmodel.CategoryPageViewModel", ((Provider) categoryPageViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.DetailViewModel", ((Provider) detailViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.DramaViewModel", ((Provider) dramaViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.FilterViewModel", ((Provider) filterViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.HomeViewModel", ((Provider) homeViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.LoginViewModel", ((Provider) loginViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.MyListViewModel", ((Provider) myListViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.PlayerViewModel", ((Provider) playerViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.RankViewModel", ((Provider) rankViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.SearchViewModel", ((Provider) searchViewModelProvider)).put("com.jalsavo.app.ui.viewmodel.UserViewModel", ((Provider) userViewModelProvider)).build();
        }

        /**
         * One provider class serves every view model, chosen by index. Each get() returns a new
         * object.
         */
        private static final class ViewModelProvider2<T> implements Provider<T> {
            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Example: index 7 builds a PlayerViewModel from the shared video repository, the
                // shared user repository and the application context.
                switch (index) {
                    // Every CategoryPageViewModel receives the same cached CategoryPageCache
                    // object from the root.
                    case 0: return (T) new CategoryPageViewModel((VideoRepository) appComponent.videoRepositoryProvider.get(), (CategoryPageCache) appComponent.categoryPageCacheProvider.get());

                    case 1: return (T) new DetailViewModel((VideoRepository) appComponent.videoRepositoryProvider.get());

                    // Receives both shared repositories.
                    case 2: return (T) new DramaViewModel((VideoRepository) appComponent.videoRepositoryProvider.get(), (UserRepository) appComponent.userRepositoryProvider.get());

                    case 3: return (T) new FilterViewModel((VideoRepository) appComponent.videoRepositoryProvider.get());

                    case 4: return (T) new HomeViewModel((VideoRepository) appComponent.videoRepositoryProvider.get());

                    case 5: return (T) new LoginViewModel((UserRepository) appComponent.userRepositoryProvider.get());

                    // The context is taken from the root's module each time a view model is built.
                    case 6: return (T) new MyListViewModel((UserRepository) appComponent.userRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));

                    // The only view model that takes both repositories and the context.
                    case 7: return (T) new PlayerViewModel((VideoRepository) appComponent.videoRepositoryProvider.get(), (UserRepository) appComponent.userRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));

                    case 8: return (T) new RankViewModel((VideoRepository) appComponent.videoRepositoryProvider.get());

                    case 9: return (T) new SearchViewModel((VideoRepository) appComponent.videoRepositoryProvider.get());

                    // Receives the shared user repository and the application context.
                    case 10: return (T) new UserViewModel((UserRepository) appComponent.userRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));

                    // Any index outside 0 to 10 is a wiring mistake and throws with that index.
                    default: throw new AssertionError(index);
                }
            }

            /**
             * Stores the ancestors and the tag; construction happens only in get().
             */
            ViewModelProvider2(AppComponentImpl appComponent,
                    ActivityRetainedComponentImpl activityRetainedComponent,
                    ViewModelCImpl viewModelComponent, int index) {
                this.appComponent = appComponent;
                this.activityRetainedComponent = activityRetainedComponent;
                this.viewModelComponent = viewModelComponent;
                this.index = index;
            }

            private final AppComponentImpl appComponent;

            private final ActivityRetainedComponentImpl activityRetainedComponent;

            private final ViewModelCImpl viewModelComponent;

            /**
             * Switch tag that selects which view model class get() builds.
             */
            private final int index;
        }
    }
}
