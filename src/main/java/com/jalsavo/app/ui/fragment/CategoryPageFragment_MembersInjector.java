/*
 * Static helper that writes the given VideoRepository into CategoryPageFragment's package-visible
 * videoRepository field; a null argument is stored as is.
 */
package com.jalsavo.app.ui.fragment;

import com.jalsavo.app.data.repository.VideoRepository;

import dagger.MembersInjector;

public abstract class CategoryPageFragment_MembersInjector implements MembersInjector {
  public static void injectRepository(CategoryPageFragment instance,
      VideoRepository repository) {
    instance.videoRepository = repository;
  }
}
