/*
 * Hilt entry point that the activity component implements to fill a MainActivity's injected
 * fields; it is installed in ActivityComponent.
 */
package com.jalsavo.app;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MainActivity.class)
@GeneratedEntryPoint
public interface MainActivityInjector {
    void injectMainActivity(MainActivity instance);
}
