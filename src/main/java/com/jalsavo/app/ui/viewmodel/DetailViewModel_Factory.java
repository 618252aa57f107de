/*
 * Builds DetailViewModel objects for Dagger from a single VideoRepository provider. The provider
 * is kept at construction and read on every get(), so each view model gets that provider's current
 * result. newInstance() builds one directly from a repository the caller already has.
 */
package com.jalsavo.app.ui.viewmodel;

import com.jalsavo.app.data.repository.VideoRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  private final Provider<VideoRepository> videoRepositoryProvider;

  public DetailViewModel_Factory(Provider<VideoRepository> videoRepositoryProvider) {
    this.videoRepositoryProvider = videoRepositoryProvider;
  }

  @Override
  public DetailViewModel get() {
    return newInstance(videoRepositoryProvider.get());
  }

  public static DetailViewModel_Factory create(
      Provider<VideoRepository> videoRepositoryProvider) {
    // Makes a fresh factory on each call, wrapping the given provider.
    return new DetailViewModel_Factory(videoRepositoryProvider);
  }

  public static DetailViewModel newInstance(VideoRepository videoRepository) {
    return new DetailViewModel(videoRepository);
  }
}
