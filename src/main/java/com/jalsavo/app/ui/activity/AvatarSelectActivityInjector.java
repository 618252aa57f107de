/*
 * A Hilt entry point installed in the activity component that exposes a single method for filling
 * the injectable fields of an AvatarSelectActivity.
 */
package com.jalsavo.app.ui.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AvatarSelectActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AvatarSelectActivityInjector {
  void injectAvatarSelectActivity(AvatarSelectActivity activity);
}
