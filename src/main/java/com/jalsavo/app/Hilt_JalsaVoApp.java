/*
 * Base application class that builds the singleton Dagger component when it is first needed and
 * injects the application from it. The component manager holds a supplier that builds
 * DaggerAppComponent with this application as its context module. onCreate calls injectApp, which
 * casts the component to JalsaVoAppEntryPoint and injects the application before the platform
 * onCreate runs.
 */
package com.jalsavo.app;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_JalsaVoApp extends Application implements GeneratedComponentManagerHolder {

    /**
     * The supplier only describes how to build the component; ApplicationComponentManager calls it
     * when the component is first requested through generatedComponent().
     */
    private final ApplicationComponentManager appComponentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerAppComponent.newBuilder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_JalsaVoApp.this))
                    .build2();
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return appComponentManager;
    }

    /**
     * The injected flag turns repeated calls into no-ops, so the app is injected at most once even
     * if injectApp is called again.
     */
    protected void injectApp() {
        if (!injected) {
            injected = true;
            ((JalsaVoAppEntryPoint) generatedComponent())
                    .injectJalsaVoApp(UnsafeCasts.<JalsaVoApp>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        injectApp();
        super.onCreate();
    }

    private boolean injected = false;
}
