/*
 * A static setter that writes a UserRepository into a LoginActivity's field, replacing any earlier
 * value.
 */
package com.jalsavo.app.ui.activity;

import com.jalsavo.app.data.repository.UserRepository;

import dagger.MembersInjector;

public abstract class LoginMembersInjector implements MembersInjector<LoginActivity> {
  public static void injectUserRepository(LoginActivity instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
