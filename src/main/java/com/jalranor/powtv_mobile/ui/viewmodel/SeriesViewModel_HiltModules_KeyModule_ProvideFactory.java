/*
 * Supplies KeyModule's marker to Dagger: create returns one shared instance, and get and provide
 * delegate to KeyModule.provide, always returning true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

public final class SeriesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeriesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeriesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built once, on the first call to create, through class
   * initialization.
   */
  private static final class InstanceHolder {
    static final SeriesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeriesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
