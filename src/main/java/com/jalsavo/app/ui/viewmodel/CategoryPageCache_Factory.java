/*
 * Supplies CategoryPageCache objects to a Dagger graph. get() and newInstance() each build a new
 * cache, while create() hands back one shared factory because the factory holds no state.
 */
package com.jalsavo.app.ui.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CategoryPageCache_Factory implements Factory<CategoryPageCache> {
  @Override
  public CategoryPageCache get() {
    return newInstance();
  }

  public static CategoryPageCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CategoryPageCache newInstance() {
    return new CategoryPageCache();
  }

  /**
   * Holder class delays building the shared factory until create() is first called, and the
   * class-loading rules make that one instance visible to every thread.
   */
  private static final class InstanceHolder {
    private static final CategoryPageCache_Factory INSTANCE = new CategoryPageCache_Factory();
  }
}
