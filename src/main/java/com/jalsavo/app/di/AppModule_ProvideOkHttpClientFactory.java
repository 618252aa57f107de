/*
 * Supplies OkHttpClient for the injection graph by passing the current Context to AppModule's
 * provideOkHttpClient. Each get call reads the context provider and calls the module again; this
 * factory itself stores no client.
 */
package com.jalsavo.app.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideOkHttpClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // The static provideOkHttpClient below can be called directly when a Context is already at
    // hand, with no Provider needed.
    return provideOkHttpClient(contextProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideOkHttpClientFactory(contextProvider);
  }

  public static OkHttpClient provideOkHttpClient(Context context) {
    // A null result from the module is turned into a NullPointerException here and never returned.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(context));
  }
}
