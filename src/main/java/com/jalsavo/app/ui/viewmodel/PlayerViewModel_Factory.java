/*
 * Builds PlayerViewModel objects for Dagger from three providers: a VideoRepository, a
 * UserRepository and a Context. The ApplicationContext qualifier on the class marks that Context
 * as the application's. The constructor only stores the providers; values are pulled each time
 * get() runs, so every view model gets the providers' current results. newInstance() builds one
 * straight from values the caller already has.
 */
package com.jalsavo.app.ui.viewmodel;

import android.content.Context;

import com.jalsavo.app.data.repository.UserRepository;
import com.jalsavo.app.data.repository.VideoRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<VideoRepository> videoRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Yields the application context, as declared by the qualifier in the class metadata.
   */
  private final Provider<Context> appContextProvider;

  public PlayerViewModel_Factory(Provider<VideoRepository> videoRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> appContextProvider) {
    this.videoRepositoryProvider = videoRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Providers are read in the order video repository, user repository, context, matching the
    // view model constructor's parameters.
    return newInstance(videoRepositoryProvider.get(), userRepositoryProvider.get(), appContextProvider.get());
  }

  public static PlayerViewModel_Factory create(
      Provider<VideoRepository> videoRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> appContextProvider) {
    return new PlayerViewModel_Factory(videoRepositoryProvider, userRepositoryProvider, appContextProvider);
  }

  public static PlayerViewModel newInstance(VideoRepository videoRepository,
      UserRepository userRepository, Context appContext) {
    return new PlayerViewModel(videoRepository, userRepository, appContext);
  }
}
