/*
 * Builds DramaViewModel objects for Dagger from a VideoRepository provider and a UserRepository
 * provider. Both providers are saved by the constructor and only asked for values when get() runs,
 * so every new view model reflects what the providers return at that call. newInstance() skips the
 * providers for callers that already hold both repositories.
 */
package com.jalsavo.app.ui.viewmodel;

import com.jalsavo.app.data.repository.UserRepository;
import com.jalsavo.app.data.repository.VideoRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DramaViewModel_Factory implements Factory<DramaViewModel> {
  private final Provider<VideoRepository> videoRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public DramaViewModel_Factory(Provider<VideoRepository> videoRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.videoRepositoryProvider = videoRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public DramaViewModel get() {
    // VideoRepository is requested before UserRepository, matching the constructor's parameter
    // order; swapping them would not compile since the types differ.
    return newInstance(videoRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static DramaViewModel_Factory create(
      Provider<VideoRepository> videoRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // Each call returns a new factory bound to the given providers.
    return new DramaViewModel_Factory(videoRepositoryProvider, userRepositoryProvider);
  }

  public static DramaViewModel newInstance(VideoRepository videoRepository,
      UserRepository userRepository) {
    return new DramaViewModel(videoRepository, userRepository);
  }
}
