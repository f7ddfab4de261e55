/*
 * Supplies KeyModule's marker to Dagger: create hands out one shared instance, and get and provide
 * delegate to KeyModule.provide, so each call returns true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

public final class ProfileSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfileSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileSelectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created once, on the first call to create, through class
   * initialization.
   */
  private static final class InstanceHolder {
    static final ProfileSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
