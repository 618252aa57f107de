/*
 * A static setter that writes a UserRepository straight into a VideoDetailActivity's field,
 * replacing any earlier value, null included.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.repository.UserRepository;

import dagger.MembersInjector;

public abstract class VideoDetailMembersInjector implements MembersInjector<VideoDetailActivity> {
  public static void injectUserRepository(VideoDetailActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
