/*
 * Base class for DramaFragment that links it to Hilt. Attaching wraps the host context, lazily
 * creates a FragmentComponentManager that owns the fragment component, and injects the instance a
 * single time through DramaFragmentInjector. The wrapped context is what getContext and the layout
 * inflater expose, and ViewModels are created through Hilt's default factory. Both onAttach
 * overloads share the same wrapper and inject-once flag.
 */
package com.jalsavo.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DramaFragment extends Fragment implements GeneratedComponentManagerHolder {
  /**
   * Created on the first attach and never replaced; onAttach(Activity) uses it to confirm a
   * re-attach targets the same activity.
   */
  private ContextWrapper contextWrapper;

  private boolean fragmentGetContextFixDisabled;

  /**
   * Volatile to make the double-checked locking in componentManager correct: readers that skip the
   * lock still see a complete object.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Flipped to true before injection starts, so repeated onAttach calls leave the fields as first
   * injected.
   */
  private boolean injected = false;

  Hilt_DramaFragment() {
  }

  /**
   * Depends on super.getContext() being non-null, so it is called only after super.onAttach; the
   * fix flag is captured alongside the wrapper.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
  
  @Override
  public final FragmentComponentManager componentManager() {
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
   * Creates the component manager. This method can be overridden to return a different component
   * manager in order to customize the generated component.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // An unattached fragment returns null because the base context is null and the flag defaults
    // to false; after detach the stale wrapper is returned only when the flag was true at attach.
    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  protected void injectOnce() {
    if (!injected) {
      // The cast is valid only when this object is a DramaFragment; generatedComponent builds the
      // component on first use.
      injected = true;
      ((DramaFragmentInjector) generatedComponent()).injectDramaFragment(UnsafeCasts.<DramaFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // Order matters: super sets up the base context, the wrapper is built from it, then fields are
    // injected.
    super.onAttach(context);
    ensureContextWrapper();
    injectOnce();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflating through this clone gives views a context wrapper tied to the fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapperToCheck = contextWrapper;
    // A new instance has no wrapper and passes; a re-attached one must reach the same activity
    // through its kept wrapper, or checkState throws.
    Preconditions.checkState(wrapperToCheck == null || FragmentComponentManager.findActivity(wrapperToCheck) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectOnce();
  }
}
