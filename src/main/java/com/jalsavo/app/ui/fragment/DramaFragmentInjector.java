/*
 * Hilt entry point in FragmentComponent whose one method injects a DramaFragment;
 * Hilt_DramaFragment.injectOnce casts its component to this type.
 */
package com.jalsavo.app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = DramaFragment.class
)
public interface DramaFragmentInjector {
  void injectDramaFragment(DramaFragment arg0);
}
