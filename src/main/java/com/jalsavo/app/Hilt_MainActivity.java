/*
 * Base activity for MainActivity that injects it from the activity-level Dagger Hilt component.
 * The constructor registers a context listener that calls injectActivity. injectActivity takes the
 * component from a lazily created, cached ActivityComponentManager and casts it to
 * MainActivityInjector. The default view-model factory is wrapped so that Hilt can supply view
 * models.
 */
package com.jalsavo.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

    /**
     * The package-private constructor lets only classes in com.jalsavo.app extend this one.
     * Registering here means the listener is in place before onCreate dispatches it.
     */
    Hilt_MainActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    /**
     * volatile lets the unlocked first check in componentManager see a manager fully built by
     * another thread.
     */
    private volatile ActivityComponentManager cachedComponentManager;

    private final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    /** Returns the generated {@link ActivityComponentManager}. */
    @Override
    public final ActivityComponentManager componentManager() {
        // On the common path the field is read without taking the lock; the second check inside
        // the lock stops two racing threads from each creating a manager.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    /** Creates the {@link ActivityComponentManager} for this activity. */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    private boolean injected = false;

    protected void injectActivity() {
        // Setting the flag first turns later listener calls into no-ops, so each instance is
        // injected at most once.
        if (!injected) {
            injected = true;
            ((MainActivityInjector) generatedComponent())
                    .injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
        }
    }
}
