/*
 * Hilt entry point installed in FragmentComponent that injects a RankFragment;
 * Hilt_RankFragment.injectOnce reaches it by casting its component.
 */
package com.jalsavo.app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = RankFragment.class
)
public interface RankFragmentInjector {
  void injectRankFragment(RankFragment arg0);
}
