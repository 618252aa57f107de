/*
 * Entry point installed in the singleton component; its single method injects the application, and
 * Hilt_JalsaVoApp casts its component to this type to call it.
 */
package com.jalsavo.app;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(
        topLevelClass = JalsaVoApp.class
)
public interface JalsaVoAppEntryPoint {
    void injectJalsaVoApp(JalsaVoApp app);
}
