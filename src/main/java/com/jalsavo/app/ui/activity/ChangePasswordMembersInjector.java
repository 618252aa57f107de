/*
 * A static setter that writes a UserRepository straight into a ChangePasswordActivity's field,
 * replacing any earlier value, null included.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.repository.UserRepository;

import dagger.MembersInjector;

public abstract class ChangePasswordMembersInjector implements MembersInjector<ChangePasswordActivity> {
  public static void injectUserRepository(ChangePasswordActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
