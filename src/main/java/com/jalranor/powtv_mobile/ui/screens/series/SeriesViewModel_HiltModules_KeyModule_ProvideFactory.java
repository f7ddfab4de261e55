/*
 * Supplies the Boolean from SeriesViewModel_HiltModules.KeyModule.provide, which is always true.
 * create returns one shared instance held in InstanceHolder, so every caller gets the same
 * factory.
 */
package com.jalranor.powtv_mobile.ui.screens.series;

import dagger.internal.Provider;

public final class SeriesViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    // The boolean from provide is autoboxed to Boolean to satisfy the Provider contract.
    return provide();
  }

  public static SeriesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeriesViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * Initialized when InstanceHolder is first accessed, which happens on the first create call.
     */
    static final SeriesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeriesViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
