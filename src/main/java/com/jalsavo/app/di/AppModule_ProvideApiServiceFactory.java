/*
 * Supplies ApiService for the injection graph by handing the current Context to AppModule's
 * provideApiService. Each get call reads the context provider and calls the module again; this
 * factory keeps no instance of its own.
 */
package com.jalsavo.app.di;

import android.content.Context;

import com.jalsavo.app.data.api.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppModule_ProvideApiServiceFactory implements Factory<ApiService> {
  /**
   * Read again on every get, so whatever the provider returns at that moment is what the module
   * receives.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideApiServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService(contextProvider.get());
  }

  public static AppModule_ProvideApiServiceFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideApiServiceFactory(contextProvider);
  }

  public static ApiService provideApiService(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiService(context));
  }
}
