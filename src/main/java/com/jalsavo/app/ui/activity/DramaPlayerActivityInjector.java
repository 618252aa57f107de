/*
 * A Hilt entry point installed in the activity component that exposes a single method for filling
 * the injectable fields of a DramaPlayerActivity.
 */
package com.jalsavo.app.ui.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DramaPlayerActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DramaPlayerActivityInjector {
  void injectDramaPlayerActivity(DramaPlayerActivity activity);
}
