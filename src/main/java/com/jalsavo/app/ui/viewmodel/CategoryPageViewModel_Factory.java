/*
 * Builds CategoryPageViewModel objects for Dagger from two providers, one for a VideoRepository
 * and one for a CategoryPageCache. The providers are stored at construction and only queried
 * inside get(), so each view model receives whatever those providers yield at that moment.
 * newInstance() lets a caller that already holds both dependencies skip the providers entirely.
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
public final class CategoryPageViewModel_Factory implements Factory<CategoryPageViewModel> {
  private final Provider<VideoRepository> videoRepositoryProvider;

  private final Provider<CategoryPageCache> pageCacheProvider;

  public CategoryPageViewModel_Factory(Provider<VideoRepository> videoRepositoryProvider,
      Provider<CategoryPageCache> pageCacheProvider) {
    this.videoRepositoryProvider = videoRepositoryProvider;
    this.pageCacheProvider = pageCacheProvider;
  }

  @Override
  public CategoryPageViewModel get() {
    // The repository is fetched before the cache, matching the order of the view model
    // constructor's parameters.
    return newInstance(videoRepositoryProvider.get(), pageCacheProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the no-argument factories here that share one
   * instance.
   */
  public static CategoryPageViewModel_Factory create(
      Provider<VideoRepository> videoRepositoryProvider,
      Provider<CategoryPageCache> pageCacheProvider) {
    return new CategoryPageViewModel_Factory(videoRepositoryProvider, pageCacheProvider);
  }

  public static CategoryPageViewModel newInstance(VideoRepository videoRepository,
      CategoryPageCache pageCache) {
    return new CategoryPageViewModel(videoRepository, pageCache);
  }
}
