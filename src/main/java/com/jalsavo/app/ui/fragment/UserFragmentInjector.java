/*
 * Hilt entry point installed in FragmentComponent that injects a UserFragment;
 * Hilt_UserFragment.injectOnce casts its component to this interface.
 */
package com.jalsavo.app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = UserFragment.class
)
public interface UserFragmentInjector {
  void injectUserFragment(UserFragment arg0);
}
