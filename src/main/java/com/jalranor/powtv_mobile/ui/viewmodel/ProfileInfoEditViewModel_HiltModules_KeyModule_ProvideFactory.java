/*
 * Supplies KeyModule's marker value to Dagger: create returns one shared instance, and get and
 * provide both delegate to KeyModule.provide, so every call yields true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

public final class ProfileInfoEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfileInfoEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileInfoEditViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class, so INSTANCE is built once, on the first call to create, under Java's
   * class-initialization guarantee.
   */
  private static final class InstanceHolder {
    static final ProfileInfoEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileInfoEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
