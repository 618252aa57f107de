/*
 * A static setter that writes a VideoRepository straight into a DownloadSelectActivity's field,
 * replacing any earlier value, null included.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.repository.VideoRepository;

import dagger.MembersInjector;

public abstract class DownloadSelectMembersInjector implements MembersInjector<DownloadSelectActivity> {
  public static void injectVideoRepository(DownloadSelectActivity instance,
      VideoRepository videoRepository) {
    instance.videoRepository = videoRepository;
  }
}
