/*
 * A Hilt entry point installed in the activity component, whose one method fills the injectable
 * fields of the LoginActivity passed to it.
 */
package com.jalsavo.app.ui.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LoginActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface LoginActivityInjector {
  void injectLoginActivity(LoginActivity activity);
}
