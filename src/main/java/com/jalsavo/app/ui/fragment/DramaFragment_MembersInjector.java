/*
 * Static helper that assigns the given VideoRepository to DramaFragment's package-visible
 * repository field; a null argument is stored unchanged.
 */
package com.jalsavo.app.ui.fragment;

import com.jalsavo.app.data.repository.VideoRepository;

import dagger.MembersInjector;

public abstract class DramaFragment_MembersInjector implements MembersInjector {
  public static void injectRepository(DramaFragment instance, VideoRepository repository) {
    instance.repository = repository;
  }
}
