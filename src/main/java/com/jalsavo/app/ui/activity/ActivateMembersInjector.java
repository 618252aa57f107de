/*
 * A static setter that writes a UserRepository into an ActivateActivity's field, replacing any
 * earlier value, null included.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.repository.UserRepository;

import dagger.MembersInjector;

public abstract class ActivateMembersInjector implements MembersInjector<ActivateActivity> {
  public static void injectUserRepository(ActivateActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
