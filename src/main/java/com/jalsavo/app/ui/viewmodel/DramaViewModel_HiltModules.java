package com.jalsavo.app.ui.viewmodel;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.multibindings.IntoSet;

/**
 * Holds the key under which DramaViewModel is found in the view-model map.
 */
public final class DramaViewModel_HiltModules {
  private DramaViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.jalsavo.app.ui.viewmodel.DramaViewModel";
    }
  }
}
