/*
 * Wraps GlobalPlayerViewModel's key-set flag in a Dagger factory. get and the static provide both
 * return KeyModule.provide's result, which is true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

public final class GlobalPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GlobalPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GlobalPlayerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created once, when create first accesses this holder class and triggers its
   * initialization.
   */
  private static final class InstanceHolder {
    static final GlobalPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GlobalPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
