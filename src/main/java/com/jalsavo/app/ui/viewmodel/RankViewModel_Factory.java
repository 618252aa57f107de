/*
 * Builds RankViewModel objects for Dagger from one VideoRepository provider. The constructor
 * stores the provider, and get() reads it afresh for each view model it builds. newInstance() lets
 * a caller holding a repository build one without any provider.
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
public final class RankViewModel_Factory implements Factory<RankViewModel> {
  private final Provider<VideoRepository> videoRepositoryProvider;

  public RankViewModel_Factory(Provider<VideoRepository> videoRepositoryProvider) {
    this.videoRepositoryProvider = videoRepositoryProvider;
  }

  @Override
  public RankViewModel get() {
    return newInstance(videoRepositoryProvider.get());
  }

  public static RankViewModel_Factory create(
      Provider<VideoRepository> videoRepositoryProvider) {
    // Returns a new factory each time, bound to the supplied provider.
    return new RankViewModel_Factory(videoRepositoryProvider);
  }

  public static RankViewModel newInstance(VideoRepository videoRepository) {
    return new RankViewModel(videoRepository);
  }
}
