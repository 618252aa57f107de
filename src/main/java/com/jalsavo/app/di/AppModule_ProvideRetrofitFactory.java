/*
 * Supplies Retrofit for the injection graph by passing the current Context to AppModule's
 * provideRetrofit. Each get call reads the context provider and calls the module again; the
 * factory keeps no Retrofit instance.
 */
package com.jalsavo.app.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideRetrofitFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Retrofit get() {
    // The context provider is queried on every get, not once at construction.
    return provideRetrofit(contextProvider.get());
  }

  public static AppModule_ProvideRetrofitFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideRetrofitFactory(contextProvider);
  }

  public static Retrofit provideRetrofit(Context context) {
    // checkNotNullFromProvides rejects a null Retrofit from the module with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRetrofit(context));
  }
}
