/*
 * Hilt entry point installed in FragmentComponent that injects a CategoryPageFragment;
 * Hilt_CategoryPageFragment.injectOnce casts its component to this interface.
 */
package com.jalsavo.app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = CategoryPageFragment.class
)
public interface CategoryPageFragmentInjector {
  void injectCategoryPageFragment(CategoryPageFragment arg0);
}
