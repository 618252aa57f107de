/*
 * Builds MyListViewModel objects for Dagger from a UserRepository provider and a Context provider.
 * The ApplicationContext qualifier in the metadata marks that Context as the application-wide one.
 * Both providers are read on each get(), and newInstance() bypasses them for callers that already
 * hold the values.
 */
package com.jalsavo.app.ui.viewmodel;

import android.content.Context;

import com.jalsavo.app.data.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MyListViewModel_Factory implements Factory<MyListViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Supplies the application context, per the ApplicationContext qualifier on the class.
   */
  private final Provider<Context> appContextProvider;

  public MyListViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<Context> appContextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MyListViewModel get() {
    return newInstance(userRepositoryProvider.get(), appContextProvider.get());
  }

  public static MyListViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider, Provider<Context> appContextProvider) {
    // Each call wraps the two given providers in a new factory.
    return new MyListViewModel_Factory(userRepositoryProvider, appContextProvider);
  }

  public static MyListViewModel newInstance(UserRepository userRepository, Context appContext) {
    return new MyListViewModel(userRepository, appContext);
  }
}
