/*
 * Hilt entry point installed in FragmentComponent that injects a HomeFragment;
 * Hilt_HomeFragment.injectOnce calls it through a cast.
 */
package com.jalsavo.app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = HomeFragment.class
)
public interface HomeFragmentInjector {
  void injectHomeFragment(HomeFragment arg0);
}
