/*
 * Three static setters, one for each of PlayerActivity's API service, user repository and video
 * repository fields. Each is a direct, independent field write, so they can be called in any
 * order, and each replaces any earlier value, null included.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.api.ApiService;
import com.jalsavo.app.data.repository.UserRepository;
import com.jalsavo.app.data.repository.VideoRepository;

import dagger.MembersInjector;

public abstract class PlayerMembersInjector implements MembersInjector<PlayerActivity> {
  public static void injectApiService(PlayerActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectUserRepository(PlayerActivity instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectVideoRepository(PlayerActivity instance,
      VideoRepository videoRepository) {
    instance.videoRepository = videoRepository;
  }
}
