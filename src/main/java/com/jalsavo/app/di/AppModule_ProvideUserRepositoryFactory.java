/*
 * Supplies UserRepository by passing an ApiService and a Context, each taken from its provider, to
 * AppModule's provideUserRepository. Every get call queries both providers and calls the module
 * again; the factory stores neither dependency nor the repository.
 */
package com.jalsavo.app.di;

import android.content.Context;

import com.jalsavo.app.data.api.ApiService;
import com.jalsavo.app.data.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideUserRepositoryFactory(Provider<ApiService> apiProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    // Java evaluates arguments left to right, so the ApiService provider is queried before the
    // context provider on each call.
    return provideUserRepository(apiProvider.get(), contextProvider.get());
  }

  public static AppModule_ProvideUserRepositoryFactory create(Provider<ApiService> apiProvider,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideUserRepositoryFactory(apiProvider, contextProvider);
  }

  public static UserRepository provideUserRepository(ApiService api, Context context) {
    // A null repository from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserRepository(api, context));
  }
}
