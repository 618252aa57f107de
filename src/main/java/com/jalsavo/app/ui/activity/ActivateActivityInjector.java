/*
 * A Hilt entry point installed in the activity component, whose one method fills the injectable
 * fields of the ActivateActivity passed to it.
 */
package com.jalsavo.app.ui.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ActivateActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ActivateActivityInjector {
  void injectActivateActivity(ActivateActivity activity);
}
