/*
 * Hilt entry point in FragmentComponent whose single method injects a RankListFragment;
 * Hilt_RankListFragment.injectOnce casts its component to it.
 */
package com.jalsavo.app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = RankListFragment.class
)
public interface RankListFragmentInjector {
  void injectRankListFragment(RankListFragment arg0);
}
