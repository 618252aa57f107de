/*
 * A static setter that writes a VideoRepository into a SearchActivity's field, replacing any
 * earlier value, null included.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.repository.VideoRepository;

import dagger.MembersInjector;

public abstract class SearchMembersInjector implements MembersInjector<SearchActivity> {
  public static void injectVideoRepository(SearchActivity instance,
      VideoRepository videoRepository) {
    instance.videoRepository = videoRepository;
  }
}
