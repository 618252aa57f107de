/*
 * Injection runs in three steps: the constructor adds a context-available listener, and the
 * listener calls inject(). inject() takes the generated component, reached through a manager that
 * componentManager() builds once, as a FeedbackActivityInjector. It then injects this object cast
 * to FeedbackActivity; the manager, its lock and the injected flag form the shared state.
 */
package com.jalsavo.app.ui.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects FeedbackActivity through its Hilt activity component once a context becomes available, and gives
 * its view models Hilt's factory.
 */
public abstract class Hilt_FeedbackActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile, paired with the double-checked creation below, so a thread reading it without the
   * lock sees a complete manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_FeedbackActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this,
        super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Only componentManager() calls this here, inside the lock and only while no manager exists.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    // Setting the flag first means a second listener call returns without injecting.
    if (!injected) {
      injected = true;
      ((FeedbackActivityInjector) generatedComponent()).injectFeedbackActivity(UnsafeCasts.<FeedbackActivity>unsafeCast(this));
    }
  }
}
